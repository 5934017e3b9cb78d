/*
 * Shows a card for each missing connection, Bluetooth or internet, and closes itself once both are
 * available. It rechecks on resume and, between onStart and onStop, on local broadcasts with the
 * action "BLUETOOTH". The inherited isInternetConnected flag stands in for network state in those
 * broadcasts, while onResume asks CommonUtils directly.
 */
package global.trackster.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import sdk.ble.support.BleManager;
import app.scan.CommonUtils;

import global.trackster.R;

public class BluetoothMessageActivity extends ConnectivityActivity {
    /**
     * Reset to false when the activity is destroyed.
     */
    public static boolean visible;
    @BindView(R.id.img_close_ble)
    ImageView imgClose;
    @BindView(R.id.card_ble_message)
    CardView cardBleMessage;
    @BindView(R.id.card_internet_message)
    CardView cardInternetMessage;
    /**
     * An "isOn" extra carries the Bluetooth state; for an "isInternetOn" extra only its presence
     * matters, and Bluetooth is read from BleManager. For example isOn true with no internet still
     * refreshes the cards, leaving the internet card shown.
     */
    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("isOn")) {
                boolean isOn = intent.getBooleanExtra("isOn", false);
                if (isOn && isInternetConnected) {
                    onConnectionChanged(false);
                } else {
                    onConnectionChanged(true);
                }
            } else if (intent.hasExtra("isInternetOn")) {
                if (BleManager.getInstance().isEnabled() && isInternetConnected)
                    onConnectionChanged(false);
                else
                    onConnectionChanged(true);
            }

        }
    };


    /**
     * Each card is hidden when its connection is up, so at most the missing ones remain visible.
     */
    private void updateMessageVisibility() {
        if (BleManager.getInstance().isEnabled())
            cardBleMessage.setVisibility(View.GONE);
        else
            cardBleMessage.setVisibility(View.VISIBLE);
        if (CommonUtils.isNetworkConnected(this))
            cardInternetMessage.setVisibility(View.GONE);
        else
            cardInternetMessage.setVisibility(View.VISIBLE);
    }

    /**
     * False means both connections are available and the screen closes; true redraws the cards.
     */
    public void onConnectionChanged(boolean stillMissing) {
        if (!stillMissing)
            closeMessage();
        else
            updateMessageVisibility();
    }

    public void closeMessage() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_message);
        ButterKnife.bind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BleManager.getInstance().isEnabled() && CommonUtils.isNetworkConnected(this))
            closeMessage();
        else
            updateMessageVisibility();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts arriving while the screen is
        // stopped are missed; onResume covers that gap by checking again.
        registerReceiver(stateReceiver, new IntentFilter("BLUETOOTH"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(stateReceiver);
    }

    @OnClick(R.id.img_close_ble)
    public void onViewClicked() {
        closeMessage();
    }
}
