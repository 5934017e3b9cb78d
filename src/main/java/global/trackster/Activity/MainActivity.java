/*
 * Hosts the app's main screen: it swaps the home, register, history, help and settings fragments
 * into one frame from a tablet sidebar or a phone drawer, uploads stored tracker reports to a web
 * endpoint, and runs a password unlock over Bluetooth LE for a selected beacon. onCreate checks
 * permissions, then starts and binds the BLE service, whose broadcasts bleReceiver handles. A
 * connect goes through connectBeacon, then the discover-success broadcast into onDeviceConnected,
 * then unlock or lock-state replies in bleReceiver. Those replies either ask for a password and
 * reconnect, or open the uploaded records list. The fields password, randomKey, savedPassword and
 * disconnected carry that session state between these callbacks.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.navigation.NavigationView;

import sdk.ble.support.BleManager;
import app.ble.protocol.BleOpcode;
import app.ble.protocol.CommandCode;
import core.ble.support.store.DeviceInfoStore;
import app.ble.command.BleCommand;
import app.ble.command.CommandPayload;
import app.ble.gatt.BleUtils;
import app.util.date.LogUtil;
import app.config.AppConfig;
import app.storage.AccountStore;
import app.storage.TrackerAccount;
import app.request.BleTrackerService;
import app.model2.BeaconItem;
import app.model2.DeviceAddress;
import app.scan.CommonUtils;
import app.callback.ResponseListener;

import global.trackster.Fragment.FragmentHelp;
import global.trackster.Fragment.FragmentHistory;
import global.trackster.Fragment.FragmentHome;
import global.trackster.Fragment.FragmentMap;
import global.trackster.Fragment.FragmentRegisterAsset;
import global.trackster.Fragment.FragmentSettings;
import global.trackster.Fragment.TradeFragment;
import global.trackster.R;
import global.trackster.Service.MokoService;
import global.trackster.dialog.PasswordDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides drawer picks, it takes request results through ResponseListener: onSuccess acts only on
 * request code 1 and onError does nothing.
 */
public class MainActivity extends DeviceControlActivity
        implements NavigationView.OnNavigationItemSelectedListener, ResponseListener {

    /**
     * onCreate looks these up only for the phone layout, so both stay null on tablets; only
     * phone-only paths use them.
     */
    Toolbar toolbar;
    DrawerLayout drawerLayout;

    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(R.id.linearHome)
    LinearLayout linearHome;
    @BindView(R.id.linearRegister)
    LinearLayout linearRegister;
    @BindView(R.id.linearHistory)
    LinearLayout linearHistory;
    @BindView(R.id.linearHelp)
    LinearLayout linearHelp;
    @BindView(R.id.linearSettings)
    LinearLayout linearSettings;

    @BindView(R.id.icHome)
    ImageView icHome;
    @BindView(R.id.icRegister)
    ImageView icRegister;
    @BindView(R.id.icHistory)
    ImageView icHistory;
    @BindView(R.id.icHelp)
    ImageView icHelp;
    @BindView(R.id.icSettings)
    ImageView icSettings;
    @BindView(R.id.icBLESettings)
    ImageView icBLESettings;

    @BindView(R.id.txtHome)
    TextView txtHome;
    @BindView(R.id.txtRegister)
    TextView txtRegister;
    @BindView(R.id.txtHistory)
    TextView txtHistory;
    @BindView(R.id.txtHelp)
    TextView txtHelp;
    @BindView(R.id.txtSettings)
    TextView txtSettings;
    @BindView(R.id.txtBLESettings)
    TextView txtBLESettings;
    @BindView(R.id.txtVersion)
    TextView txtVersion;

    /**
     * Parallel arrays indexed by tab number 0 to 4 (home, register, history, help, settings), the
     * same numbers onClick stores in currentTab. updateNavIcons reads index i of all four
     * together, so each must hold five entries in that order.
     */
    TextView[] navTexts;
    ImageView[] navIcons;
    Drawable[] selectedIcons;
    Drawable[] unselectedIcons;
    /**
     * Shows the progress dialog and toasts, and supplies network state and auth headers.
     */
    CommonUtils loadingHelper;
    /**
     * Holds the pending tracker reports; getTracker().getTrackerName() returns them as JSON array
     * text.
     */
    AccountStore uploadManager;

    private BleTrackerService beaconManager;
    private MokoService mokoService;
    private List<DeviceAddress> beaconList = new ArrayList<>();
    /**
     * MAC of the last beacon passed to connectBeacon; the password dialog reconnects to it.
     */
    private String deviceMac;
    private BeaconItem selectedBeacon;
    /**
     * Password for the current connection attempt. When it is empty, onDeviceConnected reads the
     * lock state instead of starting the unlock. The disconnect broadcast clears it.
     */
    private String password;
    /**
     * Prefills the password dialog; it is copied from password only when a lock-state reply is
     * neither "00" nor "02".
     */
    private String savedPassword;
    /**
     * Hex of the unlock challenge received from the device. A non-empty value means an unlock was
     * tried in this session, which lets a "00" lock state be read as a wrong password rather than
     * a first connect.
     */
    private String randomKey;
    private boolean passwordPending;

    /**
     * disconnected starts true and is cleared only in onDeviceConnected; the connect timeout gives
     * up only while it is still true. serviceBound tells onDestroy whether the receiver
     * registration ran.
     */
    boolean disconnected = true;
    boolean serviceBound = false;

    /**
     * The beacon reaches the records screen through a static field, which must be set before the
     * start so the new activity can read it.
     */
    private void openUploadedRecords() {
        UploadedRecordsListActivity.asset = selectedBeacon;
        Intent i = new Intent(MainActivity.this, UploadedRecordsListActivity.class);
        i.putExtra("", password);
        startActivity(i);
    }

    /**
     * Runs when the bind from startMokoService completes. It keeps the service instance, which
     * builds every BLE task used below, and only then registers bleReceiver for the service's
     * result, timeout, finish, data, discover and disconnect actions, plus adapter state changes.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder holds only when the service runs in this process and returns
            // that binder type.
            mokoService = ((MokoService.LocalBinder) service).getService();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.moko.beaconxpro.ACTION_ORDER_RESULT");
            filter.addAction("com.moko.beaconxpro.ACTION_ORDER_TIMEOUT");
            filter.addAction("com.moko.beaconxpro.ACTION_ORDER_FINISH");
            filter.addAction("com.moko.beaconxpro.ACTION_CURRENT_DATA");
            filter.addAction("com.moko.beaconxpro.ACTION_DISCOVER_SUCCESS");
            filter.addAction("com.moko.beaconxpro.ACTION_CONN_STATUS_DISCONNECTED");
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.setPriority(100);
            try {
                // Set before registering; onDestroy uses it to decide whether to unregister
                // bleReceiver.
                serviceBound = true;
                registerReceiver(bleReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Left empty, so the service field keeps its last value after the service goes away.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * The service is started as well as bound, so it keeps running after onDestroy unbinds;
     * BIND_AUTO_CREATE creates it if needed. Any failure is only printed and leaves the service
     * field null, in which case connectBeacon returns early.
     */
    private void startMokoService() {
        try {
            LogUtil.logInfo("ServiceStarted");
            Intent service = new Intent(MainActivity.this, MokoService.class);
            startService(service);
            bindService(service, serviceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All handlers run inside one try. Any exception, such as a result intent without the order
     * extra, dismisses the progress dialog and is printed. The checks are separate ifs, but each
     * intent carries one action, so at most one branch runs.
     */
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                if ("com.moko.beaconxpro.ACTION_ORDER_TIMEOUT".equals(action)) {
                    Log.e("RECEIVER", "ORDER TIME OUT====");
                }
                if ("com.moko.beaconxpro.ACTION_ORDER_FINISH".equals(action)) {
                    Log.e("RECEIVER", "ORDER FINISH====");
                }
                if ("com.moko.beaconxpro.ACTION_DISCOVER_SUCCESS".equals(action)) {
                    onDeviceConnected();
                }

                // Drops the password so the next connect starts with a plain lock-state read, and
                // marks the session as down for the connect timeout.
                if ("com.moko.beaconxpro.ACTION_CONN_STATUS_DISCONNECTED".equals(action)) {
                    password = "";
                    disconnected = true;
                    if (loadingHelper != null) {
                        loadingHelper.showToast(MainActivity.this, "Disconnected");
                    }
                }

                if ("com.moko.beaconxpro.ACTION_ORDER_RESULT".equals(action)) {
                    Log.e("RECEIVER", "ORDER RESULT====");
                    // Each reply arrives as a CommandPayload: code names the command that
                    // answered, flags gives the reply kind used by unLock, and rawData holds the
                    // payload bytes.
                    CommandPayload resultOrder = (CommandPayload) intent.getSerializableExtra("EXTRA_KEY_RESPONSE_ORDER_TASK");
                    CommandCode commandCode = resultOrder.code;
                    int responseType = resultOrder.flags;
                    byte[] value = resultOrder.rawData;
                    switch (commandCode) {
                        case writeConfig:
                            if (value.length >= 2) {
                                // Byte 1 is the config opcode; & 0xFF turns the signed byte into 0
                                // to 255, so a byte of -1 becomes 255. An unknown opcode ends the
                                // handler.
                                BleOpcode configOrder = BleOpcode.fromValue(value[1] & 0xFF);
                                if (configOrder == null) {
                                    return;
                                }
                                switch (configOrder) {
                                    case SET_TH_EMPTY:
                                        // Byte 3 is the result. For a 4-byte value whose last byte
                                        // is 0, result is 0 and an error is logged; shorter
                                        // replies are ignored.
                                        if (value.length > 3) {
                                            int result = value[3] & 0xFF;
                                            if (result == 0) {
                                                LogUtil.logError("");
                                            }
                                        }
                                        break;
                                }
                            }
                            break;
                        case unLock:
                            // Flags 0 carries the device's challenge bytes. They are kept as hex
                            // in randomKey and, together with the password, go into the encrypted
                            // unlock order, which is sent after the notify task. Flags 1 is
                            // followed by a lock-state read, and that reply decides the outcome.
                            if (responseType == 0) {
                                randomKey = BleUtils.toHex(value);
                                LogUtil.logDebug("返回的随机数：" + randomKey);
                                BleManager.getInstance().sendCommands(mokoService.createOpenNotifyTask(), mokoService.buildEncryptedOrder(password, value));
                            }
                            if (responseType == 1) {
                                BleManager.getInstance().sendCommands(new BleCommand[]{mokoService.createLockStateTask()});
                            }
                            break;
                        case lockState:
                            // Lock state as hex text: "00" is treated as still locked, while "02"
                            // or any other value opens the uploaded records. Example: with no
                            // password, the first read gives "00" while randomKey is empty, so the
                            // dialog opens. After a wrong password, the read gives "00" while
                            // randomKey is set, so "Password error" shows.
                            String currentLockState = BleUtils.toHex(value);
                            if ("00".equals(currentLockState)) {
                                loadingHelper.dismissProgressDialog();
                                // No random key received yet: ask the user for the password
                                if (TextUtils.isEmpty(randomKey)) {
                                    // The link is dropped before the dialog opens. Entering a
                                    // password reconnects to deviceMac, and the next discover
                                    // success sends the unlock read because password is then
                                    // non-empty.
                                    passwordPending = true;
                                    disconnected = true;
                                    BleManager.getInstance().disconnect();

                                    PasswordDialog dialog = new PasswordDialog(MainActivity.this);
                                    dialog.setData(savedPassword);
                                    dialog.setListener(new PasswordDialog.PasswordListener() {
                                        @Override
                                        public void onPasswordEntered(String pwd) {

                                            // The entered password is dropped when Bluetooth
                                            // is off. The reconnect only runs when it is on.
                                            if (!BleManager.getInstance().isEnabled()) {
                                                BleManager.getInstance().enable();
                                                return;
                                            }
                                            password = pwd;
                                            mokoService.connect(deviceMac);
                                        }

                                        @Override
                                        public void onDismiss() {
                                            // Closing the dialog clears randomKey and drops the
                                            // link again, so a later connect starts from a fresh
                                            // challenge.
                                            randomKey = "";
                                            disconnected = true;
                                            BleManager.getInstance().disconnect();
                                        }
                                    });

                                    dialog.show();

                                    // The keyboard is raised 200 ms after show() on a one-shot
                                    // Timer that cancels itself. The Timer thread hands the call
                                    // to the UI thread, because views may only be touched there.
                                    Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            timer.cancel();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.showKeyboard();
                                                }
                                            });
                                        }
                                    }, 200);
                                } else {
                                    // randomKey is set and the lock is still closed, so the unlock
                                    // just tried failed. The session is ended and the key cleared
                                    // for a retry.
                                    loadingHelper.dismissProgressDialog();
                                    randomKey = "";
                                    disconnected = true;
                                    BleManager.getInstance().disconnect();
                                    loadingHelper.showToast(MainActivity.this, "Password error");
                                }
                            } else {
                                // "02" opens the records and leaves password and savedPassword
                                // untouched.
                                if ("02".equals(currentLockState)) {
                                    loadingHelper.dismissProgressDialog();
                                } else {
                                    // Any other state counts as unlocked, so the password that
                                    // worked becomes savedPassword and prefills the dialog next
                                    // time.
                                    loadingHelper.dismissProgressDialog();
                                    randomKey = "";
                                    savedPassword = password;
                                }

                                openUploadedRecords();
                            }
                            break;
                    }
                }

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    Log.e("RECEIVER", "BLE State Changes====");
                    // Only STATE_TURNING_OFF is handled; other states, and the 0 default for a
                    // missing extra, do nothing.
                    final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            disconnected = true;
                            loadingHelper.dismissProgressDialog();
                            // The dialog cannot be cancelled, so the user must press OK, which
                            // sends the sync stop task and disconnects.
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("Dismiss");
                            builder.setCancelable(false);
                            builder.setMessage("The current system of bluetooth is not available!");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    disconnectDevice();
                                }
                            });
                            builder.show();
                            break;
                    }
                }
            } catch (Exception e) {
                loadingHelper.dismissProgressDialog();
                e.printStackTrace();
            }
        }
    };

    /**
     * Uploads stored reports only when the device is online and no upload is in flight. Both
     * request callbacks clear the uploading flag, so a call made during a request does nothing and
     * the reports wait for the next trigger from onCreate or internetReceiver.
     */
    private void uploadTrackerData() {
        try {
            if (loadingHelper.isContextNetworkConnected() && !uploading) {
                if (uploadManager.getTracker() == null)
                    return;
                String jsonText = uploadManager.getTracker().getTrackerName();
                // trackerName holds a JSON array of pending reports. An empty string or an empty
                // array sends nothing, and text that is not a JSON array throws and is caught
                // below.
                if (jsonText.isEmpty()) return;
                JSONArray jsonArray = new JSONArray(jsonText);
                JSONObject jsonObject = new JSONObject();
                if (jsonArray.length() > 0) {
                    try {
                        // The body has the shape {"tracker_ids": [...]}; the success handler reads
                        // the same key back to learn how many entries were sent.
                        jsonObject.put("tracker_ids", jsonArray);
                        Log.e("API to Upload", jsonObject.toString());
                        uploadLocations(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the discover-success broadcast. A device-type entry in DeviceInfoStore's cache
     * serves as the check that device info was read; without it the link is dropped. The delayed
     * task is posted on the service's handler.
     */
    private void onDeviceConnected() {
        disconnected = false;
        Log.e("Connected", "===========");
        loadingHelper.dismissProgressDialog();
        boolean deviceInfoReceived = DeviceInfoStore.getInstance().cache.containsKey(CommandCode.deviceType);
        if (deviceInfoReceived) {
            // After 1000 ms, an empty password reads the lock state; otherwise the unlock read task
            // is sent.
            mokoService.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(password)) {
                        BleManager.getInstance().sendCommands(new BleCommand[]{mokoService.createLockStateTask()});
                    } else {
                        LogUtil.logDebug("锁定状态，获取unLock，解锁");
                        BleManager.getInstance().sendCommands(new BleCommand[]{mokoService.createUnlockReadTask()});
                    }
                }
            }, 1000);
        } else {
            BleManager.getInstance().disconnect();
        }
    }

    /**
     * finish() removes this activity, so going back from the permission screen does not return
     * here; overridePendingTransition(0, 0) suppresses the switch animation.
     */
    private void goToRequestPermission() {
        Intent i = new Intent(this, RequestPermissionActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Used on phones only. The default drawer indicator is turned off and R.drawable.ic_drawer is
     * shown instead. With the indicator off, the toggle no longer opens the drawer itself, so the
     * click listener toggles it. Drawer menu picks reach onNavigationItemSelected.
     */
    private void setupDrawer() {
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer);
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerVisible(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START);
                else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets get the landscape sidebar layout. Phones get portrait, their own theme, the
        // toolbar and the drawer; the theme must be set before setContentView inflates the views.
        if (AppConfig.isTablet(this)) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_main);
        } else {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setTheme(R.style.AppThemeMobile);
            setContentView(R.layout.activity_main_mobile);
            toolbar = findViewById(R.id.toolbar);
            drawerLayout = findViewById(R.id.drawer_layout);
        }

        uploadManager = new AccountStore();
        // Binding must come before initViews, which copies the bound views into the nav arrays.
        ButterKnife.bind(this);
        loadingHelper = new CommonUtils(this);
        loadingHelper.prepareProgressDialog();
        initViews();
        // Both location and Bluetooth permissions are needed. Without them the permission screen
        // replaces this activity and nothing else is set up, leaving beaconManager and the service
        // field null.
        if (CommonUtils.hasFineLocationPermission(this) && CommonUtils.hasBluetoothPermissions(MainActivity.this)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentHome fragmentHome = new FragmentHome();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, fragmentHome);
            fragmentTransaction.commit();
            // Starts the first upload of any reports stored earlier.
            uploadTrackerData();
            beaconManager = BleTrackerService.getInstance(this);
            if (CommonUtils.hasFineLocationPermission(MainActivity.this) && CommonUtils.hasBluetoothPermissions(MainActivity.this)) {
                startMokoService();
            }
            checkAppVersion();
        } else {
            goToRequestPermission();
        }
    }

    /**
     * Logs the installed version name and parses it as a number; a name that is not numeric throws
     * NumberFormatException, which the second catch takes.
     */
    private void checkAppVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Log.e("Version", "Name ==== " + pInfo.versionName);
            double version = Double.parseDouble(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        navTexts = new TextView[]{txtHome, txtRegister, txtHistory, txtHelp, txtSettings};
        navIcons = new ImageView[]{icHome, icRegister, icHistory, icHelp, icSettings};

        selectedIcons = new Drawable[]{
                getResources().getDrawable(R.drawable.ic_marker_white),
                getResources().getDrawable(R.drawable.ic_register_white),
                getResources().getDrawable(R.drawable.ic_history_white),
                getResources().getDrawable(R.drawable.ic_help_white),
                getResources().getDrawable(R.drawable.ic_settings_white)
        };

        unselectedIcons = new Drawable[]{
                getResources().getDrawable(R.drawable.ic_marker_orange),
                getResources().getDrawable(R.drawable.ic_register),
                getResources().getDrawable(R.drawable.ic_history),
                getResources().getDrawable(R.drawable.ic_help),
                getResources().getDrawable(R.drawable.ic_settings)
        };
        // Highlights tab 0 at start; on phones updateNavIcons does nothing.
        updateNavIcons(currentTab);
        txtVersion.setText("Version 1.93");
        if (AppConfig.isTablet(this)) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        } else {
            drawerLayout.setVisibility(View.VISIBLE);
            setupDrawer();
        }
    }

    /**
     * Opens the scanned device list as its own activity; currentTab and the fragment in the frame
     * stay as they were.
     */
    private void goToScanDevices() {
        Intent intent = new Intent(MainActivity.this, ScannedDeviceListingActivity.class);
        startActivity(intent);

    }

    /**
     * True while an upload request is pending.
     */
    boolean uploading = false;

    /**
     * Posts the report batch as JSON with the auth headers. The success handler below trims the
     * stored reports, while the error handler only clears the flag.
     */
    private void uploadLocations(final JSONObject jsonObject) {
        if (jsonObject == null) return;
        uploading = true;
        RequestQueue queue = CommonUtils.getRequestQueue(this);
        final String url = "https://dash.service.example/api/app/v2/tracker/locations";
        Request<String> postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    // response
                    Log.d("Response", url + "===> " + response);
                    uploading = false;
                    // Local records are deleted only after a successful response, and only those
                    // sent: reports stored while the request was in flight follow them in the
                    // stored array and stay for the next upload. On error all stay for the retry.
                    try {
                        // The kept account reuses the stored tracker id. Example: 3 reports were
                        // sent, but 5 are stored now because 2 arrived during the request. The
                        // loop removes index 0 three times, leaving the 2 newer ones to save. Had
                        // nothing arrived, rest would be empty and all records deleted.
                        TrackerAccount kept = new TrackerAccount();
                        kept.setTrackerId(uploadManager.getTracker().getTrackerId());
                        JSONArray rest = new JSONArray(uploadManager.getTracker().getTrackerName());
                        for (int i = jsonObject.getJSONArray("tracker_ids").length(); i > 0; i--)
                            rest.remove(0);
                        kept.setTrackerName(rest.toString());
                        if (rest.length() > 0)
                            uploadManager.save(kept);
                        else
                            uploadManager.deleteAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // error
                    uploading = false;
                }
        ) {
            @Override
            public byte[] getBody() {
                // The body is the UTF-8 bytes of the JSON text; on an encoding failure, null is
                // returned and an error is logged.
                byte[] body = null;
                try {
                    body = jsonObject.toString() == null ? null : jsonObject.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("===Unsupported Encoding while trying to get the bytes of %s using %s", jsonObject.toString(), "utf-8");
                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                return loadingHelper.getAuthHeaders("");
            }
        };
        // A 15000 ms timeout with 0 retries means Volley does not resend a failed or slow request;
        // the reports stay stored for the next trigger.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000, 0, 1.0f));
        postRequest.setTag(url);
        queue.add(postRequest);
    }

    /**
     * Only request code 1 is acted on, by showing the upload-success dialog; other codes are
     * ignored.
     */
    @Override
    public void onSuccess(int requestCode, String message) {
        if (requestCode == 1) {
            showUploadSuccessDialog();
        }
    }

    /**
     * Phone drawer handler. It builds the fragment for the picked item, or FragmentHome when no
     * case matches, then closes the drawer and swaps the frame. It does not change currentTab.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Fragment fragment = new FragmentHome();
        switch (id) {
            case R.id.mHome:
                fragment = new FragmentHome();
                break;
            case R.id.mTrade:
                fragment = new TradeFragment();
                break;
            case R.id.mRegister:
                fragment = new FragmentRegisterAsset();
                break;
            case R.id.mTrack:
                // The map opened from the drawer starts with no history item selected and receives
                // isFromHome true in its arguments.
                FragmentHistory.historyItemSelected = false;
                fragment = new FragmentMap();
                Bundle bundle = new Bundle();
                bundle.putSerializable("isFromHome", true);
                fragment.setArguments(bundle);
                break;
            case R.id.mHistory:
                fragment = new FragmentHistory();
                break;
            case R.id.mHelp:
                fragment = new FragmentHelp();
                break;
            case R.id.mSettings:
                fragment = new FragmentSettings();
                break;
        }

        drawerLayout.closeDrawers();
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();
        return true;
    }

    /**
     * A null beacon is ignored; any other goes to connectBeacon.
     */
    public void onBeaconSelected(BeaconItem beaconItem) {
        if (beaconItem == null)
            return;
        connectBeacon(beaconItem);
    }

    /**
     * Sends the sync stop task and then releases the session. The dialog's OK button and the connect
     * timeout both use this.
     */
    private void disconnectDevice() {
        BleManager.getInstance().sendCommands(new BleCommand[]{mokoService.createSyncStopTask()});
        BleManager.getInstance().disconnect();
    }

    /**
     * When Bluetooth is off, it only asks to enable it and returns, so the beacon must be selected
     * again. It also returns during a scan, before the service is bound, or while the activity is
     * finishing.
     */
    public void connectBeacon(final BeaconItem beacon) {
        if (!BleManager.getInstance().isEnabled()) {
            BleManager.getInstance().enable();
            return;
        }

        if (beaconManager.isScanning() || mokoService == null || isFinishing()) {
            return;
        }
        Log.e("Connect", "Connecting Beacon====");
        // The connect runs asynchronously and its outcome arrives as a broadcast handled by
        // bleReceiver; deviceMac is kept so the password dialog can reconnect.
        mokoService.connect(beacon.getMac());
        deviceMac = beacon.getMac();
        selectedBeacon = beacon;
        beaconList.clear();
        loadingHelper.showProgressDialog();

        Log.e("Connected", BleManager.getInstance().isDeviceConnected(this, beacon.getMac()) + "=====");

        Handler handler = new Handler();
        Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                // Still waiting (the progress dialog up) and flagged as disconnected after the
                // timeout: give up
                if (!isFinishing() && loadingHelper.progressDialog.isShowing() && disconnected) {
                    loadingHelper.dismissProgressDialog();
                    disconnectDevice();
                    loadingHelper.showToast(MainActivity.this, "Can't connect to this device please try after reopen the app.");
                }
            }
        };
        // Connect timeout of 10000 ms. It is not cancelled on success; it acts only if the
        // progress dialog is still up and disconnected is still true, and onDeviceConnected clears
        // both.
        handler.postDelayed(connectTimeout, 10000);
    }

    @Override
    public void onError(int requestCode, String error) {

    }

    /**
     * Tablet sidebar clicks. Each tab stores its number in currentTab and replaces the frame,
     * while the BLE settings row opens another activity and keeps the current tab. The highlight
     * is then redrawn for currentTab.
     */
    @OnClick({R.id.linearHome, R.id.linearRegister, R.id.linearHistory, R.id.linearHelp, R.id.linearSettings, R.id.linearBLESettings})
    public void onClick(View view) {
        Fragment fragment;
        FragmentTransaction fragmentTransaction;
        switch (view.getId()) {
            case R.id.linearBLESettings:
                goToScanDevices();
                break;
            case R.id.linearHome:
                currentTab = 0;
                fragment = new FragmentHome();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                break;
            case R.id.linearRegister:
                currentTab = 1;
                fragment = new FragmentRegisterAsset();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                break;
            case R.id.linearHistory:
                currentTab = 2;
                fragment = new FragmentHistory();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                break;
            case R.id.linearHelp:
                currentTab = 3;
                fragment = new FragmentHelp();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                break;
            case R.id.linearSettings:
                currentTab = 4;
                fragment = new FragmentSettings();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
                break;
        }

        updateNavIcons(currentTab);
    }

    /**
     * drawer_layout exists only in the phone layout; on tablets the lookup returns null and back
     * behaves normally.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Unbinds the service, and unregisters bleReceiver only if onServiceConnected registered it.
     * Any exception from either call is caught, so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (serviceConnection != null)
                unbindService(serviceConnection);
            if (serviceBound) {
                serviceBound = false;
                unregisterReceiver(bleReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Number of the highlighted tab, 0 to 4; it indexes the nav arrays.
     */
    int currentTab = 0;

    /**
     * Listens for the "BLUETOOTH" broadcast while the activity is started. Any intent carrying the
     * isInternetOn extra, whatever its value, triggers a report upload.
     */
    BroadcastReceiver internetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("isInternetOn")) {
                uploadTrackerData();
            }
        }
    };

    /**
     * Public route to the register tab that also keeps currentTab and the highlight in step, as a
     * sidebar click does.
     */
    public void openRegisterAsset() {
        currentTab = 1;
        FragmentRegisterAsset fragment = new FragmentRegisterAsset();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();
        updateNavIcons(currentTab);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so uploads are triggered this way only
        // while the activity is visible.
        registerReceiver(internetReceiver, new IntentFilter("BLUETOOTH"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught here.
            unregisterReceiver(internetReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * OK only closes the dialog. See records passes selectedBeacon through the static field before
     * starting the records list.
     */
    private void showUploadSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getResources().getString(R.string.success));
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.records_uploaded_msg));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.see_records), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UploadedRecordsListActivity.asset = selectedBeacon;
                UploadedRecordsListActivity.start(MainActivity.this);

            }
        });
        builder.show();
    }

    /**
     * Only tablets have the sidebar, so phones skip this. Example: selection 2 paints history
     * white with its white icon, and the other four orange with their plain icons.
     */
    private void updateNavIcons(int selection) {
        if (AppConfig.isTablet(this)) {
            for (int i = 0; i <= 4; i++) {
                if (i == selection) {
                    navTexts[i].setTextColor(getResources().getColor(R.color.white));
                    navIcons[i].setImageDrawable(selectedIcons[i]);
                } else {
                    navTexts[i].setTextColor(getResources().getColor(R.color.orange));
                    navIcons[i].setImageDrawable(unselectedIcons[i]);
                }
            }
        }
    }
}
