/*
 * Finds lock-screen themes on a background thread and describes each one as a ResourceBean. run
 * asks ThemeScanner for the package names of installed themes and for the paths of theme archives
 * in the theme directory. It builds a bean for each through getApkTheme or getNativeTheme, which
 * read the theme's default_theme_resource XML for thumbnail and detail image names. It then hands
 * the combined list to the listener on the UI thread. A bean can later load those images by name
 * as Bitmaps from the theme's own resources, and can be written to and read from a Parcel.
 */
package com.lanvanix.alock.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.ClassUtils;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.theme.bean.IParseXml;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ThemeResourceLoader implements Runnable {
    /**
     * May be null; it is checked only when the result is delivered, so a null listener makes the
     * scan run but drops its result.
     */
    private OnThemeScannerListener mOnThemeScannerListener;
    private ThemeScanner mThemeScanner = new ThemeScanner();

    public interface OnThemeScannerListener {
        void onScannerFinish(List<ResourceBean> resourceBeans);
    }

    /**
     * isNative true means path holds an archive file path and resources are read from that file;
     * false means an installed package, with path left null, so pkgName is then the only locator.
     */
    public static class ResourceBean implements IParseXml, Parcelable {
        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new ResourceBean(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new Object[size];
            }
        };
        public boolean isNative;
        public String name;
        public String path;
        public String pkgName;

        /**
         * Null until parseXml meets a thumbnail tag.
         */
        public String thumbnail;
        /**
         * Stays null when parseXml finds no non-empty detail image; a bean rebuilt from a Parcel
         * always has a list here, possibly empty.
         */
        public List<String> details;

        public ResourceBean(boolean isNative, String path, String pkgName) {
            this.isNative = isNative;
            this.path = path;
            this.pkgName = pkgName;
        }

        /**
         * Strips every "Activity" and turns underscores into spaces, e.g. "Blue_ThemeActivity"
         * becomes "Blue Theme"; null or empty input is stored unchanged.
         */
        public void setName(String name) {
            this.name = TextUtils.isEmpty(name) ? name : name
                    .replace("Activity", "")
                    .replace("_", " ");
        }

        @Override
        public void parseXml(XmlPullParser parser) {
            // Walks from the parser's current event to the end of the document; a later thumbnail
            // tag overwrites an earlier one, detail images are kept in document order, and any
            // exception ends parsing with whatever was read so far.
            try {
                int eventType = parser.getEventType();
                while (true) {
                    if (eventType == parser.END_DOCUMENT) {
                        break;
                    }
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            final String startTagName = parser.getName();
                            if ("thumbnail".equals(startTagName)) {
                                thumbnail = parser.getAttributeValue(null, "image");
                                break;
                            } else if ("detail".equals(startTagName)) {
                                String detailImg = parser.getAttributeValue(null, "image");
                                if (!TextUtils.isEmpty(detailImg)) {
                                    if (details == null) details = new ArrayList<>();
                                    details.add(detailImg);
                                }
                                break;
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public Bitmap loadImage(String name,final ImageLoaderManager.OnImageLoaderListener onImageLoaderListener) {
            // The key handed to the image loader, built from the theme's locator plus the image
            // name.
            String url = generateUrl(name);
            return ImageLoaderManager.getInstance().loadImageBitmap(url, name, false, onImageLoaderListener, new ImageLoaderManager.OnLoadImageListener() {
                @Override
                public Bitmap handle(String name) {
                    Bitmap bitmap = null;
                    Resources resources = null;
                    // Native themes get Resources built from the archive path; installed themes
                    // get them from a context created for their package.
                    if (isNative) {
                        resources = AppUtils.getResourcesByPath(LockerApp.getInstance(), path);
                    } else {
                        Context context = AppUtils.getContextByPkgName(LockerApp.getInstance(), pkgName);
                        resources = context.getResources();
                    }
                    if (resources != null) {
                        // getIdentifier returns 0 when the package has no drawable of that name.
                        int drawableId = resources.getIdentifier(name, "drawable", pkgName);
                        bitmap = BitmapFactory.decodeResource(resources, drawableId);
                    }
                    return bitmap;
                }
            });
        }

        /**
         * Uses path for native themes and pkgName for installed ones, e.g. pkgName "pkg.theme" and
         * name "thumb" give "pkg.theme_thumb".
         */
        public String generateUrl(String name) {
            StringBuilder stb = new StringBuilder();
            stb.append(isNative ? path : pkgName).append("_").append(name);
            return stb.toString();
        }

        @Override
        public String toString() {
            return ClassUtils.toString(getClass(), this, "\t\n");
        }

        @Override
        public int hashCode() {
            // Derived from the string form, so two beans whose string forms match hash alike.
            return toString().hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the read order in the private Parcel constructor, or
            // fields are read into the wrong places.
            dest.writeByte((byte) (isNative ? 1 : 0));
            dest.writeString(path);
            dest.writeString(pkgName);
            dest.writeString(thumbnail);
            dest.writeString(name);
            dest.writeList(details);
        }

        private ResourceBean(Parcel source) {
            isNative = source.readByte() == 1;
            path = source.readString();
            pkgName = source.readString();
            thumbnail = source.readString();
            name = source.readString();
            // The list is created first because readList fills an existing list.
            if (details == null) details = new ArrayList<>();
            source.readList(details, String.class.getClassLoader());
        }
    }

    public ThemeResourceLoader(OnThemeScannerListener onThemeScannerListener) {
        mOnThemeScannerListener = onThemeScannerListener;
    }

    public void scannerTheme() {
        // Every call starts a new thread; the result arrives later through the listener, not on
        // the calling thread.
        new Thread(this).start();
    }

    @Override
    public void run() {
        final List<ResourceBean> list = new ArrayList<ResourceBean>();
        // Installed themes are added before native ones, so the delivered list keeps that order; a
        // bean that fails to load is skipped.
        final List<String> installList = mThemeScanner.scannerInstallTheme();
        if (installList != null && !installList.isEmpty()) {
            for (String pkgName : installList) {
                ResourceBean bean = getApkTheme(pkgName);
                if (bean != null) {
                    list.add(bean);
                }
            }
        }
        final List<String> nativeList = mThemeScanner.scannerNativeTheme();
        if (nativeList != null && !nativeList.isEmpty()) {
            for (String path : nativeList) {
                ResourceBean bean = getNativeTheme(path);
                if (bean != null) {
                    list.add(bean);
                }
            }
        }
        // The list is handed over on the UI thread once both scans are done.
        LockerApp.postRunInUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnThemeScannerListener != null) mOnThemeScannerListener.onScannerFinish(list);
            }
        });
    }

    public static ResourceBean getNativeTheme(String fullName) {
        // Package data is read straight from the archive file, without installing it.
        PackageInfo packageInfo = AppUtils.getPackageInfoByPath(LockerApp.getInstance(), fullName);
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            try {
                Resources resources = LockerApp.getInstance().getPackageManager().getResourcesForApplication(packageInfo.applicationInfo);
                ResourceBean bean = new ResourceBean(true, fullName, packageInfo.packageName);
                bean.setName(packageInfo.applicationInfo.loadLabel(LockerApp.getInstance().getPackageManager()).toString());
                // If the theme has no default_theme_resource XML, getIdentifier gives 0 and getXml
                // throws. The catch below then turns that into a null return, so the theme is left
                // out of the scan.
                int xmlId = resources.getIdentifier("default_theme_resource", "xml", bean.pkgName);
                bean.parseXml(resources.getXml(xmlId));
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static ResourceBean getApkTheme(String pkgName) {
        ResourceBean bean = null;
        try {
            Context context = AppUtils.getContextByPkgName(LockerApp.getInstance(), pkgName);
            bean = new ResourceBean(false, null, pkgName);
            bean.setName(context.getApplicationInfo().loadLabel(LockerApp.getInstance().getPackageManager()).toString());
            int xmlId = context.getResources().getIdentifier("default_theme_resource", "xml", bean.pkgName);
            bean.parseXml(context.getResources().getXml(xmlId));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing package or missing XML, yields null rather than a
            // half-filled bean.
            bean = null;
        }
        return bean;
    }
}
