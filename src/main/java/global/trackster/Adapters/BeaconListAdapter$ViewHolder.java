/*
 * Holds the name and address labels, the unlink button and the map icon of one beacon list row;
 * its binding class fills them in.
 */
package global.trackster.Adapters;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import global.trackster.R;

class BeaconListAdapter$ViewHolder {
    @BindView(R.id.txtName)
    TextView txtName;
    @BindView(R.id.txtAddress)
    TextView txtAddress;
    @BindView(R.id.btnUnLink)
    Button btnUnLink;
    @BindView(R.id.mIvMap)
    ImageView mIvMap;
}
