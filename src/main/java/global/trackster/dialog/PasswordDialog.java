/*
 * Password prompt that accepts up to 16 ASCII chars and is pre-filled with any string given
 * through setData. On confirm it passes the non-empty text to a PasswordListener. Cancel reports
 * onDismiss, while confirming an empty field shows a toast and calls no listener method.
 */
package global.trackster.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import app.scan.CommonUtils;

import global.trackster.R;

/**
 * 输入密码对话框
 */
public class PasswordDialog extends BaseDialog<String> {
    @BindView(R.id.et_password)
    EditText etPassword;
    private PasswordListener listener;
    /**
     * Used only for the empty-password toast.
     */
    CommonUtils toaster;

    public PasswordDialog(@NonNull Context context) {
        super(context);
        toaster = new CommonUtils(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_password;
    }

    @Override
    protected void initView(View view, String password) {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String inserted = source + "";
                if (inserted.matches("\\A\\p{ASCII}*\\z")) {
                    return null;
                }
                return "";
            }
        };
        // The length filter runs first and caps the text at 16 chars. Since the text is ASCII
        // only, that is at most 16 bytes, the size buildEncryptedOrder pads keys to.
        etPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16), inputFilter});
        if (!TextUtils.isEmpty(password)) {
            etPassword.setText(password);
            // Puts the cursor at the end of the pre-filled text.
            etPassword.setSelection(password.length());
        }

    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    public void showKeyboard() {
        // etPassword is bound only in onCreate, so this does nothing before the dialog is first
        // shown.
        if (etPassword != null) {
            etPassword.setFocusable(true);
            etPassword.setFocusableInTouchMode(true);
            etPassword.requestFocus();
            InputMethodManager imm = (InputMethodManager) etPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etPassword, 0);
        }
    }

    @OnClick({R.id.tv_password_cancel, R.id.tv_password_ensure})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_password_cancel:
                dismiss();
                // Cancel closes the dialog first and then reports it; with no listener set, it
                // just closes.
                if (listener != null) {
                    listener.onDismiss();
                }
                break;
            case R.id.tv_password_ensure:
                // The dialog closes before the check, so an empty entry leaves a toast, a closed
                // dialog and no listener call.
                dismiss();
                if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    toaster.showToast(getContext(),
                            getContext().getString(R.string.password_null));
                    return;
                }
                if (listener != null) {
                    listener.onPasswordEntered(etPassword.getText().toString());
                }
                break;
        }
    }

    public interface PasswordListener {
        void onPasswordEntered(String password);

        void onDismiss();
    }
}
