/*
 * Fills the ten view fields of a BeaconListItemAdapter.ViewHolder from views found by id inside
 * one row view, and sets them back to null on unbind. Each lookup goes through
 * Utils.findRequiredViewAsType, which throws an IllegalStateException naming the field when the id
 * is missing from the row or the view has another type. The target is kept only so that unbind can
 * reach it.
 */
package global.trackster.Adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import global.trackster.R;

public class BeaconListItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BeaconListItemAdapter.ViewHolder target;

  public BeaconListItemAdapter$ViewHolder_ViewBinding(BeaconListItemAdapter.ViewHolder target, View source) {
    this.target = target;

    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", TextView.class);
    // btnSync is looked up as TextView.class, which matches its declared type in the holder, so
    // the layout may use any TextView subclass for it.
    target.btnSync = Utils.findRequiredViewAsType(source, R.id.btnSync, "field 'btnSync'", TextView.class);
    target.txtAddress = Utils.findRequiredViewAsType(source, R.id.txtAddress, "field 'txtAddress'", TextView.class);
    target.btnUnLink = Utils.findRequiredViewAsType(source, R.id.btnUnLink, "field 'btnUnLink'", Button.class);
    target.mIvMap = Utils.findRequiredViewAsType(source, R.id.mIvMap, "field 'mIvMap'", ImageView.class);
    target.mIvLink = Utils.findRequiredViewAsType(source, R.id.mIvLink, "field 'mIvLink'", ImageView.class);
    target.txtTemp = Utils.findRequiredViewAsType(source, R.id.txtTemp, "field 'txtTemp'", TextView.class);
    target.txtHumidity = Utils.findRequiredViewAsType(source, R.id.txtHumidity, "field 'txtHumidity'", TextView.class);
    target.txtRssi = Utils.findRequiredViewAsType(source, R.id.txtRssi, "field 'txtRssi'", TextView.class);
    target.llAdditionalInfo = Utils.findRequiredViewAsType(source, R.id.additionalInfo, "field 'llAdditionalInfo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BeaconListItemAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, so a second call throws instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtName = null;
    target.btnSync = null;
    target.txtAddress = null;
    target.btnUnLink = null;
    target.mIvMap = null;
    target.mIvLink = null;
    target.txtTemp = null;
    target.txtHumidity = null;
    target.txtRssi = null;
    target.llAdditionalInfo = null;
  }
}
