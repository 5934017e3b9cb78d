/*
 * Shows one asset's location history as clustered markers on a Google map and keeps a temperature
 * label current for its tracker. onCreateView reads the arguments in initViews, starts the MapView
 * in initMap and registers with BleTrackerService. When the map is ready, onMapReady sets location
 * and style and calls updateBackButton, which calls fetchAssetHistory. The Volley response goes
 * through loadAssetHistory to plotHistory, which clusters the markers once the map has loaded. The
 * service's onFailure callback refetches the history, and a broadcast receiver, live only between
 * onResume and onPause, updates the label and the shared CommonUtils.nearDevices list.
 */
package global.trackster.Fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.maps.android.clustering.ClusterManager;

import app.config.AppConfig;
import app.model2.BeaconItem;
import app.callback.FailureListener;
import app.model.MapMarker;
import app.request.BleTrackerService;
import app.scan.CommonUtils;

import global.trackster.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so getMapAsync can hand over the map, and FailureListener so
 * BleTrackerService can call onFailure.
 */
public class FragmentMap extends Fragment implements OnMapReadyCallback, FailureListener {

    String logTag = "=== FragmentMap";

    @BindView(R.id.mapView)
    MapView mapView;
    Unbinder unbinder;

    @BindView(R.id.txtBack)
    TextView txtBack;
    @BindView(R.id.mRelativeTrackerList)
    RelativeLayout mRelativeTrackerList;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.txtTemp)
    TextView txtTemp;

    /**
     * Created again on every map-loaded callback in plotHistory, so only the latest history's
     * markers are managed.
     */
    private ClusterManager<MapMarker> clusterManager;

    /**
     * Stays null until onMapReady runs; plotHistory and onFailure check it before touching the
     * map.
     */
    GoogleMap googleMap;
    View rootView;
    Context baseContext;

    RecyclerView.LayoutManager layoutManager;
    CommonUtils helper;
    /**
     * Read from the "linkBeanArrayList" argument; compared with the broadcast TRACKER_ID and with
     * asset ids in nearDevices.
     */
    String trackerId;

    BleTrackerService locationHelper;

    private FailureListener mapCallback;

    /**
     * Read from the "asset_id_number" argument; shown as the asset name and used as the history
     * lookup key.
     */
    String assetIdNumber;

    @BindView(R.id.txtAssetName)
    TextView txtAssetName;

    /**
     * Chooses the back target in onClick; initViews overwrites it from the arguments, and the
     * phone branch in onCreateView then forces it to true.
     */
    boolean isFromHome = false;
    /**
     * The progress dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Latest temperature text received for trackerId.
     */
    private String temperatureData;

    /**
     * Registered in onResume() and unregistered in onPause(). Intents without TEMPERATURE_DATA, or of another
     * tracker than trackerId (TRACKER_ID), are ignored. The update is matched against trackerId, not assetIdNumber.
     */
    BroadcastReceiver temperatureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.hasExtra("TEMPERATURE_DATA") && TextUtils.equals(trackerId, intent.getStringExtra("TRACKER_ID"))) {
                temperatureData = intent.getStringExtra("TEMPERATURE_DATA");
                txtTemp.setText("Tracker Temp: " + intent.getStringExtra("TEMPERATURE_DATA"));
                txtTemp.setVisibility(View.VISIBLE);
                updateTemperature(intent.getStringExtra("TEMPERATURE_DATA"), trackerId);
            }
        }
    };

    /**
     * Scans the shared nearDevices list for the first item whose asset id equals assetId, stores
     * the new temperature on it, writes it back at the same index, asks locationHelper for a
     * location request and stops. With no match, nothing changes. Returns true in every case.
     */
    private boolean updateTemperature(String temp, String assetId) {
        for (int i = 0; i < CommonUtils.nearDevices.size(); i++) {

            if (CommonUtils.nearDevices.get(i).getAssetId().equals(assetId)) {
                BeaconItem beaconItem = CommonUtils.nearDevices.get(i);
                beaconItem.temperature = temp;
                CommonUtils.nearDevices.set(i, beaconItem);
                Log.d("TEMP_MAP", "Updated temp of " + beaconItem.getName() + " to " + temp);
                locationHelper.requestLocationApi();
                break;
            }
        }
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The keep-screen-on flag goes on the hosting activity's window, not on this fragment's
        // view.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Tablet and phone layouts are both bound by FragmentMap_ViewBinding, so each must contain
        // every bound id or binding throws.
        rootView = inflater.inflate(AppConfig.isTablet(getActivity()) ? R.layout.fragment_collect : R.layout.fragment_collect_mobile, container, false);

        // Binding must come before initViews and initMap, which use the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        // Handed to locationHelper below so that its updates reach onFailure.
        mapCallback = this;
        baseContext = getActivity().getBaseContext();
        initViews();
        initMap(savedInstanceState);

        locationHelper = BleTrackerService.getInstance(getActivity());
        locationHelper.setTaskFinishListener(mapCallback);

        // Three cases: a selected history item hides the tracker list and shows back; a tablet
        // shows the list; a phone shows back and forces isFromHome so back returns to
        // FragmentHome.
        if (FragmentHistory.historyItemSelected) {
            mRelativeTrackerList.setVisibility(View.GONE);
            txtBack.setVisibility(View.VISIBLE);
        } else if (AppConfig.isTablet(getActivity())) {
            mRelativeTrackerList.setVisibility(View.VISIBLE);
            txtBack.setVisibility(View.GONE);
        } else {
            mRelativeTrackerList.setVisibility(View.GONE);
            txtBack.setVisibility(View.VISIBLE);
            isFromHome = true;
        }

        return rootView;
    }

    /**
     * Any failure is only logged. googleMap then stays null, so plotHistory and onFailure
     * do nothing.
     */
    private void initMap(Bundle savedInstanceState) {
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("===", "mapView Initialize exception::  " + e.getMessage());
        }
    }

    private void initViews() {
        Bundle bundle = getArguments();
        // The arguments bundle is required, and "isFromHome" must be present, because unboxing a
        // missing Boolean throws NullPointerException.
        trackerId = (String) bundle.getSerializable("linkBeanArrayList");
        assetIdNumber = (String) bundle.getSerializable("asset_id_number");
        isFromHome = (Boolean) bundle.getSerializable("isFromHome");
        txtAssetName.setText(assetIdNumber);
        helper = new CommonUtils(getActivity());
        // Created once here so that showProgress and dismissProgress always work on the same
        // dialog.
        createProgressDialog();
        txtTemp.setVisibility(View.GONE);
        // Tablets get a vertical list and phones a horizontal strip.
        layoutManager = AppConfig.isTablet(getContext()) ? new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) : new LinearLayoutManager(getActivity()
                , LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields. A second call throws IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView needs each lifecycle call forwarded from its host.
        mapView.onPause();
        dismissProgress();
        // Pairs with the receiver registration in onResume(). Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(temperatureReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        getActivity().registerReceiver(temperatureReceiver, new IntentFilter(AppConfig.tempUpdateAction));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @OnClick({R.id.txtBack})
    public void onClick() {
        // Clearing the shared flag means the next onCreateView picks tablet or phone layout
        // instead of history mode.
        FragmentHistory.historyItemSelected = false;
        // Phone, or isFromHome from the arguments, returns to FragmentHome. Otherwise it returns
        // to FragmentHistory.
        Fragment fragment = isFromHome ? new FragmentHome() : new FragmentHistory();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.commit();
    }

    /**
     * Parses the asset history response and plots it on the map.
     *
     * @param responseString loaded response
     */
    private void loadAssetHistory(int statusCode, String responseString) {
        // Dismissing first closes the dialog on every path, including error responses, null input
        // and parse failures.
        dismissProgress();
        if (responseString != null) {
            Log.e("Asset history Response", responseString);
            try {
                if (helper.isSuccessResponse(responseString)) {

                    JSONObject object = new JSONObject(responseString);
                    // An empty "data" array plots nothing, so markers from an earlier fetch stay
                    // on the map.
                    if (object.getJSONArray("data").length() > 0) {
                        List<MapMarker> beanList = new ArrayList<>();

                        JSONArray assetHistoryArray = object.getJSONArray("data");
                        for (int i = 0; i < assetHistoryArray.length(); i++) {
                            MapMarker mapMarker = new MapMarker();
                            // Each element needs all five keys. One missing key throws
                            // JSONException, which the catch below takes, so none of the list is
                            // plotted.
                            mapMarker.setIndex(assetHistoryArray.getJSONObject(i).getInt("asset_location_id"));
                            mapMarker.setLatitude(assetHistoryArray.getJSONObject(i).getString("latitude"));
                            mapMarker.setLongitude(assetHistoryArray.getJSONObject(i).getString("longitude"));
                            mapMarker.setPayload(assetHistoryArray.getJSONObject(i).getString("temp"));
                            mapMarker.setLabel(assetHistoryArray.getJSONObject(i).getString("date_logged"));

                            beanList.add(mapMarker);
                        }

                        plotHistory(beanList, assetIdNumber);
                    }
                } else {
                    helper.writeFileToStorage(baseContext, "SuccessFalseApiRequestFile", "https://portal.example/api/app/v2/assets/history");
                    helper.logEvent("Asset history wrong Response", "https://portal.example/api/app/v2/assets/history", "AssetHistoryApiResponse");

                    // The failed body is parsed again only to pull out an error message.
                    JSONObject object = new JSONObject(responseString);

                    // Only a present "error_message" is shown, in a dialog from helper.
                    if (object.has("error_message") && object.get("error_message") != null) {
                        helper.showMessageDialog(object.getString("error_message"));

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless googleMap is set and the fragment is visible.
     */
    private void plotHistory(List<MapMarker> beanList, String assetIdNumber) {
        if (googleMap == null || !isVisible())
            return;
        // Clearing removes earlier markers before the new cluster manager is built.
        googleMap.clear();
        // The cluster manager and camera move are set up inside the map-loaded callback, after the
        // map reports it has loaded.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                clusterManager = new ClusterManager<>(FragmentMap.this.getActivity(), googleMap);
                // The cluster manager gets camera-idle and marker-click events so it can regroup
                // markers on zoom and handle taps.
                googleMap.setOnCameraIdleListener(clusterManager);
                googleMap.setOnMarkerClickListener(clusterManager);

                for (int i = 0; i < beanList.size(); i++) {
                    Log.e("LatLng", beanList.get(i).getLatitude() + "===" + beanList.get(i).getLongitude());
                    // Items with null coordinates are skipped. A value such as "abc" throws
                    // NumberFormatException, caught per item, so the other items still plot. If
                    // the last item fails, the camera does not move.
                    if (beanList.get(i).getLatitude() != null && beanList.get(i).getLongitude() != null) {
                        try {
                            LatLng latLng = new LatLng(Double.parseDouble(beanList.get(i).getLatitude()), Double.parseDouble(beanList.get(i).getLongitude()));
                            clusterManager.addItem(beanList.get(i));
                            // Center the camera on the last plotted position
                            if (i == beanList.size() - 1) {
                                CameraPosition.Builder builder = new CameraPosition.Builder();
                                builder.target(latLng);
                                builder.zoom(15.0F);
                                CameraPosition cameraPosition = builder.build();
                                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Renders the items added above. Without it the added markers are not drawn.
                clusterManager.cluster();
            }
        });

    }


    /**
     * Fetch asset history from API
     */
    private void fetchAssetHistory(String assetID) {
        // Without a network connection nothing is sent and no dialog is shown.
        if (CommonUtils.isNetworkConnected(getActivity())) {
            showProgress();
            final JSONObject requestJson = new JSONObject();
            // It goes on the app's one request queue.
            RequestQueue queue = CommonUtils.getRequestQueue(baseContext);

            // The path carries the normalized asset id and a window from last month to now, both
            // times in UTC as "yyyy-MM-dd HH:mm:ss".
            String url = "https://portal.example/api/app/v2/assets/history/" + CommonUtils.normalizeUrl(assetID) +
                    "/start/" + CommonUtils.lastMonthUtcTime("yyyy-MM-dd HH:mm:ss") + "/end/" + CommonUtils.currentUtcTime("yyyy-MM-dd HH:mm:ss");
            Log.d("GetAssetHistory", url);
            Request<String> stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loadAssetHistory(1, response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgress();
                    NetworkResponse networkResponse = error.networkResponse;
                    // Only a ServerError that carries a response has its body parsed like a
                    // normal response. Every other error passes null, which just closes the
                    // dialog.
                    if (error instanceof ServerError && networkResponse != null) {
                        try {

                            // The body is decoded with the charset from the response headers, or
                            // utf-8 when none is given.
                            String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            if (res.equals("false")) {
                                loadAssetHistory(1, res);
                            } else {
                                loadAssetHistory(1, res);
                            }


                        } catch (UnsupportedEncodingException e) {
                            // The exception message goes to loadAssetHistory in place of a body.
                            loadAssetHistory(1, e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        loadAssetHistory(1, null);
                    }
                }
            }) {

                /**
                 * Passing some request headers.
                 */
                @Override
                public Map<String, String> getHeaders() {
                    // Auth headers come from helper.getAuthHeaders.
                    return helper.getAuthHeaders(null);
                }

                @Override
                public byte[] getBody() {
                    try {
                        // requestJson is never filled, so the body is the two bytes of "{}".
                        return requestJson.toString() == null ? null : requestJson.toString().getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.e("===Unsupported Encoding while trying to get the bytes of %s using %s", requestJson.toString(), "utf-8");
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // 8000 ms timeout, 0 retries and backoff multiplier 1.0 mean a single attempt of at
            // most 8 seconds.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1.0f));
            queue.add(stringRequest);
        }
    }


    @Override
    public void onMapReady(GoogleMap mGoogleMap) {
        googleMap = mGoogleMap;
        // The my-location layer is turned on only when all permissions are granted. Otherwise they
        // are requested.
        if (CommonUtils.hasAllPermissions(getActivity()))
            googleMap.setMyLocationEnabled(true);
        else
            requestLocationPermissions();
        try {
            // A style failure is only logged, and the map keeps its default style.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(baseContext, R.raw.google_map_night_mode)); //Sets the map style
        } catch (Exception e) {
            Log.d(logTag, "style exception:: " + e.getMessage());
        }

        // The first history fetch starts here, so it only runs once the map exists.
        updateBackButton();
    }

    private void updateBackButton() {
        // On a tablet this hides back even when onCreateView showed it for a selected history
        // item.
        txtBack.setVisibility(AppConfig.isTablet(getActivity()) ? View.GONE : View.VISIBLE);
        // Runs with whatever assetIdNumber holds, even when it is empty, unlike onFailure.
        fetchAssetHistory(assetIdNumber);
    }

    public void requestLocationPermissions() {
        // Request code 0. The result is not handled in this fragment.
        ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"}, 0);
    }

    /**
     * Reloads the asset history when a location update arrives.
     */
    @Override
    public void onFailure() {
        Log.d("onLocationUpdate", "Receiver called");
        // Refetches only when the fragment is visible, the map is ready and assetIdNumber is
        // non-empty.
        if (isVisible() && googleMap != null) {
            if (TextUtils.isEmpty(assetIdNumber))
                return;
            fetchAssetHistory(assetIdNumber);
        }
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage(getActivity().getResources().getString(R.string.please_wait));
        // Not cancelable, so the dialog closes only through dismissProgress.
        progressDialog.setCancelable(false);
    }

    private void showProgress() {
        // Skipped when the fragment is not visible.
        if (!isVisible())
            return;
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // Like showProgress, this does nothing while the fragment is not visible.
        if (!isVisible())
            return;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
