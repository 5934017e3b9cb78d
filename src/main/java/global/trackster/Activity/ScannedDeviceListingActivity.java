/*
 * Scans for nearby Bluetooth beacons and lists those with a non-empty name, with a search box that
 * filters the list as the user types. startScan checks three things in turn: Bluetooth must be on
 * (otherwise the enable prompt is launched with code 1001), permissions must be held (otherwise
 * they are requested), and the network must be up. Only then does it show a progress dialog and
 * ask the shared BleTrackerService to scan. The service calls onComplete, which dismisses the
 * dialog and rebuilds the list from CommonUtils.nearDevices. Leaving this screen, whether by Back
 * or the back area, always opens MainActivity as the root of a new task.
 */
package global.trackster.Activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;

import sdk.ble.support.BleManager;
import app.model.DeviceRecord;
import app.callback.ProgressListener;
import app.request.BleTrackerService;
import app.model2.BeaconItem;
import app.scan.CommonUtils;
import storage.prefs.cache.core.PreferenceCache;

import global.trackster.Adapters.AllBeaconListAdapter;
import global.trackster.R;

import java.util.ArrayList;
import java.util.List;

public class ScannedDeviceListingActivity extends DeviceControlActivity implements ProgressListener {

  CommonUtils scanHelper;
  /**
   * Refilled in place on every finished scan; each new adapter wraps this same list object.
   */
  private List<BeaconItem> beaconList;
  AllBeaconListAdapter adapter;
  DeviceRecord userBean;
  private int permissionRequestCode = 1;
  private Animation animation = null;
  ProgressListener listener;
  /**
   * When non-empty, the beacon whose MAC equals this value is marked selected on the next rebuild,
   * and all others are unmarked.
   */
  String selectedAddress;
  BleTrackerService locationHelper;
  @BindView(R.id.mListRegisterBeacon)
  ListView mListRegisterBeacon;
  @BindView(R.id.search_beacon)
  SearchView searchView;
  @BindView(R.id.mIvHeader)
  ImageView mIvHeader;
  /**
   * Passed to the adapter along with the beacon list; populateDeviceList adds one false entry per
   * beacon, but only when a selected address is set.
   */
  private ArrayList<Boolean> selectedFlags;

  BroadcastReceiver locationReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      showGpsDisabledDialog();
    }
  };

  private void setupSearch() {
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        return false;
      }

      @Override
      public boolean onQueryTextChange(String query) {

        if (adapter != null) {
          // Before the first scan finishes there is no adapter yet, so text typed earlier is
          // applied when the list is built instead.
          adapter.filterBeacons(query);
        }
        return false;
      }
    });
  }

  private void openBleSettings(BeaconItem beacon) {
    // The beacon goes through a static field rather than the intent, so it has to be set before
    // the activity is started.
    BLESettingActivity.pendingBeacon = beacon;
    startActivity(new Intent(this, BLESettingActivity.class));
  }

  private void initialize() {
    selectedFlags = new ArrayList<Boolean>();

    beaconList = new ArrayList<BeaconItem>();
    userBean = PreferenceCache.getInstance()
        .get("user_bean", DeviceRecord.class);
    FirebaseAnalytics.getInstance(this);
    String userName = userBean.name;

    listener = this;
    locationHelper = BleTrackerService.getInstance(this);
    // Makes this activity the completion listener on the shared service instance, so onComplete
    // fires here when a scan ends.
    locationHelper.setTaskFinishListener(listener);
    scanHelper = new CommonUtils(this);
    // The progress dialog is prepared before the first startScan, which then shows it.
    scanHelper.prepareScanProgressDialog();
    startScan();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Code 1001 is the Bluetooth enable prompt from startScan: if accepted, the scan is retried;
    // if declined, the user is sent to MainActivity. A non-OK result with code 101 also retries
    // the scan. Either retry is skipped while an animation is set.
    if (resultCode == RESULT_OK) {

      if (requestCode == 1001) {

        if (animation != null) {
          return;
        }
        startScan();
      }
    } else {

      if (requestCode == 101) {
        if (animation != null) {
          return;
        }
        startScan();
      } else if (requestCode == 1001) {
        goToMainActivity();
      }
    }
  }

  private void goToMainActivity() {
    Intent in = new Intent(this, MainActivity.class);
    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(in);
  }

  private void populateDeviceList() {

    // Skipped if the activity is finishing, since the scan callback can arrive after the user has
    // left.
    if (!isFinishing()) {

      // Clears focus and hides the keyboard so it does not cover the fresh results.
      searchView.clearFocus();
      CommonUtils.hideKeyboardFromActivity(this);

      beaconList.clear();

      if (CommonUtils.nearDevices.size() > 0) {

        for (int i = 0; i < CommonUtils.nearDevices.size(); i++) {
          // Unnamed devices are dropped: for example, three nearby devices where one has a blank
          // name give a list of two.
          if (!TextUtils.isEmpty(CommonUtils.nearDevices.get(i).getName())) {
            beaconList.add(CommonUtils.nearDevices.get(i));
          }
        }
        // Devices were found but none had a name, which gets a different message from finding no
        // devices at all.
        if (beaconList.size() == 0) {
          scanHelper.showMessageDialog(this, getResources().getString(R.string.error_no_temp_ble_vicinity));
        } else {

          if (!TextUtils.isEmpty(selectedAddress)) {

            for (int i = 0; i < beaconList.size(); i++) {

              selectedFlags.add(false);
              BeaconItem beacon = beaconList.get(i);
              if (beacon.getMac().equals(selectedAddress)) {
                beacon.setSelected(true);
              } else {
                beacon.setSelected(false);
              }

              beaconList.set(i, beacon);
            }
          }

          // A new adapter is built on every scan, so any current search text is applied to it
          // again below.
          adapter = new AllBeaconListAdapter(beaconList, selectedFlags, this, this::openBleSettings);
          mListRegisterBeacon.setAdapter(adapter);

          if (!searchView.getQuery().toString().isEmpty()) {

            adapter.filterBeacons(searchView.getQuery().toString());
          }
        }
      } else {
        scanHelper.showMessageDialog(this, getResources().getString(R.string.error_no_ble_vicinity));
      }
    }
  }

  private void showGpsDisabledDialog() {

    if (!ScannedDeviceListingActivity.this.isFinishing()) {
      // Posts the dialog to the current thread's looper instead of building it directly inside
      // onReceive.
      new Handler().post(new Runnable() {
        @Override
        public void run() {

          AlertDialog.Builder dialog = new AlertDialog.Builder(ScannedDeviceListingActivity.this);
          dialog.setMessage(R.string.gps_network_not_enabled);
          dialog.setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
              Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
              startActivity(myIntent);
            }
          });
          dialog.setNegativeButton("Cancel", null);
          dialog.show();
        }
      });
    }
  }


  @Override
  public void onComplete() {

    scanHelper.dismissProgressDialog();
    populateDeviceList();
  }

  @OnClick({R.id.btnScan, R.id.mRelativeBack})
  public void onClick(View v) {

    // Every tap here is reported to the device controller as user activity before the button
    // itself is handled.
    getDeviceController().onUserAction();

    switch (v.getId()) {

      case R.id.btnScan:

        startScan();
        break;

      case R.id.mRelativeBack:

        goToMainActivity();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_scanned_device_listing);
    ButterKnife.bind(this);
    initialize();
    setupSearch();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back always opens MainActivity as the root of a new task, and returning false reports the
    // key as not consumed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      goToMainActivity();
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    // Matches the three-permission request in requestScanPermissions; only the first result, fine
    // location, is checked before the scan is retried.
    if (requestCode == permissionRequestCode) {
      // If request is cancelled, the result arrays are empty.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        startScan();
      } else {
        Toast.makeText(ScannedDeviceListingActivity.this, "Please allow access to continue!", Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Listens for the app's own location.notrunning action, which triggers the GPS dialog through
    // locationReceiver.
    registerReceiver(locationReceiver, new IntentFilter("location.notrunning"));
  }

  @Override
  public void onStop() {
    super.onStop();
    unregisterReceiver(locationReceiver);
  }

  public void requestScanPermissions() {
    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.BLUETOOTH,
        Manifest.permission.BLUETOOTH_ADMIN}, permissionRequestCode);
  }

  public void startScan() {

    // Bluetooth is checked first, so permissions are requested only once Bluetooth is on, and the
    // network check runs only when both conditions hold.
    if (!BleManager.getInstance().isEnabled()) {
      Intent bleIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      startActivityForResult(bleIntent, 1001);
    } else {
      if (CommonUtils.hasRequiredPermissions(this)) {

        boolean isNetworkConnected = scanHelper.isActivityNetworkConnected();
        if (isNetworkConnected) {
          scanHelper.showProgressDialog();
          locationHelper.startScanning();
        } else {
          scanHelper.showMessageDialog(this, getString(R.string.error_internet_required));
        }
      } else {
        requestScanPermissions();
      }
    }
  }
}
