/*
 * Connects FragmentHome's annotated fields and its onClick handler to views in the inflated
 * layout. The constructor looks up each required id under the given root, casts it to the field's
 * type, and attaches debounced listeners that call FragmentHome.onClick to btnScan and
 * btnStartNewTrack. unbind clears the fields and listeners and can run only once; a second call
 * throws.
 */
package global.trackster.Fragment;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class FragmentHome_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a repeated unbind is detected.
   */
  private FragmentHome target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View btnScanView;

  private View btnStartNewTrackView;

  public FragmentHome_ViewBinding(final FragmentHome target, View source) {
    this.target = target;

    View view;
    target.listBleData = Utils.findRequiredViewAsType(source, R.id.list_bleData, "field 'listBleData'", RecyclerView.class);
    // One lookup serves both the btnScan field and its click listener.
    view = Utils.findRequiredView(source, R.id.btnScan, "field 'btnScan' and method 'onClick'");
    target.btnScan = Utils.castView(view, R.id.btnScan, "field 'btnScan'", Button.class);
    btnScanView = view;
    // The debouncing listener drops rapid repeat clicks before forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_beacon, "field 'searchView'", SearchView.class);
    target.radioAll = Utils.findRequiredViewAsType(source, R.id.radio_all, "field 'radioAll'", RadioButton.class);
    target.radioTrkName = Utils.findRequiredViewAsType(source, R.id.radio_trk_name, "field 'radioTrkName'", RadioButton.class);
    target.radioAssetName = Utils.findRequiredViewAsType(source, R.id.radio_asset_name, "field 'radioAssetName'", RadioButton.class);
    target.radioGrp = Utils.findRequiredViewAsType(source, R.id.radio_grp, "field 'radioGrp'", RadioGroup.class);
    target.txtFilter = Utils.findRequiredViewAsType(source, R.id.txt_filter, "field 'txtFilter'", TextView.class);
    // btnStartNewTrack has no field. Only its view is kept, so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.btnStartNewTrack, "method 'onClick'");
    btnStartNewTrackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentHome target = this.target;
    // Reads target into a local first, so the fields can still be cleared after the member is set
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listBleData = null;
    target.btnScan = null;
    target.searchView = null;
    target.radioAll = null;
    target.radioTrkName = null;
    target.radioAssetName = null;
    target.radioGrp = null;
    target.txtFilter = null;

    // Removing the listeners drops the views' references back to the fragment.
    btnScanView.setOnClickListener(null);
    btnScanView = null;
    btnStartNewTrackView.setOnClickListener(null);
    btnStartNewTrackView = null;
  }
}
