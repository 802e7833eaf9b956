/*
 * Describes one lockable entry, identified by its component name, which is the only field saved to
 * the database and the basis for equality. The title is taken from the launcher label the first
 * time it is needed and kept. The icon comes from a resource id, then the `ResolveInfo`, then a
 * package-manager lookup, in that order. It is turned into a bitmap and cached by a key built from
 * the component or the title. Parcelling resolves the title first, so the copy carries it as plain
 * text.
 */
package com.lanvanix.alock.model.bean;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.database.IDatabaseObject;

/**
 * <p>description：可加锁项数据模型（应用或特殊项）</p>
 * Special items (quick switches, incoming calls) use the package "fake.item.paakage" and carry
 * their own title and icon resource from the default lock list.
 */
public class LockerItem implements IDatabaseObject, Parcelable {

    /**
     * Identity for `equals` and `hashCode`, and the only value `writeObject` stores.
     */
    public ComponentName componentName;

    /**
     * Copied by the copy constructor and the parcel, but never written by `writeObject`.
     */
    public boolean isChecked;

    public String descript;

    private String mTitle;

    /**
     * 0 means no resource, so `loadIconDrawable` falls through to the `ResolveInfo` or component
     * lookup.
     */
    private int mIconRes;

    private ResolveInfo mResolveInfo;

    public LockerItem() {
    }

    /**
     * Copy used when groups are cloned for each scene.
     */
    LockerItem(LockerItem other) {
        // Component and `ResolveInfo` references are shared with the source, while `isChecked` is
        // an independent value per copy.
        this.componentName = other.componentName;
        this.isChecked = other.isChecked;
        this.descript = other.descript;
        this.mTitle = other.mTitle;
        this.mIconRes = other.mIconRes;
        this.mResolveInfo = other.mResolveInfo;
    }

    /**
     * Unlike the string overload, this one leaves the current component unchanged when the info or
     * its `activityInfo` is null.
     */
    public void setComponentName(ResolveInfo resolveInfo) {
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        }
    }

    /**
     * Leaves componentName null when either part is missing.
     */
    public void setComponentName(String pkgName, String clsName) {
        if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(clsName)) {
            componentName = new ComponentName(pkgName, clsName);
        } else {
            componentName = null;
        }
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        mResolveInfo = resolveInfo;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * An app without a set title takes its launcher label, read once and kept.
     */
    public String getTitle() {
        // A label that is null or fails to load leaves the title null, so the lookup is tried
        // again on the next call.
        if (mTitle == null && mResolveInfo != null) {
            try {
                CharSequence label = mResolveInfo.loadLabel(LockerApp.getInstance().getPackageManager());
                if (label != null) {
                    mTitle = label.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mTitle;
    }

    public void setIcon(int resId) {
        mIconRes = resId;
    }

    public String getCacheBitmapKey() {
        // Falls back to the title when there is no component; for example, an item titled "Calls"
        // gets "locker_item_icon_Calls".
        return "locker_item_icon_" + (componentName == null ? mTitle : componentName.flattenToString());
    }

    /**
     * Returns the icon when it is in the memory cache. Otherwise, unless the list is scrolling
     * (memory only then), the icon is loaded on the loader's pool and handed to the listener with
     * {@link #getCacheBitmapKey()} as key.
     */
    public Bitmap getIcon(boolean isScrolling, ImageLoaderManager.OnImageLoaderListener listener) {
        String key = getCacheBitmapKey();
        // The key also serves as the load path, which the handle below does not use.
        return ImageLoaderManager.getInstance().loadImageBitmap(key, key, isScrolling, listener,
                new ImageLoaderManager.OnLoadImageListener() {
                    @Override
                    public Bitmap handle(String path) {
                        return drawableToBitmap(loadIconDrawable());
                    }
                });
    }

    private Drawable loadIconDrawable() {
        Context context = LockerApp.getInstance();
        PackageManager pm = context.getPackageManager();
        Drawable drawable = null;
        try {
            // A resource id takes precedence over the `ResolveInfo`, which takes precedence over
            // the component lookup.
            if (mIconRes != 0) {
                drawable = context.getResources().getDrawable(mIconRes);
            } else if (mResolveInfo != null) {
                drawable = mResolveInfo.loadIcon(pm);
            } else if (componentName != null) {
                try {
                    drawable = pm.getActivityIcon(componentName);
                } catch (PackageManager.NameNotFoundException e) {
                    // When the activity is gone the app icon is used. If the package is also
                    // missing, the outer catch leaves the drawable null.
                    drawable = pm.getApplicationIcon(componentName.getPackageName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A `BitmapDrawable`'s own bitmap is returned directly rather than copied.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1 (a `ColorDrawable`, for example), so such
        // sides become 1 pixel.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * One row per item in "locker" (default scene) or "sense_item" (other scenes); the scene id
     * of a sense_item row is added by the caller.
     */
    @Override
    public void writeObject(ContentValues values, String table) {
        // An item with no component adds no `componentname` value at all.
        if (("locker".equals(table) || "sense_item".equals(table)) && componentName != null) {
            values.put("componentname", componentName.flattenToString());
        }
    }

    @Override
    public void readObject(Cursor cursor, String table) {
        if ("locker".equals(table) || "sense_item".equals(table)) {
            // Requires the cursor to contain a `componentname` column. An empty value leaves the
            // current component untouched.
            String value = cursor.getString(cursor.getColumnIndex("componentname"));
            if (!TextUtils.isEmpty(value)) {
                componentName = ComponentName.unflattenFromString(value);
            }
        }
    }

    /**
     * Two items are the same lockable entry when they name the same component.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LockerItem)) return false;
        LockerItem other = (LockerItem) o;
        // An item without a component equals only itself; for example, two special items with the
        // same title are not equal.
        if (componentName == null || other.componentName == null) {
            return false;
        }
        return componentName.equals(other.componentName);
    }

    @Override
    public int hashCode() {
        // Matches `equals`: without a component the identity hash is used, as only the same object
        // compares equal.
        return componentName == null ? super.hashCode() : componentName.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The title is resolved before writing, so the copy needs no package lookup.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reading order in the `Parcel` constructor.
        dest.writeParcelable(this.componentName, flags);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeString(this.descript);
        // May load the launcher label now, so the receiving copy gets the title without a package
        // lookup.
        dest.writeString(getTitle());
        dest.writeInt(this.mIconRes);
        dest.writeParcelable(this.mResolveInfo, flags);
    }

    protected LockerItem(Parcel in) {
        this.componentName = in.readParcelable(ComponentName.class.getClassLoader());
        this.isChecked = in.readByte() != 0;
        this.descript = in.readString();
        this.mTitle = in.readString();
        this.mIconRes = in.readInt();
        this.mResolveInfo = in.readParcelable(ResolveInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<LockerItem> CREATOR = new Parcelable.Creator<LockerItem>() {
        @Override
        public LockerItem createFromParcel(Parcel source) {
            return new LockerItem(source);
        }

        @Override
        public LockerItem[] newArray(int size) {
            return new LockerItem[size];
        }
    };
}
