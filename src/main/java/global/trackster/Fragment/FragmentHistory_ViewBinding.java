/*
 * Binds FragmentHistory's listOfTrackers field and routes its back button to onClick through a
 * debouncing listener. The constructor throws if either id is missing from the layout. unbind
 * clears the field and listener, and a repeated call throws IllegalStateException.
 */
package global.trackster.Fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class FragmentHistory_ViewBinding implements Unbinder {
  private FragmentHistory target;

  private View backButton;

  public FragmentHistory_ViewBinding(final FragmentHistory target, View source) {
    this.target = target;

    View view;
    target.listOfTrackers = Utils.findRequiredViewAsType(source, R.id.listOfTrackers, "field 'listOfTrackers'", ListView.class);
    view = Utils.findRequiredView(source, R.id.mRelativeBack, "method 'onClick'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentHistory target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, listOfTrackers is null, so nothing may touch it once onDestroyView has run.
    target.listOfTrackers = null;

    backButton.setOnClickListener(null);
    backButton = null;
  }
}
