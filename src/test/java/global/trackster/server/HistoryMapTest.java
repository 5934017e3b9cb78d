/*
 * Tests the history list and the asset map fragment, starting from Online's scanned helper, which
 * leaves Home listing A-1 linked to T1. history adds two older T1 locations, 2 and 40 days back in
 * UTC, so the map's one-month window can be checked, and markers reads marker latitudes off the
 * shown MapView. The other tests check that history lists each asset once, that a scan with the
 * map open updates its temperature and redraws it, and that the temperature receiver is not
 * stacked by leaving and returning. The last shows the server's refusal for another account's
 * asset.
 */
package global.trackster.server;

import static global.trackster.TestSession.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.callback.ProgressListener;
import app.config.AppConfig;
import app.request.BleTrackerService;
import device.TrackerDevice;
import global.trackster.Activity.MainActivity;
import global.trackster.Fragment.FragmentMap;
import global.trackster.R;
import server.TrackerServer;

/** The history of linked assets (SQLite) and the map of an asset's last month. */
@RunWith(RobolectricTestRunner.class)
public class HistoryMapTest extends Online {

    /** Home listed A-1 (linked to T1) after a scan; T1 also reported itself 2 and 40 days ago. */
    private static MainActivity history() throws Exception {
        MainActivity main = scanned();
        // Timestamps are formatted from UTC now, so "2 days ago" and "40 days ago" hold whatever
        // the test machine's time zone is.
        DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        post("tracker/locations", "{\"tracker_ids\":[{\"tracker_id_number\":\"" + T1 + "\",\"tracker_name\":\"T1\",\"GPS\":["
                + "{\"Lat\":51.0,\"Long\":-0.1,\"Time\":\"" + LocalDateTime.now(ZoneOffset.UTC).minusDays(2).format(utc) + "\"},"
                + "{\"Lat\":50.0,\"Long\":-1.0,\"Time\":\"" + LocalDateTime.now(ZoneOffset.UTC).minusDays(40).format(utc) + "\"}]}]}");
        return main;
    }

    /** The latitudes of the markers on the shown map. */
    private static List<Double> markers(MainActivity main) {
        // A one-element array lets the getMapAsync lambda store the map; idle runs that callback
        // before the array is read.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) top(main).findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        idle();
        List<Double> found = new ArrayList<>();
        for (Marker marker : map[0].getMarkers()) {
            found.add(marker.getPosition().latitude);
        }
        return found;
    }

    @Test
    public void historyListsEachLinkedAssetOnceAndOpensItsMap() throws Exception {
        MainActivity main = scanned();
        // a second upload stores A-1's row again
        boolean[] answered = {false};
        BleTrackerService.getInstance(main).setTaskFinishListener((ProgressListener) () -> answered[0] = true);
        BleTrackerService.getInstance(main).startScanning();
        scanEnds();
        until(() -> answered[0]);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mHistory, 0);
        ListView list = top(main).findViewById(R.id.listOfTrackers);
        // One row, although A-1's row was stored twice, so history keeps each linked asset once.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("A-1", text(row, R.id.tvAssetsId));
        list.performItemClick(row, 0, 0);
        Fragment map = shown(main);
        assertEquals(FragmentMap.class, map.getClass());
        assertEquals("A-1", text(map.getView(), R.id.txtAssetName));
        // The map fragment receives T1 as its linkBeanArrayList argument.
        assertEquals(T1, map.getArguments().getSerializable("linkBeanArrayList"));
    }

    @Test
    public void mapDrawsTheLastMonthAndTheTrackerTemperature() throws Exception {
        MainActivity main = history();
        click(firstRow(top(main).findViewById(R.id.list_bleData)).findViewById(R.id.mIvMap));
        // the 40 days old entry is outside the month
        until(() -> markers(main).size() == 2);
        // 51.0 is the 2-day entry and 51.5 comes from the scan's own upload. The 50.0 entry from
        // 40 days back is left off the map.
        assertEquals(List.of(51.0, 51.5), markers(main));
        // Dispatcher count before the scan, compared again after the map has redrawn.
        long dispatchers = dispatchers();
        // a scan while the map shows: its tracker's temperature reaches it, not T2's; the map redraws after the upload
        BleTrackerService.getInstance(main).startScanning();
        scanEnds();
        TextView temp = top(main).findViewById(R.id.txtTemp);
        // Waits for both the temperature line and a marker beyond the first two, which only the
        // fetch after the upload adds.
        until(() -> temp.getVisibility() == View.VISIBLE && markers(main).size() > 2);
        assertEquals("Tracker Temp: 23.5", temp.getText().toString());
        // the fetch after the upload went on the app's queue, with no new threads
        assertEquals(dispatchers, dispatchers());
        // Keeps the last record the server stored for T1; its temperature must match the 23.5
        // shown on the map.
        TrackerServer.Record last = null;
        for (TrackerServer.Record record : TrackerServer.records()) {
            last = T1.equals(record.trackerId) ? record : last;
        }
        assertEquals("23.5", last.temperature);
    }

    @Test
    public void mapLeftAndReturnedToSeveralTimesTakesEachTemperatureOnce() throws Exception {
        linked("A-1", T1, "T1");
        new TrackerDevice(T1, "T1").advertise();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(firstRow(listed(main.get())).findViewById(R.id.mIvMap));
        // Three leave-and-return cycles. Exactly one receiver for tempUpdateAction must remain
        // afterwards, so returning must not add another on top of the last.
        for (int i = 0; i < 3; i++) {
            main.pause().stop().restart().start().resume();
        }
        assertEquals(1, shadowOf(main.get().getApplication()).getReceiversForIntent(new Intent(AppConfig.tempUpdateAction)).size());
    }

    @Test
    public void historyOfAnAssetOfAnotherAccountShowsTheServersMessage() throws Exception {
        MainActivity main = main();
        // The map is built directly with B-1, an asset of another account, and isFromHome set,
        // without going through any list.
        Fragment map = new FragmentMap();
        Bundle args = new Bundle();
        args.putSerializable("linkBeanArrayList", T1);
        args.putSerializable("asset_id_number", "B-1");
        args.putSerializable("isFromHome", true);
        map.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, map).commit();
        until(() -> "The asset is not registered to this account.".equals(message()));
    }
}
