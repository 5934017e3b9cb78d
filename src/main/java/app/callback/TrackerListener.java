/*
 * Receives tracker data updates and link state changes identified by mac and uuid.
 */
package app.callback;

import app.model2.BeaconItem;

public interface TrackerListener {
    void onTrackerUpdate(BeaconItem trackerData);

    void onLinkChanged(String mac, String uuid, boolean state);
}
