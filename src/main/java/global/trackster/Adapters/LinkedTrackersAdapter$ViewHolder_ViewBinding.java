/*
 * Sets the marker image and the two id text fields of a LinkedTrackersAdapter$ViewHolder from
 * views found in one row view. It uses Utils.findRequiredViewAsType, which throws when an id is
 * missing or the view has another type. unbind nulls the fields once; a second call throws because
 * target is already cleared.
 */
package global.trackster.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import global.trackster.R;

public class LinkedTrackersAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LinkedTrackersAdapter$ViewHolder target;

  public LinkedTrackersAdapter$ViewHolder_ViewBinding(LinkedTrackersAdapter$ViewHolder target,
      View source) {
    this.target = target;

    target.mIvMarker = Utils.findRequiredViewAsType(source, R.id.mIvMarker, "field 'mIvMarker'", ImageView.class);
    target.tvAssetsId = Utils.findRequiredViewAsType(source, R.id.tvAssetsId, "field 'tvAssetsId'", TextView.class);
    target.tvTrackerId = Utils.findRequiredViewAsType(source, R.id.tvTrackerId, "field 'tvTrackerId'", TextView.class);
  }

  @Override
  public void unbind() {
    LinkedTrackersAdapter$ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvMarker = null;
    target.tvAssetsId = null;
    target.tvTrackerId = null;
  }
}
