/*
 * Connects FragmentRegisterAsset to its inflated layout. The constructor looks up views by id,
 * stores five of them in the fragment's fields, and sends clicks from five views to the fragment's
 * onClick. It keeps its own reference to each clicked view, so unbind can detach the listeners and
 * null the fields, once, when the fragment's view is destroyed.
 */
package global.trackster.Fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import global.trackster.R;

public class FragmentRegisterAsset_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, and that null marks the bindings as cleared.
     */
    private FragmentRegisterAsset target;

    private View viewNext;

    private View viewQr;

    /**
     * mBtnNo, mBtnYes and mRelativeBack have no field in the fragment, so these references are the
     * only handle unbind has on them.
     */
    private View viewNo;

    private View viewYes;

    private View viewBack;

    public FragmentRegisterAsset_ViewBinding(final FragmentRegisterAsset target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with an error naming the field when the id is missing from
        // the layout or has another type. Both layouts must carry these ids.
        target.mframeLayoutRegisterAsset = Utils.findRequiredViewAsType(source, R.id.mframeLayoutRegisterAsset, "field 'mframeLayoutRegisterAsset'", FrameLayout.class);
        target.mEdtAssetsId = Utils.findRequiredViewAsType(source, R.id.mEdtAssetsId, "field 'mEdtAssetsId'", EditText.class);
        target.mLinearAddAssetOrCancel = Utils.findRequiredViewAsType(source, R.id.mLinearAddAssetOrCancel, "field 'mLinearAddAssetOrCancel'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.mButtonNextRegisterAsset, "field 'btnNext' and method 'onClick'");
        target.btnNext = Utils.castView(view, R.id.mButtonNextRegisterAsset, "field 'btnNext'", Button.class);
        viewNext = view;
        // ButterKnife's DebouncingOnClickListener filters out clicks that follow too quickly
        // before calling doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_qr, "field 'imgQr' and method 'onClick'");
        target.imgQr = Utils.castView(view, R.id.img_qr, "field 'imgQr'", ImageView.class);
        viewQr = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mBtnNo, "method 'onClick'");
        viewNo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mBtnYes, "method 'onClick'");
        viewYes = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mRelativeBack, "method 'onClick'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        FragmentRegisterAsset target = this.target;
        // A second unbind throws, since target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mframeLayoutRegisterAsset = null;
        target.mEdtAssetsId = null;
        target.mLinearAddAssetOrCancel = null;
        target.btnNext = null;
        target.imgQr = null;

        // Each listener is removed so the views no longer reach the fragment after unbinding.
        viewNext.setOnClickListener(null);
        viewNext = null;
        viewQr.setOnClickListener(null);
        viewQr = null;
        viewNo.setOnClickListener(null);
        viewNo = null;
        viewYes.setOnClickListener(null);
        viewYes = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
