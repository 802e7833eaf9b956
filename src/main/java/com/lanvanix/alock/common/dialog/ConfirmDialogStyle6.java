/*
 * Shows a confirm dialog with a header image, a caller-supplied message layout and one confirm
 * button. Construction inflates the fixed layout, rounds the two panels and wires the confirm
 * click and dismiss listeners. Callers then call initCustomLayout before any setMessage1Text,
 * adjust texts or height, and call showDialog. A confirm click records the choice and dismisses;
 * the dismiss callback then reports whether confirm was pressed.
 */
package com.lanvanix.alock.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.RoundRelativeLayout;
import com.lanvanix.alock.common.utils.DrawUtils;

/**
 * 带头部图片的确认dialog
 *
 */
public class ConfirmDialogStyle6 extends BaseDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private TextView mMessage1;
    private TextView mOk;
    private ImageView mTitle;

    private RelativeLayout mContentLayout;
    private ViewGroup mCustomLayout;

    private OnConfirmListener mOnConfirmListener;
    private OnConfirmDetailListener mConfirmDetailListener;
    private boolean mIsConfirm = false;
    private int mHeight;
    private RoundRelativeLayout mUpdateDialog,mUpdateDialogBtn;

    public ConfirmDialogStyle6(Context act) {
        super(act);
        init(act);
    }

    public ConfirmDialogStyle6(Context act, boolean cancelOutside) {
        super(act, cancelOutside);
        init(act);
    }

    private void init(Context act) {
        setContentView(R.layout.confirm_dialog_with_header_img_layout);
        // Default height is the dialog_width dimension in pixels, truncated to int; setHeight must
        // run before showDialog to take effect.
        mHeight = (int)act.getResources().getDimension(R.dimen.dialog_width);

        mTitle =  findViewById(R.id.confirm_common_dialog_title);
        mOk =  findViewById(R.id.confirm_common_dialog_confirm);
        mContentLayout =  findViewById(R.id.confirm_common_dialog_contentview);
        mUpdateDialogBtn =  findViewById(R.id.confirm_common_dialog_btn);
        mUpdateDialog =  findViewById(R.id.update_dialog);
        // Both panels get the same 8 dp corner radius, converted to pixels.
        mUpdateDialog.setRoundRadius(DrawUtils.dip2px(8));
        mUpdateDialogBtn.setRoundRadius(DrawUtils.dip2px(8));


        setOnDismissListener(this);
        mOk.setOnClickListener(this);

    }

    RelativeLayout getContentLayout() {
        return mContentLayout;
    }

    public void initCustomLayout(int customLayout, int customMsg) {
        // With attachToRoot true, inflate returns the content layout itself, not the inflated
        // child, so the message lookup below searches the whole content area.
        mCustomLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(customLayout, getContentLayout(), true);
        mMessage1 =  mCustomLayout.findViewById(customMsg);
    }

    public void setMessage1Text(String msg) {
        mMessage1.setText(msg);
    }

    public void setMessage1Text(int resId) {
        mMessage1.setText(getString(resId));
    }

    public void setSingleButton() {
    }
    public void setCancelGone() {

    }
    public void setTitleImg(int resId) {
        mTitle.setImageResource(resId);
    }

    public void setOkText(String text) {
        mOk.setText(text);
    }

    public String getOkText() {
        return mOk.getText().toString();
    }

    public void setOkText(int resId) {
        mOk.setText(getString(resId));
    }

    public void setOkTextColor(int color) {
        mOk.setTextColor(color);
    }

    public void setOkTextBgColor(int color) {
        mOk.setBackgroundColor(color);
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setOnConfirmListener(OnConfirmListener l) {
        mOnConfirmListener = l;
    }

    public void setOnConfirmDetailListener(OnConfirmDetailListener listener) {
        mConfirmDetailListener = listener;
    }

    public void showDialog() {
        // Width wraps content while height uses mHeight.
        setSize(WindowManager.LayoutParams.WRAP_CONTENT, mHeight);
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // dismiss时回调，告知是否点击了"确认"
        if (mOnConfirmListener != null) {
            mOnConfirmListener.onConfirm(mIsConfirm);
        }
        // Reset so a later showing of the same instance starts unconfirmed.
        mIsConfirm = false;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mOk)) {
            // Set before dismiss, because dismiss triggers onDismiss, which reads this flag.
            mIsConfirm = true;

            if(mConfirmDetailListener != null) {
                mConfirmDetailListener.onConfirm();
            }
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Any dismissal that follows goes through onDismiss with the flag still false, so
        // OnConfirmListener sees onConfirm(false) as well as this back-press callback.
        super.onBackPressed();
        if(mConfirmDetailListener != null) {
            mConfirmDetailListener.onBackPress();
        }
    }

    /**
     * Called once per dismissal with true only when the confirm button caused it.
     */
    public interface OnConfirmListener {

        void onConfirm(boolean flag);
    }

    /**
     * onConfirm runs on the confirm click before the dialog dismisses; onBackPress runs after the
     * default back handling.
     */
    public interface OnConfirmDetailListener {
        void onConfirm();

        void onCancel();
        void onBackPress();
    }

}
