/*
 * Fills the eight view fields of an AllBeaconListAdapter row holder from its row layout and clears
 * them again on unbind. No click handling is set up here, because the adapter attaches row clicks
 * itself.
 */
package global.trackster.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import global.trackster.R;

public class AllBeaconListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private AllBeaconListAdapter.ViewHolder target;


    public AllBeaconListAdapter$ViewHolder_ViewBinding(AllBeaconListAdapter.ViewHolder target, View view) {
        this.target = target;

        // Each lookup throws if the row layout lacks the id or the view has a different type, so a
        // layout change that drops one of these views fails when a row is inflated.
        target.mTextBeaconName = Utils.findRequiredViewAsType(view, R.id.mTextViewBeaconName, "field 'mTextBeaconName'", TextView.class);

        target.mTextBeaconMac = Utils.findRequiredViewAsType(view, R.id.mTextViewBeaconMac, "field 'mTextBeaconMac'", TextView.class);

        target.mIvIconRegisterBeacon = Utils.findRequiredViewAsType(view, R.id.mIvIconRegisterBeacon, "field 'mIvIconRegisterBeacon'", ImageView.class);

        target.txtTemp = Utils.findRequiredViewAsType(view, R.id.txtTemp, "field 'txtTemp'", TextView.class);

        target.txtHumidity = Utils.findRequiredViewAsType(view, R.id.txtHumidity, "field 'txtHumidity'", TextView.class);

        target.txtRssi = Utils.findRequiredViewAsType(view, R.id.txtRssi, "field 'txtRssi'", TextView.class);

        target.mTextViewConnectionStatus = Utils.findRequiredViewAsType(view, R.id.mTextViewConnectionStatus, "field 'mTextViewConnectionStatus'", TextView.class);


        // The field name differs from the layout id: llAdditionalInfo is bound to the
        // additionalInfo view, which the adapter shows or hides along with the sensor readings.
        target.llAdditionalInfo = Utils.findRequiredViewAsType(view, R.id.additionalInfo, "field 'llAdditionalInfo'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        AllBeaconListAdapter.ViewHolder local = target;
        // A second unbind call throws instead of passing silently.
        if (local == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = null;
        }
        local.mTextBeaconName = null;
        local.mTextBeaconMac = null;
        local.mIvIconRegisterBeacon = null;
        local.txtTemp = null;
        local.txtHumidity = null;
        local.txtRssi = null;
        local.mTextViewConnectionStatus = null;
        local.llAdditionalInfo = null;
    }
}
