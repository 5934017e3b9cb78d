/*
 * Backs a RecyclerView of BeaconItem rows that can be searched and sorted. The full list in
 * beacons is never reordered. Rows are drawn from filteredBeacons, which filter and setItems
 * rebuild and sortBy sorts in place. filter always finishes through sortBy with the stored
 * sortMode, so a search keeps the last chosen order, and sortBy's notifyDataSetChanged redraws the
 * list. Taps on a row's map, link and sync controls go to the TrackerListener with that row's
 * beacon data.
 */
package global.trackster.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.callback.TrackerListener;
import app.model2.BeaconItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import global.trackster.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BeaconListItemAdapter extends RecyclerView.Adapter<BeaconListItemAdapter.ViewHolder> {

    /**
     * Holds the caller's list by reference; filter and setItems read from it.
     */
    private List<BeaconItem> beacons = new ArrayList<>();
    private List<BeaconItem> filteredBeacons = new ArrayList<>();
    TrackerListener listener;
    /**
     * Last mode passed to sortBy. It starts at 2 (name) and is reused by filter.
     */
    private int sortMode = 2;

    /**
     * The display list starts as an unsorted copy of beacons; the name order of sortMode 2 takes
     * effect only after sortBy or filter runs.
     */
    public BeaconListItemAdapter(Context context, List<BeaconItem> beacons, TrackerListener listener) {
        this.beacons = beacons;
        this.filteredBeacons.addAll(beacons);
        this.listener = listener;
    }

    
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txtName)
        TextView txtName;
        @BindView(R.id.btnSync)
        TextView btnSync;
        @BindView(R.id.txtAddress)
        TextView txtAddress;
        @BindView(R.id.btnUnLink)
        Button btnUnLink;
        @BindView(R.id.mIvMap)
        ImageView mIvMap;
        @BindView(R.id.mIvLink)
        ImageView mIvLink;
        @BindView(R.id.txtTemp)
        TextView txtTemp;
        @BindView(R.id.txtHumidity)
        TextView txtHumidity;
        @BindView(R.id.txtRssi)
        TextView txtRssi;
        @BindView(R.id.additionalInfo)
        LinearLayout llAdditionalInfo;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public int getItemCount() {
        return filteredBeacons.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // The name line falls back from displayName to name. A null or empty displayName,
        // or the literal text "null", counts as missing. If name is missing too, "N/A" is
        // shown.
        final BeaconItem beacon = filteredBeacons.get(position);
        String  value;
        if(beacon.displayName==null || "null".equals(beacon.displayName)
        || beacon.displayName.length()==0){

             value = beacon.name;
            if(value==null || value.length()==0)
                viewHolder.txtName.setText("N/A");
            else
                viewHolder.txtName.setText(beacon.name);

        } else  {
            viewHolder.txtName.setText(beacon.displayName);
        }

       
        value = beacon.address;
        if (value==null || value.length()==0)
            viewHolder.txtAddress.setText("N/A");
        else
            viewHolder.txtAddress.setText(beacon.address);

       // Both icons call onLinkChanged with the beacon's name and mac. The boolean is false for
       // the link icon and true for the map icon.
       viewHolder.mIvLink.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               listener.onLinkChanged(beacon.name, beacon.mac,false);
           }
       });
        viewHolder.mIvMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLinkChanged(beacon.name, beacon.mac,true);
            }
        });

        // The extra block appears only when temperature is non-empty. For example, temperature
        // "21.5", humidity "40" and RSSI -59 display as "21.5℃", "40%" and "RSSI@0m:-59dBm", and a
        // null humidity shows "-".
        if (!TextUtils.isEmpty(beacon.getTemperature())) {
            String temp = beacon.getTemperature();
            viewHolder.txtTemp.setText(temp + "\u2103");
            String humidity = beacon.getHumidity() != null ? beacon.getHumidity() + "%" : "-";
            viewHolder.txtHumidity.setText(humidity);
            String rssi = "RSSI@0m:" + beacon.getRssi() + "dBm";
            viewHolder.txtRssi.setText(rssi);

           // The sync tap hands the whole BeaconItem to onTrackerUpdate; this listener is set only
           // in this branch.
           viewHolder.btnSync.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                    listener.onTrackerUpdate(beacon);
               }
           });
           
            viewHolder.llAdditionalInfo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llAdditionalInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds filteredBeacons from beacons. Blank or whitespace-only text keeps every beacon.
     * Otherwise a beacon is kept when its displayName, or failing that its address, contains the
     * text ignoring case, so "lab" matches "Lab Sensor". The else-if adds a beacon at most once,
     * and null fields are skipped. text must be non-null because trim is called on it.
     */
    public void filter(String text) {
        filteredBeacons.clear();
        if(text.trim().isEmpty()) {
            filteredBeacons.addAll(beacons);
        } else {
            for(BeaconItem beaconItem : beacons) {
                if (beaconItem.displayName != null && beaconItem.displayName.toLowerCase().contains(text.toLowerCase()) ) {
                    filteredBeacons.add(beaconItem);
                }else if(beaconItem.address!=null && beaconItem.address.toLowerCase().contains(text.toLowerCase())){
                    filteredBeacons.add(beaconItem);
                }
            }
        }

        // Reapplies the stored order and, through sortBy, fires the notifyDataSetChanged that this
        // method does not call itself.
        sortBy(sortMode);
    }

    /**
     * Swaps in a new full list and shows all of it in the given order. The current search text and
     * sortMode are not reapplied until filter or sortBy is called.
     */
    public void setItems(List<BeaconItem> beacons) {
        this.beacons = beacons;
        this.filteredBeacons.clear();
        this.filteredBeacons.addAll(beacons);
        notifyDataSetChanged();
    }

    @Override
    public BeaconListItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        // Tablets get item_ble_data and other devices get item_ble_data_mobile; both layouts must
        // contain every id the ViewHolder binds.
        int resource = AppConfig.isTablet(ctx) ? R.layout.item_ble_data : R.layout.item_ble_data_mobile;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View beaconView = inflater.inflate(resource, parent, false);

        
        return new BeaconListItemAdapter.ViewHolder(beaconView);
    }

   

    // 1 sorts by RSSI, 2 by name; other values keep the current order
    public void sortBy(int type) {
        // Stored before sorting, even for a value with no case, so that filter reuses it. With
        // such a value, filter leaves the rebuilt list in the order of beacons.
        this.sortMode = type;
        switch (type) {
            case 1:
                Collections.sort(filteredBeacons, BeaconItem.BY_RSSI);
                break;
            case 2:
                Collections.sort(filteredBeacons, BeaconItem.BY_NAME);
                break;
        }

       

        notifyDataSetChanged();
    }
    
}
