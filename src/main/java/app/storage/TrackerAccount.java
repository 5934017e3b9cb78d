package app.storage;

import io.realm.internal.m;
import io.realm.o;
import io.realm.w;

/**
 * Holds one tracker id and name. The one-letter accessors and the named setters read and write the
 * same two fields.
 */
public class TrackerAccount extends o implements w {

    private String trackerId;
    private String trackerName;

    public TrackerAccount() {
        if (this instanceof m) {
            ((m) this).d();
        }
    }

    @Override
    public String b() {
        return trackerId;
    }

    public void setTrackerId(String id) {
        trackerId = id;
    }

    @Override
    public String c() {
        return trackerName;
    }

    @Override
    public void a(String name) {
        trackerName = name;
    }

    /**
     * Same effect as setTrackerId.
     */
    public void setTrackerIdCopy(String trackerId) {
        this.setTrackerId(trackerId);
    }

    public void setTrackerName(String trackerName) {
        this.a(trackerName);
    }

    public String getTrackerName() {
        return this.c();
    }
}
