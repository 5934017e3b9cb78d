/*
 * Handles the second step of registration, shown with an asset id and possibly a tracker chosen
 * before. Next asks the server whether the tracker exists (request code 1); if it does, asset and
 * tracker are linked (code 101), and an OK dialog then leads back to a fresh asset screen. Tapping
 * the asset or tracker panel opens FragmentRegisterAsset or FragmentAddDevice on top with the
 * current ids. A Bluetooth path checks the adapter and permissions, then starts a scan through the
 * shared BleTrackerService, whose end arrives in onComplete. Activity and permission results feed
 * back into checkBluetoothAndScan.
 */
package global.trackster.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.model.DeviceRecord;
import app.callback.ProgressListener;
import app.callback.ResponseListener;
import app.request.BleTrackerService;
import app.request.TrackerRequest;
import app.scan.CommonUtils;
import storage.prefs.cache.core.PreferenceCache;
import app.config.AppConfig;
import sdk.ble.support.BleManager;

import global.trackster.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRegisterBeacon extends Fragment implements ResponseListener, ProgressListener {

    View rootView;

    DeviceRecord userBean;
    String userId;

    CommonUtils helper;

    /**
     * trackerId comes from the arguments. trackerIdInput, the value Next sends, starts empty and
     * is set only when a tracker name is passed in too.
     */
    String trackerId, trackerIdInput = "";
    String trackerName;
    /**
     * Both listener fields point at this fragment after setupViews. listener is the one the exists
     * request reports to.
     */
    ProgressListener bleListener;
    ResponseListener listener;
    String assetNumber;

    private Animation animation = null;
    @BindView(R.id.mframeLayoutRegisterBeacon)
    FrameLayout mframeLayoutRegisterBeacon;

    @BindView(R.id.mTextViewAssetsNumber)
    TextView mTextViewAssetsNumber;

    @BindView(R.id.mTextEditTeackerId)
    EditText mTextEditTeackerId;

    @BindView(R.id.mTvTrackSterId)
    TextView mTvTrackSterId;

    /**
     * The shared scanner is obtained in setupViews and reports its end to onComplete.
     */
    BleTrackerService scanner;
    /**
     * Request code for the Bluetooth permission request, checked again in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode = 1;

    private void linkAssetAndTracker(){
        HashMap<String, String> map = new HashMap<>();
        try {
            map.put("asset_id_number", assetNumber);
            map.put("tracker_id_number", trackerId);

            // 101 here is a TrackerRequest code matched in onSuccess and onError. It is separate
            // from the 101 activity-result code in onActivityResult, since the two arrive through
            // different callbacks. No progress dialog is shown for this request.
            new TrackerRequest(getActivity(), this, helper.getAuthHeaders(userId), 101, "https://dash.assets.example/api/app/v2/asset/link", 1, map);
        } catch (Exception e) {
            helper.logEvent("link assets and tracker exception", e.getMessage(), "request link assets and tracker ");

        }
    }

    private void setupViews() {

        userBean =  PreferenceCache.getInstance().get("user_bean", DeviceRecord.class);
        FirebaseAnalytics.getInstance(getActivity());
        // userId is set for any non-null name, even an empty one.
        if (userBean.name != null) {
            userId = userBean.name;
        }
        listener = FragmentRegisterBeacon.this;
        bleListener = this;

        scanner = BleTrackerService.getInstance(getActivity());
        // With this fragment as finish listener, onComplete runs when a scan ends.
        scanner.setTaskFinishListener(bleListener);

        if (getArguments() != null) {

            assetNumber = getArguments().getString("assetsNumber");
            mTextViewAssetsNumber.setText(assetNumber);

            trackerId = getArguments().getString("trackerId");
            trackerName = getArguments().getString("tracksterName");
            // Example: arguments with a trackerId but no tracksterName leave trackerIdInput empty,
            // so Next asks for a tracker id instead of checking.
            if (trackerName != null && trackerName.length() > 0) {
                mTextEditTeackerId.setText(trackerName);
                mTvTrackSterId.setText(trackerName);
                trackerIdInput = trackerId;
            }
        }

        // helper is created last; nothing above it in this method uses it.
        helper = new CommonUtils(getActivity());
        helper.prepareProgressDialog();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rootView = inflater.inflate(AppConfig.isTablet(getContext()) ?  R.layout.fragment_register_beacon : R.layout.fragment_register_beacon_mobile,
                container, false);

        // Binding comes before setupViews, which writes into the bound text views.
        ButterKnife.bind(this, rootView);
        setupViews();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When not OK, 101 retries the Bluetooth check and 1001
        // (Bluetooth enable refused) finishes the activity. OK on 1001 means Bluetooth is now on,
        // so the scan resumes.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 101) {
                if (animation == null)
                    checkBluetoothAndScan();
            }
            else if (requestCode == 1001) {
                getActivity().finish();
            }
        } else if (requestCode == 1001 && animation == null) {
            checkBluetoothAndScan();
        }
    }

    @Override
    public void onSuccess(int requestCode, String result) {
        // The progress dialog is closed before any branch runs, so the link request below runs
        // without one.
        helper.dismissProgressDialog();
        if (requestCode == 1)
        {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Response of the tracker-exists request: {"data":{"exist":<boolean>}}
                if (helper.isSuccessResponse(result) && jsonObject.has("data"))
                {
                   JSONObject data = jsonObject.getJSONObject("data");
                    //check if tracker exists in database
                    if (data.has("exist"))
                    {
                        //if tracker already existing
                        if (data.getBoolean("exist")) {
                            // links the asset to the tracker
                            linkAssetAndTracker();
                        } else {
                            // An unknown tracker gets helper's message dialog, not the local
                            // showMessageDialog, so no navigation is attached to it.
                            helper.showMessageDialog(getString(R.string.alter_tracker_does_not_exist));
                        }
                    }
                }
            } catch (JSONException e) {
                helper.logEvent("check tracker exception", e.getMessage(), "success response check tracker ");

            }
        }else if(requestCode == 101){
            // Only a success reply shows the dialog, posted to the UI thread with runOnUiThread.
            // Other 101 replies that reach this method show nothing.
            if(helper.isSuccessResponse(result)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessageDialog(getString(R.string.linked_successfully));
                    }
                });
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Only the first result is read, which belongs to ACCESS_FINE_LOCATION, the first
            // permission in the request. The Bluetooth entries are not checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkBluetoothAndScan();
            } else {
                Toast.makeText(getActivity(), "Please allow access to continue!", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onError(int requestCode, String result) {
        helper.dismissProgressDialog();
        if (requestCode == 1)
        {
            // Any failed exists check is reported as a missing tracker, whatever the error.
            helper.showMessageDialog(getString(R.string.alter_tracker_does_not_exist));
        }else if(requestCode==101){
            try {
                JSONObject jsonObject = new JSONObject(result);
                // error_message is either an object of field errors, e.g.
                // {"error_message":{"tracker_id_number":["text"]}}, where the first entry of the
                // first field is shown, or a plain string, which is shown as is.
                if(jsonObject.get("error_message") instanceof JSONObject){
                    JSONObject errorMsg = jsonObject.getJSONObject("error_message");

                    // A missing error_message, a field that is not an array, or an empty array
                    // throws JSONException. That is only logged, so no message appears.
                    String msg = errorMsg.getJSONArray(errorMsg.keys().next()).getString(0);
                    helper.showMessageDialog(msg);
                }else{
                    helper.showMessageDialog(jsonObject.getString("error_message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                helper.logEvent("link assets and tracker exception", e.getMessage(), "error response link assets and tracker ");

            }
        }
    }

    /**
     * Shown after a successful link. Its OK replaces frameLayout with a new FragmentRegisterAsset
     * without arguments, so registration restarts with an empty id. replace removes the fragments
     * already in that container, this one included.
     */
    public void showMessageDialog(String msg) {

        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.setContentView(R.layout.dialog_alert);

        TextView tvOk = alertDialog.findViewById(R.id.tvOk);
        TextView title = alertDialog.findViewById(R.id.tvMessage);
        title.setText(msg);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment newFragment = new FragmentRegisterAsset();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frameLayout, newFragment);
                transaction.commit();
                alertDialog.dismiss();

            }
        });
        alertDialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onComplete() {
       // Closes the progress dialog shown before startScanning. The null check covers a call made
       // before the dialog was prepared.
       if(helper.progressDialog != null)
        helper.dismissProgressDialog();
    }

    @OnClick({R.id.mRelativeBack, R.id.mBtnNextRegisterBeacon,R.id.linearSelectedAsset,R.id.mLinearTracker})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.mRelativeBack:
                // Back replaces the container with a fresh FragmentRegisterAsset and removes this
                // one, so the asset id is not carried back.
                goBackToAssetRegister();
                break;

            case R.id.linearSelectedAsset: {
                // Unlike Back, this adds on top and passes the asset id under "assetsNumber". The
                // asset screen opens prefilled, and this fragment stays underneath.
                Fragment frag = new FragmentRegisterAsset();
                Bundle bundle = new Bundle();
                bundle.putString("assetsNumber", assetNumber);
                frag.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.frameLayout, frag);
                transaction.commit();
                break;
            }
            case R.id.mLinearTracker: {
                // Opens FragmentAddDevice on top with both the asset id and the current trackerId.
                Fragment frag = new FragmentAddDevice();
                Bundle bundle = new Bundle();
                bundle.putString("assetsNumber", assetNumber);
                bundle.putString("trackerId", trackerId);
                frag.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.frameLayout, frag);
                transaction.commit();
                break;
            }
            case R.id.mBtnNextRegisterBeacon:
                // The keyboard is hidden only for Next.
                hideKeyboard();

                // Checks that a tracker id is set
                if (!TextUtils.isEmpty(trackerIdInput) ) {

                    if (helper.isActivityNetworkConnected())
                    {
                        // The progress dialog is shown before the request, and the code 1 branch
                        // of onSuccess or onError closes it.
                        helper.showProgressDialog();
                        HashMap<String, String> params = new HashMap<>();
                        try
                        {
                            // Response of the tracker-exists request: {"data":{"exist":<boolean>}}
                            params.put("tracker_id_number", trackerIdInput);
                            new TrackerRequest(getActivity(), listener, helper.getAuthHeaders(userId), 1, "https://dash.assets.example/api/app/v2/tracker/exists", 1, params);
                        } catch (Exception e) {
                            helper.logEvent("check tracker exception", e.getMessage(), "request check tracker ");
                        }
                    } else {
                        helper.showMessageDialog(getString(R.string.error_internet_required));
                    }
                } else {
                    helper.showMessageDialog(getActivity().getResources().getString(R.string.txt_enter_trackster_id));
                }

                break;

        }
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null) {
            inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }

    }

    void goBackToAssetRegister() {
        Fragment newFragment = new FragmentRegisterAsset();
        FragmentManager fragmentManager =  getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayout, newFragment);
        transaction.remove(this);
        transaction.commit();

    }

    /**
     * Asks for location and Bluetooth permissions under permissionRequestCode (1), the code
     * onRequestPermissionsResult checks. Asked through the fragment, so the result comes back here.
     */
    public void requestBluetoothPermissions() {


        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, permissionRequestCode);

    }

    public void checkBluetoothAndScan()
    {
        // With Bluetooth off, this asks the system to enable it under code 1001 and stops.
        // onActivityResult comes back here on OK and finishes the activity on refusal.
        if(!BleManager.getInstance().isEnabled())
        {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1001);
            return;
        }
        // Scanning only proceeds on tablets. On phones the method ends once Bluetooth is on.
        if (AppConfig.isTablet(getActivity()))
        {
            if (CommonUtils.hasRequiredPermissions(getActivity()))
            {
                if (helper.isActivityNetworkConnected())
                {
                    helper.showProgressDialog();
                    // we're good to go...
                    scanner.startScanning();
                } else {
                    helper.showMessageDialog(getString(R.string.error_internet_required));
                }
            } else {
                // A grant of the first permission brings the flow back here through
                // onRequestPermissionsResult.
                requestBluetoothPermissions();
            }
        }
    }
}
