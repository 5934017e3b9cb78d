/*
 * Binds a FragmentRegisterConfirm to its layout. The constructor writes two text views into the
 * fragment's fields and wires five clickable views, kept in this object's fields, to
 * target.onViewClicked through debouncing listeners. unbind undoes this once, clearing the
 * fragment's fields and then each listener.
 */
package global.trackster.Fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class FragmentRegisterConfirm_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, which uses it as its guard.
   */
  private FragmentRegisterConfirm target;

  private android.view.View btnConnectRegisterConfirm;

  private android.view.View btnStepOne;

  private android.view.View btnStepTwo;

  private android.view.View btnStepThree;

  private android.view.View relativeBack;

  public FragmentRegisterConfirm_ViewBinding(final FragmentRegisterConfirm target,
      android.view.View source) {
    this.target = target;

    // Throws if the id is missing from source or belongs to a view that is not a TextView, naming
    // the field in the message.
    target.mTvAssetsNumber = Utils.findRequiredViewAsType(source, R.id.mTvAssetsNumber, "field 'mTvAssetsNumber'", TextView.class);
    target.mTvTrackSterId = Utils.findRequiredViewAsType(source, R.id.mTvTrackSterId, "field 'mTvTrackSterId'", TextView.class);
    // One local is reused for each clickable view; the copy kept in a field is what lets unbind
    // reach it later.
    View view;
    view = Utils.findRequiredView(source, R.id.mBtnConnectRegisterConfirm, "method 'onViewClicked'");
    btnConnectRegisterConfirm = view;
    // The anonymous listener captures the final target parameter, not the field, so it still
    // points at the fragment until unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mBtnStepOne, "method 'onViewClicked'");
    btnStepOne = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mBtnStepTwo, "method 'onViewClicked'");
    btnStepTwo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mBtnStepThree, "method 'onViewClicked'");
    btnStepThree = view;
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
  }

  @Override
  public void unbind() {
    FragmentRegisterConfirm target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling target first means a repeated unbind meets the guard with null and throws
    // IllegalStateException.
    this.target = null;

    target.mTvAssetsNumber = null;
    target.mTvTrackSterId = null;

    btnConnectRegisterConfirm.setOnClickListener(null);
    btnConnectRegisterConfirm = null;
    btnStepOne.setOnClickListener(null);
    btnStepOne = null;
    btnStepTwo.setOnClickListener(null);
    btnStepTwo = null;
    btnStepThree.setOnClickListener(null);
    btnStepThree = null;
    relativeBack.setOnClickListener(null);
    relativeBack = null;
  }
}
