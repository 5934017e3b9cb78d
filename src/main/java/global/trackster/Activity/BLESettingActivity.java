/*
 * Runs the password unlock and data sync for the beacon held in the static pendingBeacon. Once
 * MokoService is bound it registers a receiver for the service's order broadcasts, shows a spinner
 * and connects. Lock-state replies then drive the flow: a locked beacon asks for a password,
 * reconnects, requests a random challenge, writes the encrypted password and reads the lock state
 * again, while state "02" starts a sync followed by a stop task. beaconIdle, password,
 * randomNumber and savedPassword carry state between receiver callbacks, and closeSession ends the
 * screen from the back key, the back button, the Bluetooth-off dialog and the device-locked
 * notification.
 */
package global.trackster.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import sdk.ble.support.BleManager;
import app.ble.protocol.BleOpcode;
import app.ble.protocol.CommandCode;
import app.util.date.LogUtil;
import app.ble.command.CommandPayload;
import app.ble.gatt.BleUtils;
import app.model2.BeaconItem;
import app.request.BleTrackerService;
import app.scan.CommonUtils;

import global.trackster.R;
import global.trackster.Service.MokoService;
import global.trackster.dialog.PasswordDialog;

import java.util.Timer;
import java.util.TimerTask;

public class BLESettingActivity extends DeviceControlActivity {
    /**
     * Must be set before this activity starts: onCreate binds the service only when it is non-null
     * and has a non-empty name, and the receiver later reads its mac when reconnecting.
     */
    public static BeaconItem pendingBeacon;
    @BindView(R.id.txt_beacon_name)
    TextView txtBeaconName;
    CommonUtils toaster;
    private MokoService service;
    private ProgressDialog syncDialog;
    private BleTrackerService bleHelper;
    /**
     * The receiver is registered only after the service connects, so onDestroy checks this flag
     * before unregistering.
     */
    private boolean receiverRegistered = false;
    /**
     * False from the moment this screen starts a connection; closeSession sends the stop task and
     * disconnects only while it is false.
     */
    private boolean beaconIdle = true;
    /**
     * Hex of the challenge from an unlock reply of type 0. When it is non-empty, a later lock
     * state of "00" means the password just tried was rejected rather than a first lock.
     */
    private String randomNumber;
    /**
     * Set from the password dialog; it is encrypted with the challenge bytes, and being non-empty
     * is what makes a discovery broadcast start the unlock read.
     */
    private String password;
    /**
     * Pre-fills the password dialog; it takes the current password after a successful unlock.
     */
    private String savedPassword;
    private boolean passwordPending;
    /**
     * Broadcasts sent before binding completes are missed, since the receiver is registered only
     * here; with Bluetooth off this callback only asks the adapter to turn on and starts no
     * connection.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            service = ((MokoService.LocalBinder) iBinder).getService();
            // 注册广播接收器
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.moko.beaconxpro.ACTION_ORDER_RESULT");
            filter.addAction("com.moko.beaconxpro.ACTION_ORDER_TIMEOUT");
            filter.addAction("com.moko.beaconxpro.ACTION_ORDER_FINISH");
            filter.addAction("com.moko.beaconxpro.ACTION_CURRENT_DATA");
            filter.addAction("com.moko.beaconxpro.ACTION_DISCOVER_SUCCESS");
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Order results arrive as ordered broadcasts, and priority 400 lets this receiver see
            // them before lower-priority receivers and abort them.
            filter.setPriority(400);
            registerReceiver(orderReceiver, filter);
            receiverRegistered = true;
            if (BleManager.getInstance().isEnabled()) {
                if (service == null) {
                    finish();
                    return;
                }
                showSyncDialog();
                connectBeacon(pendingBeacon);
                return;
            }

            // 打开蓝牙
            BleManager.getInstance().enable();

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            final String action = intent.getAction();
            if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && !"com.moko.beaconxpro.ACTION_CURRENT_DATA".equals(action))
                abortBroadcast();// 蓝牙状态和实时数据广播继续往下传
            if ("com.moko.beaconxpro.ACTION_ORDER_TIMEOUT".equals(action)) {
                // 超时不做处理
            }

            // Closes the spinner opened on connect or before emptying T&H data.
            if ("com.moko.beaconxpro.ACTION_ORDER_FINISH".equals(action)) {
                dismissSyncDialog();
            }

            // Reconnected after the password was entered: ask for the random challenge to unlock
            if ("com.moko.beaconxpro.ACTION_DISCOVER_SUCCESS".equals(action) && !TextUtils.isEmpty(password)) {
                BleManager.getInstance().sendCommands(service.createUnlockReadTask());
            }

            if ("com.moko.beaconxpro.ACTION_ORDER_RESULT".equals(action)) {
                // The response payload is cast without a null check; code selects the branch,
                // flags tell unlock replies apart, and rawData holds the bytes.
                CommandPayload payload = (CommandPayload) intent.getSerializableExtra("EXTRA_KEY_RESPONSE_ORDER_TASK");
                CommandCode commandCode = payload.code;
                int responseType = payload.flags;
                byte[] rawPayload = payload.rawData;
                switch (commandCode) {
                    case lockState:
                        // The whole payload is turned into hex, so a single byte 0x00 gives "00"
                        // and 0x02 gives "02"; any other value falls through to the unlocked path
                        // below.
                        String currentLockState = BleUtils.toHex(rawPayload);
                        if ("00".equals(currentLockState)) {
                            toaster.dismissProgressDialog();
                            // A challenge was already answered in this attempt, so the beacon is
                            // still locked because the password was wrong: reset, disconnect and
                            // report it.
                            if (!TextUtils.isEmpty(randomNumber)) {
                                toaster.dismissProgressDialog();
                                randomNumber = "";
                                beaconIdle = true;
                                BleManager.getInstance().disconnect();
                                toaster.showToast(BLESettingActivity.this, "Password error");
                            } else {
                                // First time locked: disconnect and ask for a password. A new
                                // connection from onPasswordEntered leads to a discovery
                                // broadcast, which sends the unlock read.
                                passwordPending = true;
                                beaconIdle = true;
                                BleManager.getInstance().disconnect();
                                final PasswordDialog passwordDialog = new PasswordDialog(BLESettingActivity.this);
                                passwordDialog.setData(savedPassword);
                                passwordDialog.setListener(new PasswordDialog.PasswordListener() {
                                    @Override
                                    public void onPasswordEntered(String password) {
                                        // With Bluetooth off the entered password is not stored,
                                        // so the user has to enter it again once the adapter is
                                        // on.
                                        if (!BleManager.getInstance().isEnabled()) {
                                            BleManager.getInstance().enable();
                                            return;
                                        }
                                        BLESettingActivity.this.password = password;
                                        beaconIdle = false;
                                        service.connect(pendingBeacon.mac);
                                    }

                                    @Override
                                    public void onDismiss() {
                                        // Cancelling clears the challenge and marks the screen
                                        // idle, so closeSession will not send a stop task later.
                                        randomNumber = "";
                                        beaconIdle = true;
                                        BleManager.getInstance().disconnect();
                                    }
                                });

                                passwordDialog.show();
                                // The Timer thread waits 200 ms after show(), then ends and hops
                                // to the UI thread to request the keyboard.
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                passwordDialog.showKeyboard();
                                            }
                                        });
                                    }
                                }, 200);
                            }
                            return;
                        }
                        // State "02" needs no password and goes straight to syncing.
                        if ("02".equals(currentLockState)) {
                            toaster.dismissProgressDialog();
                            // The sync stop task follows the sync task after a fixed 1000 ms on the
                            // main thread.
                            BleManager.getInstance().sendCommands(service.createSyncTask());
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BleManager.getInstance().sendCommands(service.createSyncStopTask());
                                }
                            }, 1000);
                            return;
                        }
                        //密码验证成功
                        toaster.dismissProgressDialog();
                        LogUtil.log("解锁成功");
                        randomNumber = "";
                        // Remembered so the next password dialog opens pre-filled with the
                        // password that worked.
                        savedPassword = password;
                        break;
                    case unLock:
                        // Type 0 carries the random challenge; the password is encrypted with
                        // those raw bytes and written back. Type 1 reads the lock state
                        // again.
                        if (responseType == 0) {
                            randomNumber = BleUtils.toHex(rawPayload);
                            LogUtil.log("返回的随机数：" + randomNumber);
                            // Both tasks go in one call, the notify task before the encrypted
                            // password built from the raw challenge bytes; the reply of type 1
                            // then leads back to the lockState branch.
                            BleManager.getInstance().sendCommands(service.createOpenNotifyTask(), service.buildEncryptedOrder(password, rawPayload));
                        }
                        if (responseType == 1) {
                            BleManager.getInstance().sendCommands(service.createLockStateTask());
                        }
                        break;
                    case writeConfig:
                        // Byte 1 holds the opcode. The empty-T&H result is byte 3, so
                        // replies of 3 bytes or fewer count as Failed.
                        if (rawPayload.length < 2)
                            return;
                        // Masking with 0xFF reads the signed byte as 0 to 255, so 0x9A gives 154
                        // rather than -102. Opcodes that fromValue does not know are ignored.
                        BleOpcode opcode = BleOpcode.fromValue(rawPayload[1] & 0xFF);
                        if (opcode == null)
                            return;

                        switch (opcode) {
                            case SET_TH_EMPTY:
                                // For example a reply of four bytes whose byte 3 is 0 shows
                                // success, while a three-byte reply or a non-zero byte 3 shows
                                // Failed.
                                if (rawPayload.length > 3 && rawPayload[3] == 0) {
                                    LogUtil.logDebug("");
                                    toaster.showToast(BLESettingActivity.this, "Empty success!");
                                } else {
                                    toaster.showToast(BLESettingActivity.this, "Failed");
                                }
                                break;

                        }
                        break;
                }
            }

            if ("com.moko.beaconxpro.ACTION_CURRENT_DATA".equals(action)) {
                CommandCode orderCode = (CommandCode) intent.getSerializableExtra("EXTRA_KEY_CURRENT_DATA_TYPE");
                final byte[] value = intent.getByteArrayExtra("EXTRA_KEY_RESPONSE_VALUE");
                switch (orderCode) {
                    case notifyConfig:
                        // The whole notification must match this exact hex text, compared in lower
                        // case; any other notifyConfig value is ignored.
                        if ("eb63000100".equals(BleUtils.toHex(value).toLowerCase())) {
                            // 设备锁定
                            toaster.showToast(BLESettingActivity.this, "Device Locked!");
                            closeSession();
                        }
                        break;
                }
            }

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as 0 and is ignored; only STATE_TURNING_OFF is handled,
                // with a dialog that can't be cancelled, so OK is the only way out and it closes
                // the session.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (blueState == BluetoothAdapter.STATE_TURNING_OFF) {
                    dismissSyncDialog();
                    // 蓝牙关闭，弹出对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(BLESettingActivity.this);
                    builder.setTitle("Dismiss");
                    builder.setCancelable(false);
                    builder.setMessage("The current system of bluetooth is not available!");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            closeSession();
                        }
                    });
                    builder.show();
                }
            }

        }
    };

    /**
     * The sync stop task and disconnect are sent only while a connection was started. The screen
     * always finishes.
     */
    private void closeSession() {
        if (!beaconIdle) {
            BleManager.getInstance().sendCommands(service.createSyncStopTask());
            BleManager.getInstance().disconnect();
        }
        finish();
    }

    /**
     * The result comes back as a writeConfig SET_TH_EMPTY reply. The sync stop task follows 1000
     * ms later.
     */
    private void clearThData() {
        BleManager.getInstance().sendCommands(service.createEmptySavedHtTask());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().sendCommands(service.createSyncStopTask());
            }
        }, 1000);
    }

    /**
     * Connects only when the helper is not scanning and the service is bound, and marks the screen
     * busy first so closeSession will disconnect. While scanning after a connection was started it
     * shows a toast on the UI thread; while scanning and idle it does nothing.
     */
    public void connectBeacon(final BeaconItem beacon) {
        if (!bleHelper.isScanning() && service != null) {
            beaconIdle = false;
            Log.e("Connect", "Connecting Beacon====");
            service.connect(beacon.getMac());
        } else if (!beaconIdle) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toaster.showToast(BLESettingActivity.this, beacon.name + " is syncing in background, please try again after few minutes");
                }
            });
        }
    }

    /**
     * Asks for confirmation before emptying the beacon's saved T&H data; "no" just closes the
     * dialog.
     */
    public void deleteTHData(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.warning));
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.delete_th_confirm_msg));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int i) {
                // The spinner opened here is closed by the ORDER_FINISH broadcast.
                showSyncDialog();
                clearThData();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), null);
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_l_e_setting);
        ButterKnife.bind(this);
        toaster = new CommonUtils(this);
        bleHelper = BleTrackerService.getInstance(this);
        // Without a named pending beacon the service is never bound, so the screen shows no name
        // and starts no connection.
        if (pendingBeacon != null && !TextUtils.isEmpty(pendingBeacon.getName())) {
            txtBeaconName.setText(pendingBeacon.getName());
            Intent serviceIntent = new Intent(this, MokoService.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

    }


    @Override
    public void onDestroy() {
        // unbindService throws IllegalArgumentException when the connection was never bound, as
        // when there was no pending beacon; the catch keeps super.onDestroy running.
        try {
            if (receiverRegistered) {
                receiverRegistered = false;
                unregisterReceiver(orderReceiver);
            }
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 监听返回键
            closeSession();
            // super.onKeyDown is skipped for the back key; closeSession already finishes the
            // activity.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @OnClick(R.id.mIvBack)
    public void onViewClicked() {
        closeSession();
    }

    public void dismissSyncDialog() {
        // Skips dismissing once the activity is finishing.
        if (isFinishing())
            return;
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }
    }

    public void showSyncDialog() {
        // Builds a fresh spinner that can't be cancelled on every call and shows it only while the
        // activity is not finishing.
        syncDialog = new ProgressDialog(BLESettingActivity.this);
        syncDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        syncDialog.setCanceledOnTouchOutside(false);
        syncDialog.setCancelable(false);
        syncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        syncDialog.setMessage("Syncing...");
        if (!isFinishing() && syncDialog != null && !syncDialog.isShowing()) {
            syncDialog.show();
        }
    }
}
