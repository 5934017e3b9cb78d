/*
 * Shows a settings screen. On view creation it keeps the screen on, inflates a tablet or phone
 * layout, binds its views and fills a read-only profile from the cached user record. Taps on the
 * bound rows go through onClick, which shares the app, views a help or terms URL, composes a
 * support email, or asks to log out. sessionManager is created in setupViews and later used by the
 * logout dialog, so onCreateView must have run before any click. onDestroyView releases the
 * bindings made in onCreateView.
 */
package global.trackster.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.model.DeviceRecord;
import app.scan.CommonUtils;
import app.config.AppConfig;
import storage.prefs.cache.core.PreferenceCache;

import global.trackster.Activity.ActivitySignUpOrSignIn;
import global.trackster.R;

public class FragmentSettings extends Fragment {

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; its unbind may
     * run only once per bind.
     */
    Unbinder unbinder;
    /**
     * Loaded from PreferenceCache under the key user_bean; setupViews treats null as no cached
     * user.
     */
    DeviceRecord userBean;
    @BindView(R.id.mEdtCompanyName)
    EditText mEdtCompanyName;
    @BindView(R.id.mEdtName)
    EditText mEdtName;
    @BindView(R.id.mEdtEmail)
    EditText mEdtEmail;
    @BindView(R.id.txt_terms)
    TextView txt_terms;
    @BindView(R.id.mEdtCompanyAddress)
    EditText mEdtCompanyAddress;
    @BindView(R.id.mEdtContactNumber)
    EditText mEdtContactNumber;

    CommonUtils sessionManager;
    View rootView;

    public FragmentSettings() {
        // Required empty public constructor
    }

    /**
     * Builds an ACTION_SENDTO intent whose data is a mailto URI for emailId, with an empty subject
     * and body. FLAG_ACTIVITY_NEW_TASK starts the mail app in its own task.
     */
    private void sendEmail(String emailId) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("plain/text");
        emailIntent.setData(Uri.parse("mailto:" + emailId));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailId);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(emailIntent);
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. Confirm closes it, clears the
     * session, starts sign-in and finishes the host activity.
     */
    private void showLogoutDialog(String message) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_add_asset);
        dialog.setCancelable(false);
        TextView title_alert = dialog.findViewById(R.id.title_alert);
        title_alert.setText(message);
        final Button button_cancel = dialog.findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        final Button button_confirm = dialog.findViewById(R.id.button_confirm);
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sessionManager.clearUserSession(getActivity());
                startActivity(new Intent(getActivity(), ActivitySignUpOrSignIn.class));
                // Calling finish after startActivity removes the host activity, so pressing back
                // from sign-in does not return to it.
                getActivity().finish();
            }
        });
        dialog.show();
    }

    private void setupViews() {
        sessionManager = new CommonUtils(getActivity());
        // With no cached record, the name and email keep their layout text; company name and
        // address are never filled here.
        userBean = PreferenceCache.getInstance().get("user_bean", DeviceRecord.class);
        if (userBean != null) {
            mEdtName.setText(userBean.name);
            mEdtEmail.setText(userBean.email);
        }
        // Wraps the terms string in u tags so Html.fromHtml renders it underlined, which marks it
        // as the tappable link.
        txt_terms.setText(Html.fromHtml("<u>" + getResources().getString(R.string.terms_and_condition) + "</u>"));
        // Every profile field is read-only, and the contact number is also taken out of the layout
        // with GONE.
        mEdtCompanyName.setEnabled(false);
        mEdtName.setEnabled(false);
        mEdtEmail.setEnabled(false);
        mEdtCompanyAddress.setEnabled(false);
        mEdtContactNumber.setEnabled(false);
        mEdtContactNumber.setVisibility(View.GONE);
    }

    private void openTerms() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppConfig.baseUrl));
        startActivity(intent);
    }

    private void shareApp() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The share text is share_app_base_url followed directly by the package name, with no
        // separator added.
        String shareText = getString(R.string.share_app_base_url) + getActivity().getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, "Share App"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing here clears the bound fields and listeners once the view is gone; a second
        // unbind would throw IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rootView = inflater.inflate(AppConfig.isTablet(getActivity()) ? R.layout.fragment_settings : R.layout.fragment_settings_mobile, container, false);
        // bind must come before setupViews, which reads the bound fields; until bind runs they are
        // null.
        unbinder = ButterKnife.bind(this, rootView);
        setupViews();
        return rootView;
    }

    @OnClick({R.id.mLinearInvite, R.id.mLinearHelp, R.id.mLinearFeedback, R.id.mLinearContactUs, R.id.mLinearLogout, R.id.txt_terms})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mLinearInvite:
                shareApp();
                break;
            case R.id.mLinearHelp:
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.help_url)));
                startActivity(i);
                break;
            // Feedback and contact us fall through to the same support email.
            case R.id.mLinearFeedback:
            case R.id.mLinearContactUs:
                sendEmail(getString(R.string.support_email_id));
                break;
            case R.id.mLinearLogout:
                showLogoutDialog(getString(R.string.confirm_logout));
                break;
            case R.id.txt_terms:
                openTerms();
                break;
        }
    }

}
