/*
 * Carries the result of a location request as immutable values: the coordinates on success, or an
 * error message and a flag saying the location permission was refused.
 */
package com.dorsanix.client.component.bean.event;

/**
 * 定位结果, answering the page's pending location request
 */
public class LocationEvent {
    private final double latitude;
    private final double longitude;
    private final String errorMsg;
    /**
     * Lets the page tell a refused permission apart from the other failures described by errorMsg.
     */
    private final boolean locationPermissionDeny;

    public LocationEvent(double latitude, double longitude, String errorMsg, boolean locationPermissionDeny) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.errorMsg = errorMsg;
        this.locationPermissionDeny = locationPermissionDeny;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isLocationPermissionDeny() {
        return locationPermissionDeny;
    }
}
