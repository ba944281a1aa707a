/*
 * Retrofit interface with one GET of a JSON file, resolved against the base URL it is built with,
 * that returns a list of availability statuses.
 */
package com.dalnetia.vtex.data;

import com.dalnetia.vtex.models.AppAvailabilityStatus;

import java.util.List;

public interface AppAvailabilityService {
    @retrofit2.http.GET("files/mobile_app_blocker.json")
    retrofit2.Call<List<AppAvailabilityStatus>> getAppAvailability();
}
