package com.google.android.gms.location;

/**
 * Stand-in for com.google.android.gms.location.LocationSettingsResponse (see LocationServices):
 * the result of a check that passed.
 */
public class LocationSettingsResponse {
}
