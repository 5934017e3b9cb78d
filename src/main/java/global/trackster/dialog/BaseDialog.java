/*
 * Base for full-screen dialogs in the BaseDialogTheme style. A subclass names its layout and fills
 * it in initView. The base inflates the layout in onCreate, binds its ButterKnife fields, passes
 * in the data set earlier and makes the view the content. show then stretches the window to the
 * whole screen.
 */
package global.trackster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import global.trackster.R;

/**
 * 对话框的基类，基于Dialog做的封装
 */
public abstract class BaseDialog<T> extends Dialog {
    /**
     * 要显示的数据
     */
    protected T data;
    /**
     * 点击对话框内容是否关闭
     */
    private boolean dismissOnTouch;

    private Animation animation;

    public BaseDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogTheme);
    }

    /**
     * 设置要显示的数据
     */
    public void setData(T data) {
        // This only has an effect when called before the dialog is first created, because onCreate
        // reads data once.
        this.data = data;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        // Binding before initView lets a subclass use its @BindView fields inside initView.
        ButterKnife.bind(this, view);
        initView(view, data);
        if (animation != null) {
            view.setAnimation(animation);
        }
        // When this is set, a tap anywhere on the root view closes the dialog.
        if (dismissOnTouch) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        setContentView(view);
    }

    @Override
    public void show() {
        // The size is set after super.show() so that it applies to the window that is now showing.
        super.show();
        // 设置宽高为全屏
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * 获取布局id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化uI
     */
    protected abstract void initView(View view, T data);
}
