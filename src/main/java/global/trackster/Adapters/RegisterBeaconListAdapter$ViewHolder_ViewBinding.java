/*
 * Fills the seven view fields of a RegisterBeaconListAdapter.ViewHolder from one row view and
 * nulls them on unbind. The fields are the name, the MAC, the register icon, and the temperature,
 * humidity and RSSI block. Each lookup goes through Utils.findRequiredViewAsType, which throws
 * naming the field when an id is missing from the row or the view has another type.
 */
package global.trackster.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import global.trackster.R;

public class RegisterBeaconListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RegisterBeaconListAdapter.ViewHolder target;

  public RegisterBeaconListAdapter$ViewHolder_ViewBinding(RegisterBeaconListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Field names differ from ids here: mTextBeaconName is bound to mTextViewBeaconName, and
    // mTextBeaconMac to mTextViewBeaconMac.
    target.mTextBeaconName = Utils.findRequiredViewAsType(source, R.id.mTextViewBeaconName, "field 'mTextBeaconName'", TextView.class);
    target.mTextBeaconMac = Utils.findRequiredViewAsType(source, R.id.mTextViewBeaconMac, "field 'mTextBeaconMac'", TextView.class);
    target.mIvIconRegisterBeacon = Utils.findRequiredViewAsType(source, R.id.mIvIconRegisterBeacon, "field 'mIvIconRegisterBeacon'", ImageView.class);
    target.txtTemp = Utils.findRequiredViewAsType(source, R.id.txtTemp, "field 'txtTemp'", TextView.class);
    target.txtHumidity = Utils.findRequiredViewAsType(source, R.id.txtHumidity, "field 'txtHumidity'", TextView.class);
    target.txtRssi = Utils.findRequiredViewAsType(source, R.id.txtRssi, "field 'txtRssi'", TextView.class);
    target.llAdditionalInfo = Utils.findRequiredViewAsType(source, R.id.additionalInfo, "field 'llAdditionalInfo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RegisterBeaconListAdapter.ViewHolder target = this.target;
    // unbind runs once; after target is nulled, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextBeaconName = null;
    target.mTextBeaconMac = null;
    target.mIvIconRegisterBeacon = null;
    target.txtTemp = null;
    target.txtHumidity = null;
    target.txtRssi = null;
    target.llAdditionalInfo = null;
  }
}
