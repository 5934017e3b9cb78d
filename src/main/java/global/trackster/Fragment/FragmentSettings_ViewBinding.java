/*
 * Binds a FragmentSettings to its layout. Six views are written into the fragment's fields, and
 * six clickable views get debouncing listeners that forward to target.onClick, with txt_terms in
 * both groups. References to the clickable views are kept here so unbind can remove their
 * listeners after clearing the fragment's fields; unbind succeeds only once.
 */
package global.trackster.Fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class FragmentSettings_ViewBinding implements Unbinder {
  /**
   * Doubles as the released flag: unbind throws if it is already null.
   */
  private FragmentSettings target;

  private android.view.View linearInvite;


  private android.view.View linearHelp;


  private android.view.View linearFeedback;


  private android.view.View linearContactUs;


  private android.view.View linearLogout;


  private android.view.View txtTerms;

  public FragmentSettings_ViewBinding(final FragmentSettings target, android.view.View source) {
    this.target = target;

    // A required lookup throws when source lacks the id or the view is of another type, and the
    // quoted text names the member in that message.
    target.mEdtCompanyName = Utils.findRequiredViewAsType(source, R.id.mEdtCompanyName, "field 'mEdtCompanyName'", EditText.class);
    target.mEdtName = Utils.findRequiredViewAsType(source, R.id.mEdtName, "field 'mEdtName'", EditText.class);
    target.mEdtEmail = Utils.findRequiredViewAsType(source, R.id.mEdtEmail, "field 'mEdtEmail'", EditText.class);
    View view;
    // txt_terms is fetched once as a plain View for the listener. castView then checks that it is
    // a TextView before it is stored on target, and the description names both uses for the error
    // message.
    view = Utils.findRequiredView(source, R.id.txt_terms, "field 'txt_terms' and method 'onClick'");
    target.txt_terms = Utils.castView(view, R.id.txt_terms, "field 'txt_terms'", TextView.class);
    txtTerms = view;
    // The listener reads target from the final constructor parameter, so each click reaches
    // onClick with the tapped view, whose id picks the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEdtCompanyAddress = Utils.findRequiredViewAsType(source, R.id.mEdtCompanyAddress, "field 'mEdtCompanyAddress'", EditText.class);
    target.mEdtContactNumber = Utils.findRequiredViewAsType(source, R.id.mEdtContactNumber, "field 'mEdtContactNumber'", EditText.class);
    view = Utils.findRequiredView(source, R.id.mLinearInvite, "method 'onClick'");
    linearInvite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mLinearHelp, "method 'onClick'");
    linearHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mLinearFeedback, "method 'onClick'");
    linearFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mLinearContactUs, "method 'onClick'");
    linearContactUs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mLinearLogout, "method 'onClick'");
    linearLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentSettings target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the field before the view work makes any later unbind call fail at the check above.
    this.target = null;

    target.mEdtCompanyName = null;
    target.mEdtName = null;
    target.mEdtEmail = null;
    target.txt_terms = null;
    target.mEdtCompanyAddress = null;
    target.mEdtContactNumber = null;

    // Removing the listeners breaks the link from each view back to the fragment, and nulling the
    // fields leaves this object holding no views.
    txtTerms.setOnClickListener(null);
    txtTerms = null;
    linearInvite.setOnClickListener(null);
    linearInvite = null;
    linearHelp.setOnClickListener(null);
    linearHelp = null;
    linearFeedback.setOnClickListener(null);
    linearFeedback = null;
    linearContactUs.setOnClickListener(null);
    linearContactUs = null;
    linearLogout.setOnClickListener(null);
    linearLogout = null;
  }
}
