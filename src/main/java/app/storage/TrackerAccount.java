package app.storage;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Holds one tracker id and name. The getters and the named setters read and write the same two
 * fields.
 */
public class TrackerAccount extends RealmObject {

    @PrimaryKey
    private String trackerId;
    private String trackerName;

    public String getTrackerId() {
        return trackerId;
    }

    public void setTrackerId(String id) {
        trackerId = id;
    }

    public void setTrackerName(String trackerName) {
        this.trackerName = trackerName;
    }

    public String getTrackerName() {
        return trackerName;
    }
}
