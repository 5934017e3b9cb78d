/*
 * Reads saved temperature and humidity records from a tracker over BLE, lists them, and uploads
 * the ones the server does not yet have. Once the bound service connects, the broadcast receiver
 * is registered and the notify, connectable and sync tasks are sent. Each saved-data broadcast is
 * decoded into one or two DeviceAddress entries, appended to the static records list and shown
 * through the adapter. On a sync press, the server history for the last month is fetched, and
 * uploadRecords picks the records newer than the last uploaded label plus those lying in gaps of
 * that history, then passes them to the uploader, whose result returns through the
 * ResponseListener callbacks. The static records and asset fields are shared state: asset should
 * be set before the activity starts, the gap search removes entries from records, and a confirmed
 * empty on the device clears records.
 */
package global.trackster.Activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.ServerError;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import sdk.ble.support.BleManager;
import app.ble.protocol.BleOpcode;
import app.ble.protocol.CommandCode;
import app.ble.command.BleCommand;
import app.ble.command.CommandPayload;
import app.ble.gatt.BleUtils;
import app.callback.ResponseListener;
import app.model.MapMarker;
import app.model2.BeaconItem;
import app.model2.DeviceAddress;
import app.request.BleTrackerService;
import app.scan.CommonUtils;

import global.trackster.Adapters.UploadedTemperatureAdapter;
import global.trackster.R;
import global.trackster.Service.MokoService;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadedRecordsListActivity extends BaseActivity implements ResponseListener {

    /**
     * Static, so records outlive any one instance of this activity; the receiver appends to it,
     * the adapter shows it, takeRecordsBetween removes from it and a successful empty clears it.
     */
    public static List<DeviceAddress> records = new ArrayList<>();
    /**
     * Should be set before sync is pressed: requestAssetHistory reads asset.name without a null
     * check, while showAssetInfo simply skips the header when it is null.
     */
    public static BeaconItem asset = null;
    @BindView(R.id.txt_sync)
    TextView txtSync;
    @BindView(R.id.ll_sync_progress)
    LinearLayout llSyncProgress;

    @BindView(R.id.progress_sync)
    ProgressBar progressSync;
    @BindView(R.id.rv_uploaded_list)
    RecyclerView rvUploadedList;
    @BindView(R.id.txt_beacon_name)
    TextView txtBeaconName;
    @BindView(R.id.txt_asset_name)
    TextView txtAssetName;

    /**
     * Tracks the sync state shown by updateSyncView; the sync-progress button flips it and
     * onSyncPressed forces it to false.
     */
    private boolean syncing;
    /**
     * Becomes true only after the receiver is registered in onServiceConnected, so onDestroy never
     * unregisters a receiver that was never registered, which the framework rejects with an
     * exception.
     */
    private boolean receiverRegistered = false;
    /**
     * Null until onServiceConnected runs; setSyncing, stopSync, emptyRecords and the receiver
     * build tasks from it and assume the binding has completed.
     */
    private MokoService service;
    private BleTrackerService uploader;
    UploadedTemperatureAdapter adapter;
    CommonUtils dialogHelper;
    /**
     * Server history in the order the server returned it; uploadRecords treats its last element as
     * the newest upload.
     */
    private List<MapMarker> assetHistory = new ArrayList<>();
    /**
     * While true, a disconnect broadcast shows no dialog.
     */
    private boolean exiting;

    /**
     * The first nearby device with a matching MAC wins, and an address not in the list is returned
     * unchanged as its own name.
     */
    private String findDeviceName(String address) {
        String name = address;
        for (int i = 0; i < CommonUtils.nearDevices.size(); i++) {
            if (CommonUtils.nearDevices.get(i).mac.equals(address)) {
                name = CommonUtils.nearDevices.get(i).name;
                break;
            }
        }
        return name;
    }

    /**
     * Moves the records whose time lies in the min–max window out of the shared list and returns
     * them. Matches are removed from a copy, so the loop never changes the list it iterates;
     * afterwards records holds only the entries that did not match, so a second call for the same
     * window returns nothing.
     */
    private List<DeviceAddress> takeRecordsBetween(String min, String max) {
        List<DeviceAddress> newList = new ArrayList<>();
        List<DeviceAddress> oldList = new ArrayList<>();
        oldList.addAll(records);
        for (DeviceAddress entry : records) {
            // The pattern must match the one the receiver uses when it formats record times, or no
            // record will ever fall inside a window.
            if (CommonUtils.isDateBetween(min, max, entry.time, "yyyy-MM-dd HH:mm:ss")) {
                newList.add(entry);
                oldList.remove(entry);
            }
        }
        // The static list is rewritten in place instead of being reassigned, so every holder of
        // that list object sees the removal.
        records.clear();
        records.addAll(oldList);
        return newList;
    }

    // Collects the local records that fall into gaps of more than a minute in the uploaded history
    private List<DeviceAddress> collectGapRecords(List<MapMarker> uploadedData) {

        List<DeviceAddress> refinedData = new ArrayList<>();
        int position = 0;

        // Each adjacent pair of history entries is compared, so N entries give N-1 pairs and the
        // last index only advances the loop. Example: if minutesBetween reports 5 for the first
        // pair and 1 for the second, only the first window is searched, because the test is
        // strictly greater than one.
        while (position < uploadedData.size()) {
            if (position < uploadedData.size() - 1) {
                long timeDifference = CommonUtils.minutesBetween(uploadedData.get(position).getLabel(), uploadedData.get(position + 1).getLabel());
                if (timeDifference > 1) {
                    // Records taken here leave the shared list, so one record cannot be collected
                    // for two windows.
                    List<DeviceAddress> list = takeRecordsBetween(uploadedData.get(position).getLabel(), uploadedData.get(position + 1).getLabel());
                    if (!list.isEmpty()) {
                        refinedData.addAll(list);
                    }
                }
            }
            position++;
        }
        return refinedData;
    }

    private void onHistoryResponse(int request, String responseString, BeaconItem beaconItem) {
        // The dialog opened by requestAssetHistory is closed first on every path; uploadRecords
        // then opens its own.
        dialogHelper.dismissProgressDialog();

        if (responseString != null) {
            Log.e("Asset history Response", responseString);

            try {

                // Both outcomes lead to an upload: success uses the parsed history, while any
                // other reply uploads with assetHistory as it stands and then shows the server's
                // error message.
                if (dialogHelper.isSuccessResponse(responseString)) {

                    JSONObject jsonObject = new JSONObject(responseString);

                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    // An empty data array (no uploads yet) leaves assetHistory empty, so every
                    // local record is sent. A JSONException in this branch skips the upload, and
                    // then only the progress dialog has been dismissed.
                    if (jsonArray.length() > 0) {
                        Type listType = new TypeToken<List<MapMarker>>() {
                        }.getType();
                        // Gson maps each element to a MapMarker whose label is later compared with
                        // record times through minutesBetween. When the array is empty this line
                        // is skipped, and assetHistory keeps whatever an earlier response in this
                        // activity stored.
                        assetHistory = new Gson().fromJson(jsonArray.toString(), listType);
                    }
                    uploadRecords();

                } else {

                    // The upload starts before the error is reported, so an unexpected server
                    // reply does not hold back the local records.
                    uploadRecords();
                    dialogHelper.logEvent("Asset history wrong Response", "https://portal.example/api/app/v2/assets/history", "AssetHistoryApiResponse");

                    // A body that is not JSON throws here and lands in the catch below, after the
                    // upload has already started.
                    JSONObject object = new JSONObject(responseString);

                    if (object.has("error_message")) {
                        if (object.get("error_message") != null) {
                            dialogHelper.showMessageDialog(object.getString("error_message"));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // A null response, which the error listener passes for non-server failures, still
            // triggers an upload with assetHistory as it stands.
            uploadRecords();
        }
    }

    /**
     * onCreate reads the static asset field straight away, so it should be set before this is
     * called.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, UploadedRecordsListActivity.class));
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds only while the bound service returns its LocalBinder; a binder of any
            // other type throws ClassCastException here.
            UploadedRecordsListActivity.this.service = ((MokoService.LocalBinder) binder).getService();

            // 注册广播接收器
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.moko.beaconxpro.ACTION_ORDER_RESULT");
            filter.addAction("com.moko.beaconxpro.ACTION_ORDER_TIMEOUT");
            filter.addAction("com.moko.beaconxpro.ACTION_ORDER_FINISH");
            filter.addAction("com.moko.beaconxpro.ACTION_CURRENT_DATA");
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction("com.moko.beaconxpro.ACTION_DISCOVER_SUCCESS");
            filter.addAction("com.moko.beaconxpro.ACTION_CONN_STATUS_DISCONNECTED");
            // The priority orders this receiver among others for ordered broadcasts; it does not
            // change delivery of normal broadcasts.
            filter.setPriority(400);
            registerReceiver(receiver, filter);
            receiverRegistered = true;

            BleManager ble = BleManager.getInstance();

            // With Bluetooth off, the adapter is only asked to turn on and no tasks are sent in
            // this callback, and the receiver handles only the turning-off state, so sync does not
            // start from here.
            if (!ble.isEnabled()) {
                ble.enable();
            } else {
                // Covers getService returning null: the user goes back to the main screen instead
                // of the task builders below throwing.
                if (service == null) {
                    returnToMain();
                    return;
                }

                syncing = true;
                updateSyncView(true);

                BleCommand openNotifyTask = service.createOpenNotifyTask();
                BleCommand connectableTask = service.createConnectableTask();
                BleCommand syncTask = service.createSyncTask();
                // The three tasks are handed over in one call, in this order: open notify,
                // connectable, then sync.
                ble.sendCommands(openNotifyTask, connectableTask, syncTask);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            // One catch covers the whole dispatch: a missing extra, such as a null payload or a
            // null code (a switch on a null enum throws NullPointerException), ends here and only
            // closes the progress dialog.
            try {
                String action = intent.getAction();
                if ("com.moko.beaconxpro.ACTION_ORDER_TIMEOUT".equals(action)) {
                    Log.e("RECEIVER", "ORDER TIME OUT====");
                }
                if ("com.moko.beaconxpro.ACTION_ORDER_FINISH".equals(action)) {
                    Log.e("RECEIVER", "ORDER FINISH====");
                }
                if ("com.moko.beaconxpro.ACTION_CONN_STATUS_DISCONNECTED".equals(action)) {
                    // While exiting is true the disconnect is ignored; otherwise, with Bluetooth
                    // still on, a non-cancelable dialog offers only an exit to the main screen.
                    // With Bluetooth off no dialog is shown here, and the turning-off state has
                    // its own dialog further down.
                    if (exiting) {
                        return;
                    }

                    // Disconnected to device
                    if (BleManager.getInstance().isEnabled()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(UploadedRecordsListActivity.this);
                                builder.setTitle("Dismiss");
                                builder.setCancelable(false);
                                builder.setMessage("The device disconnected!");
                                builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        returnToMain();
                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                }
                if ("com.moko.beaconxpro.ACTION_DISCOVER_SUCCESS".equals(action)) {

                    // After a successful discovery, the lock-state task is queued one second later
                    // through the service's handler rather than right away.
                    service.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BleManager.getInstance().sendCommands(service.createLockStateTask());
                        }
                    }, 1000);
                }
                if ("com.moko.beaconxpro.ACTION_ORDER_RESULT".equals(action)) {
                    Log.e("RECEIVER", "ORDER RESULT====");
                    // The payload carries a command code, a flags value and the raw bytes; only
                    // writeConfig results are acted on, and every other code passes through the
                    // switch untouched.
                    CommandPayload response = (CommandPayload) intent.getSerializableExtra("EXTRA_KEY_RESPONSE_ORDER_TASK");
                    CommandCode orderCode = response.code;
                    int responseType = response.flags;
                    byte[] value = response.rawData;
                    switch (orderCode) {
                        case writeConfig:
                            // Byte 1 holds the config type, masked to 0–255 before the lookup; a
                            // reply shorter than two bytes is ignored, and an unknown type only
                            // closes the progress dialog.
                            if (value.length >= 2) {
                                int configType = value[1] & 0xFF;
                                BleOpcode configEnum = BleOpcode.fromValue(configType);
                                if (null == configEnum) {
                                    dialogHelper.dismissProgressDialog();
                                    return;
                                }

                                switch (configEnum) {
                                    case SET_TH_EMPTY:
                                        Log.e("Empty", "==============");
                                        // Success needs at least four bytes with byte 3 equal to
                                        // 0; the device's saved records are then gone, so the
                                        // local list is cleared and the adapter reloaded. Any
                                        // other value, or a shorter reply, reports failure and
                                        // leaves records untouched.
                                        if (value.length > 3 && (value[3] & 0xFF) == 0) {
                                            dialogHelper.showToast(UploadedRecordsListActivity.this, "Empty success!");
                                            dialogHelper.dismissProgressDialog();
                                            records.clear();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapter.setItems(records);
                                                }
                                            });
                                        } else {
                                            dialogHelper.dismissProgressDialog();
                                            dialogHelper.showToast(UploadedRecordsListActivity.this, "Failed");
                                        }
                                        break;

                                }
                            }
                            break;
                    }
                }
                if ("com.moko.beaconxpro.ACTION_CURRENT_DATA".equals(action)) {
                    Log.e("RECEIVER", "ACTION CURRENT DATA====");
                    // A null code makes this switch throw into the outer catch; codes other than
                    // the two handled here are ignored.
                    CommandCode orderCode = (CommandCode) intent.getSerializableExtra("EXTRA_KEY_CURRENT_DATA_TYPE");
                    byte[] value = intent.getByteArrayExtra("EXTRA_KEY_RESPONSE_VALUE");

                    switch (orderCode) {
                        case notifyConfig:
                            // The reply is compared as lowercase hex, so the check does not depend
                            // on the case toHex produces; a match is reported as a locked device
                            // and the connection is dropped.
                            if ("eb63000100".equals(BleUtils.toHex(value).toLowerCase())) {
                                dialogHelper.dismissProgressDialog();
                                dialogHelper.showToast(UploadedRecordsListActivity.this, "Device Locked!");
                                disconnectDevice();
                            }
                            break;
                        case htSavedData:
                            // Each saved record is 10 bytes: date and time (6), temperature (2), humidity (2)
                            String time = "";
                            // A packet of 20 or more bytes is read as two records and one of 10 to
                            // 19 bytes as one; bytes past the twentieth are ignored, and a packet
                            // under 10 bytes adds nothing and leaves time empty in the log below.
                            if (value.length > 19) {
                                byte[] dataOne = Arrays.copyOfRange(value, 0, 10);
                                byte[] dataTwo = Arrays.copyOfRange(value, 10, 20);

                                // Date fields are single unsigned bytes: the year is an offset
                                // from 2000 and the month counts from 1, so a month byte of 3
                                // becomes Calendar.MONTH 2, because Calendar counts months from 0.
                                int year = (dataOne[0] & 0xff);
                                int month = (dataOne[1] & 0xff);
                                int day = (dataOne[2] & 0xff);
                                int hour = (dataOne[3] & 0xff);
                                int minute = (dataOne[4] & 0xff);
                                int second = (dataOne[5] & 0xff);

                                byte[] temperature = Arrays.copyOfRange(dataOne, 6, 8);
                                // Temperature is bytes 6 and 7 scaled by 0.1, so a reading of 253
                                // becomes 25.3; humidity uses the unsigned reader on bytes 8 and 9
                                // with the same scale, so 456 becomes 45.6.
                                float temp_data = BleUtils.readShort(temperature) * 0.1f;
                                byte[] humidity = Arrays.copyOfRange(dataOne, 8, 10);
                                float humi_data = BleUtils.readUnsignedShort(humidity) * 0.1f;

                                // getInstance starts from the current time and only year through
                                // second are overwritten, so milliseconds keep their current
                                // value, which the seconds-only pattern drops.
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, 2000 + year);
                                calendar.set(Calendar.MONTH, month - 1);
                                calendar.set(Calendar.DAY_OF_MONTH, day);
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, minute);
                                calendar.set(Calendar.SECOND, second);
                                String format = CommonUtils.formatCalendar(calendar, "yyyy-MM-dd HH:mm:ss");
                                String temper_str = BleUtils.newDecimalFormat("0.0").format(temp_data);
                                String humi_str = BleUtils.newDecimalFormat("0.0").format(humi_data);
                                // Records are appended in arrival order, the first of a pair
                                // before the second; uploadRecords relies on this order when it
                                // takes every record after the first new one.
                                records.add(new DeviceAddress(format, temper_str, humi_str));

                                int year_two = (dataTwo[0] & 0xff);
                                int month_two = (dataTwo[1] & 0xff);
                                int day_two = (dataTwo[2] & 0xff);
                                int hour_two = (dataTwo[3] & 0xff);
                                int minute_two = (dataTwo[4] & 0xff);
                                int second_two = (dataTwo[5] & 0xff);

                                byte[] temperature_two = Arrays.copyOfRange(dataTwo, 6, 8);
                                float temp_data_two = BleUtils.readShort(temperature_two) * 0.1f;
                                byte[] humidity_two = Arrays.copyOfRange(dataTwo, 8, 10);
                                float humi_data_two = BleUtils.readUnsignedShort(humidity_two) * 0.1f;

                                Calendar calTwo = Calendar.getInstance();
                                calTwo.set(Calendar.YEAR, 2000 + year_two);
                                calTwo.set(Calendar.MONTH, month_two - 1);
                                calTwo.set(Calendar.DAY_OF_MONTH, day_two);
                                calTwo.set(Calendar.HOUR_OF_DAY, hour_two);
                                calTwo.set(Calendar.MINUTE, minute_two);
                                calTwo.set(Calendar.SECOND, second_two);
                                String formatTwo = CommonUtils.formatCalendar(calTwo, "yyyy-MM-dd HH:mm:ss");
                                String temper_str_two = BleUtils.newDecimalFormat("0.0").format(temp_data_two);
                                String humi_str_two = BleUtils.newDecimalFormat("0.0").format(humi_data_two);
                                records.add(new DeviceAddress(formatTwo, temper_str_two, humi_str_two));
                                // For a pair, the logged time is that of the second record.
                                time = formatTwo;

                            } else if (value.length > 9) {
                                int year = (value[0] & 0xff);
                                int month = (value[1] & 0xff);
                                int day = (value[2] & 0xff);
                                int hour = (value[3] & 0xff);
                                int minute = (value[4] & 0xff);
                                int second = (value[5] & 0xff);

                                byte[] temperature = Arrays.copyOfRange(value, 6, 8);
                                float temp_data = BleUtils.readShort(temperature) * 0.1f;
                                byte[] humidity = Arrays.copyOfRange(value, 8, 10);
                                float humi_data = BleUtils.readUnsignedShort(humidity) * 0.1f;

                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, 2000 + year);
                                calendar.set(Calendar.MONTH, month - 1);
                                calendar.set(Calendar.DAY_OF_MONTH, day);
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, minute);
                                calendar.set(Calendar.SECOND, second);
                                String format = CommonUtils.formatCalendar(calendar, "yyyy-MM-dd HH:mm:ss");
                                String temper_str = BleUtils.newDecimalFormat("0.0").format(temp_data);
                                String humi_str = BleUtils.newDecimalFormat("0.0").format(humi_data);
                                time = format;
                                records.add(new DeviceAddress(format, temper_str, humi_str));
                            }
                            Log.e("RECEIVER", "Is Syncing for: " + time);
                            Log.e("RECEIVER", "DATA LEN====" + records.size());
                            // The adapter is given the whole shared list after each packet, and
                            // not at all while the list is empty.
                            if (records.size() > 0) {
                                adapter.setItems(records);
                            }
                            break;
                    }
                }
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    Log.e("RECEIVER", "BLE State Changes====");
                    // Only the turning-off state is handled; 0 is the fallback for a missing extra
                    // and equals none of the adapter's state constants.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (blueState == BluetoothAdapter.STATE_TURNING_OFF) {
                        dialogHelper.dismissProgressDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(UploadedRecordsListActivity.this);
                        builder.setTitle("Dismiss");
                        builder.setCancelable(false);
                        builder.setMessage("The current system of bluetooth is not available!");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming only disconnects; this activity stays open.
                                disconnectDevice();
                            }
                        });
                        builder.show();
                    }
                }
            } catch (Exception e) {
                dialogHelper.dismissProgressDialog();
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploaded_records_list);
        ButterKnife.bind(this);

        // The helper and uploader are created before binding, so they exist by the time the
        // receiver and the upload callbacks use them.
        dialogHelper = new CommonUtils(this);
        uploader = BleTrackerService.getInstance(this);
        // Binding completes asynchronously; service stays null and no receiver is registered until
        // onServiceConnected runs.
        bindService(new Intent(this, MokoService.class), serviceConnection,BIND_AUTO_CREATE);
        showAssetInfo();
        setupList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Unregistered Receiver;
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(receiver);
        }
        // The binding made in onCreate is released on every destroy, whether or not the receiver
        // was registered.
        unbindService(serviceConnection);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key stops syncing and disconnects instead of being passed to the
            // superclass, and nothing here finishes the activity.
            stopSync();

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.mRelativeBack, R.id.ll_sync_progress, R.id.ll_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.mRelativeBack:
                stopSync();
                break;
            case R.id.ll_delete:
                confirmEmpty();
                break;
            case R.id.ll_sync_progress:
                // Each tap flips the flag and sends the matching task, so taps alternate between
                // starting and stopping sync.
                syncing = !syncing;
                setSyncing(syncing);
                break;
        }
    }

    /**
     * true queues a sync task. false queues a sync stop task, the same one stopSync sends.
     */
    private void setSyncing(boolean en) {
        updateSyncView(en);

        if (en) {
            BleManager.getInstance().sendCommands(service.createSyncTask());
        } else {
            BleManager.getInstance().sendCommands(service.createSyncStopTask());
        }
    }

    /**
     * While syncing the progress bar is visible and the label reads stop; otherwise the bar is
     * removed from the layout and the label reads scan.
     */
    private void updateSyncView(boolean en) {
        if (en) {
            progressSync.setVisibility(View.VISIBLE);
            txtSync.setText(getResources().getString(R.string.stop));
        } else {
            txtSync.setText(getResources().getString(R.string.scan));
            progressSync.setVisibility(View.GONE);
        }
    }

    private void stopSync() {

        // The stop task is queued first and the disconnect is requested right after it.
        BleManager.getInstance().sendCommands(service.createSyncStopTask());
        disconnectDevice();
        exiting = false;
    }

    private void disconnectDevice() {
        BleManager.getInstance().disconnect();
    }

    private void showUploadSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.success));
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.records_uploaded_msg));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After a successful upload, confirming stops sync and disconnects.
                stopSync();
            }
        });
        builder.show();
    }

    private void emptyRecords() {
        // The sync stop task goes out before the empty task. The empty result comes back as a
        // writeConfig result with SET_TH_EMPTY, handled in the receiver.
        setSyncing(false);
        dialogHelper.showProgressDialog();
        BleManager.getInstance().sendCommands(service.createEmptySavedHtTask());
    }

    /**
     * Without a network connection this returns silently, so nothing is uploaded and no message is
     * shown.
     */
    private void requestAssetHistory() {
        if (!CommonUtils.isNetworkConnected(this)) {
            return;
        }
        dialogHelper.showProgressDialog();
        final JSONObject jsonBody = new JSONObject();

        RequestQueue requestQueue = CommonUtils.getRequestQueue(this);
        // The window runs from one month ago to now, both in UTC, and the asset name is normalized
        // before it goes into the path.
        String url = "https://portal.example/api/app/v2/assets/history/" + CommonUtils.normalizeUrl(asset.name) + "/start/" + CommonUtils.lastMonthUtcTime("yyyy-MM-dd HH:mm:ss") + "/end/" + CommonUtils.currentUtcTime("yyyy-MM-dd HH:mm:ss");
        Log.d("GetAssetHistory", url);

        Request<String> stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                onHistoryResponse(1, response, asset);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialogHelper.dismissProgressDialog();
                NetworkResponse networkResponse = error.networkResponse;
                // Server errors that carry a body have that body decoded with the charset from
                // its headers, falling back to UTF-8, and handled like a normal response. Every
                // other error passes null, which still leads to an upload.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        if (res.equals("false")) {
                            onHistoryResponse(1, res, asset);
                        } else {
                            onHistoryResponse(1, res, asset);
                        }

                    } catch (UnsupportedEncodingException e) {
                        // If the charset cannot be used, the exception message is handled as if it
                        // were the response text.
                        onHistoryResponse(1, e.getMessage(), asset);
                        e.printStackTrace();
                    }

                } else {
                    onHistoryResponse(1, null, asset);
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // The body is always the empty JSON object built above, encoded as UTF-8.
                    return jsonBody.toString() == null ? null : jsonBody.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("===Unsupported Encoding while trying to get the bytes of %s using %s", jsonBody.toString(), "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                // Headers come from the helper's auth headers, built again for each request.
                return dialogHelper.getAuthHeaders(null);
            }
        };
        // An eight-second timeout, zero retries and a backoff multiplier of 1, so a slow server
        // reaches the error listener after a single attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1.0f));
        requestQueue.add(stringRequest);
    }

    private void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so the main screen
        // becomes the only one, and finish ends this one as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void setupList() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(false);
        rvUploadedList.setLayoutManager(layoutManager);
        // The adapter is built on the static records list, and its item click listener does
        // nothing.
        adapter = new UploadedTemperatureAdapter(this, records, new UploadedTemperatureAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
        rvUploadedList.setAdapter(adapter);
    }

    private void showAssetInfo() {
        if (asset != null) {
            txtAssetName.setText(asset.name);
            // Shows the nearby device's name, or the MAC itself when that device is not among the
            // nearby ones.
            txtBeaconName.setText(findDeviceName(asset.mac));
        }
    }

    /**
     * With records present, sync is stopped on the device before the history request, which always
     * leads on to the upload when a network is available; with no records, only a toast appears.
     */
    public void onSyncPressed(View v) {
        if (records.size() > 0) {
            setSyncing(false);
            // setSyncing updates the view and the device but not the flag, so the flag is cleared
            // here to match.
            syncing = false;
            requestAssetHistory();
        } else {
            dialogHelper.showToast(this, getResources().getString(R.string.no_data_for_sync_msg));
        }
    }

    private void confirmEmpty() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning!");
        builder.setCancelable(false);
        builder.setMessage("Are you sure to empty the saved T&H datas?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                emptyRecords();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    // Uploads the records newer than the last uploaded one, plus those missing from gaps in the history
    private void uploadRecords() {
        dialogHelper.showProgressDialog();
        List<DeviceAddress> refinedData = new ArrayList<>();

        try {
            // With no history, every record is sent as is, passing the shared list itself.
            if (assetHistory.isEmpty()) {
                uploader.syncTrackerLocations(asset, records,this);
            } else {
                boolean isAdded = false;
                // After the first record whose gap from the newest upload exceeds one minute,
                // every later record is taken without further checks. Example: if minutesBetween
                // gives 0, 1, 3 and 0 for four records, the third and fourth are taken, the fourth
                // despite its own gap of 0.
                for (DeviceAddress clientData : records) {
                    if (!isAdded) {
                        long timeDifference = CommonUtils.minutesBetween(assetHistory.get(assetHistory.size() - 1).getLabel(), clientData.time);
                        if (timeDifference > 1) {
                            isAdded = true;
                            refinedData.add(clientData);
                        }
                    } else {
                        refinedData.add(clientData);
                    }
                }
                // Gap records are appended after the newer ones, so the final list is not in time
                // order; collecting them also removes them from the shared list.
                refinedData.addAll(collectGapRecords(assetHistory));
                Log.e("FinalDataToBeUpload", refinedData.size() + "====");

                // The result arrives through onSuccess or onError, because this activity is passed
                // as the listener.
                uploader.syncTrackerLocations(asset, refinedData,this);
            }
        } catch (Exception e) {
            // Any exception in choosing the records closes the dialog, and nothing is sent.
            dialogHelper.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int taskId, String result) {
        // Only task id 1 closes the progress dialog and shows the success dialog; any other id
        // leaves the progress dialog open.
        if (taskId == 1) {
            dialogHelper.dismissProgressDialog();
            showUploadSuccess();
        }
    }

    @Override
    public void onError(int id, String message) {
        // The dialog closes on every error, but a null message shows no toast.
        dialogHelper.dismissProgressDialog();
        if (message != null) {
            dialogHelper.showToast(this, message);
        }
    }
}
