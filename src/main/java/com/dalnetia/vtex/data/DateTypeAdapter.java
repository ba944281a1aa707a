/*
 * Gson adapter that writes dates as UTC text with second precision and no zone, and reads them
 * back through Joda-Time as UTC. Milliseconds are dropped on the way out, so a write followed by a
 * read keeps the time only to the second.
 */
package com.dalnetia.vtex.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTypeAdapter implements JsonSerializer<Date>,
        JsonDeserializer<Date> {

    /**
     * SimpleDateFormat keeps mutable state, so it is shared only through the synchronized methods
     * below.
     */
    private DateFormat dateFormat;

    public DateTypeAdapter() {
        // Locale.US keeps the digits ASCII whatever the device's locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Synchronized because SimpleDateFormat is not thread-safe and one adapter instance may serve
     * several threads.
     */
    public synchronized JsonElement serialize(Date date, Type type,
                                              JsonSerializationContext jsonSerializationContext) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JsonPrimitive(dateFormat.format(date));
    }

    /**
     * Joda's ISO parser also accepts fractions and offsets; text with an offset keeps the instant
     * it names, and the result is then placed in UTC.
     */
    public synchronized Date deserialize(JsonElement jsonElement, Type type,
                                         JsonDeserializationContext jsonDeserializationContext) {
        // Text without a zone, as serialize writes it, is read as UTC.
        return new DateTime(jsonElement.getAsString(), DateTimeZone.UTC).toDate();
    }
}
