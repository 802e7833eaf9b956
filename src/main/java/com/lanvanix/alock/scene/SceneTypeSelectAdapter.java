/*
 * List adapter for the scene-type picker dialog. Each LockerScene becomes one row with a title, an
 * icon and a checkbox. A single chosen index in mSelected decides which row shows as checked.
 */
package com.lanvanix.alock.scene;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.model.bean.LockerScene;
import com.lanvanix.alock.scene.view.SceneTypeIconView;

import java.util.List;

public class SceneTypeSelectAdapter extends BaseAdapter{


    private Context mContext;
    private List<LockerScene> mLockerSceneList;
    private LayoutInflater mLayoutInflater;
    /**
     * -1 means nothing is chosen; the done button in SceneMainFragment ignores clicks while this
     * is negative.
     */
    private int mSelected = -1;

    public SceneTypeSelectAdapter(Context context, List<LockerScene> lockerSceneList) {
        mContext = context;
        mLockerSceneList = lockerSceneList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return mLockerSceneList == null ? 0 : mLockerSceneList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, so callers read the scene from their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so no recycled row
        // state needs resetting.
        View view = mLayoutInflater.inflate(R.layout.scene_select_type_item_layout, null);
        ImageView diyIcon = (ImageView) view.findViewById(R.id.scene_select_type_diy_icon);
        SceneTypeIconView iconView = (SceneTypeIconView)view.findViewById(R.id.scene_select_type_item_icon);
        TextView nameView = (TextView) view.findViewById(R.id.scene_select_type_item_name);
        ImageView stateView = (ImageView) view.findViewById(R.id.scene_select_type_item_checkbox);

        LockerScene lockerScene = mLockerSceneList.get(position);
        nameView.setText(lockerScene.title);
        // Custom types show a fixed add drawable. Other types show a tinted icon whose color and
        // image SceneItemUtil derives from smallIconId and action.
        if(lockerScene.isCustom()) {
            diyIcon.setImageResource(R.drawable.icon_scene_add_diy_default);
            diyIcon.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        } else {
            diyIcon.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setBgColor(mContext.getResources().getColor(SceneItemUtil.getSmallIconBgColorResId(lockerScene.smallIconId, lockerScene.action)));
            iconView.setIconResId(SceneItemUtil.getSmallIconResId(lockerScene.smallIconId, lockerScene.action));
        }

        if(mSelected == position) {
            stateView.setImageResource(R.drawable.checkbox_checked);
        } else {
            stateView.setImageResource(R.drawable.checkbox_unchecked);
        }

        return view;
    }

    /**
     * Redraws every row, so only the newly chosen row shows a checked box.
     */
    public void setSelectPosition(int position) {
    	this.mSelected = position;
    	notifyDataSetChanged();
    }
    
    public int getSelectPosition() {
    	return mSelected;
    }
}
