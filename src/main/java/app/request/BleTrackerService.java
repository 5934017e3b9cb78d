/*
 * Scans for nearby BLE trackers, keeps them ordered by signal strength, and posts them with the
 * phone's latest coordinates to the tracker locations endpoint. It then turns the server's reply
 * into the shared linked and unlinked tracker lists. startScanning hands this object to
 * ScanStarter and starts the BleManager scan six seconds later. onDeviceFound fills the address
 * map, and onScanFinished publishes the list and calls requestLocationApi. Fused location updates
 * refresh latitude and longitude and may start an upload themselves. The callbacks share the
 * scanning and requestInFlight flags, the device list and the coordinates, and without a network
 * the report is added to a stored offline record.
 */
package app.request;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import storage.prefs.cache.core.PreferenceCache;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;

import sdk.ble.support.BleManager;
import blescan.callback.BleScanCallback;
import app.ble.scan.BleScanResult;

import app.config.AppConfig;
import app.callback.FailureListener;
import app.callback.ProgressListener;
import app.callback.ResponseListener;
import app.model.DeviceRecord;
import app.model.LocationRecord;
import app.model2.BeaconItem;
import app.model2.DeviceAddress;
import app.scan.BeaconParser;
import app.scan.CommonUtils;
import app.scan.ScanStarter;
import app.storage.AccountStore;
import app.storage.LinkedAccountDb;
import app.storage.TrackerAccount;

import global.trackster.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleTrackerService implements BleScanCallback {
    /**
     * Both the scan-driven upload and syncTrackerLocations post to this one endpoint, so the
     * server tells the two apart only by body content.
     */
    private static final String POST_LOCATION = "https://dash.service.example/api/app/v2/tracker/locations";
    String logTag = "===BLEScanService";
    /**
     * The one shared service; getInstance creates it on first use and reset drops it.
     */
    private static BleTrackerService instance;
    /**
     * Turns a raw scan result into a BeaconItem; onDeviceFound ignores a null result or one
     * without a tracker id.
     */
    BeaconParser bleParser = new BeaconParser();
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private FailureListener taskFinishListener;
    private ProgressListener progressListener;
    /**
     * Coordinates from the latest location callback. A reading of exactly 0.0 in either field
     * counts as having no fix, both in requestLocationApi and in storeRecordOffline.
     */
    double latitude;
    double longitude;
    Context context;
    /**
     * Body of the latest scan upload, kept so getBody can read it when Volley sends and so failure
     * handling can write it to storage.
     */
    JSONObject requestBody;
    Location lastLocation;
    AccountStore recordStore;
    HashMap<String, String> headers;
    CommonUtils appUtils;
    /**
     * Keyed by tracker id, so a beacon seen many times in one scan keeps only its latest parsed
     * reading; startScanning clears it.
     */
    private HashMap<String, BeaconItem> devicesByAddress = new HashMap<>();
    /**
     * Snapshot of devicesByAddress in RSSI order, rebuilt by sortDevices. onScanFinished makes
     * CommonUtils.nearDevices point to this same list object, so clearing either one empties both
     * until one of them is reassigned.
     */
    private ArrayList<BeaconItem> devices = new ArrayList<>();
    /**
     * Set by startScanning and cleared in onScanFinished; while set, a second startScanning
     * returns at once and location callbacks do not upload.
     */
    boolean scanning = false;
    /**
     * Set when an upload is queued and cleared when its reply or error is handled; location
     * callbacks do not start an upload while it is set.
     */
    boolean requestInFlight = false;
    LinkedAccountDb trackerDatabase;
    /**
     * Read once when the service is built; its name goes into the auth headers of each upload, so
     * it must be present in the cache before the first send.
     */
    DeviceRecord userSession;

    /**
     * Building the service subscribes to fused location updates at once, so the first getInstance
     * call begins collecting fixes before any scan.
     */
    private BleTrackerService(Context context) {
        // each listener resets lastLocation to a fresh Location for its provider
        new ProviderLocationListener("gps");
        new ProviderLocationListener("network");
        this.context = context;
        recordStore = new AccountStore();
        appUtils = new CommonUtils(context);
        trackerDatabase = new LinkedAccountDb(context);
        Handler handler = new Handler();
        FirebaseAnalytics.getInstance(context);
        userSession = PreferenceCache.getInstance().get("user_bean", DeviceRecord.class);
        // This runs last because the location callback uses context and appUtils, which are set by
        // then.
        startLocationUpdates();
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    if (device != null && !TextUtils.isEmpty(device.getName())) {
                        BeaconItem beaconItem = new BeaconItem();
                        beaconItem.name = device.getName();
                        beaconItem.trackerId = device.getAddress();
                        Log.d(logTag, " Device found BLE == " + device.getName());
                        if (!TextUtils.isEmpty(beaconItem.trackerId)) {
                            devicesByAddress.put(beaconItem.trackerId, beaconItem);
                            sortDevices();
                        }
                    }
                }
            };

    /**
     * Linear search of the last scan's sorted list by tracker id. It returns the first match, or
     * null for a null address or a tracker not seen in that scan. handleLocationResponse uses it
     * to carry live readings onto server entries.
     */
    private BeaconItem findDevice(String address) {
        if (address == null) {
            return null;
        }
        BeaconItem match = null;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getTrackerId()
                    .equals(address)) {
                match = devices.get(i);
                break;
            }
        }
        return match;
    }

    /**
     * After this, the next getInstance builds a new service with a fresh session read and its own
     * location subscription; the old one's subscription ends here.
     */
    public static void reset(Context context) {
        if (instance != null)
            instance.fusedLocationClient.removeLocationUpdates(instance.locationCallback);
        instance = null;
    }

    /**
     * The context passed on the first call is kept for the instance's whole life; contexts from
     * later calls are ignored until reset.
     */
    public static BleTrackerService getInstance(Context context) {
        if (instance == null) {
            instance = new BleTrackerService(context);
        }
        return instance;
    }


    /**
     * Puts the tracker array under tracker_ids, and appendDevicesJson fills each entry from the
     * latitude and longitude fields. On an exception the event is logged and the object comes back
     * with whatever was already put, which may be nothing.
     */
    private JSONObject buildLocationJson(double lat, double lng) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("tracker_ids", appendDevicesJson(new JSONArray()));

        } catch (Exception e) {
            appUtils.logEvent("createJSONForLocationApi excpetion", e.getMessage(), "createJSONForLocationApi");
        }
        return requestJson;
    }

    /**
     * Appends one object per tracker to the given array, so storeRecordOffline can pass in a
     * stored array and extend it. Each object holds a GPS array of exactly one entry with the
     * current coordinates, device id, report type and UTC time. Example: two trackers add two
     * objects, each with a one-element GPS array.
     */
    private JSONArray appendDevicesJson(JSONArray jsonArray) {
        try {
            // Switches to the shared nearDevices list when it is at least as long, ties included.
            // For example, 3 shared entries against 2 local ones picks the shared list, and the
            // field keeps pointing at it afterwards.
            if (CommonUtils.nearDevices.size() >= devices.size()) {
                devices = CommonUtils.nearDevices;
            }
            for (int i = 0; i < devices.size(); i++) {
                JSONObject objectTracker = new JSONObject();
                objectTracker.put("tracker_id_number", devices.get(i).trackerId);
                objectTracker.put("tracker_name", devices.get(i).name);
                JSONObject gpsObjects = new JSONObject();
                gpsObjects.put("Lat", latitude);
                gpsObjects.put("Long", longitude);
                // Temperature is left out of the entry when the tracker reported none, rather than
                // sent empty.
                if (!TextUtils.isEmpty(devices.get(i).getTemperature())) {
                    gpsObjects.put("Temperature", devices.get(i).getTemperature());
                }
                gpsObjects.put("reported_by_type", "Android");
                gpsObjects.put("reported_by_uuid", CommonUtils.getAndroidId(context));
                gpsObjects.put("Time", CommonUtils.currentUtcDateTime());

                JSONArray gpsArray = new JSONArray();
                gpsArray.put(gpsObjects);
                objectTracker.put("GPS", gpsArray);
                jsonArray.put(objectTracker);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Setting requestInFlight stops location callbacks from starting a second upload until
     * handleLocationResponse clears it. It goes on the app's one request queue.
     */
    private void postLocation(final double lat, final double lng) {
        requestInFlight = true;
        // Stored in the field rather than a local because the anonymous request's getBody reads it
        // later, when Volley sends, and handleLocationResponse writes it out on failure.
        requestBody = buildLocationJson(lat, lng);
        Log.e("LocationGetJSON", requestBody.toString() + "=========");
        RequestQueue requestQueue = CommonUtils.getRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, POST_LOCATION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleLocationResponse(1, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // Only a server error that has a response is decoded, using the charset from its
                // headers or UTF-8 by default. The text then goes through the same
                // isSuccessResponse check as a normal reply.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String data = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers,
                                "utf-8"));
                        if (data.equals("false")) {
                            handleLocationResponse(1, data);
                        } else {
                            handleLocationResponse(1, data);
                        }
                    } catch (UnsupportedEncodingException error1) {
                        handleLocationResponse(1, error1.getMessage());
                        error1.printStackTrace();
                    }
                } else {
                    // Any other error, or a server error without a response, is passed on as the
                    // text "empty", which still clears requestInFlight and notifies the listeners.
                    handleLocationResponse(1, "empty");
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    return requestBody.toString() != null ? requestBody.toString().getBytes("utf-8") : null;
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("===Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody.toString(), "utf-8");
                    return null;
                }
            }


            @Override
            public Map<String, String> getHeaders() {
                // Headers are rebuilt on each send from the session name, so userSession must not
                // be null by this point.
                headers = appUtils.getAuthHeaders(userSession.name);
                return headers;
            }
        };
        // 8 second timeout with zero retries: one failed attempt goes straight to the error
        // listener, so requestInFlight is cleared after at most about one timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(8000,
                0,
                1.0F));
        requestQueue.add(stringRequest);
    }

    /**
     * Type 1 is the scan upload's reply. It clears requestInFlight first, so a later fix can start
     * the next upload even if parsing fails. A reply that passes isSuccessResponse rebuilds the
     * tracker lists from its data object. Any other reply, or a JSON error, writes the request
     * body to storage and logs an event. Each of these outcomes notifies both listeners. Any other
     * type only logs.
     */
    private void handleLocationResponse(int type, String result) {
        if (type == 1) {
            requestInFlight = false;
            try {
                if (appUtils.isSuccessResponse(result)) {
                    Log.d(logTag, "List of devices from server == " + result);

                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("data")) {
                        jsonObject = jsonObject.getJSONObject("data");

                        if (jsonObject.has("unLinkedList")) {
                            // The stored unlinked accounts and farDevices are emptied only when
                            // the key is present. An empty unLinkedList leaves both empty, and a
                            // missing key keeps them as they were.
                            trackerDatabase.clearUnlinkedAccounts();
                            JSONArray dataArray = jsonObject.getJSONArray("unLinkedList");
                            CommonUtils.farDevices.clear();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                BeaconItem beaconItem = new BeaconItem();
                                beaconItem.locationRecord = new LocationRecord();
                                // For an unlinked tracker the server's tracker id doubles as mac
                                // and address.
                                beaconItem.trackerId = beaconItem.mac = beaconItem.address = dataObject.getString("tracker_id_number");
                                beaconItem.locationRecord.mac = dataObject.getString("tracker_id_number");
                                beaconItem.locationRecord.trackerName = dataObject.getString("tracker_name");
                                beaconItem.name = beaconItem.locationRecord.trackerName;
                                CommonUtils.farDevices.add(beaconItem);
                                trackerDatabase.saveUnlinkedAccount(beaconItem.locationRecord);
                            }
                        }
                        if (jsonObject.has("linkedList")) {
                            JSONArray dataArray = jsonObject.getJSONArray("linkedList");
                            // allDevices is rebuilt from scratch only when linkedList is present
                            // in the reply.
                            CommonUtils.allDevices.clear();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                BeaconItem beaconItem = new BeaconItem();
                                beaconItem.locationRecord = new LocationRecord();
                                // An entry that lacks asset_id_number, tracker_id_number or GPS is
                                // still added and saved, but as an item with an empty location
                                // record.
                                if (dataObject.has("asset_id_number") && dataObject.has("tracker_id_number") && dataObject.has("GPS")) {
                                    beaconItem.name = beaconItem.displayName = dataObject.getString("asset_id_number");
                                    beaconItem.locationRecord.assetId = dataObject.getString("asset_id_number");
                                    beaconItem.trackerId = beaconItem.mac = beaconItem.address = dataObject.getString("tracker_id_number");
                                    beaconItem.locationRecord.mac = dataObject.getString("tracker_id_number");
                                    beaconItem.locationRecord.trackerName = dataObject.getString("tracker_name");
                                    // Temperature, humidity and RSSI from the last scan are copied
                                    // onto the server entry when the same tracker id was scanned;
                                    // a null temperature or humidity keeps the item's default.
                                    BeaconItem scannedTracker = findDevice(dataObject.getString("tracker_id_number"));
                                    if (scannedTracker != null) {
                                        if (scannedTracker.getTemperature() != null)
                                            beaconItem.temperature = scannedTracker.getTemperature();
                                        if (scannedTracker.getHumidity() != null)
                                            beaconItem.humidity = scannedTracker.getHumidity();
                                        beaconItem.rssi = scannedTracker.getRssi();
                                    }
                                    JSONArray gpsArray = dataObject.getJSONArray("GPS");
                                    // Each GPS entry overwrites the previous one, so the last
                                    // entry decides, and a key missing from it keeps the earlier
                                    // value. Example: Lat 1 with Long 5, then Lat 2 alone, gives
                                    // latitude 2 and longitude 5.
                                    for (int j = 0; j < gpsArray.length(); j++) {
                                        JSONObject gpsObject = gpsArray.getJSONObject(j);
                                        if (gpsObject.has("Lat"))
                                            beaconItem.locationRecord.latitude = gpsObject.getDouble("Lat");
                                        if (gpsObject.has("Long"))
                                            beaconItem.locationRecord.longitude = gpsObject.getDouble("Long");
                                        if (gpsObject.has("Time"))
                                            beaconItem.locationRecord.time = gpsObject.getString("Time");
                                    }
                                }
                                CommonUtils.allDevices.add(beaconItem);
                                trackerDatabase.saveLinkedAccount(beaconItem.locationRecord);
                            }
                        }
                    }
                    if (taskFinishListener != null)
                        taskFinishListener.onFailure();
                    if (progressListener != null)
                        progressListener.onComplete();
                } else {
                    Log.e("Location API Error", result);
                    // The rejected body goes to a file and an analytics event so the request that
                    // drew the failed reply can be looked at later.
                    appUtils.writeFileToStorage(context, "SuccessFalseApiRequestFile", requestBody.toString());
                    appUtils.logEvent("LocationApi wrong Response", requestBody.toString(), "LocationApiResponse");
                    if (taskFinishListener != null)
                        taskFinishListener.onFailure();
                    if (progressListener != null)
                        progressListener.onComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (taskFinishListener != null)
                    taskFinishListener.onFailure();
                if (progressListener != null)
                    progressListener.onComplete();
                appUtils.writeFileToStorage(context, "ExceptionApiRequestFile", requestBody.toString());
                appUtils.logEvent("LocationApi exception", requestBody.toString(), "LocationApiResponse");
            }
        } else {
            Log.e("SYNC Error", result + "===================");
        }
    }


    /**
     * Each parsed beacon replaces any earlier entry with the same tracker id, and the list is
     * sorted again, so devices follows the map in RSSI order while the scan runs.
     */
    @Override
    public void onDeviceFound(BleScanResult device) {
        BeaconItem beaconItem = bleParser.parse(device);
        Log.d(logTag, " Device found == " + device.name);
        if (beaconItem != null && !TextUtils.isEmpty(beaconItem.trackerId)) {
            devicesByAddress.put(beaconItem.trackerId, beaconItem);
            sortDevices();
        }
    }

    /**
     * Publishes the result as CommonUtils.nearDevices and broadcasts beaconAction before any
     * upload starts. If no trackers were found, both listeners are told at once, an event is
     * logged and nothing is sent.
     */
    @Override
    public void onScanFinished() {
        Log.d(logTag, "All devices found == " + devices);
        // Cleared before requestLocationApi, so from here on only requestInFlight holds back
        // uploads started by location callbacks.
        scanning = false;
        CommonUtils.nearDevices = devices;
        context.sendBroadcast(new Intent(AppConfig.beaconAction));
        // Each found temperature goes to the map of its tracker (tempUpdateAction, TRACKER_ID).
        for (BeaconItem item : devices)
            if (!TextUtils.isEmpty(item.getTemperature()))
                context.sendBroadcast(new Intent(AppConfig.tempUpdateAction).putExtra("TEMPERATURE_DATA", item.getTemperature())
                        .putExtra("TRACKER_ID", item.getAssetId()));
        if (devices.size() > 0) {
            requestLocationApi();
        } else {
            if (taskFinishListener != null)
                taskFinishListener.onFailure();
            if (progressListener != null)
                progressListener.onComplete();
            appUtils.logEvent("No BLE found", "There is no BLE in vicinity", "FoundNoBLE");
        }
    }

    @Override
    public void onScanStarted() {

    }

    /**
     * Picks one of three outcomes. With a network and a nonzero fix it uploads and returns, and
     * the listeners are notified later from the reply. With a network but no fix it shows a
     * location message. Without a network it saves the report offline. Example: latitude 12.5 with
     * longitude 0.0 counts as no fix.
     */
    public void requestLocationApi() {
        if (appUtils.isContextNetworkConnected()) {
            if (latitude != 0.0 && longitude != 0.0) {
                postLocation(latitude, longitude);
                return;
            }
            if (appUtils != null) {
                appUtils.showToast(context, context.getString(R.string.location_issue_msg));
                appUtils.logEvent("callLocationAPI", context.getString(R.string.location_not_found), "onTaskCompleted");
            }
            if (taskFinishListener != null)
                taskFinishListener.onFailure();
            if (progressListener != null)
                progressListener.onComplete();
        } else {
            storeRecordOffline();
            appUtils.showToast(context, context.getString(R.string.error_internet_required));
            if (taskFinishListener != null)
                taskFinishListener.onFailure();
            if (progressListener != null)
                progressListener.onComplete();
        }
    }

    /**
     * Adds the current scan to the single stored offline record: the JSON array kept in the stored
     * account's name is parsed, this scan's trackers are appended and the array is saved back.
     * Nothing is stored without a nonzero fix or with an empty device list. Any exception is
     * printed and the save is dropped.
     */
    private void storeRecordOffline() {
        try {
            if (latitude != 0.0 && longitude != 0.0 && devices.size() > 0) {
                JSONArray devicesArray = new JSONArray();
                String previousRecord = null;
                if (recordStore.getTracker() != null) {
                    previousRecord = recordStore.getTracker().getTrackerName();
                    if (!previousRecord.isEmpty()) {
                        devicesArray = new JSONArray(previousRecord);
                        Log.e("Stored String", previousRecord);
                        devicesArray = appendDevicesJson(devicesArray);
                    }
                    Log.e("Previous Record Str", previousRecord);
                } else {
                    devicesArray = new JSONArray();
                    devicesArray = appendDevicesJson(devicesArray);
                }
                Log.e("Saved List", devicesArray.toString());
                saveUnuploadedRecord(devicesArray.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the array text in the name field of an account with the fixed id unuploadedrecords,
     * the store that storeRecordOffline reads back through getTracker.
     */
    private void saveUnuploadedRecord(String stringJson) {
        TrackerAccount unuploadedAccount = new TrackerAccount();
        unuploadedAccount.setTrackerId("unuploadedrecords");
        unuploadedAccount.setTrackerName(stringJson);
        recordStore.save(unuploadedAccount);
    }


    /**
     * Rebuilds the list from the map and orders it by RSSI, highest first; for example, rssi -40
     * comes before -70. The sort is stable, so equal RSSI values keep the map's iteration order,
     * which HashMap leaves unspecified.
     */
    private void sortDevices() {
        devices.clear();
        devices.addAll(devicesByAddress.values());
        if (!devices.isEmpty())
            Collections.sort(devices, new Comparator<BeaconItem>() {
                @Override
                public int compare(BeaconItem s1, BeaconItem s2) {

                    if (s1.rssi > s2.rssi) return -1;
                    else if (s1.rssi < s2.rssi) return 1;
                    else return 0;
                }
            });
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Does nothing while a scan runs. With location services off, only a location.notrunning
     * broadcast is sent and the scan still goes ahead. With Bluetooth off, a toast is shown and
     * scanning stays false, so a later call can try again.
     */
    public void startScanning() {
        if (scanning)
            return;
        devicesByAddress.clear();
        appUtils.showProgressDialog();
        if (!CommonUtils.isLocationEnabled(context))
            context.sendBroadcast(new Intent("location.notrunning"));
        if (BleManager.getInstance().isEnabled()) {
            scanning = true;
            // The local list and the shared nearDevices and allDevices lists are emptied before
            // scanning, so code reading them sees no trackers from the previous scan while this
            // one runs.
            devices.clear();
            CommonUtils.nearDevices.clear();
            CommonUtils.allDevices.clear();
            startBleScan();
        } else {
            appUtils.showToast(context, context.getString(R.string.error_enable_bluetooth));
        }
    }

    /**
     * Registers this object with ScanStarter as the callback, then starts the BleManager scan 6000
     * ms later on a Handler tied to the calling thread's looper.
     */
    private void startBleScan() {
        ScanStarter.start(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().startScan();
            }
        }, 6000);
    }

    /**
     * Shares its name with the FailureListener overload; the argument type picks the slot. Either
     * slot may stay null, and each outcome notifies both slots together.
     */
    public void setTaskFinishListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setTaskFinishListener(FailureListener mListener) {
        this.taskFinishListener = mListener;
    }


    /**
     * Sends one tracker with one GPS entry per address. Nothing is sent if beaconItem is null or
     * addresses is empty, and addresses must not be null. The listener hears about success and
     * every failure; one without a server answer comes with no message.
     */
    public void syncTrackerLocations(BeaconItem beaconItem, List<DeviceAddress> addresses, final ResponseListener listener) {
        if (beaconItem != null && !addresses.isEmpty()) {
            // Shares requestInFlight with the scan upload, so location callbacks hold off their
            // own upload until this request finishes.
            requestInFlight = true;
            // This local requestBody hides the field, so the scan upload's stored body stays as it
            // was and getBody below sends this one.
            final JSONObject requestBody = buildTrackerJson(beaconItem, addresses);
            Log.e("SYNC", "Req: " + requestBody.toString() + "=========");
            RequestQueue requestQueue = CommonUtils.getRequestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, POST_LOCATION, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    requestInFlight = false;
                    Log.e("SYNC", "Res:===" + response);
                    listener.onSuccess(1, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("SYNC", "Error:===" + error.getMessage());
                    requestInFlight = false;
                    NetworkResponse networkResponse = error.networkResponse;
                    if (error instanceof ServerError && networkResponse != null) {
                        try {
                            String data = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers,
                                    "utf-8"));
                            listener.onError(1, data);

                        } catch (UnsupportedEncodingException error1) {
                            listener.onError(1, error1.getMessage());
                            error1.printStackTrace();
                        }
                    } else {
                        // Type 2 only writes a log line; it leaves the flags, lists and scan
                        // listeners untouched.
                        handleLocationResponse(2, "empty");
                        listener.onError(1, null);
                    }
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() {
                    try {
                        return requestBody.toString() != null ? requestBody.toString().getBytes("utf-8") : null;
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.e("===Unsupported Encoding while trying to get the bytes of %s using %s",
                                requestBody.toString(), "utf-8");
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() {
                    headers = appUtils.getAuthHeaders(userSession.name);
                    return headers;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(8000,
                    0,
                    1.0F));
            requestQueue.add(stringRequest);
        }
    }


    /**
     * Builds the same tracker_ids shape as the scan upload, but for one tracker, with the same
     * current coordinates in each GPS entry. Example: three addresses give one tracker object
     * whose GPS array has three entries. Returns null on a JSON error.
     */
    private JSONObject buildTrackerJson(BeaconItem beaconItem, List<DeviceAddress> addresses) {
        JSONObject requestBody = null;
        try {
            requestBody = new JSONObject();
            JSONArray trackerArray = new JSONArray();
            JSONArray gpsArray = new JSONArray();
            JSONObject objectTracker = new JSONObject();
            objectTracker.put("tracker_id_number", beaconItem.trackerId);
            objectTracker.put("tracker_name", beaconItem.name);
            // Each record produces its own GPS entry. Its temperature fills Temperature, but only
            // when the beacon has a temperature, and its time fills Time.
            for (DeviceAddress deviceAddress : addresses) {
                JSONObject gpsObjects = new JSONObject();
                gpsObjects.put("Lat", latitude);
                gpsObjects.put("Long", longitude);
                if (!TextUtils.isEmpty(beaconItem.getTemperature())) {
                    gpsObjects.put("Temperature", deviceAddress.temperature);
                }
                gpsObjects.put("reported_by_type", "Android");
                gpsObjects.put("reported_by_uuid", CommonUtils.getAndroidId(context));
                gpsObjects.put("Time", deviceAddress.time);
                gpsArray.put(gpsObjects);
            }
            objectTracker.put("GPS", gpsArray);
            trackerArray.put(objectTracker);
            requestBody.put("tracker_ids", trackerArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return requestBody;

    }

    /**
     * Creates the request once, with high accuracy and the interval and update count from
     * AppConfig, and then subscribes a new callback. After locationUpdateCount results the request
     * delivers no more updates. A null looper means callbacks run on the calling thread's looper.
     */
    private void startLocationUpdates() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        if (locationRequest == null) {
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(AppConfig.locationIntervalMs);
            locationRequest.setNumUpdates(AppConfig.locationUpdateCount);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // Each location in the batch overwrites the coordinates, so the last non-null one
                // wins.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        Log.d("Location", "Location Changed");
                        Log.e("LOGSERVICE", "lat " + latitude);
                        Log.e("LOGSERVICE", "lng " + longitude);
                    } else {
                        appUtils.logEvent("onLocationChanged else ", context.getString(R.string.location_not_found), "onLocationChanged");
                    }
                }
                // A fix that arrives after a scan has found trackers starts the upload again, for
                // example after requestLocationApi earlier found no fix. It is skipped while
                // scanning or while a request is pending.
                if (!requestInFlight && !scanning && devices.size() > 0) {
                    requestLocationApi();
                }

            }
        };
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * Plain LocationListener that feeds the same coordinate fields and upload trigger as the fused
     * callback.
     */
    private class ProviderLocationListener implements LocationListener {
        public ProviderLocationListener(String provider) {
            lastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            lastLocation.set(location);
            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();

                Log.d("Location", "Location Changed");
                Log.e("LOGSERVICE", "lat " + latitude);
                Log.e("LOGSERVICE", "lng " + longitude);

                if (!requestInFlight && !scanning && devices.size() > 0) {
                    requestLocationApi();
                }
            } else {
                appUtils.logEvent("onLocationChanged else ", context.getString(R.string.location_not_found), "onLocationChanged");
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
