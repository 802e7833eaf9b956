/*
 * Shows three intro pages in a ViewPager, each with a banner image, plus a skip button on the
 * first two pages and a start button on the last. Both buttons forward their clicks to one
 * listener set through setOnStartClickListener. Views detached in destroyItem go into a recycle
 * list, and instantiateItem takes the oldest of them before it inflates a new page. A ViewHolder
 * stored as each view's tag caches the child views, and destroyItem clears the image and click
 * listeners so a reused view keeps nothing from its previous page.
 */
package com.lanvanix.alock.newuserintro;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvanix.alock.R;

import java.util.ArrayList;
import java.util.List;

public class IntroPagerAdapter extends PagerAdapter {

    private static final int COUNT = 3;

    private Context mContext;
    private List<View> mViews = new ArrayList<>();

    public IntroPagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder holder;
        View view;

        // Inflates a new page only when no released view is waiting; the holder is stored as the
        // tag because the reuse branch and destroyItem both read it back from there.
        if (mViews.size() == 0) {
            holder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.new_user_intro_pager_item, container, false);
            holder.mSkipButton = view.findViewById(R.id.btn_skip);
            holder.mStartButton = view.findViewById(R.id.btn_start);

            holder.mBanner = (ImageView) view.findViewById(R.id.item_image);

            view.setTag(holder);
        } else {
            view = mViews.remove(0);
            holder = (ViewHolder) view.getTag();
        }

        // Positions 0 and 1 get skip and position 2 gets start; both visibilities are set every
        // time because a recycled view may still hold the other page's settings.
        if (position < 2) {
            holder.mSkipButton.setOnClickListener(mInnerOnClickListener);

            holder.mSkipButton.setVisibility(View.VISIBLE);
            holder.mStartButton.setVisibility(View.GONE);
        } else {
            holder.mStartButton.setOnClickListener(mInnerOnClickListener);

            holder.mStartButton.setVisibility(View.VISIBLE);
            holder.mSkipButton.setVisibility(View.GONE);
        }

        holder.mBanner.setImageResource(getImageRes(position));

        container.addView(view);

        return view;
    }

    /**
     * Resolves the banner by name, so index 2 looks up drawable "new_intro_banner_2";
     * getIdentifier returns 0 when no drawable has that name.
     */
    private int getImageRes(int index) {
        Resources res = mContext.getResources();
        String packageName = mContext.getPackageName();
        String name = "new_intro_banner_" + index;

        return res.getIdentifier(name, "drawable", packageName);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // isInstance is false for a null parent, so a view that is already detached is simply
        // recycled.
        if (ViewGroup.class.isInstance(view.getParent())) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.mBanner.setImageDrawable(null);

        holder.mSkipButton.setOnClickListener(null);
        holder.mStartButton.setOnClickListener(null);

        // The released view waits here until the next instantiateItem takes it.
        mViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The default result is POSITION_UNCHANGED, so notifyDataSetChanged keeps existing pages
     * rather than recreating them.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    private View.OnClickListener mOnStartClickListener;
    public void setOnStartClickListener(View.OnClickListener listener) {
        mOnStartClickListener = listener;
    }

    /**
     * Shared by both buttons; clicks are ignored until an outer listener is set, and the clicked
     * view is passed on unchanged so the receiver can tell skip from start.
     */
    private View.OnClickListener mInnerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnStartClickListener != null) {
                mOnStartClickListener.onClick(v);
            }
        }
    };

    private class ViewHolder {
        ImageView mBanner;
        View mSkipButton;
        View mStartButton;
    }
}
