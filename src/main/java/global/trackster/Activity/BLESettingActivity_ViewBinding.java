/*
 * Binds the activity's beacon-name text view and wires the back button to onViewClicked through a
 * debouncing click listener. unbind clears the view field and the listener, and a second call
 * throws IllegalStateException because the target is nulled on the first call.
 */
package global.trackster.Activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class BLESettingActivity_ViewBinding implements Unbinder {
  private BLESettingActivity target;

  private View backView;

  public BLESettingActivity_ViewBinding(final BLESettingActivity target, View source) {
    this.target = target;

    View view;
    // Both lookups fail with an exception when the layout lacks the id, rather than leaving a null
    // field.
    target.txtBeaconName = Utils.findRequiredViewAsType(source, R.id.txt_beacon_name, "field 'txtBeaconName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mIvBack, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BLESettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtBeaconName = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
