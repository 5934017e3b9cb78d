/*
 * Fills the four view fields of a BeaconListAdapter$ViewHolder from a row view and clears them on
 * unbind; unbind may run only once per binding.
 */
package global.trackster.Adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import global.trackster.R;

public class BeaconListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private BeaconListAdapter$ViewHolder target;


    public BeaconListAdapter$ViewHolder_ViewBinding(BeaconListAdapter$ViewHolder target, View view) {
        this.target = target;

        // Each lookup throws if the view is missing or of the wrong type, so the row layout must
        // contain all four ids.
        target.txtName = Utils.findRequiredViewAsType(view, R.id.txtName, "field 'txtName'", TextView.class);

        target.txtAddress = Utils.findRequiredViewAsType(view, R.id.txtAddress, "field 'txtAddress'", TextView.class);

        target.btnUnLink = Utils.findRequiredViewAsType(view, R.id.btnUnLink, "field 'btnUnLink'", Button.class);

        target.mIvMap = Utils.findRequiredViewAsType(view, R.id.mIvMap, "field 'mIvMap'", ImageView.class);
    }

    @Override
    public void unbind() {
        BeaconListAdapter$ViewHolder local = target;
        if (local == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing the target first makes a repeated unbind hit the exception above.
            target = null;
        }
        local.txtName = null;
        local.txtAddress = null;
        local.btnUnLink = null;
        local.mIvMap = null;
    }
}
