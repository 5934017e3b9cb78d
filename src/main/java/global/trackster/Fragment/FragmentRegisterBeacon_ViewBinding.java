/*
 * Connects a FragmentRegisterBeacon to its inflated layout. The constructor looks up four views by
 * id in source and writes them straight into the fragment's fields. It then finds four clickable
 * views, keeps them in this object's own fields, and gives each a listener that forwards to
 * target.onViewClicked. unbind reverses both steps, so it must come after the constructor and may
 * run only once.
 */
package global.trackster.Fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class FragmentRegisterBeacon_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private FragmentRegisterBeacon target;

  private android.view.View linearTracker;


  private android.view.View relativeBack;

  private android.view.View btnNextRegisterBeacon;

  private android.view.View linearSelectedAsset;

  public FragmentRegisterBeacon_ViewBinding(final FragmentRegisterBeacon target,
      android.view.View source) {
    this.target = target;

    // Each required lookup throws if source lacks the id or the view has another type, and the
    // quoted text names the member in the message. A layout missing any of these ids therefore
    // cannot be bound.
    target.mframeLayoutRegisterBeacon = Utils.findRequiredViewAsType(source, R.id.mframeLayoutRegisterBeacon, "field 'mframeLayoutRegisterBeacon'", FrameLayout.class);
    target.mTextEditTeackerId = Utils.findRequiredViewAsType(source, R.id.mTextEditTrackerId, "field 'mTextEditTeackerId'", EditText.class);
    target.mTextViewAssetsNumber = Utils.findRequiredViewAsType(source, R.id.mTextViewAssetsNumber, "field 'mTextViewAssetsNumber'", TextView.class);
    target.mTvTrackSterId = Utils.findRequiredViewAsType(source, R.id.mTvTrackSterId, "field 'mTvTrackSterId'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.mBtnNextRegisterBeacon, "method 'onViewClicked'");
    btnNextRegisterBeacon = view;
    // DebouncingOnClickListener filters rapid repeat clicks, and all four listeners call the same
    // target method with the clicked view as p0.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mLinearTracker, "method 'onViewClicked'");
    linearTracker = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mRelativeBack, "method 'onViewClicked'");
    relativeBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.linearSelectedAsset, "method 'onViewClicked'");
    linearSelectedAsset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentRegisterBeacon target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target before touching the views makes a second unbind throw at the check above
    // instead of repeating the work.
    this.target = null;

    target.mframeLayoutRegisterBeacon = null;
    target.mTextEditTeackerId = null;
    target.mTextViewAssetsNumber = null;
    target.mTvTrackSterId = null;

    // Removing each listener drops the anonymous class's reference to target, so the views no
    // longer keep the fragment reachable.
    btnNextRegisterBeacon.setOnClickListener(null);
    btnNextRegisterBeacon = null;
    linearTracker.setOnClickListener(null);
    linearTracker = null;
    relativeBack.setOnClickListener(null);
    relativeBack = null;
    linearSelectedAsset.setOnClickListener(null);
    linearSelectedAsset = null;
  }
}
