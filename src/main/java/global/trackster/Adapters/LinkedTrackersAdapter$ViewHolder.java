/*
 * Abstract RecyclerView holder for a linked-tracker row.
 * LinkedTrackersAdapter$ViewHolder_ViewBinding fills its marker image and two text fields, and
 * subclasses supply onClick.
 */
package global.trackster.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import global.trackster.R;

abstract class LinkedTrackersAdapter$ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	@BindView(R.id.mIvMarker)
	ImageView mIvMarker;
	@BindView(R.id.tvAssetsId)
	TextView tvAssetsId;
	@BindView(R.id.tvTrackerId)
	TextView tvTrackerId;

	protected LinkedTrackersAdapter$ViewHolder() {
		super(null);
	}

}
