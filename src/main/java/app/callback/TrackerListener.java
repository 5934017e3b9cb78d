package app.callback;

import app.data.TrackerData;

/**
 * Callbacks for new tracker data and for link state changes keyed by mac and uuid.
 */
public interface TrackerListener {
    void onTrackerUpdate(TrackerData trackerData);

    void onLinkChanged(String mac, String uuid, boolean state);
}
