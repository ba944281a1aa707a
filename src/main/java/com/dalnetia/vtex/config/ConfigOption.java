/*
 * Abstract serializable option with an enabled flag and two ids, plus static helpers for
 * hyphen-joined values. Its package-private constructor lets only classes in this package subclass
 * it.
 */
package com.dalnetia.vtex.config;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public abstract class ConfigOption implements Serializable {
    ConfigOption() {
    }

    /**
     * Splits with "-" as a regex: "2-1" gives ["2", "1"], trailing empty parts are dropped, and
     * the returned list is fixed-size.
     */
    public static List<String> splitOptions(String value) {
        final String separator = "-";
        return Arrays.asList(value.split(separator));
    }

    public static boolean hasHyphen(String value) {
        return  value.contains("-");
    }

    public abstract boolean isEnabled();
    public abstract String getPrimaryId();
    public abstract String getSecondaryId();
}
