/*
 * Drives asset registration through the real screens under Robolectric. Fragments are checked in
 * R.id.frameLayout with shows(), taps go through click(), and the result is read back from
 * TrackerServer.assets(). The tests cover the whole add-and-link flow, a link the server refuses,
 * a failed tracker check while the server is stopped, the location permission asked by the tracker
 * picker, and a QR code that fills the asset id. The QR code is decoded from a frame built in the
 * test.
 */
package global.trackster.server;

import static global.trackster.TestSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.request.BleTrackerService;
import app.scan.CommonUtils;
import device.TrackerDevice;
import global.trackster.Activity.MainActivity;
import global.trackster.Activity.QRScanActivity;
import global.trackster.Fragment.FragmentAddDevice;
import global.trackster.Fragment.FragmentRegisterBeacon;
import global.trackster.R;
import server.TrackerServer;

/** Register an asset (typed or QR-scanned), pick an unlinked tracker nearby, link them. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends Online {

    private static boolean shows(MainActivity main, Class<? extends Fragment> screen) {
        // True only if the fragment now in R.id.frameLayout is of that class or a subclass. An
        // empty container gives false, because isInstance(null) is false.
        return screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout));
    }

    @Test
    public void newAssetIsAddedAndLinkedToAnUnlinkedTrackerNearby() throws Exception {
        new TrackerDevice(T2, "T2").advertise();
        MainActivity main = main();
        fix(51.5, -0.12);
        scanEnds();
        // The asset screen is opened only after the first scan has put T2 in
        // CommonUtils.farDevices.
        until(() -> !CommonUtils.farDevices.isEmpty());
        main.openRegisterAsset();
        ((EditText) top(main).findViewById(R.id.mEdtAssetsId)).setText("A-9");
        click(top(main).findViewById(R.id.mButtonNextRegisterAsset));
        // asset/exists: not yet, so the app offers to add it
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm));
        until(() -> shows(main, FragmentAddDevice.class));
        // Index 0 is A-9, because this test adds no other asset before it.
        assertEquals("A-9", TrackerServer.assets().get(0).id);
        // the tracker picker scans and lists the unlinked trackers its upload's answer names
        scanEnds();
        ListView trackers = top(main).findViewById(R.id.mListRegisterBeacon);
        // Exactly one row is expected: T2 is the only tracker advertised, and it is linked to no
        // asset.
        until(() -> trackers.getAdapter() != null && trackers.getAdapter().getCount() == 1);
        // Passing no recycled view builds a fresh row as the list would show it, so its text can
        // be read and the row clicked directly.
        View row = trackers.getAdapter().getView(0, null, trackers);
        assertEquals(T2, text(row, R.id.mTextViewBeaconMac));
        click(row);
        click(top(main).findViewById(R.id.mBtnAddDevice));
        until(() -> shows(main, FragmentRegisterBeacon.class));
        click(top(main).findViewById(R.id.mBtnNextRegisterBeacon));
        // tracker/exists, then asset/link
        until(() -> T2.equals(TrackerServer.assets().get(0).trackerId));
        until(() -> main.getString(R.string.linked_successfully).equals(message()));
    }

    @Test
    public void trackerLinkedToAnotherAssetIsRefusedWithTheServersMessage() throws Exception {
        // Made first, so A-1 is asset 0 and the A-9 added next is asset 1.
        linked("A-1", T2, "T2");
        post("asset/add", "asset_id_number=A-9");
        MainActivity main = main();
        // the link screen as the tracker picker opens it for A-9 and T2
        Fragment link = new FragmentRegisterBeacon();
        Bundle args = new Bundle();
        args.putString("assetsNumber", "A-9");
        args.putString("trackerId", T2);
        args.putString("tracksterName", "T2");
        link.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, link).commit();
        click(top(main).findViewById(R.id.mBtnNextRegisterBeacon));
        // The message shown is the server's own text, word for word.
        until(() -> "The tracker is already linked to an asset.".equals(message()));
        // The refusal left both assets as they were: A-1 (index 0) keeps T2, and A-9 (index 1)
        // still has no tracker.
        assertEquals(T2, TrackerServer.assets().get(0).trackerId);
        assertNull(TrackerServer.assets().get(1).trackerId);
        // with the server out of reach the tracker check fails, and the user is told so
        TrackerServer.stop();
        // The finally block restarts the server even when the wait fails, so it is not left
        // stopped after this test.
        try {
            click(top(main).findViewById(R.id.mBtnNextRegisterBeacon));
            until(() -> main.getString(R.string.alter_tracker_does_not_exist).equals(message()));
        } finally {
            TrackerServer.start();
        }
    }

    @Test
    public void trackerPickerScansOnceLocationIsAllowed() throws Exception {
        // Location is denied before the main screen starts, so the tracker picker has to ask for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        post("asset/add", "asset_id_number=A-9");
        MainActivity main = main();
        main.openRegisterAsset();
        ((EditText) top(main).findViewById(R.id.mEdtAssetsId)).setText("A-9");
        click(top(main).findViewById(R.id.mButtonNextRegisterAsset));
        until(() -> shows(main, FragmentAddDevice.class));
        // the picker asks for location; the user allows it
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // new int[3] holds three zeros, which is PackageManager.PERMISSION_GRANTED for each of
        // three permissions.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]); // 0: granted
        // Scanning must already have started by the time onRequestPermissionsResult returns.
        assertTrue(BleTrackerService.getInstance(main).isScanning());
    }

    @Test
    public void qrScanFillsTheAssetId() throws Exception {
        // With a camera feature reported, the QR button on the asset screen is visible, as the
        // next assertion checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity main = main();
        main.openRegisterAsset();
        View qr = top(main).findViewById(R.id.img_qr);
        assertEquals(View.VISIBLE, qr.getVisibility());
        click(qr);
        // The same intent is used to build QRScanActivity and, at the end, to deliver its result
        // back to main. receiveResult finds the request by that intent.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class, scan).setup().get();
        // a camera frame (luminance) showing the asset's QR code
        BitMatrix code = new QRCodeWriter().encode("A-77", BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[240 * 240];
        for (int i = 0; i < frame.length; i++) {
            // Byte i is pixel x = i % 240, y = i / 240, filled row by row; dark modules become 0
            // and light ones 255. For example, i = 241 is x 1, y 1.
            frame[i] = (byte) (code.get(i % 240, i / 240) ? 0 : 255);
        }
        ((CodeScannerView) scanner.findViewById(R.id.scanner_view)).previewFrame(frame, 240, 240);
        idle();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("A-77", text(top(main), R.id.mEdtAssetsId));
    }
}
