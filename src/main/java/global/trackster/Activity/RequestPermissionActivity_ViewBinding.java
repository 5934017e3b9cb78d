/*
 * Binds the permission screen's heading text to RequestPermissionActivity and sends debounced
 * clicks on the permission button to its onClick. unbind clears the field and removes the
 * listener, and it throws if called a second time.
 */
package global.trackster.Activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class RequestPermissionActivity_ViewBinding implements Unbinder {
  private RequestPermissionActivity target;

  private View viewBtnPermission;

  public RequestPermissionActivity_ViewBinding(final RequestPermissionActivity target,
      View source) {
    this.target = target;

    View view;
    target.txtHeading = Utils.findRequiredViewAsType(source, R.id.txtHeading, "field 'txtHeading'", TextView.class);
    // The button has no field on the activity; it is kept here only so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_premission, "method 'onClick'");
    viewBtnPermission = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RequestPermissionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtHeading = null;

    viewBtnPermission.setOnClickListener(null);
    viewBtnPermission = null;
  }
}
