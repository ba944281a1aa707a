package com.dalnetia.vtex.data;

import com.dalnetia.vtex.models.AppAvailabilityStatus;

import java.util.List;

public interface AppAvailabilityService {
    @q.a0.f("files/mobile_app_blocker.json")
    q.d<List<AppAvailabilityStatus>> getAppAvailability();
}
