/*
 * Shows a list of beacons, each row with its name, its MAC address, a marker icon that tells
 * registered beacons apart, and optional sensor readings, and lets the user narrow the list by
 * name. The adapter keeps the source list and a filtered copy. filterBeacons rebuilds the copy and
 * refreshes the list, while getCount, getView and the row click all read from the copy, so
 * positions refer to filtered rows. Taps go to the BeaconClickListener given to the constructor.
 */
package global.trackster.Adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.model2.BeaconItem;

import global.trackster.R;

import java.util.ArrayList;
import java.util.List;

public class AllBeaconListAdapter extends BaseAdapter {
    private List<BeaconItem> beacons;
    /**
     * Starts as a copy of the source list, so every beacon is shown until a filter is applied.
     */
    private List<BeaconItem> filteredBeacons = new ArrayList<>();
    private Activity activity;
    private BeaconClickListener clickListener;

    public AllBeaconListAdapter(List<BeaconItem> beacons, ArrayList<Boolean> listConnectable, Activity activity, BeaconClickListener clickListener) {
        this.activity = activity;
        // The source list is stored as passed; changes to it reach the screen only after the next
        // filterBeacons call rebuilds the filtered copy.
        this.beacons = beacons;
        this.filteredBeacons.addAll(beacons);
        this.clickListener = clickListener;
    }

    public void filterBeacons(String filterPattern) {
        this.filteredBeacons.clear();
        // A blank or whitespace-only pattern restores the full list.
        if (filterPattern.trim().isEmpty()) {
            this.filteredBeacons.addAll(this.beacons);
            notifyDataSetChanged();
            return;
        }
        for (BeaconItem beacon: beacons) {
            // Matching is a case-insensitive substring test on the name; for example, "tag" keeps
            // "MyTag-01" but drops "Beacon 7".
            if (beacon.name.toLowerCase().contains(filterPattern.toLowerCase())) {
                this.filteredBeacons.add(beacon);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredBeacons.size();
    }

    @Override
    public BeaconItem getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a new row is inflated and given a holder only when there is no view
        // to reuse; otherwise the holder stored as the view's tag is taken back.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.all_beacon_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BeaconItem item = filteredBeacons.get(position);
        viewHolder.mTextBeaconName.setText(filteredBeacons.get(position).name);
        viewHolder.mTextBeaconMac.setText(filteredBeacons.get(position).mac);

        if (filteredBeacons.get(position).isRegistered()) {
            viewHolder.mIvIconRegisterBeacon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_marker_dark_blue));
        } else {
            viewHolder.mIvIconRegisterBeacon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_marker_orange));
        }

        Log.e("===", item.getName() + " is connectable or not " + item.connectState);
        // Sensor readings are shown only when a temperature is present, and a missing humidity
        // then shows as "-". For example, temperature "23.5" and humidity "40" render as "23.5℃"
        // and "40%".
        if (!TextUtils.isEmpty(item.getTemperature())) {
            String temp = item.getTemperature();
            viewHolder.txtTemp.setText(temp + "℃");
            String humidity = item.getHumidity() != null ? item.getHumidity() + "%" : "-";
            viewHolder.txtHumidity.setText(humidity);
            String rssi = "RSSI@0m:" + item.getRssi() + "dBm";
            viewHolder.txtRssi.setText(rssi);
            viewHolder.llAdditionalInfo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llAdditionalInfo.setVisibility(View.GONE);
        }

        // A negative connectState reads "N/A", zero reads unconnectable and any positive value
        // reads connectable, though the label is hidden right after.
        viewHolder.mTextViewConnectionStatus.setText(item.connectState < 0 ? "N/A" : item.connectState == 0 ? activity.getString(R.string.unconnectable)
                : activity.getString(R.string.connectable));
        viewHolder.mTextViewConnectionStatus.setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured when the row was drawn is looked up in the filtered list
                // at tap time.
                clickListener.onBeaconClick(filteredBeacons.get(position));
            }
        });
        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.mTextViewBeaconName)
        TextView mTextBeaconName;
        @BindView(R.id.mTextViewBeaconMac)
        TextView mTextBeaconMac;
        @BindView(R.id.mIvIconRegisterBeacon)
        ImageView mIvIconRegisterBeacon;
        @BindView(R.id.txtTemp)
        TextView txtTemp;
        @BindView(R.id.txtHumidity)
        TextView txtHumidity;
        @BindView(R.id.txtRssi)
        TextView txtRssi;
        @BindView(R.id.mTextViewConnectionStatus)
        TextView mTextViewConnectionStatus;
        @BindView(R.id.additionalInfo)
        LinearLayout llAdditionalInfo;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public interface BeaconClickListener {
        void onBeaconClick(BeaconItem beacon);
    }

}
