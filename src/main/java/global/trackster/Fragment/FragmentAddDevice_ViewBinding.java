/*
 * Connects FragmentAddDevice's bound fields and its onClick handler to views in the inflated
 * layout. The constructor looks up each required view, which throws if an id is missing from the
 * layout. It routes all three buttons to the single onClick, which tells them apart by view id.
 * unbind clears the fields and listeners, and a second call throws.
 */
package global.trackster.Fragment;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class FragmentAddDevice_ViewBinding implements Unbinder {
  private FragmentAddDevice target;

  /**
   * The button views are kept so that unbind can detach their click listeners.
   */
  private View addDeviceButton;

  private View backButton;

  private View scanButton;

  public FragmentAddDevice_ViewBinding(final FragmentAddDevice target, View source) {
    this.target = target;

    View view;
    target.mListRegisterBeacon = Utils.findRequiredViewAsType(source, R.id.mListRegisterBeacon, "field 'mListRegisterBeacon'", ListView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_beacon, "field 'searchView'", SearchView.class);
    view = Utils.findRequiredView(source, R.id.mBtnAddDevice, "method 'onClick'");
    addDeviceButton = view;
    // A debouncing listener, so a rapid second tap is ignored rather than running onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mRelativeBack, "method 'onClick'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnScan, "method 'onClick'");
    scanButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentAddDevice target = this.target;
    // Clearing target first makes a repeated unbind fail fast instead of touching views that are
    // already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListRegisterBeacon = null;
    target.searchView = null;

    addDeviceButton.setOnClickListener(null);
    addDeviceButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    scanButton.setOnClickListener(null);
    scanButton = null;
  }
}
