/*
 * Drives the first step of registering an asset. The user types or scans an asset id, and Next
 * asks the server whether that id exists. An existing id opens FragmentAddDevice with the id. An
 * unknown id is offered for adding, as a Yes/No panel on tablets or as a modal dialog on phones,
 * and a successful add opens the same next screen. Every request goes through TrackerRequest with
 * this fragment as listener, and the request codes 1 (exists) and 2 (add) tell onSuccess and
 * onError which reply arrived. The assetNumber field carries the checked id from the Next tap to
 * openAddDevice.
 */
package global.trackster.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.model.DeviceRecord;
import app.callback.ResponseListener;
import app.request.TrackerRequest;
import app.scan.CommonUtils;
import storage.prefs.cache.core.PreferenceCache;
import androidx.core.content.ContextCompat;
import app.config.AppConfig;

import global.trackster.R;
import global.trackster.Activity.QRScanActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRegisterAsset extends Fragment implements ResponseListener {

    View rootView;

    @BindView(R.id.mEdtAssetsId)
    EditText mEdtAssetsId;

    @BindView(R.id.mLinearAddAssetOrCancel)
    LinearLayout mLinearAddAssetOrCancel;

    @BindView(R.id.mButtonNextRegisterAsset)
    Button btnNext;

    @BindView(R.id.mframeLayoutRegisterAsset)
    FrameLayout mframeLayoutRegisterAsset;

    @BindView(R.id.img_qr)
    ImageView imgQr;

    /**
     * Holds the id last sent to the exists check, or the one passed in under "assetsNumber".
     * openAddDevice forwards this value, not the current field text.
     */
    String assetNumber = "";

    DeviceRecord userBean;
    /**
     * Set from the cached user record and used for the auth headers of the add request. It stays
     * null when that name is empty.
     */
    String userId;
    Unbinder unbinder;
    /**
     * Points at this fragment once setupViews runs. The add dialog needs it because inside its
     * anonymous click listener "this" names that listener, not the fragment.
     */
    ResponseListener listener;
    /**
     * Created in setupViews. The response callbacks also use it to close the progress dialog, so
     * they assume setupViews has run.
     */
    CommonUtils helper;

    /* Method to perform the action of adding the new assets.
     * Shows a dialog box:
     * Click on CANCEL closes the dialog.
     * Click on OK, adds the asset by making an API call */
    private void showAddAssetDialog(String msg) {

        // Built by hand on the activity: no title, a transparent window so the layout's own
        // background shows, and not cancelable, so only its two buttons close it.
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        alertDialog.setContentView(R.layout.alert_add_asset);

        alertDialog.setCancelable(false);

        TextView title = alertDialog.findViewById(R.id.title_alert);
        title.setText(msg);

        Button BtnAlertCancel = alertDialog
                .findViewById(R.id.button_cancel);
        BtnAlertCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button BtnAlertOk = alertDialog
                .findViewById(R.id.button_confirm);
        BtnAlertOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the tap does nothing and the dialog stays open, because dismiss is
                // only called inside this check.
                if (helper.isActivityNetworkConnected()) {
                    alertDialog.dismiss();
                    HashMap<String, String> addAssetParams = new HashMap<>();
                    try {
                    // API call created and request for adding asset is sent to server
                        addAssetParams.put("asset_id_number", mEdtAssetsId.getText().toString());
                        helper.showProgressDialog();
                        // Request code 2 routes the reply to the add branch of onSuccess. onError
                        // has no branch for 2, so a failed add only closes the progress dialog.
                        new TrackerRequest(getActivity(), listener, helper.getAuthHeaders(userId), 2, "https://dash.assets.example/api/app/v2/asset/add", 1, addAssetParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                        helper.logEvent("add assets exception", e.getMessage(), "request exception ");
                    }
                }
            }
        });
        alertDialog.show();
    }

    private void setupViews() {
        listener = FragmentRegisterAsset.this;

        PackageManager packageManager = getActivity().getPackageManager();
        // On devices without a camera the QR icon is hidden, so the scan path is never offered
        // there.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            imgQr.setVisibility(View.GONE);
        }

        userBean = PreferenceCache.getInstance().get("user_bean", DeviceRecord.class);
        FirebaseAnalytics.getInstance(getActivity());

        // userId is only set for a non-empty name. Otherwise it stays null and is passed that way
        // to getAuthHeaders by the add request.
        if (userBean.name != null && !userBean.name.isEmpty()) {
            userId = userBean.name;
        }

        helper = new CommonUtils(getActivity());
        // The progress dialog is prepared here, before any click can start a request that shows
        // it.
        helper.prepareProgressDialog();

        mframeLayoutRegisterAsset.setVisibility(View.VISIBLE);

        // Start state: Next visible, Yes/No panel hidden.
        setButtonsVisibility(true, false);

        mEdtAssetsId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Any edit, clearing included, returns to the start state. An id changed after a
                // "not found" answer must be checked again with Next before it can be added.
                setButtonsVisibility(true, false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The watcher is already attached, so setting the prefilled text fires it and leaves the
        // start state in place. assetNumber is set too, and a later Next tap overwrites it with
        // the field text.
        if(getArguments() != null) {

            if(getArguments().containsKey("assetsNumber")){
                mEdtAssetsId.setText(getArguments().getString("assetsNumber"));
                assetNumber = getArguments().getString("assetsNumber");
            }
        }
    }

    private void openQrScanner() {
        Intent i = new Intent(getActivity(), QRScanActivity.class);
        // Code 101 is the one onActivityResult matches to read the scanned id.
        startActivityForResult(i, 101);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The keep-screen-on flag goes on the activity window and is not cleared anywhere in this
        // class.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Tablets get fragment_register_asset and phones get the _mobile layout. Both must contain
        // every id the binding requires, or binding fails.
        rootView = inflater.inflate(AppConfig.isTablet(getContext()) ? R.layout.fragment_register_asset : R.layout.fragment_register_asset_mobile,
                container, false);
        // Binding must come before setupViews, which reads the bound views at once. The Unbinder
        // is kept for onDestroyView.
        unbinder =  ButterKnife.bind(this, rootView);
        setupViews();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==101){
            if(resultCode==Activity.RESULT_OK){
                if(data.hasExtra("result")){
                    String assetByQR = data.getStringExtra("result");
                    // The scanned text fires the text watcher, which returns the screen to the
                    // start state. assetNumber changes only when Next is tapped.
                    mEdtAssetsId.setText(assetByQR);
                }

            }


        }

    }

    @Override
    public void onSuccess(int requestCode, String result) {
        helper.dismissProgressDialog();
        // The Yes/No panel is hidden on every reply first, and each branch then shows what it
        // needs. Example: {"data":{"exist":false}} ends, on a tablet, with Next hidden and the
        // panel shown, and on a phone with the add dialog.
        mLinearAddAssetOrCancel.setVisibility(View.GONE);
        if (requestCode == 1)
        {
            try {
                JSONObject jsonObject = new JSONObject(result);
                 // Response of the asset-exists request: {"data":{"exist":<boolean>}}
                if (helper.isSuccessResponse(result) && jsonObject.has("data")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    //check if assets number exists in database
                    if (data.has("exist")) {
                             //if assets already existing
                        if (data.getBoolean("exist")) {
                                // The start state is restored before leaving. openAddDevice adds
                                // the next screen on top, so this state is what lies underneath.
                                setButtonsVisibility(true, false);
                                openAddDevice();
                        } else {
                            if (AppConfig.isTablet(getContext()))
                                setButtonsVisibility(false, true);
                            else
                                showAddAssetDialog(getString(R.string.message_add_asset));
                        }
                    }
                }


            } catch (JSONException e) {
                // Malformed JSON is only logged. The progress dialog is already closed and the
                // panel hidden, so the user is left with Next.
                helper.logEvent("check assets exception", e.getMessage(), "success response check assets ");

            }
        } else if (requestCode == 2) {
            try {
                // Code 2 is the reply to the add request. Only a success response moves on to
                // device setup; any other answer returns to the start state, so Next shows again.
                if (helper.isSuccessResponse(result)) {
                    openAddDevice();
                } else
                    setButtonsVisibility(true, false);
            } catch (Exception e) {
                helper.logEvent("check assets exception", e.getMessage(), "success response add assets  ");

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // 105 is the code the QR tap uses for its camera request. Only the first result is
            // read, since a single permission is asked.
            if (requestCode == 105 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openQrScanner();
            }
    }

    /**
     * The two flags are independent. (true, false) is the start state with only Next shown;
     * (false, true) is the tablet add offer with only the Yes/No panel.
     */
    public void setButtonsVisibility(Boolean showNext, Boolean showAddAssetOrCancel) {

        if (showNext) {
                btnNext.setVisibility(View.VISIBLE);
        }
        else btnNext.setVisibility(View.GONE);

        if (showAddAssetOrCancel)
             mLinearAddAssetOrCancel.setVisibility(View.VISIBLE);
        else mLinearAddAssetOrCancel.setVisibility(View.GONE);
    }

    @Override
    public void onError(int requestCode, String result) {
        helper.dismissProgressDialog();
        // Any failed exists check is treated like "not found" and leads to the add offer.
        if (requestCode == 1) {
            if (AppConfig.isTablet(getContext()))
                setButtonsVisibility(false, true);
            else
                showAddAssetDialog(getString(R.string.message_add_asset));
        }
    }

    @OnClick({R.id.mRelativeBack, R.id.mButtonNextRegisterAsset,R.id.mBtnYes,R.id.mBtnNo,R.id.img_qr})
    public void onClick(View view) {
        // The keyboard is hidden for every bound click, before the switch.
        hideKeyboard();
        switch (view.getId()) {

            case R.id.mRelativeBack:
                goBackToHome();
                break;

            case R.id.img_qr:
                //Requests camera access before scanning QR code
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openQrScanner();
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 105);
                }

                break;
            case R.id.mBtnYes:
                // The tablet Yes button sends the same add request as the phone dialog's OK.
                // Offline, the tap is ignored without a message.
                if (helper.isActivityNetworkConnected()) {
                    HashMap<String, String> addAssetParams = new HashMap<>();
                    try {
                        addAssetParams.put("asset_id_number", mEdtAssetsId.getText().toString());
                        helper.showProgressDialog();
                        new TrackerRequest(getActivity(), listener, helper.getAuthHeaders(userId), 2, "https://dash.assets.example/api/app/v2/asset/add", 1, addAssetParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                        helper.logEvent("add assets exception", e.getMessage(), "request exception ");

                    }
                }
                break;
            case R.id.mBtnNo:
                // No returns to the start state, so the id can be edited and checked again.
                setButtonsVisibility(true, false);
                break;
            case R.id.mButtonNextRegisterAsset:
                // Checks if assets number are already registered or not
                if (mEdtAssetsId.getText().toString().length() > 0) {

                    if (helper.isActivityNetworkConnected()) {
                        // Stored before the request, so a later openAddDevice forwards exactly the
                        // id that was checked.
                        assetNumber = mEdtAssetsId.getText().toString();

                        HashMap<String, String> params = new HashMap<>();
                        try {

                            params.put("asset_id_number", assetNumber);
                            //sends request to API Assets Exist
                            helper.showProgressDialog();
                            // This call passes this as listener and userBean.name for the headers.
                            // Code 1 routes both the success and the error reply to their exists
                            // branches.
                            new TrackerRequest(getActivity(), this, helper.getAuthHeaders(userBean.name), 1, "https://dash.assets.example/api/app/v2/asset/exists", 1, params);

                        } catch (Exception e) {
                            e.printStackTrace();
                            helper.logEvent("check assets exception", e.getMessage(), "request exception ");

                        }
                    }
                    else
                        helper.showMessageDialog(getString(R.string.error_internet_required));
                }
                else
                    helper.showMessageDialog(getActivity().getResources().getString(R.string.txt_enter_assets));

                break;
        }
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getActivity().getCurrentFocus();
        // The focused view supplies the window token; with nothing focused there is nothing to
        // hide.
        if (focusView != null)
        {
            inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }

    }

    public void goBackToHome() {
        FragmentHome newFragment = new FragmentHome();
        FragmentManager fragmentManager =  getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace puts a new FragmentHome in frameLayout, and this fragment is removed in the same
        // transaction.
        transaction.replace(R.id.frameLayout, newFragment);
        transaction.remove(this);
        transaction.commit();
    }

    public void openAddDevice(){

       // Unlike goBackToHome, this uses add, so this fragment stays in frameLayout beneath the new
       // one. The id travels under "assetsNumber", the key this class and FragmentRegisterBeacon
       // read from their own arguments.
       Fragment newFragment = new FragmentAddDevice();
       Bundle bundle = new Bundle();
       bundle.putString("assetsNumber", assetNumber);
       newFragment.setArguments(bundle);
       FragmentManager fragmentManager =  getActivity().getSupportFragmentManager();
       FragmentTransaction transaction = fragmentManager.beginTransaction();
       transaction.add(R.id.frameLayout, newFragment);
       transaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, the bound view fields are null and the bound click listeners are detached.
        unbinder.unbind();
    }

}
