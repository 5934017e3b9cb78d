/*
 * Connects FragmentMap's view fields and its back-button handler to views found in a given root,
 * and clears them again. The constructor looks up each id and fails if a view is missing or has
 * the wrong type, then routes clicks on txtBack to fragment.onClick. unbind nulls the same fields,
 * detaches the click listener, and may run only once.
 */
package global.trackster.Fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

import global.trackster.R;

public class FragmentMap_ViewBinding implements Unbinder {
    private FragmentMap target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View backButton;

    public FragmentMap_ViewBinding(final FragmentMap fragment, View source) {
        this.target = fragment;

        fragment.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
        // Throws if the id is missing from the inflated layout.
        View view = Utils.findRequiredView(source, R.id.txtBack, "field 'txtBack' and method 'onClick'");
        fragment.txtBack = Utils.castView(view, R.id.txtBack, "field 'txtBack'", TextView.class);
        this.backButton = view;
        // DebouncingOnClickListener ignores clicks that come in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                fragment.onClick();
            }
        });
        fragment.mRelativeTrackerList = Utils.findRequiredViewAsType(source, R.id.mRelativeTrackerList, "field 'mRelativeTrackerList'", RelativeLayout.class);
        fragment.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        fragment.txtTemp =  Utils.findRequiredViewAsType(source,R.id.txtTemp,"field 'txtTemp'", TextView.class);
        fragment.txtAssetName =  Utils.findRequiredViewAsType(source,R.id.txtAssetName,"field 'txtAssetName'", TextView.class);
    }

    @Override
    public void unbind() {
        FragmentMap fragment = this.target;
        // target is null only after an earlier unbind, so a second call fails here.
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        fragment.mapView = null;
        fragment.txtBack = null;
        fragment.mRelativeTrackerList = null;
        fragment.mRecyclerView = null;
        fragment.txtTemp = null;
        fragment.txtAssetName = null;

        this.backButton.setOnClickListener(null);
        this.backButton = null;
    }
}
