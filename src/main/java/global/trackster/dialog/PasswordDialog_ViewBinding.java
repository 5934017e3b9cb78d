/*
 * Wires PasswordDialog's views for ButterKnife. The constructor finds the password field and both
 * buttons in the inflated root and routes clicks on either button to PasswordDialog.onClick, and
 * unbind releases all of it. It runs when BaseDialog.onCreate calls ButterKnife.bind.
 */
package global.trackster.dialog;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class PasswordDialog_ViewBinding implements Unbinder {
    private PasswordDialog target;

    private View cancelView;
    private View ensureView;

    public PasswordDialog_ViewBinding(PasswordDialog target, View source) {
        this.target = target;

        // The findRequired lookups throw when an id is missing from the layout, so a renamed view
        // fails at bind time rather than later.
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
        cancelView = Utils.findRequiredView(source, R.id.tv_password_cancel, "method 'onClick'");
        // DebouncingOnClickListener ignores clicks until its posted reset runs on the main thread,
        // so a quick double tap calls onClick only once.
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        ensureView = Utils.findRequiredView(source, R.id.tv_password_ensure, "method 'onClick'");
        ensureView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        PasswordDialog target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etPassword = null;

        // Removing the listeners stops the views from pointing back to the dialog.
        cancelView.setOnClickListener(null);
        cancelView = null;
        ensureView.setOnClickListener(null);
        ensureView = null;
    }
}
