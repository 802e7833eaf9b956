/*
 * Reads the XML resources default_app_lock and default_sense with a pull parser. It turns them
 * into lists of lock groups and lock scenes, plus a class-name-to-icon map. Each parse loop reads
 * attributes through the favorite styleable on every event. A START_TAG opens a group or scene and
 * adds items to it, and the matching END_TAG appends the finished container to the result. The
 * listener given at construction is called as groups are built: it checks each kept item, receives
 * app, recommend_app and social_app groups as they close, and decides whether a social_app group
 * is kept. An exception stops parsing, and whatever was collected until then is returned.
 */
package com.lanvanix.alock.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.lanvanix.alock.R;
import com.lanvanix.alock.locker.model.DefaultLockerFilter;
import com.lanvanix.alock.model.bean.LockerGroup;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.model.bean.LockerScene;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the default lock groups, scenes and icon map from XML resources.
 */
public class FavoriteProvider {

    /**
     * Element names matched in the XML; the public TAG_GROUP constants are possible values of a
     * group's tag attribute.
     */
    private static final String ITEM = "item";
    private static final String GROUP = "group";
    private static final String SCENE = "scene";
    public static final String TAG_GROUP_APP = "app";
    public static final String TAG_GROUP_SWITCH = "switch";
    public static final String TAG_GROUP_SENIOR = "senior";
    public static final String TAG_GROUP_RECOMMEND_APP = "recommend_app";
    public static final String TAG_GROUP_SOCIAL_APP = "social_app";
    private Context mContext;
    private OnLoadFavoriteListener mOnLoadFavoriteListener;

    public FavoriteProvider(Context mContext, OnLoadFavoriteListener mOnLoadFavoriteListener) {
        this.mContext = mContext;
        this.mOnLoadFavoriteListener = mOnLoadFavoriteListener;
    }

    /**
     * Returns groups in document order. An item joins the group whose start tag came most
     * recently, and items that appear before any group are ignored because mLockerGroup is still
     * null.
     */
    public List<LockerGroup> parseMainFavorite() {
        List<LockerGroup> mList = new ArrayList<>();
        LockerItem mLockerItem;
        LockerGroup mLockerGroup = null;
        XmlResourceParser parser = mContext.getResources().getXml(R.xml.default_app_lock);
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int event = parser.getEventType();
            String name;
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, but the equals calls below run only in the
                // START_TAG and END_TAG cases, where a name exists.
                name = parser.getName();
                // A TypedArray is obtained on every event, even text, and recycled at the bottom
                // of the loop; attrs follows the parser, so it always holds the current tag's
                // attributes.
                TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.favorite);
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (name.equals(GROUP)) {
                            mLockerGroup = new LockerGroup();
                            // A resource id of 0 means the label attribute is absent, and the
                            // title is then left unset.
                            int titleId = typedArray.getResourceId(R.styleable.favorite_label, 0);
                            if (titleId != 0) {
                                mLockerGroup.setGroupTitle(mContext.getResources().getString(titleId));
                            }
                            // The tag decides, at the group's end tag, which listener callback the
                            // group gets and whether it can be dropped.
                            mLockerGroup.tag = typedArray.getString(R.styleable.favorite_tag);
                        } else if (name.equals(ITEM) && mLockerGroup != null) {
                            mLockerItem = parseItem(typedArray);
                            if (mLockerItem != null) {
                                mLockerGroup.addLockerItem(mLockerItem);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equals(GROUP) && mLockerGroup != null) {
                            // These literals equal TAG_GROUP_APP and TAG_GROUP_RECOMMEND_APP;
                            // because of the else, at most one of these two callbacks runs for a
                            // group.
                            if (mLockerGroup.tag.equals("app") && mOnLoadFavoriteListener != null) {
                                mOnLoadFavoriteListener.parseApp(mLockerGroup);
                            } else if (mLockerGroup.tag.equals("recommend_app") && mOnLoadFavoriteListener != null) {
                                mOnLoadFavoriteListener.parseRecommendApp(mLockerGroup);
                            }
                            // Only a social_app group can be left out. It is kept only if
                            // hasSocialApp returns true after parseSocialApp has run. With no
                            // listener set, this test fails and the group is added like any other.
                            if (mLockerGroup.tag.equals("social_app") && mOnLoadFavoriteListener != null) {
                                mOnLoadFavoriteListener.parseSocialApp(mLockerGroup);
                                if (mOnLoadFavoriteListener.hasSocialApp(mLockerGroup)) {
                                    mList.add(mLockerGroup);
                                }
                            } else {
                                mList.add(mLockerGroup);
                            }
                        }
                        break;
                    default:
                        break;
                }
                typedArray.recycle();
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After an exception this still returns the groups that closed before the error.
        return mList;
    }

    /**
     * Builds scenes from default_sense in document order, collecting each scene's items as
     * ComponentNames.
     */
    public List<LockerScene> parseSenseFavorite() {
        List<LockerScene> mList = new ArrayList<>();
        LockerScene mLockerScene = null;
        XmlResourceParser parser = mContext.getResources().getXml(R.xml.default_sense);
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int event = parser.getEventType();
            String name;
            while (event != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();
                TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.favorite);
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (name.equals(SCENE)) {
                            mLockerScene = new LockerScene();
                            int titleId = typedArray.getResourceId(R.styleable.favorite_label, 0);
                            if (titleId != 0) {
                                mLockerScene.title = mContext.getResources().getString(titleId);
                            }
                            mLockerScene.action = typedArray.getString(R.styleable.favorite_action);
                            // Unless the XML says otherwise, a scene can be deleted and edited,
                            // and is not all-locked, all-unlocked or the current model.
                            mLockerScene.canDelete = typedArray.getBoolean(R.styleable.favorite_canDelete, true);
                            mLockerScene.canEdit = typedArray.getBoolean(R.styleable.favorite_canEdit, true);
                            mLockerScene.isAllLocked = typedArray.getBoolean(R.styleable.favorite_isAllLocked, false);
                            mLockerScene.isAllUnlocked = typedArray.getBoolean(R.styleable.favorite_isAllUnlocked, false);
                            mLockerScene.isCurrentModel = typedArray.getBoolean(R.styleable.favorite_current, false);
                        } else if (name.equals(ITEM)) {
                            if (mLockerScene != null) {
                                // The list is created here only when the scene's first item
                                // arrives, so a scene without items is added with its list as
                                // LockerScene built it.
                                if (mLockerScene.list == null) {
                                    mLockerScene.list = new ArrayList<>();
                                }
                                String pkgName = typedArray.getString(R.styleable.favorite_packageName);
                                String clsName = typedArray.getString(R.styleable.favorite_className);
                                // An item needs both a package and a class to become a
                                // ComponentName; otherwise it is skipped.
                                if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(clsName)) {
                                    mLockerScene.list.add(new ComponentName(pkgName, clsName));
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A scene is appended at its end tag; items before the first scene are
                        // skipped because mLockerScene is still null.
                        if (name.equals(SCENE) && mLockerScene != null) {
                            mList.add(mLockerScene);
                        }
                        break;
                    default:
                        break;
                }
                typedArray.recycle();
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception this still returns the scenes that closed before the error.
        return mList;
    }

    /**
     * Builds one item from the current tag's attributes. It returns null when DefaultLockerFilter
     * rejects the item's component, and parseMainFavorite then skips the item. Only items that
     * pass the filter are handed to checkStatus.
     */
    private LockerItem parseItem(TypedArray typedArray) {
        LockerItem mLockerItem = new LockerItem();
        // Label, description and icon are each set only when their resource id is non-zero, that
        // is, when the attribute is present.
        int titleId = typedArray.getResourceId(R.styleable.favorite_label, 0);
        if (titleId != 0) {
            mLockerItem.setTitle(mContext.getResources().getString(titleId));
        }
        int descriptId = typedArray.getResourceId(R.styleable.favorite_descript, 0);
        if (descriptId != 0) {
            mLockerItem.descript = mContext.getResources().getString(descriptId);
        }
        int img = typedArray.getResourceId(R.styleable.favorite_iconRes, 0);
        if (img != 0) {
            mLockerItem.setIcon(img);
        }
        // Items start unchecked unless the XML sets checked; checkStatus below receives the item
        // with this value already set.
        mLockerItem.isChecked = typedArray.getBoolean(R.styleable.favorite_checked, false);
        mLockerItem.setComponentName(typedArray.getString(R.styleable.favorite_packageName), typedArray.getString(R.styleable.favorite_className));
        if (DefaultLockerFilter.doFilterFavoriteProvide(mContext,mLockerItem.componentName)) {
            mLockerItem = null;
        } else if (mOnLoadFavoriteListener != null) {
            mOnLoadFavoriteListener.checkStatus(mLockerItem);
        }
        return mLockerItem;
    }

    /**
     * Callbacks used only by parseMainFavorite: checkStatus for each kept item as it is read, a
     * parse method once for each matching group at its end tag, and hasSocialApp to decide whether
     * a social_app group is returned.
     */
    public interface OnLoadFavoriteListener {
        boolean hasSocialApp(LockerGroup group);

        void checkStatus(LockerItem item);

        void parseApp(LockerGroup group);

        void parseRecommendApp(LockerGroup group);

        void parseSocialApp(LockerGroup group);
    }

    /**
     * Maps each item's class name to its icon resource, ignoring groups. When two items
     * share a class, the later one wins. Items without an icon or class are left out.
     */
    public static Map<String, Integer> getLockerIconRes(Context context) {
        // Reads the same file as parseMainFavorite but needs no instance or listener and applies
        // no DefaultLockerFilter check, so items that filter would drop still get an entry.
        Map<String, Integer> map = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(R.xml.default_app_lock);
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int event = parser.getEventType();
            String name;
            while (event != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();
                TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.favorite);
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (name.equals(ITEM)) {
                            String cls = typedArray.getString(R.styleable.favorite_className);
                            int img = typedArray.getResourceId(R.styleable.favorite_iconRes, 0);
                            if (img != 0 && !TextUtils.isEmpty(cls)) {
                                map.put(cls, img);
                            }
                        }
                        break;
                    default:
                        break;
                }
                typedArray.recycle();
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If parsing throws, the entries added before the error are still returned.
        return map;
    }
}
