/*
 * Wires FragmentHelp's Next button to its onClick through a debouncing listener. unbind detaches
 * that listener, and calling it twice throws.
 */
package global.trackster.Fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class FragmentHelp_ViewBinding implements Unbinder {
  private FragmentHelp target;

  private View nextButton;

  public FragmentHelp_ViewBinding(final FragmentHelp target, View source) {
    this.target = target;

    View view;
    // Throws if btnNext is absent from whichever help layout was inflated.
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'onClick'");
    nextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentHelp target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    nextButton.setOnClickListener(null);
    nextButton = null;
  }
}
