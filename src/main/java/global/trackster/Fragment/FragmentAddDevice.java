/*
 * Lets the user scan for nearby BLE trackers, pick one from a searchable list, and hand it on to a
 * registration screen. onCreateView inflates a tablet or phone layout and binds the views. It then
 * calls initData, which loads the cached user, registers this fragment as the scanner's listener
 * and calls startScan. startScan runs only once Bluetooth, permissions and the network all pass.
 * When the scanner reports back through onComplete, loadBeacons builds the adapter from
 * CommonUtils.farDevices. Taps in the list go through selectBeacon into trackerId and trackerName,
 * which onClick reads when navigating. A broadcast receiver, registered in onResume and
 * unregistered in onStop, offers to open the location settings.
 */
package global.trackster.Fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.firebase.analytics.FirebaseAnalytics;

import storage.prefs.cache.core.PreferenceCache;

import sdk.ble.support.BleManager;

import app.config.AppConfig;
import app.model.DeviceRecord;
import app.request.BleTrackerService;
import app.callback.ProgressListener;
import app.model2.BeaconItem;
import app.scan.CommonUtils;

import global.trackster.Adapters.RegisterBeaconListAdapter;
import global.trackster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own ProgressListener: onComplete is the scan-finished callback that initData hands
 * to the scanner.
 */
public class FragmentAddDevice extends Fragment implements ProgressListener {


    @BindView(R.id.mListRegisterBeacon)
    ListView mListRegisterBeacon;
    @BindView(R.id.search_beacon)
    SearchView searchView;
    Unbinder unbinder;

    /**
     * After loadBeacons this refers to the same list object as CommonUtils.farDevices, so the
     * selection flags set here are set on that list's items.
     */
    private List<BeaconItem> beacons;
    /**
     * Passed to RegisterBeaconListAdapter together with beacons.
     */
    private ArrayList<Boolean> selections;
    /**
     * The same value is sent by requestPermissions and checked by onRequestPermissionsResult, so
     * the two must keep using this field.
     */
    private int permissionRequestCode = 1;
    private Animation animation = null;

    BleTrackerService scanner;
    DeviceRecord userBean;

    CommonUtils helper;

    /**
     * Empty until selectBeacon finds a match; onClick refuses to go on while it is empty, and
     * loadBeacons uses it to re-mark the chosen tracker after a rescan.
     */
    String trackerId;
    String trackerName;
    /**
     * Read from the fragment arguments in initData and passed on unchanged to whichever fragment
     * onClick opens.
     */
    String assetsNumber;

    RegisterBeaconListAdapter adapter;
    ProgressListener scanCallback;

    /**
     * Keeps a single selection by trackerId: every item is cleared except those matching the
     * tapped one, and the id and name come from the last match. For example, tapping B in [A, B,
     * C] leaves only B selected with trackerId set to B's id. If nothing matches, both fields stay
     * "" and the add button shows the select-tracker message.
     */
    private void selectBeacon(BeaconItem beacon) {
        trackerId = "";
        trackerName = "";
        for (int i = 0; i < beacons.size(); i++) {
            BeaconItem item = beacons.get(i);
            if (beacon.getTrackerId().equals(beacons.get(i).getTrackerId())) {
                item.setSelected(true);
                trackerId = beacons.get(i).trackerId;
                trackerName = beacons.get(i).name;
            } else
                item.setSelected(false);

            beacons.set(i, item);
        }
        // Needed so the list redraws the changed checked states.
        adapter.notifyDataSetChanged();
    }

    /**
     * Filters the adapter on each keystroke. The null check matters because the adapter exists
     * only after the first scan has returned results. Returning false leaves SearchView's default
     * handling in place.
     */
    private void setupSearch() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null)
                    adapter.filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        // Hides the soft keyboard so it is not open when the screen first appears.
        CommonUtils.hideKeyboardFromActivity(getActivity());
    }

    /**
     * The scan listener is set before startScan runs, so the first scan can reach onComplete.
     * helper must be created before startScan, which uses it. assetsNumber stays null when getArguments() is
     * null.
     */
    private void initData() {
        // Held as the Activity because CommonUtils is built from it below.
        Activity context = getActivity();
        selections = new ArrayList<>();
        beacons = new ArrayList<>();

        //get login bean
        userBean = PreferenceCache.getInstance().get("user_bean", DeviceRecord.class);
        FirebaseAnalytics.getInstance(getActivity());
        String textUser = userBean.name;

        //init ble scanner
        scanCallback = this;
        // A shared scanner instance, so its listener is replaced by this fragment on every
        // initData.
        scanner = BleTrackerService.getInstance(getActivity());
        scanner.setTaskFinishListener(scanCallback);
        if (getArguments() != null) {
            assetsNumber = getArguments().getString("assetsNumber");
        }
        helper = new CommonUtils(context);
        helper.prepareScanProgressDialog();
        startScan();
    }

    /**
     * Runs after each scan. When farDevices is empty it shows the no-unlinked-tracker message and
     * leaves any earlier adapter in place. Otherwise it builds a new adapter over farDevices. If a
     * tracker was chosen before, for example on a rescan, it re-marks that tracker by trackerId in
     * the fresh list. Any query still in the search box is applied again so the filter survives
     * the rescan.
     */
    private void loadBeacons() {
        if (CommonUtils.farDevices.size() > 0) {
            beacons = CommonUtils.farDevices;
            if (!TextUtils.isEmpty(trackerName)) {
                for (int i = 0; i < beacons.size(); i++) {
                    selections.add(false);
                    BeaconItem detail = beacons.get(i);
                    if (detail.getTrackerId().equals(trackerId))
                        detail.setSelected(true);
                    else detail.setSelected(false);
                    beacons.set(i, detail);
                }
            }

            // Taps in the adapter are routed back to selectBeacon, which owns the selection state.
            adapter = new RegisterBeaconListAdapter(beacons, selections, getActivity(), new RegisterBeaconListAdapter.BeaconSelectionListener() {
                @Override
                public void onBeaconSelected(BeaconItem beaconItem) {
                    selectBeacon(beaconItem);
                }
            });
            mListRegisterBeacon.setAdapter(adapter);
            // The new adapter starts unfiltered, so the current query is applied again here.
            if (!searchView.getQuery().toString().isEmpty()) {
                adapter.filter(searchView.getQuery().toString());
            }
        } else {
            helper.showMessageDialog(getResources().getString(R.string.alert_no_unlinked_tracker_in_vicinity));
        }
    }

    /**
     * Any broadcast matching the filter registered in onResume() opens the dialog. The intent's contents
     * are not read.
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLocationDialog();
        }
    };

    /**
     * Returns without a dialog when getActivity() is finishing. Otherwise the dialog is built in a posted
     * Runnable rather than inline.
     */
    private void showLocationDialog() {
        if (getActivity().isFinishing()) {
            return;
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // "Turn on" opens the system location settings; "Cancel" only dismisses the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.gps_network_not_enabled);
                builder.setPositiveButton("Turn on",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                getActivity().startActivity(intent);
                            }
                        }
                );
                builder.setNegativeButton("Cancel", null);
                builder.show();

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView; the bound view fields are null
        // after this.
        unbinder.unbind();
    }

    /**
     * Registers locationReceiver on each resume; onStop unregisters it, so broadcasts reach the
     * fragment only while it is started.
     */
    @Override
    public void onResume() {
        super.onResume();
        //------- Broadcast reciever for location changes
        getActivity().registerReceiver(locationReceiver, new IntentFilter("location.notrunning"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the screen awake while the scan screen is shown; the flag is set on the host
        // window.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int resourceId;
        // A tablet gets the landscape layout and a phone the portrait one; the resource id is
        // picked together with the orientation.
        if (AppConfig.isTablet(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            resourceId = R.layout.fragment_add_device;
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            resourceId = R.layout.fragment_add_device_mobile;
        }
        View view = inflater.inflate(resourceId, container, false);
        // Binding must happen before initData and setupSearch, because the scan result path and
        // the search listener use the bound list and search view.
        unbinder = ButterKnife.bind(this, view);
        initData();
        setupSearch();
        return view;
    }

    /**
     * Code 1001 is the Bluetooth-enable request sent by startScan. OK on 1001 rescans. Any other
     * result on 1001 finishes getActivity(). A non-OK result on 101 rescans. Every other case returns
     * without scanning. A non-null animation skips the rescan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                if (animation != null) {
                    return;
                }
            } else return;
        } else {
            switch (requestCode) {
                case 1001:
                    getActivity().finish();
                    return;
                case 101:
                    if (animation != null) {
                        return;
                    }
                    break;
                default:
                    return;
            }


        }
        startScan();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Only the first result, fine location, is checked. If fine location is granted but
            // the Bluetooth entries are denied, the scan still starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                Toast.makeText(getActivity(), "Please allow access to continue!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(locationReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onComplete() {
        // When getActivity() is null, the update is skipped and the progress dialog is left alone.
        if (getActivity() != null) {
            // The dialog shown in startScan is closed before the list is rebuilt.
            helper.dismissProgressDialog();
            loadBeacons();
        }
    }

    /**
     * Back replaces this screen with FragmentRegisterAsset and passes assetsNumber. Add needs a
     * selected tracker and adds FragmentRegisterBeacon. Both branches then remove this fragment
     * and commit. Scan and unknown ids return before the commit, so the transaction begun here is
     * dropped.
     */
    @OnClick({R.id.mBtnAddDevice, R.id.mRelativeBack, R.id.btnScan})
    public void onClick(View view) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (view.getId()) {
            case R.id.mRelativeBack:
                Fragment fragment = new FragmentRegisterAsset();
                Bundle bundle = new Bundle();
                bundle.putString("assetsNumber", assetsNumber);
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.frameLayout, fragment);
                break;
            case R.id.mBtnAddDevice:
                // TextUtils.isEmpty covers both null, before initData's first selection, and ""
                // after a failed match.
                if (TextUtils.isEmpty(trackerId)) {
                    helper.showMessageDialog(getActivity().getResources().getString(R.string.txt_select_tracker_device));
                    return;
                } else {
                    Fragment fragmentRegisterBeacon = new FragmentRegisterBeacon();
                    Bundle bundleRegisterBeacon = new Bundle();
                    bundleRegisterBeacon.putString("assetsNumber", assetsNumber);
                    bundleRegisterBeacon.putString("trackerId", trackerId);
                    // The name goes under the key "tracksterName", so the receiving fragment must
                    // read that exact key.
                    bundleRegisterBeacon.putString("tracksterName", trackerName);
                    fragmentRegisterBeacon.setArguments(bundleRegisterBeacon);
                    // Uses add rather than replace; the remove below takes this fragment out in
                    // the same transaction.
                    fragmentTransaction.add(R.id.frameLayout, fragmentRegisterBeacon);
                }
                break;
            case R.id.btnScan:
                startScan();
                return;
            default:
                return;
        }
        fragmentTransaction.remove(FragmentAddDevice.this);
        fragmentTransaction.commit();
    }

    /**
     * The request code must equal permissionRequestCode, or onRequestPermissionsResult ignores the
     * answer. Asked through the fragment, so the result comes back here.
     */
    public void requestPermissions() {
        // The order matters: onRequestPermissionsResult only checks index 0, fine location.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, permissionRequestCode);
    }

    /**
     * Runs its checks in order. If bleManager.isEnabled() is false, it asks to enable Bluetooth, with the
     * result coming back as 1001. Then it checks permissions, then the network. Only when all pass
     * is the progress dialog shown; onComplete dismisses it.
     */
    public void startScan() {
        BleManager bleManager = BleManager.getInstance();
        // When Bluetooth is off, this call only launches the system request; the scan resumes from
        // onActivityResult.
        if (!bleManager.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1001);
        } else {
            if (CommonUtils.hasRequiredPermissions(getActivity())) {
                if (helper.isActivityNetworkConnected()) {
                    helper.showProgressDialog();
                    // Completion arrives through onComplete, because initData set this fragment as
                    // the scanner's listener.
                    scanner.startScanning();
                } else
                    helper.showMessageDialog(getString(R.string.error_internet_required));
            } else {
                requestPermissions();
            }
        }
    }

}
