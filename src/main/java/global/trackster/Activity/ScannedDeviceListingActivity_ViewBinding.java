/*
 * Binds the scanned-device screen's beacon list, search box and header image to
 * ScannedDeviceListingActivity. Debounced clicks on the back area and the scan button go to the
 * activity's shared onClick, which tells them apart by view id. The constructor throws if any of
 * these ids is missing from the layout. unbind clears the three fields, removes both listeners,
 * and throws if called a second time.
 */
package global.trackster.Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class ScannedDeviceListingActivity_ViewBinding implements Unbinder {
  private ScannedDeviceListingActivity target;

  private View viewRelativeBack;

  private View viewBtnScan;

  public ScannedDeviceListingActivity_ViewBinding(final ScannedDeviceListingActivity target,
      View source) {
    this.target = target;

    View view;
    target.mListRegisterBeacon = Utils.findRequiredViewAsType(source, R.id.mListRegisterBeacon, "field 'mListRegisterBeacon'", ListView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_beacon, "field 'searchView'", SearchView.class);
    target.mIvHeader = Utils.findRequiredViewAsType(source, R.id.mIvHeader, "field 'mIvHeader'", ImageView.class);
    // The back area and scan button have no fields on the activity; they are kept here only so
    // unbind can remove their listeners, which hold a reference to the activity.
    view = Utils.findRequiredView(source, R.id.mRelativeBack, "method 'onClick'");
    viewRelativeBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnScan, "method 'onClick'");
    viewBtnScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ScannedDeviceListingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListRegisterBeacon = null;
    target.searchView = null;
    target.mIvHeader = null;

    viewRelativeBack.setOnClickListener(null);
    viewRelativeBack = null;
    viewBtnScan.setOnClickListener(null);
    viewBtnScan = null;
  }
}
