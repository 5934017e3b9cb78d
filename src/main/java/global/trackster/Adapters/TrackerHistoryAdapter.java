/*
 * Backs a ListView of LocationRecord history rows and reads from the caller's list without copying
 * it. getView picks a tablet or phone layout for new rows and keeps a ViewHolder in the row's tag
 * for reuse. Each row shows the record's asset id, falling back to its tracker name.
 */
package global.trackster.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.config.AppConfig;
import app.model.LocationRecord;

import global.trackster.R;

import java.util.ArrayList;

public class TrackerHistoryAdapter extends BaseAdapter {

    Context context;
    ArrayList<LocationRecord> trackers;

    class ViewHolder {
        @BindView(R.id.tvTrackerId)
        TextView tvTrackerId;
        @BindView(R.id.tvAssetsId)
        TextView tvAssetsId;

        ViewHolder(View row) {
            ButterKnife.bind(this, row);
        }
    }

    public TrackerHistoryAdapter(Context context, ArrayList<LocationRecord> trackers) {
        this.context = context;
        this.trackers = trackers;
    }

    @Override
    public int getCount() {
        return trackers.size();
    }

    @Override
    public Object getItem(int i) {
        return trackers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
       
        TrackerHistoryAdapter.ViewHolder viewHolder;
        // The layout is chosen only when inflating, so a recycled row keeps its original layout.
        if (view == null) {
            if (AppConfig.isTablet(context))
                view = LayoutInflater.from(context).inflate(R.layout.item_history, viewGroup, false);
            else
                view = LayoutInflater.from(context).inflate(R.layout.item_history_mobile, viewGroup, false);
            viewHolder = new TrackerHistoryAdapter.ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (TrackerHistoryAdapter.ViewHolder) view.getTag();
        }

        // The tracker text is the name, or the mac when the name is null or empty.
        if(trackers.get(i).trackerName==null || trackers.get(i).trackerName.isEmpty()) {
            viewHolder.tvTrackerId.setText(trackers.get(i).mac);
        }else{
            viewHolder.tvTrackerId.setText(trackers.get(i).trackerName);
        }
        // The tracker field is then hidden, so only the asset text is seen.
        viewHolder.tvTrackerId.setVisibility(View.GONE);
        // assetId wins when it is non-null, even if empty; otherwise trackerName is shown, which
        // may itself be null.
        viewHolder.tvAssetsId.setText(trackers.get(i).assetId != null ? trackers.get(i).assetId : trackers.get(i).trackerName);

        return view;
    }

}
