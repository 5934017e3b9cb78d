/*
 * Shows the list of BLE trackers found by a scan and lets the user search it, sort it, open a
 * tracker or unlink one. onCreateView inflates a tablet or phone layout, binds the views,
 * registers this fragment as the finish listener of the shared BleTrackerService and starts a
 * scan. startScan checks three things in order: that Bluetooth is on, that permissions are
 * granted, and then it scans behind a progress dialog. When the scanner calls onComplete, the next
 * scan is scheduled five minutes ahead through AlarmManager and the list is rebuilt from the
 * shared CommonUtils.allDevices. An unlink goes through a confirmation dialog, a network check, a
 * form POST with Volley and then handleUnlinkResponse, which either rescans or shows the server's
 * message.
 */
package global.trackster.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.config.AppConfig;
import app.model2.BeaconItem;
import app.callback.ProgressListener;
import app.callback.TrackerListener;
import app.model.DeviceRecord;
import app.request.BleTrackerService;
import app.scan.CommonUtils;

import sdk.ble.support.BleManager;
import storage.prefs.cache.core.PreferenceCache;

import global.trackster.Activity.MainActivity;
import global.trackster.Adapters.BeaconListItemAdapter;
import global.trackster.R;
import global.trackster.Service.BLEScanBroadCastReceiver;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

public class FragmentHome extends Fragment implements TrackerListener, ProgressListener {

    String TAG = FragmentHome.class.getSimpleName();
    @BindView(R.id.list_bleData)
    RecyclerView listBleData;
    @BindView(R.id.btnScan)
    Button btnScan;
    Unbinder unbinder;

    @BindView(R.id.search_beacon)
    SearchView searchView;
    @BindView(R.id.radio_all)
    RadioButton radioAll;
    @BindView(R.id.radio_trk_name)
    RadioButton radioTrkName;
    @BindView(R.id.radio_asset_name)
    RadioButton radioAssetName;
    @BindView(R.id.radio_grp)
    RadioGroup radioGrp;
    @BindView(R.id.txt_filter)
    TextView txtFilter;
    /**
     * Created in onCreateView after the adapter is set up. It provides the progress dialogs, the
     * message dialog and the network check used by the scan and unlink paths.
     */
    CommonUtils helper;

    /**
     * Replaced with a fresh map on each unlink, so fields from an earlier request are never
     * carried over.
     */
    HashMap<String, String> requestParams;

    /**
     * Matched in onRequestPermissionsResult, which ignores results that carry any other code.
     */
    private int permissionRequestCode = 1;
    View rootView;
    BeaconListItemAdapter beaconAdapter;
    Timer refreshTimer;
    /**
     * Sort key passed to beaconAdapter.sortBy. It is 0 for the general radio, 1 for tracker name
     * and 2 for asset name. It starts at 2 to match the asset-name label that setupRadioGroup
     * shows first.
     */
    int filterType = 2;
    public ProgressListener scanListener;
    /**
     * Set to this fragment in initScanner. It must be set before setupRecyclerView passes it to
     * the adapter, which reports item taps and link changes through it.
     */
    TrackerListener itemListener;
    /**
     * Shared scanner instance. Its isScanning state decides whether onTrackerUpdate acts on a tap.
     */
    BleTrackerService bleScanner;
    /**
     * Loaded from preferences in onCreateView. getHeaders reads its name for the Authorization
     * header, so it must be non-null by the time an unlink is sent.
     */
    DeviceRecord userBean;

    /**
     * Fires for the "location.notrunning" broadcast. It is registered in onResume() and unregistered in
     * onStop(), so the dialog can only appear between those two calls.
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLocationDialog();
        }
    };

    /**
     * Releases the bound views, so view fields are null after this. That is why the delayed
     * re-enable in onScanClicked checks btnScan for null. A running refreshTimer is cancelled,
     * purged and dropped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }


    private void setFilterText(String s) {
        txtFilter.setText(s);
    }

    /**
     * Registers this fragment with the shared scanner, so onComplete is called each time a scan
     * finishes.
     */
    private void initScanner() {
        itemListener = this;
        scanListener = this;
        bleScanner=BleTrackerService.getInstance(getActivity());
        bleScanner.setTaskFinishListener(scanListener);
    }


    private void setupRadioGroup() {
        radioGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Reads the group's checked id rather than checkedId. Any id other than the three
                // radios returns early, so no sort happens.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_all:
                        filterType = 0;
                        setFilterText(getResources().getString(R.string.general));
                        break;
                    case R.id.radio_trk_name:
                        filterType = 1;
                        setFilterText(getResources().getString(R.string.tracker_name));
                        break;
                    case R.id.radio_asset_name:
                        filterType = 2;
                        setFilterText(getResources().getString(R.string.asset_name));
                        break;
                    default:
                        return;
                }
                // Re-sorts whatever the adapter currently holds, including a filtered subset.
                beaconAdapter.sortBy(filterType);
            }
        });
        // Sets only the label at start-up. No sort runs until a radio changes or refreshList runs.
        setFilterText(getResources().getString(R.string.asset_name));
    }

    /**
     * The adapter gets the static CommonUtils.allDevices list both in its constructor and through
     * setItems. refreshList later reloads it from the same list.
     */
    private void setupRecyclerView() {

        listBleData.setLayoutManager(new LinearLayoutManager(getActivity()));
        beaconAdapter = new BeaconListItemAdapter(getActivity(), CommonUtils.allDevices, itemListener);
        listBleData.setAdapter(beaconAdapter);
        beaconAdapter.setItems(CommonUtils.allDevices);
    }

    private void setupSearch() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (beaconAdapter != null) {
                    beaconAdapter.filter(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling.
                return false;
            }
        });
    }


    /**
     * If Bluetooth is off, it asks the system to enable it with code 1001, and onActivityResult
     * then either retries or finishes the activity. If permissions are missing, requestPermissions
     * is called, and a grant comes back here through onRequestPermissionsResult.
     */
    private void startScan() {
        if (!BleManager.getInstance().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1001);
        } else {
            Log.e("Init", "===================");
            if (CommonUtils.hasRequiredPermissions(getActivity())) {
                // The scan-style dialog is prepared each time before it is shown. It stays up
                // until onComplete dismisses it.
                helper.prepareScanProgressDialog();
                helper.showProgressDialog();

                Toast.makeText(getActivity(), "Start scanning!", Toast.LENGTH_SHORT).show();
                bleScanner.startScanning();
            } else {
                requestPermissions();
            }
        }
    }




    /**
     * Does nothing when the fragment is detached or its activity is finishing. After reloading
     * from allDevices, a non-empty search query is reapplied; otherwise the list is sorted by
     * filterType. Only one of the two is applied.
     */
    private void refreshList() {

        if (getActivity() != null && !getActivity().isFinishing()) {
            searchView.clearFocus();
            // Hides the keyboard so the refreshed list is not left behind it.
            CommonUtils.hideKeyboard(getActivity(), rootView);

            beaconAdapter.setItems(CommonUtils.allDevices);
            if (!searchView.getQuery().toString().isEmpty()) {
                beaconAdapter.filter(searchView.getQuery().toString());
            } else
                beaconAdapter.sortBy(filterType);

        }
    }


    /**
     * Sends a single broadcast to BLEScanBroadCastReceiver 300000 ms (five minutes) from now.
     * Request code 1001 with FLAG_UPDATE_CURRENT matches the same PendingIntent each time, so
     * calling this again replaces the pending alarm instead of adding a second one.
     */
    private void scheduleAlarm() {
        // Create an Intent and set the BLEScanBroadcast receiver here
        Intent intentAlarm = new Intent(getActivity(), BLEScanBroadCastReceiver.class);
        intentAlarm.putExtra("alarm_No", 1001);
        intentAlarm.setAction(AppConfig.startActionKey);
        // Create the PendingIntent
        PendingIntent recurringAlarm = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 1001,
                intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the AlarmManager service
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        // From API 23, setAndAllowWhileIdle lets the alarm fire during Doze; older versions use
        // plain set. Both are one-shot, and onComplete schedules the next one after each finished
        // scan.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000L, recurringAlarm);
        else
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000L, recurringAlarm);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onStop(). Unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        getActivity().registerReceiver(locationReceiver, new IntentFilter("location.notrunning"));
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(locationReceiver);
    }

    /**
     * Returns early if the activity is finishing. The dialog is built in a Runnable posted to a
     * Handler on the current thread's looper, so it appears after the broadcast callback has
     * returned. "Turn on" opens the system location settings and "Cancel" only closes the dialog.
     */
    private void showLocationDialog() {
        if (getActivity().isFinishing()) return;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.gps_network_not_enabled);

                builder.setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
        });

    }

    /**
     * Order matters. Binding comes before any view use, initScanner before setupRecyclerView,
     * helper before startScan, and userBean before any unlink request. setupRadioGroup runs
     * last, when beaconAdapter already exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //This will keep screen on until application closes
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Tablets get the landscape layout and phones the portrait one. Both layouts must contain
        // every bound id, because a missing required view makes binding throw.
        if (AppConfig.isTablet(getActivity())) {
            //set landscape orientation
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            rootView = inflater.inflate(R.layout.fragment_home, container, false);

        } else {
            // set portrait orientation
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            rootView = inflater.inflate(R.layout.fragment_home_mobile, container, false);
        }
        // Released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        initScanner();

        setupRecyclerView();
        setupSearch();

        // Replaced again in removeLinking. This map is never sent as it is.
        requestParams = new HashMap<>();
        helper = new CommonUtils(getActivity());
        helper.prepareScanProgressDialog();

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(getActivity());
        // Stays null if nothing is stored under "user_bean".
        userBean = PreferenceCache.getInstance().get("user_bean", DeviceRecord.class);

        // The first scan starts as soon as the view is created. A Bluetooth or permission prompt
        // may come before it.
        startScan();
        setupRadioGroup();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refusing the Bluetooth prompt (1001) closes the host. Code 101
        // retries the scan only on a non-OK result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    startScan();
                    break;
            }
        } else {
            switch (requestCode) {
                case 101:
                    startScan();
                    break;
                case 1001:
                    getActivity().finish();
                    break;
            }
        }
    }

    /**
     * Only the first grant result is checked, and it belongs to ACCESS_FINE_LOCATION, the first
     * entry requested. A refusal shows a toast and starts nothing until the next scan request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                Toast.makeText(getActivity(), "Please allow access to continue!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A tapped item is handed to MainActivity only when no scan is running; taps during a scan are
     * ignored. The host is cast to MainActivity without a check.
     */
    @Override
    public void onTrackerUpdate(BeaconItem item) {
        if (!bleScanner.isScanning())
            ((MainActivity) getActivity()).onBeaconSelected(item);
    }

    /**
     * With isLink true, it sets the static FragmentHistory flag and replaces the content of
     * frameLayout with a FragmentMap for this tracker and asset. The transaction adds no
     * back-stack entry. With isLink false, the user must confirm before an unlink is sent.
     */
    @Override
    public void onLinkChanged(String asset, String tracker, boolean isLink) {
        if (isLink) {
            FragmentHistory.historyItemSelected = true;

            Fragment fragment = new FragmentMap();
            Bundle bundle = new Bundle();
            // FragmentMap receives the tracker id, the asset id and a true isFromHome flag under
            // these keys.
            bundle.putSerializable("linkBeanArrayList", tracker);
            bundle.putSerializable("asset_id_number", asset);
            bundle.putSerializable("isFromHome", true);
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, fragment);
            transaction.commit();
        } else
            showUnlinkDialog(getString(R.string.message_confirm_unlink), asset, tracker);


    }

    /**
     * Shows the plain progress dialog, builds the two form fields and queues the request. The
     * dialog is dismissed in handleUnlinkResponse, or in the error branch when no response
     * arrives. A thrown exception is recorded as an analytics event through helper.logEvent.
     */
    private void removeLinking(String asset, String tracker) {

        helper.prepareProgressDialog();
        helper.showProgressDialog();

        try {
            requestParams = new HashMap<>();
            requestParams.put("asset_id_number", asset);
            requestParams.put("tracker_id_number", tracker);
            sendUnlinkRequest(requestParams);
        } catch (Exception e) {
            helper.logEvent("Remove Linking", e.getMessage(), "remove linking request exception");
        }


    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Confirm closes it before
     * the network check. When online it starts removeLinking; when offline it shows the
     * internet-required message, whose OK button starts a scan.
     */
    private void showUnlinkDialog(String message, final String asset, final String tracker) {

        final Dialog dialog = new Dialog(this.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_unlink_asset);
        dialog.setCancelable(false);
        Button btnCancel = dialog.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnConfirm = dialog.findViewById(R.id.button_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (helper.isActivityNetworkConnected()) {
                    removeLinking(asset, tracker);
                } else {
                    helper.showMessageDialog(getString(R.string.error_internet_required));
                }
            }
        });
        dialog.show();
    }


    /**
     * POSTs asset_id_number and tracker_id_number as form fields. The success response and any
     * error response with a body both end in handleUnlinkResponse.
     */
    private void sendUnlinkRequest(final HashMap<String, String> params) {
        Log.d(TAG, "request ===   " + params);

        // It goes on the app's one request queue.
        RequestQueue queue = CommonUtils.getRequestQueue(getActivity());
        Request<String> postRequest = new StringRequest(Request.Method.POST
                , "https://dash.portal.example/api/app/v2/asset/unlink",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleUnlinkResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String responseBody = null;
                        NetworkResponse response = error.networkResponse;
                        // The body of any error answer is decoded with the response charset,
                        // defaulting to utf-8, and goes through the same handler, so server error
                        // JSON reaches the message dialog. With no answer (no connection, a
                        // time-out) the dialog closes with the internet message.
                        if (response != null) {
                            try {
                                responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                if (responseBody.equals("false")) {
                                    handleUnlinkResponse(responseBody);
                                } else
                                    handleUnlinkResponse(responseBody);
                            } catch (UnsupportedEncodingException e) {
                                // handleUnlinkResponse still dismisses the progress dialog before
                                // trying to parse this text.
                                handleUnlinkResponse(e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            helper.dismissProgressDialog();
                            showMessageDialog(getString(R.string.error_internet_required));
                        }

                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // The bearer value is taken from userBean.name at the moment the request is sent.
                headers.put("Authorization", "Bearer " + userBean.name);
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Volley form-encodes this map as the request body, matching the Content-Type
                // header above.
                return params;
            }

        };
        // The timeout is 50000 ms and retry rethrows at once, so a single attempt is made before
        // the error listener runs.
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // No retry: the error goes to the error listener.
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }
        });

        queue.add(postRequest);
    }


    /**
     * Dismisses the progress dialog first, so it closes even when parsing fails. A response that
     * is not a JSON object throws and is only logged, with nothing shown to the user. On success
     * it shows a toast and rescans; otherwise it shows the server's message.
     */
    private void handleUnlinkResponse(String response) {
        try {

            helper.dismissProgressDialog();
            JSONObject responseObject = new JSONObject(response);

            if (helper.isSuccessResponse(response)) {
                Toast.makeText(getActivity(), R.string.successfully_unlinked, Toast.LENGTH_SHORT).show();
                startScan();

            } else {
                JSONObject messageObj = responseObject.optJSONObject("error_message");
                // Uses the first tracker_id_number message if present; otherwise shows
                // error_message (a plain string, or the object as text).
                String message = messageObj != null && messageObj.has("tracker_id_number") ? messageObj.getJSONArray("tracker_id_number").getString(0) : responseObject.getString("error_message");
                // Example: for {"error_message":{"tracker_id_number":["A","B"]}} the dialog shows
                // "A", and for {"error_message":"Not linked"} it shows "Not linked".
                showMessageDialog(message);
            }


        } catch (Exception e) {
            Log.d(TAG, "on task removeLink exception::  " + e.getMessage());
        }

    }

    /**
     * The dialog cannot be cancelled. Its OK button closes it and starts a new scan, so every
     * message shown here, the offline one included, leads into startScan.
     */
    public void showMessageDialog(String message) {
        final Dialog dialog = new Dialog(this.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_alert);
        TextView tvOk = dialog.findViewById(R.id.tvOk);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startScan();
            }
        });

        dialog.show();
    }


    // Scan finished: schedule the next automatic scan and refresh the list
    @Override
    public void onComplete() {
        // Without an activity, or without all permissions, it asks for permissions instead of
        // scheduling. requestPermissions does nothing when the activity is gone. The progress
        // dialog is dismissed only if helper created one, and refreshList then skips its work for
        // a detached fragment.
        if (getActivity() != null) {

            if (CommonUtils.hasAllPermissions(getActivity())) {
                scheduleAlarm();
            } else requestPermissions();
        } else requestPermissions();

        if (helper.progressDialog != null) helper.dismissProgressDialog();
        refreshList();

    }


    /**
     * Handles both bound buttons. btnStartNewTrack hands off to openRegisterAsset only when the
     * host is a MainActivity.
     */
    @OnClick({R.id.btnScan, R.id.btnStartNewTrack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnScan:
                onScanClicked();
                break;
            case R.id.btnStartNewTrack:
                if (getActivity() != null && getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).openRegisterAsset();
                break;
        }
    }

    /**
     * When online, the scan button is disabled for 4000 ms to block repeated taps, and the null
     * check covers a view destroyed in the meantime. The scan starts whether or not the network is
     * available.
     */
    public void onScanClicked() {

        if (helper.isActivityNetworkConnected()) {
            btnScan.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (btnScan != null) btnScan.setEnabled(true);
                }
            }, 4000);
        }

        startScan();

    }

    /**
     * Asks for location, Bluetooth and storage in one prompt, and the result returns to
     * onRequestPermissionsResult with permissionRequestCode. The request is skipped when the
     * fragment has no host activity.
     */
    public void requestPermissions() {
        if (getActivity() != null) {
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.BLUETOOTH,
                    android.Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            }, permissionRequestCode);
        }
    }

}
