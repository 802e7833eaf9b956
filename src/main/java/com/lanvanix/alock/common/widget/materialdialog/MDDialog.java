/*
 * A two-button material-style dialog whose views come from a fixed layout. initDefaultView
 * inflates that layout and binds the view fields inherited from BaseMDDialog. The public setters
 * then change text, colour, size, banner content and button behaviour on those bound views. Every
 * setter dereferences a field assigned in initDefaultView, so that method must have run before any
 * setter is called. Both button setters fall back to a listener that calls dismissWithAnim, which
 * ties button clicks to the dismiss path.
 */
package com.lanvanix.alock.common.widget.materialdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;

/**
 *  Material 风格自定义dialog,默认支持两个按钮(可以通过重写initDefaultView方法改变要实现的功能和样式),支持添加Banner
 *  可直接调用
 *    setPositiveBtn(String text, View.OnClickListener l)
 *    setNegativeBtn(String text, View.OnClickListener l)
 *    setBannerView(View view)
 *    setTitleText(String title)
 *    等方法,详见方法注释
 *
 */
public class MDDialog extends BaseMDDialog {


    public MDDialog(Context context){
        super(context);
    }
    /**
     * 创建
     * @param context
     * @param themeResId
     */
    public MDDialog(Context context,int themeResId) {
        super(context, themeResId);
    }

    /**
     * 创建
     * @param context
     * @param cancelable
     * @param cancelListener
     */
    protected MDDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Container for caller-supplied banner content; only this subclass holds it, and it is bound
     * from the layout in initDefaultView.
     */
    private FrameLayout mBannerView;



    @Override
    public void initDefaultView(Context context) {
        super.initDefaultView(context);
        // The content is set first so that the lookups below resolve against this layout; each id
        // looked up here has to exist in it.
        setContentView(R.layout.material_dialog_default_layout);

        mRootView = findViewById(R.id.md_dialog_layout);
        mBannerView = (FrameLayout) findViewById(R.id.fl_banner);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mContent = (TextView) findViewById(R.id.tv_content);
        mPositiveButton = (Button) findViewById(R.id.bt_positive);
        mNegativeButton = (Button) findViewById(R.id.bt_negative);
    }


    /**
     * 设置Banner视图
     * @param view
     */
    public void setBannerView(View view) {
        // addView appends, so calling this twice stacks both views in the container instead of
        // replacing the first one.
        mBannerView.addView(view);
    }

    /**
     * 设置主标题
     * @param title
     */
    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    /**
     * 设置标题颜色
     * @param color
     */
    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    /**
     * 设置标题字体大小
     * @param size
     */
    public void setTitleSize(float size) {
        mTitle.setTextSize(size);
    }

    /**
     * 设置内容
     * @param title
     */
    public void setContentText(String title) {
        mContent.setText(title);
    }

    /**
     * 设置内容的文字颜色
     * @param color
     */
    public void setContentColor(int color) {
        mContent.setTextColor(color);
    }

    /**
     * 设置内容的文字大小
     * @param size
     */
    public void setContentSize(float size) {
        mContent.setTextSize(size);
    }

    /**
     * 设置带动画的show
     */
    public void showWithAnim(){
        super.show();
    }

    /**
     * 设置带动画的dismiss
     */
    public void dismissWithAnim(){
        // The default button listeners close the dialog through this method, so changing it also
        // changes what an unconfigured button does.
        super.dismiss();
    }

    /**
     * 设置positive按钮的文字和监听器
     * l传入null 默认只会关闭
     * 如果传入非空对象,需要自行实现关闭dialog
     * @param text
     * @param l
     */
    public void setPositiveBtn(String text, View.OnClickListener l){


        // Null or empty text keeps whatever label the layout already gives the button.
        if (!TextUtils.isEmpty(text)) {
            mPositiveButton.setText(text);
        }

        // Each call replaces the previous listener; with l null the built-in dismiss listener is
        // installed again, discarding any listener set earlier.
        if (l != null) {
            mPositiveButton.setOnClickListener(l);
        } else {
            mPositiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWithAnim();
                }
            });
        }
    }

    /**
     * 设置negative按钮的文字和监听器
     * l传入null 默认只会关闭
     * 如果传入非空对象,需要自行实现关闭dialog
     * @param text
     * @param l
     */
    public void setNegativeBtn(String text, View.OnClickListener l){


        // Same rules as setPositiveBtn: empty text is ignored, and a null listener means the click
        // dismisses the dialog.
        if (!TextUtils.isEmpty(text)) {
            mNegativeButton.setText(text);
        }

        if (l != null) {
            mNegativeButton.setOnClickListener(l);
        } else {
            mNegativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWithAnim();
                }
            });
        }
    }




}
