/*
 * Parcelable store item. writeToParcel and the Parcel constructor use the same order: type,
 * banner, superScriptUrl, then a 0/1 flag, then the nine ContentInfoBean fields only when the flag
 * is 1. A change to one side must be mirrored on the other, or every later field is read shifted.
 * CREATOR is what the platform uses to rebuild items, including whole lists put into intents.
 */
package com.lanvanix.alock.store.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a store content list. Parcelable so it can be handed to the detail screens; the
 * ContentInfoBean travels inside its parcel.
 */
public class ContentResourceBean implements Parcelable {

    /** Detail screen to open: 3 theme detail, 4 wallpaper detail. */
    public int type;

    /** Banner image url shown in a linear list. */
    public String banner;

    /** Corner label image url ("new", "hot" ...), may be empty. */
    public String superScriptUrl;

    public ContentInfoBean contentInfoBean;

    /**
     * Used by the parser, which then sets the public fields directly.
     */
    public ContentResourceBean() {
    }

    /**
     * Reads exactly what writeToParcel wrote; a flag of 0 leaves contentInfoBean null.
     */
    protected ContentResourceBean(Parcel in) {
        type = in.readInt();
        banner = in.readString();
        superScriptUrl = in.readString();
        // A leading flag tells whether the info follows.
        if (in.readInt() == 1) {
            contentInfoBean = new ContentInfoBean();
            contentInfoBean.mapId = in.readInt();
            contentInfoBean.name = in.readString();
            contentInfoBean.pkgName = in.readString();
            contentInfoBean.downUrl = in.readString();
            contentInfoBean.downType = in.readString();
            contentInfoBean.downloadCount = in.readInt();
            contentInfoBean.images = in.readString();
            contentInfoBean.preview = in.readString();
            contentInfoBean.resourceType = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(banner);
        dest.writeString(superScriptUrl);
        // The null case writes only the flag, so after a 0 the reader must not read any info
        // fields.
        if (contentInfoBean == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(contentInfoBean.mapId);
            dest.writeString(contentInfoBean.name);
            dest.writeString(contentInfoBean.pkgName);
            dest.writeString(contentInfoBean.downUrl);
            dest.writeString(contentInfoBean.downType);
            dest.writeInt(contentInfoBean.downloadCount);
            dest.writeString(contentInfoBean.images);
            dest.writeString(contentInfoBean.preview);
            dest.writeInt(contentInfoBean.resourceType);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public static final Creator<ContentResourceBean> CREATOR = new Creator<ContentResourceBean>() {
        @Override
        public ContentResourceBean createFromParcel(Parcel in) {
            return new ContentResourceBean(in);
        }

        @Override
        public ContentResourceBean[] newArray(int size) {
            return new ContentResourceBean[size];
        }
    };
}
