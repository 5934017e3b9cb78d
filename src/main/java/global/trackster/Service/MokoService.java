/*
 * Bound service that holds the link to a BLE device through the shared BleManager and hands out
 * command objects built with itself as the sender. Clients bind, get the instance from
 * LocalBinder, call connect with a device address, then run tasks from the create methods.
 * BleManager reports back through the callbacks here, which turn each event into an app broadcast.
 * Command events go out as ordered broadcasts so receivers take them in turn. Destroy and low
 * memory both disconnect.
 */
package global.trackster.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import sdk.ble.support.BleManager;
import app.ble.sdk.callback.BleCallback;
import app.ble.connection.CommandSender;
import app.ble.command.BleCommand;
import app.ble.command.CommandPayload;
import app.ble.command.ConnectableCommand;
import app.ble.command.LockStateCommand;
import app.ble.command.OpenNotifyCommand;
import app.ble.command.SavedHtNotifyCommand;
import app.ble.command.UnlockCommand;
import app.ble.command.WriteConfigCommand;
import app.ble.protocol.BleOpcode;
import app.ble.protocol.CommandCode;
import app.ble.sdk.handler.BaseHandler;
import app.util.date.LogUtil;
import app.ble.gatt.BleUtils;

public class MokoService extends Service implements BleCallback, CommandSender {
    private IBinder binder = new LocalBinder();
    /**
     * Holds the last 16-byte key built by buildEncryptedOrder; each call overwrites it.
     */
    private byte[] password;
    /**
     * Created in onCreate, so it is null until the service exists.
     */
    public MokoHandler handler;


    // 处理发送加密指令
    public BleCommand buildEncryptedOrder(String pwdStr, byte[] orderBytes) {
        // Example: "abc" gives 3 bytes followed by thirteen -1 bytes, and a string longer than 16
        // bytes keeps only its first 16. getBytes uses the platform default charset, UTF-8 on
        // Android, so a non-ASCII char fills several slots.
        byte[] srcBytes = pwdStr.getBytes();
        // 加密需要16位，不足位数后面补缺省值，这里缺省设置为-1
        password = new byte[16];
        for (int i = 0; i < password.length; i++) {
            if (i < srcBytes.length) {
                password[i] = srcBytes[i];
            } else {
                password[i] = (byte) -1;
            }
        }
        byte[] encryptedBytes = BleUtils.aesEncrypt(orderBytes, password);
        // When the encrypt step returns null, this method returns null too, so callers must check
        // before sending.
        if (encryptedBytes != null) {
            // The cipher text is sent as the data of an UnlockCommand built with argument 1,
            // whereas createUnlockReadTask builds the same command type with 0.
            UnlockCommand cmd = new UnlockCommand(this, 1);
            cmd.setData(encryptedBytes);
            return cmd;
        }
        return null;
    }

    @Override
    public void onConnected() {
        // Connection and live-data events use plain sendBroadcast, so every receiver gets them at
        // once and none can abort them.
        sendBroadcast(new Intent("com.moko.beaconxpro.ACTION_DISCOVER_SUCCESS"));
    }

    @Override
    public void onDisconnected() {
        sendBroadcast(new Intent("com.moko.beaconxpro.ACTION_CONN_STATUS_DISCONNECTED"));
    }

    @Override
    public void onCurrentData(CommandCode code, byte[] value) {
        Intent intent = new Intent("com.moko.beaconxpro.ACTION_CURRENT_DATA");
        intent.putExtra("EXTRA_KEY_CURRENT_DATA_TYPE", code);
        intent.putExtra("EXTRA_KEY_RESPONSE_VALUE", value);
        sendBroadcast(intent);
    }

    @Override
    public void onOrderTimeout(CommandPayload orderTask) {
        Intent intent = new Intent("com.moko.beaconxpro.ACTION_ORDER_TIMEOUT");
        // The whole CommandPayload goes in as an extra, so its type has to be one that Intent
        // accepts.
        intent.putExtra("EXTRA_KEY_RESPONSE_ORDER_TASK", orderTask);
        sendOrderedBroadcast(intent, null);
    }

    @Override
    public void onOrderResult(CommandPayload response) {
        Intent intent = new Intent("com.moko.beaconxpro.ACTION_ORDER_RESULT");
        intent.putExtra("EXTRA_KEY_RESPONSE_ORDER_TASK", response);
        sendOrderedBroadcast(intent, null);
    }

    @Override
    public void onOrderFinish() {
        sendOrderedBroadcast(new Intent("com.moko.beaconxpro.ACTION_ORDER_FINISH"), null);
    }

    public void connect(final String address) {
        // The service acts as both the Context and the callback, so BleManager's events arrive in
        // the methods above.
        BleManager.getInstance().connect(MokoService.this, address, MokoService.this);
    }

    public void disconnect() {
        BleManager.getInstance().disconnect();
    }

    public class LocalBinder extends Binder {
        public MokoService getService() {
            return MokoService.this;
        }
    }

    /**
     * Each factory binds the command to this service as its sender. The second argument differs
     * per task: the two sync tasks both build SavedHtNotifyCommand, with 2 and 4 respectively.
     */
    public BleCommand createConnectableTask() {
        return new ConnectableCommand(this, 0);
    }

    public BleCommand createLockStateTask() {
        return new LockStateCommand(this, 0);
    }

    public BleCommand createUnlockReadTask() {
        return new UnlockCommand(this, 0);
    }

    public BleCommand createOpenNotifyTask() {
        return new OpenNotifyCommand(this, 2);
    }

    public BleCommand createSyncStopTask() {
        return new SavedHtNotifyCommand(this, 4);
    }

    public BleCommand createSyncTask() {
        return new SavedHtNotifyCommand(this, 2);
    }

    public BleCommand createEmptySavedHtTask() {
        WriteConfigCommand cmd = new WriteConfigCommand(this);
        // Unlike the other tasks, this one gets its opcode from a setter.
        cmd.setOpcode(BleOpcode.SET_TH_EMPTY);
        return cmd;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.debug("绑定MokoService...onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        LogUtil.debug("创建MokoService...onCreate");
        // The handler reaches this service through BaseHandler, which passes it to handleMessage
        // with each message.
        handler = new MokoHandler(MokoService.this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtil.debug("销毁MokoService...onDestroy");
        // Disconnecting before teardown keeps the BleManager link from outliving the service.
        disconnect();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        LogUtil.debug("内存吃紧，销毁MokoService...onLowMemory");
        // Low memory also drops the BLE link even though the service itself goes on running.
        disconnect();
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.debug("启动MokoService...onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.debug("解绑MokoService...onUnbind");
        return super.onUnbind(intent);
    }

    public class MokoHandler extends BaseHandler<MokoService> {

        public MokoHandler(MokoService mokoService) {
            super(mokoService);
        }

        @Override
        protected void handleMessage(MokoService mokoService, Message msg) {

        }
    }
}
