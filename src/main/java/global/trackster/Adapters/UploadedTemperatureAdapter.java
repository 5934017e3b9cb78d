/*
 * Shows DeviceAddress entries in a RecyclerView, one row_uploaded_item row each, and reports row
 * taps by position. onBindViewHolder writes the text fields and then calls the holder's bind to
 * attach the click listener.
 */
package global.trackster.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.DeviceAddress;

import butterknife.BindView;
import butterknife.ButterKnife;

import global.trackster.R;

import java.util.List;

/**
 * Shows DeviceAddress items: time goes in the date field and temperature in the temperature field.
 */
public class UploadedTemperatureAdapter extends RecyclerView.Adapter<UploadedTemperatureAdapter.ViewHolder> {

    /**
     * The caller's list, kept by reference; setItems replaces it.
     */
    private List<DeviceAddress> items;
    private OnItemClickListener listener;


    public interface OnItemClickListener {
        void onItemClick(int position);

    }

    public UploadedTemperatureAdapter(Context context, List<DeviceAddress> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txtDate)
        TextView txtDate;
        @BindView(R.id.txtTemp)
        TextView txtTemp;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Sets the click listener on the whole row. The position is read with getAdapterPosition
         * at tap time rather than captured at bind, so it follows later moves. It can be
         * RecyclerView.NO_POSITION (-1) while updates are pending.
         */
        public void bind(final DeviceAddress item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(getAdapterPosition());
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public UploadedTemperatureAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_uploaded_item,
                parent, false);
        return new UploadedTemperatureAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UploadedTemperatureAdapter.ViewHolder holder, int position) {
        // item.time is shown as it is, with no formatting.
        DeviceAddress item = items.get(position);
        holder.txtDate.setText(item.time);
        // For example, temperature "21" is shown as "21℃".
        holder.txtTemp.setText(item.temperature + "\u2103");
        holder.bind(item, listener);
    }

    /**
     * Swaps the list and redraws every row; no diff is computed.
     */
    public void setItems(List<DeviceAddress> items) {
        this.items = items;
        notifyDataSetChanged();
    }

}
