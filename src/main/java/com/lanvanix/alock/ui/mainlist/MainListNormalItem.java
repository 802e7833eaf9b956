/*
 * Renders one lockable app row in the main list: an icon, a title and a lock image that reflects
 * and toggles the LockerItem's isChecked flag. setData binds an item, drawing the launcher icon
 * until getIcon supplies a bitmap, which may arrive later through onLoadFinish. A tap on the
 * ripple view toggles the state when ModelHandle.isResponseLockItem allows it. Both setChecked
 * overloads play a two-step scale animation only on a real change, write the flag back to the item
 * and then defer to the superclass.
 */
package com.lanvanix.alock.ui.mainlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerItem;

/**
 * 主界面列表普通项
 *
 */

public class MainListNormalItem extends BaseMainListItem implements View.OnClickListener, ImageLoaderManager.OnImageLoaderListener {

    /**
     * Item currently bound; setChecked writes its isChecked and onLoadFinish checks its cache key.
     */
    private LockerItem mLockerItem;

    private ImageView mIcon;
    private TextView mTitle;
    private ImageView mLock;

    private RippleView mRipple;

    public MainListNormalItem(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.main_list_item, this, true);
        setBackgroundResource(R.color.main_list_normal_item_bg);
        // AbsListView params because the row lives in a list; its height comes from a dimension
        // resource.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.main_list_normal_item_height)));

        mRipple = (RippleView) findViewById(R.id.item_ripple);
        mIcon = (ImageView) findViewById(com.lanvanix.alock.ui.R.id.icon);
        mTitle = (TextView) findViewById(com.lanvanix.alock.ui.R.id.title);
        mLock = (ImageView) findViewById(R.id.edit_lock);

        // Clicks are taken on the ripple view, not on the row itself.
        mRipple.setClickable(true);
        mRipple.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When this check returns false the tap is ignored and the state stays as it was.
        if (ModelHandle.isResponseLockItem(getContext())) {
            setChecked(!mChecked);
        }
    }

    public void setData(boolean isScroll, LockerItem lockerItem) {
        mLockerItem = lockerItem;

        // Passing this lets the row receive an asynchronous load; a null return means the bitmap
        // is not ready, so the launcher icon is shown meanwhile.
        Bitmap icon = mLockerItem.getIcon(isScroll, this);
        if (icon == null) {
            mIcon.setImageResource(R.mipmap.ic_launcher);
        } else {
            mIcon.setImageBitmap(icon);
        }

        mTitle.setText(mLockerItem.getTitle());
        // mChecked is assigned directly instead of through setChecked, so rebinding a reused row
        // plays no animation and does not write back to the item.
        mChecked = mLockerItem.isChecked;
        mLock.setImageResource(mChecked ? R.drawable.common_lock_closed : R.drawable.common_lock_open);
    }

    @Override
    public void setChecked(boolean checked) {
        // Comparing before the update makes a repeat call with the same value skip the animation
        // and the write-back; the superclass call still runs.
        if (mChecked != checked) {
            if (checked) {
                doLockAnimation(null);
            } else {
                doUnlockAnimation(null);
            }
            mLockerItem.isChecked = checked;
        }
        super.setChecked(checked);
    }

    @Override
    public void setChecked(boolean checked, boolean needCallback) {
        // Same rule as setChecked(boolean), with needCallback passed through to the superclass.
        if (mChecked != checked) {
            if (checked) {
                doLockAnimation(null);
            } else {
                doUnlockAnimation(null);
            }
            mLockerItem.isChecked = checked;
        }
        super.setChecked(checked, needCallback);
    }

    /**
     * Plays scene_locker_show, swaps in the closed lock when it ends, then plays
     * scene_locker_show1; a listener, if given, is attached to the second animation only.
     */
    private void doLockAnimation(Animation.AnimationListener listener) {
        ScaleAnimation firstAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(getContext(),
                R.anim.scene_locker_show);
        firstAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLock.setImageResource(R.drawable.common_lock_closed);
                ScaleAnimation secondAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(getContext(),
                        R.anim.scene_locker_show1);
                if (listener != null) {
                    secondAnimation.setAnimationListener(listener);
                }
                mLock.startAnimation(secondAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mLock.startAnimation(firstAnimation);
    }

    /**
     * Mirror of doLockAnimation that swaps in the open lock image between the two animations.
     */
    private void doUnlockAnimation(Animation.AnimationListener listener) {
        ScaleAnimation firstAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(getContext(),
                R.anim.scene_locker_show);
        firstAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLock.setImageResource(R.drawable.common_lock_open);
                ScaleAnimation secondAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(getContext(),
                        R.anim.scene_locker_show1);
                if (listener != null) {
                    secondAnimation.setAnimationListener(listener);
                }
                mLock.startAnimation(secondAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mLock.startAnimation(firstAnimation);
    }

    @Override
    public void onLoadFinish(Bitmap bitmap, String key) {
        // Rows are reused for other items, so a bitmap whose key belongs to an earlier item is
        // ignored.
        if (key.equals(mLockerItem.getCacheBitmapKey())) {
            mIcon.setImageBitmap(bitmap);
        }
    }
}
