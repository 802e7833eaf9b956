/*
 * Shows three intro pages, each with a banner, a title and a description that are looked up by
 * name in resources, where page index i uses the suffix i + 1. Pages are recycled: destroyItem
 * detaches a view and queues it, and instantiateItem reuses the oldest queued view before it
 * inflates a new one. The ViewHolder in each view's tag keeps the three child views, and setupItem
 * overwrites all of them on every bind.
 */
package com.lanvanix.alock.newuserintro;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.R;

import java.util.ArrayList;
import java.util.List;

public class IntroPagerAdapter2 extends PagerAdapter {

    /**
     * Public, so other classes can read the number of pages this adapter provides.
     */
    public static final int COUNT = 3;

    private Context mContext;
    private List<View> mViews = new ArrayList<>();

    public IntroPagerAdapter2(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        ViewHolder holder;

        // Reuses a released page when one is queued, and otherwise inflates the layout and stores
        // its children in a holder kept as the tag.
        if (mViews.size() > 0) {
            view = mViews.remove(0);
            holder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.new_user_intro_page, container, false);
            holder = new ViewHolder();
            holder.mBanner = (ImageView) view.findViewById(R.id.banner);
            holder.mTitle = (TextView) view.findViewById(R.id.title);
            holder.mDesc = (TextView) view.findViewById(R.id.desc);
            view.setTag(holder);
        }

        container.addView(view);
        // setupItem replaces the banner, title and description on each bind, so destroyItem does
        // not need to reset a page before it is reused.
        setupItem(holder, position);

        return view;
    }

    /**
     * Index 0 uses new_intro_banner_1, new_intro_title_1 and new_intro_desc_1. All three names
     * must exist for every index below COUNT, because a missing name gives id 0 and the following
     * lookup then throws Resources.NotFoundException.
     */
    private void setupItem(ViewHolder holder, int index) {
        Resources res = mContext.getResources();
        String packageName = mContext.getPackageName();

        String name = "new_intro_banner_" + (index + 1);
        int id = res.getIdentifier(name, "drawable", packageName);
        holder.mBanner.setImageDrawable(res.getDrawable(id));

        name = "new_intro_title_" + (index + 1);
        id = res.getIdentifier(name, "string", packageName);
        holder.mTitle.setText(res.getString(id));

        name = "new_intro_desc_" + (index + 1);
        id = res.getIdentifier(name, "string", packageName);
        holder.mDesc.setText(res.getString(id));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if (ViewGroup.class.isInstance(view.getParent())) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }

        // Queued for reuse by the next instantiateItem call.
        mViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private class ViewHolder {
        ImageView mBanner;
        TextView mTitle;
        TextView mDesc;
    }

}
