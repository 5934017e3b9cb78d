package global.trackster.Adapters;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

/**
 * Row holder whose four fields are filled by BeaconListAdapter$ViewHolder_ViewBinding.
 */
class BeaconListAdapter$ViewHolder {
    @BindView
    TextView txtName;
    @BindView
    TextView txtAddress;
    @BindView
    Button btnUnLink;
    @BindView
    ImageView mIvMap;
}
