/*
 * Feeds a ViewPager with one page per LockerScene, showing the scene whose id equals the selected
 * scene's id as active and offering activation on the others. Pages live in a position-keyed cache
 * that instantiateItem fills and destroyItem empties. setSelectedScene and updateLockerSceneList
 * clear that cache and, because getItemPosition returns POSITION_NONE, make the pager rebuild
 * every page. onSceneShow repaints cached pages with the shown scene's color, and taps on a page's
 * icon reach the listener as positions.
 */
package com.lanvanix.alock.scene;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.model.bean.LockerScene;
import com.lanvanix.alock.scene.view.SceneIconView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SceneListPagerAdapter extends PagerAdapter implements
		View.OnClickListener {
	private final static String TAG = "SceneListPagerAdapter";

	public interface OnSceneItemClickListener {
		public void onSceneItemClicked(int position);
	}

	private OnSceneItemClickListener mOnSceneItemClickListener;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<LockerScene> mSceneList;
	private LockerScene mSelectedScene;
	/**
	 * Color resource painted behind every page; -1 means none is set, and the constructor seeds it
	 * from the first scene's subtitle color.
	 */
	private int mBgColorRes = -1;
	/**
	 * Live pages by position, so onSceneShow can recolor them without a rebuild.
	 */
	private HashMap<Integer, View> mPageCache;

	public SceneListPagerAdapter(Context context, List<LockerScene> sceneList) {
		mContext = context.getApplicationContext();
		mSceneList = sceneList;
		mLayoutInflater = LayoutInflater.from(mContext);
		mPageCache = new HashMap<Integer, View>();

		if (sceneList.size() > 0) {
			mBgColorRes = sceneList.get(0).subTitleSelectedColorRes;
		}
	}

	public void setOnSceneItemClickListener(OnSceneItemClickListener listener) {
		mOnSceneItemClickListener = listener;
	}

	public void setSelectedScene(LockerScene scene) {
		LogUtils.d(TAG, "setSelectedScene");
		mSelectedScene = scene;
		// Clearing first means the pages rebuilt by the notify below are freshly inflated rather
		// than taken from the cache.
		mPageCache.clear();
		this.notifyDataSetChanged();// change view pager items state.
	}

	public void onSceneShow(int position) {
		LogUtils.d(TAG, "onSceneShow");
		LockerScene scene = mSceneList.get(position);
		// Storing the color makes pages created later use it too; then each cached page is
		// repainted.
		mBgColorRes = scene.subTitleSelectedColorRes;
		Iterator<Map.Entry<Integer, View>> it = mPageCache.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, View> entry = it.next();
			LogUtils.d(TAG, "position =" + entry.getKey());
			View view = entry.getValue();
			view.setBackgroundResource(mBgColorRes);
		}
	}

	public void updateLockerSceneList(List<LockerScene> lockerSceneList) {
		mSceneList = lockerSceneList;
		mPageCache.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells ViewPager that every page is stale, so each notifyDataSetChanged
		// destroys and recreates all pages.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return mSceneList == null ? 0 : mSceneList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LogUtils.d(TAG, "instantiateItem");
		TextView subtitleView;
		ImageView markView;
		View item;
		SceneIconView iconView;

		// Reuses this position's cached view if there is one, otherwise inflates and caches a new
		// one; either way every child view is rebound below.
		View cacheView = mPageCache.get(position);
		LogUtils.d(TAG, "cacheView =" + cacheView);
		if (cacheView != null) {
			item = cacheView;
		} else {
			item = mLayoutInflater.inflate(R.layout.scene_details_item_layout,
					null);
			mPageCache.put(position, item);
		}
		subtitleView = (TextView) item
				.findViewById(R.id.scene_detail_item_state_tv);
		markView = (ImageView) item
				.findViewById(R.id.scene_detail_item_state_mark_img);
		iconView = (SceneIconView) item.findViewById(R.id.scene_detail_item_icon);

		LockerScene scene = mSceneList.get(position);
		// Precondition: setSelectedScene must have been called, since its id is read here.
		// Selection is matched by id, not by object reference.
		boolean isSelected = scene.id == mSelectedScene.id ? true : false;
		if (mBgColorRes != -1) {
			int bgColor = mContext.getResources().getColor(mBgColorRes);
			item.setBackgroundColor(bgColor);
		}

		iconView.setActived(isSelected);
		iconView.setTextColorActived(mContext.getResources().getColor(
				scene.subTitleSelectedColorRes));
		iconView.setNormalIcon(BitmapFactory.decodeResource(mContext
				.getResources(), scene.iconNormalRes));
		iconView.setActivedIcon(BitmapFactory.decodeResource(mContext
				.getResources(), scene.iconActivedRes));
		iconView.setName(scene.title);
		// The position tag is what onClick reads back to report which scene was tapped.
		iconView.setTag(Integer.valueOf(position));
		iconView.setOnClickListener(this);
		// The selected page shows the mark and activated text with a still icon, while other pages
		// hide the mark and animate the icon.
		if (isSelected) {
			// mark as selected scene
			markView.setVisibility(View.VISIBLE);
			subtitleView.setText(R.string.scene_item_title_profile_activated);
			iconView.stopAnimation();
		} else {
			// mark as non-selected scene
			markView.setVisibility(View.GONE);
			subtitleView.setText(R.string.scene_item_title_steup_active);
			iconView.startAnimation();
		}

		container.addView(item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Dropping the cache entry keeps onSceneShow from recoloring views no longer in the pager.
		mPageCache.remove(position);
		container.removeView((View) object);
	}

	@Override
	public void onClick(View v) {
		// Only icon views get this listener, and each carries the Integer position tag set in
		// instantiateItem.
		Integer i = (Integer) v.getTag();
		int position = i.intValue();
		if (mOnSceneItemClickListener != null) {
			mOnSceneItemClickListener.onSceneItemClicked(position);
		}
	}

}
