/*
 * Backs a ListView of BeaconItems used to pick a beacon to register, with a search by name.
 * beacons keeps the full list and filteredBeacons the rows shown; getCount and getView read only
 * the latter. getView recycles rows through a ViewHolder stored in the view's tag. It marks
 * registered beacons with a dark blue marker and others with orange, and shows temperature
 * readings when present. Tapping a row reports its beacon to the BeaconSelectionListener.
 */
package global.trackster.Adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model2.BeaconItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import global.trackster.R;

import java.util.ArrayList;
import java.util.List;

public class RegisterBeaconListAdapter extends BaseAdapter {

    public interface BeaconSelectionListener {
        void onBeaconSelected(BeaconItem device);
    }

    private List<BeaconItem> beacons;
    private List<BeaconItem> filteredBeacons = new ArrayList<BeaconItem>();
    private Activity activity;
    private BeaconSelectionListener listener;

    /**
     * filteredBeacons starts as a copy of every beacon in the given order.
     */
    public RegisterBeaconListAdapter(List<BeaconItem> beacons, ArrayList<Boolean> registeredFlag, Activity activity,
                                     BeaconSelectionListener listener) {

        this.activity = activity;
        this.beacons = beacons;
        this.filteredBeacons.addAll(beacons);
        this.listener = listener;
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
        // The row position doubles as its id, so ids change when the filter changes.
        return position;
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
        @BindView(R.id.additionalInfo)
        LinearLayout llAdditionalInfo;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Blank or whitespace-only text restores every beacon and returns early. Otherwise a beacon is
     * kept when its name contains the text ignoring case, so "tag" matches "Tag-07". displayName
     * and mac are not searched, and every name must be non-null here.
     */
    public void filter(String text) {
        filteredBeacons.clear();
        if(text.trim().isEmpty()) {
            filteredBeacons.addAll(beacons);
            notifyDataSetChanged();
            return;
        }

        for(BeaconItem beaconItem : beacons) {
            if (beaconItem.name.toLowerCase().contains(text.toLowerCase()) ) {
                filteredBeacons.add(beaconItem);
            }
        }

      
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when the ListView has no row to recycle. The holder goes into the tag so
        // that a reused row skips the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_register_beacon_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BeaconItem beacon = filteredBeacons.get(position);

        holder.mTextBeaconName.setText(filteredBeacons.get(position).name);
        holder.mTextBeaconMac.setText(filteredBeacons.get(position).mac);

        if (filteredBeacons.get(position).isRegistered()) {
            holder.mIvIconRegisterBeacon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_marker_dark_blue));
        } else {
            holder.mIvIconRegisterBeacon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_marker_orange));
        }


        // The block is shown only with a non-empty temperature; for example, "21.5", "40" and -59
        // become "21.5℃", "40%" and "RSSI@0m:-59dBm". GONE removes the block from a recycled row
        // that showed one before.
        if (!TextUtils.isEmpty(beacon.getTemperature())) {
            String temp = beacon.getTemperature();
            holder.txtTemp.setText(temp + "\u2103");
            String humidity = beacon.getHumidity() != null ? beacon.getHumidity() + "%" : "-";
            holder.txtHumidity.setText(humidity);
            String rssi = "RSSI@0m:" + beacon.getRssi() + "dBm";
            holder.txtRssi.setText(rssi);
            holder.llAdditionalInfo.setVisibility(View.VISIBLE);
        } else {
            holder.llAdditionalInfo.setVisibility(View.GONE);
        }


        // Set again on every getView because a recycled row may now stand for another position.
        // The beacon is looked up in filteredBeacons when the tap happens.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBeaconSelected(filteredBeacons.get(position));
            }
        });
        return convertView;
    }
}
