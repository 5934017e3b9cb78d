/*
 * Process-wide mutable static settings: location update timing and count, the notification id,
 * intent action names and a preference key, plus a check for tablet layouts.
 */
package app.config;

import android.content.Context;

import global.trackster.R;

public class AppConfig {
    public static int locationIntervalMs = 60000;
    public static int locationUpdateCount = 10;
    public static int notificationId = 1;
    public static String startAction = "startAction";
    public static String tempUpdateAction = "temp.update";
    public static String beaconAction = "beacon.action";
    public static String startActionKey = "startAction";
    public static String stopAction = "stopAction";
    public static String firstInstallKey = "isFirstInstall";
    public static String baseUrl = "https://www.app-service.example/";

    /**
     * Reads the isTablet boolean resource, so the answer follows whichever resource qualifiers
     * match the current configuration.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }
}
