/*
 * Binds the main screen's layout views to MainActivity's fields and sends clicks on its six
 * navigation rows to the activity's single onClick method. The constructor finds each view by id
 * under the given root, casts it to the declared widget type and stores it on the target. It also
 * keeps the clickable rows itself, including the Bluetooth settings row, which has no field on the
 * activity. unbind undoes this: it clears every field it set, detaches each listener and drops the
 * rows it held. It may run only once per instance.
 */
package global.trackster.Activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value means the bindings were already
   * released.
   */
  private MainActivity target;

  /**
   * Kept only so unbind can remove this row's click listener; the same holds for the other row
   * views below.
   */
  private View viewLinearHome;

  private View viewLinearRegister;

  private View viewLinearHistory;

  private View viewLinearHelp;

  private View viewLinearSettings;

  private View viewLinearBLESettings;

  /**
   * Each required lookup throws if its id is missing from source, and the description text names
   * the field or method involved. So a layout that drops any of these ids makes binding fail
   * outright rather than leave a null field behind.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.linearHome, "field 'linearHome' and method 'onClick'");
    target.linearHome = Utils.castView(view, R.id.linearHome, "field 'linearHome'", LinearLayout.class);
    viewLinearHome = view;
    // Every row gets a debouncing listener, so a fast double tap arrives as one call. All rows
    // share target.onClick, which must tell them apart by the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.linearRegister, "field 'linearRegister' and method 'onClick'");
    target.linearRegister = Utils.castView(view, R.id.linearRegister, "field 'linearRegister'", LinearLayout.class);
    viewLinearRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.linearHistory, "field 'linearHistory' and method 'onClick'");
    target.linearHistory = Utils.castView(view, R.id.linearHistory, "field 'linearHistory'", LinearLayout.class);
    viewLinearHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.linearHelp, "field 'linearHelp' and method 'onClick'");
    target.linearHelp = Utils.castView(view, R.id.linearHelp, "field 'linearHelp'", LinearLayout.class);
    viewLinearHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.linearSettings, "field 'linearSettings' and method 'onClick'");
    target.linearSettings = Utils.castView(view, R.id.linearSettings, "field 'linearSettings'", LinearLayout.class);
    viewLinearSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.icHome = Utils.findRequiredViewAsType(source, R.id.icHome, "field 'icHome'", ImageView.class);
    target.icRegister = Utils.findRequiredViewAsType(source, R.id.icRegister, "field 'icRegister'", ImageView.class);
    target.icHistory = Utils.findRequiredViewAsType(source, R.id.icHistory, "field 'icHistory'", ImageView.class);
    target.icHelp = Utils.findRequiredViewAsType(source, R.id.icHelp, "field 'icHelp'", ImageView.class);
    target.icSettings = Utils.findRequiredViewAsType(source, R.id.icSettings, "field 'icSettings'", ImageView.class);
    target.icBLESettings = Utils.findRequiredViewAsType(source, R.id.icBLESettings, "field 'icBLESettings'", ImageView.class);
    target.txtHome = Utils.findRequiredViewAsType(source, R.id.txtHome, "field 'txtHome'", TextView.class);
    target.txtRegister = Utils.findRequiredViewAsType(source, R.id.txtRegister, "field 'txtRegister'", TextView.class);
    target.txtHistory = Utils.findRequiredViewAsType(source, R.id.txtHistory, "field 'txtHistory'", TextView.class);
    target.txtHelp = Utils.findRequiredViewAsType(source, R.id.txtHelp, "field 'txtHelp'", TextView.class);
    target.txtSettings = Utils.findRequiredViewAsType(source, R.id.txtSettings, "field 'txtSettings'", TextView.class);
    target.txtBLESettings = Utils.findRequiredViewAsType(source, R.id.txtBLESettings, "field 'txtBLESettings'", TextView.class);
    target.txtVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'txtVersion'", TextView.class);
    // This row is wired for clicks only, because the activity has no field for it, so unbind has
    // only its listener to remove.
    view = Utils.findRequiredView(source, R.id.linearBLESettings, "method 'onClick'");
    viewLinearBLESettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // The target is copied to a local and the field nulled before anything is cleared, so a second
    // call throws instead of touching a released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameLayout = null;
    target.linearHome = null;
    target.linearRegister = null;
    target.linearHistory = null;
    target.linearHelp = null;
    target.linearSettings = null;
    target.icHome = null;
    target.icRegister = null;
    target.icHistory = null;
    target.icHelp = null;
    target.icSettings = null;
    target.icBLESettings = null;
    target.txtHome = null;
    target.txtRegister = null;
    target.txtHistory = null;
    target.txtHelp = null;
    target.txtSettings = null;
    target.txtBLESettings = null;
    target.txtVersion = null;

    // The listeners capture the final target parameter, so removing them stops these views from
    // keeping the activity reachable after unbinding.
    viewLinearHome.setOnClickListener(null);
    viewLinearHome = null;
    viewLinearRegister.setOnClickListener(null);
    viewLinearRegister = null;
    viewLinearHistory.setOnClickListener(null);
    viewLinearHistory = null;
    viewLinearHelp.setOnClickListener(null);
    viewLinearHelp = null;
    viewLinearSettings.setOnClickListener(null);
    viewLinearSettings = null;
    viewLinearBLESettings.setOnClickListener(null);
    viewLinearBLESettings = null;
  }
}
