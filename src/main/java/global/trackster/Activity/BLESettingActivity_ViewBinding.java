package global.trackster.Activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

/**
 * Binds txtBeaconName and routes mIvBack clicks to onViewClicked. The debouncing listener drops
 * rapid repeat taps.
 */
public class BLESettingActivity_ViewBinding implements Unbinder {
  private BLESettingActivity target;

  private View backView;

  public BLESettingActivity_ViewBinding(final BLESettingActivity activity, View view) {
    this.target = activity;

    View view2;
    activity.txtBeaconName = Utils.findRequiredViewAsType(view, R.id.txt_beacon_name, "field 'txtBeaconName'", TextView.class);
    view2 = Utils.findRequiredView(view, R.id.mIvBack, "method 'onViewClicked'");
    backView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BLESettingActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtBeaconName = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
