/*
 * Looks up UploadedRecordsListActivity's text labels, list, sync progress views and three
 * clickable areas in the given layout. It stores the views in the activity's fields and sends taps
 * to the activity's single onViewClicked method. unbind clears those fields and detaches the
 * listeners, and it may run only once per binding.
 */
package global.trackster.Activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class UploadedRecordsListActivity_ViewBinding implements Unbinder {
    private UploadedRecordsListActivity target;

    /**
     * The clickable views are held here so that unbind can remove their listeners, including the
     * two that have no field on the activity.
     */
    private View llSyncProgressView;
    private View mRelativeBackView;
    private View llDeleteView;

    public UploadedRecordsListActivity_ViewBinding(final UploadedRecordsListActivity target, View source) {
        this.target = target;

        View view;
        target.txtAssetName = Utils.findRequiredViewAsType(source, R.id.txtAssetName, "field 'txtAssetName'", TextView.class);
        target.txtBeaconName = Utils.findRequiredViewAsType(source, R.id.txtBeaconName, "field 'txtBeaconName'", TextView.class);
        target.rvUploadedList = Utils.findRequiredViewAsType(source, R.id.rv_uploaded_list, "field 'rvUploadedList'", RecyclerView.class);
        target.progressSync = Utils.findRequiredViewAsType(source, R.id.progressSync, "field 'progressSync'", ProgressBar.class);
        target.txtSync = Utils.findRequiredViewAsType(source, R.id.txtSync, "field 'txtSync'", TextView.class);
        // The sync area is both stored on the activity and made clickable, so it is looked up once
        // and then cast.
        view = Utils.findRequiredView(source, R.id.ll_sync_progress, "field 'llSyncProgress' and method 'onViewClicked'");
        target.llSyncProgress = Utils.castView(view, R.id.ll_sync_progress, "field 'llSyncProgress'", LinearLayout.class);
        llSyncProgressView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The tapped view is passed through, so onViewClicked can tell the three areas
                // apart by id.
                target.onViewClicked(p0);
            }
        });
        // The back and delete areas get only a listener; the activity keeps no reference to them.
        view = Utils.findRequiredView(source, R.id.mRelativeBack, "method 'onViewClicked'");
        mRelativeBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_delete, "method 'onViewClicked'");
        llDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        UploadedRecordsListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
        }
        target.txtAssetName = null;
        target.txtBeaconName = null;
        target.rvUploadedList = null;
        target.progressSync = null;
        target.txtSync = null;
        target.llSyncProgress = null;
        // Listeners are detached before the references are dropped, so a tap after unbind no
        // longer reaches the activity.
        llSyncProgressView.setOnClickListener(null);
        llSyncProgressView = null;
        mRelativeBackView.setOnClickListener(null);
        mRelativeBackView = null;
        llDeleteView.setOnClickListener(null);
        llDeleteView = null;
    }
}
