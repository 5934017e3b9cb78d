/*
 * Fills the tracker id and asset id text fields of a TrackerHistoryAdapter.ViewHolder from one row
 * view and nulls them on unbind. Each lookup uses Utils.findRequiredViewAsType, which throws when
 * an id is missing or the view has another type. A second unbind throws.
 */
package global.trackster.Adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import global.trackster.R;

public class TrackerHistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TrackerHistoryAdapter.ViewHolder target;

  public TrackerHistoryAdapter$ViewHolder_ViewBinding(TrackerHistoryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvTrackerId = Utils.findRequiredViewAsType(source, R.id.tvTrackerId, "field 'tvTrackerId'", TextView.class);
    target.tvAssetsId = Utils.findRequiredViewAsType(source, R.id.tvAssetsId, "field 'tvAssetsId'", TextView.class);
  }

  @Override
  public void unbind() {
    TrackerHistoryAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTrackerId = null;
    target.tvAssetsId = null;
  }
}
