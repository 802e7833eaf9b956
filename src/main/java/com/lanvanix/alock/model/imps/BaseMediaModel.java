/*
 * Abstract base for media jobs: a constructor fixes one operation flag plus its input (a bucket
 * id, media items or paths), and run() dispatches that flag to one of seven abstract operations
 * that a subclass implements. Subclasses report per-item results through the on... methods. Each
 * of these, when its listener is set, posts the listener call to the UI thread through
 * LockerApp.postRunInUiThread, whatever thread run() executes on. Listeners are grouped by
 * operation: local delete, encode, decode and delete-of-encoded, each with per-item success and
 * fail calls and a closing finish call.
 */
package com.lanvanix.alock.model.imps;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.bean.Image;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 加密解密核心处理类
 */
public abstract class BaseMediaModel<T extends Image> extends BaseModel {

    /**
     * Input of the local-load operation; only the (flag, bucketId) constructor sets it, otherwise
     * it stays 0.
     */
    protected long mBucketId;
    /**
     * Items for the encode and local-delete operations; only the varargs item constructor sets it,
     * so it stays null when another constructor is used.
     */
    protected T[] mImages;
    /**
     * Paths for the decode and delete-encoded operations; only the varargs String constructor sets
     * it.
     */
    protected String[] mPaths;
    /**
     * Selects which operation run() performs; it must hold one of the FLAG_ constants below, and
     * any other value makes run() do nothing.
     */
    protected int mFlag;
    /**
     * Each flag is one more than the previous, so all values are distinct: group load 1, local
     * load 2, encoded load 3, encode 4, decode 5, delete-encoded 6, local delete 7.
     */
    public final static int FLAG_LOAD_LOCAL_IMAGE_GROUP = 0x01;
    public final static int FLAG_LOAD_LOCAL = FLAG_LOAD_LOCAL_IMAGE_GROUP + 1;
    public final static int FLAG_LOAD_ENCODE = FLAG_LOAD_LOCAL + 1;
    public final static int FLAG_ENCODE = FLAG_LOAD_ENCODE + 1;
    public final static int FLAG_DENCODE = FLAG_ENCODE + 1;
    public final static int FLAG_DELETE_DENCODE = FLAG_DENCODE + 1;
    public final static int FLAG_DELETE = FLAG_DELETE_DENCODE + 1;
    public static final String FILE_END = ".alocker";

    private OnDeleteLocalListener mOnDeleteLocalListener;
    private OnDecodeListener mOnDecodeListener;
    private OnEncodeListener mOnEncodeListener;
    private OnDeleteEncodeListener mOnDeleteEncodeListener;

    public BaseMediaModel(int flag) {
        this.mFlag = flag;
    }

    public BaseMediaModel(int flag, long bucketId) {
        this.mFlag = flag;
        this.mBucketId = bucketId;
    }

    /**
     * Varargs: passing an existing array stores that same array reference as mImages.
     */
    public BaseMediaModel(int flag, T... images) {
        this.mFlag = flag;
        this.mImages = images;
    }

    public BaseMediaModel(int flag, String... paths) {
        this.mFlag = flag;
        this.mPaths = paths;
    }

    public void setOnDeleteLocalListener(OnDeleteLocalListener listener) {
        this.mOnDeleteLocalListener = listener;
    }

    public void setOnDecodeListener(OnDecodeListener listener) {
        this.mOnDecodeListener = listener;
    }

    public void setOnEncodeListener(OnEncodeListener listener) {
        this.mOnEncodeListener = listener;
    }

    public void setOnDeleteEncodeListener(OnDeleteEncodeListener listener) {
        this.mOnDeleteEncodeListener = listener;
    }


    /**
     * Runs exactly one abstract operation on the calling thread; results come back through the
     * posting helpers below or through handleFinish in the subclass.
     */
    @Override
    public void run() {
        switch (mFlag) {
            case FLAG_LOAD_LOCAL_IMAGE_GROUP:
                loadLocalGroup();
                break;
            case FLAG_LOAD_LOCAL:
                loadLocal();
                break;
            case FLAG_LOAD_ENCODE:
                loadEncode();
                break;
            case FLAG_ENCODE:
                encode();
                break;
            case FLAG_DENCODE:
                decode();
                break;
            case FLAG_DELETE_DENCODE:
                deleteDecode();
                break;
            case FLAG_DELETE:
                deleteLocal();
                break;
        }
    }

    /**
     * The path is captured as final so the posted Runnable can still deliver it later on the UI
     * thread.
     */
    public void onDecodeSuccess(final String path) {
        if (mOnDecodeListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnDecodeListener.onDecodeSuccess(path);
                }
            });
        }
    }

    public void onDecodeFail(final String path) {
        if (mOnDecodeListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnDecodeListener.onDecodeFail(path);
                }
            });
        }
    }

    public void onDecodeDeleteDir(final String path) {
        if (mOnDecodeListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnDecodeListener.onDecodeDeleteDir(path);
                }
            });
        }
    }

    /**
     * Subclasses call this once, after their loop over all paths has posted every per-path result.
     */
    public void onDecodeFinish() {
        if (mOnDecodeListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnDecodeListener.onDecodeFinish();
                }
            });
        }
    }

    public void onDeleteEncodeSuccess(final String path) {
        if (mOnDeleteEncodeListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnDeleteEncodeListener.onDeleteEncodeSuccess(path);
                }
            });
        }
    }

    public void onDeleteEncodeFail(final String path) {
        if (mOnDeleteEncodeListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnDeleteEncodeListener.onDeleteEncodeFail(path);
                }
            });
        }
    }

    public void onDeleteEncodeDir(final String path) {
        if (mOnDeleteEncodeListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnDeleteEncodeListener.onDeleteEncodeDir(path);
                }
            });
        }
    }

    public void onDeleteEncodeFinish() {
        if (mOnDeleteEncodeListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnDeleteEncodeListener.onDeleteEncodeFinish();
                }
            });
        }
    }

    /**
     * Delivers the whole Image rather than a path, so the listener can use the item's fields.
     */
    public void onEncodeSuccess(final Image image) {
        if (mOnEncodeListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {

                @Override
                public void run() {

                    mOnEncodeListener.onEncodeSuccess(image);
                }
            });
        }
    }

    public void onEncodeFail(final Image image) {
        if (mOnEncodeListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnEncodeListener.onEncodeFail(image);
                }
            });
        }
    }

    /**
     * The list is handed to the UI thread by reference, so the caller should not change it after
     * this call.
     */
    public void onEncodeFinish(final List<String> groups) {
        if (mOnEncodeListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {

                @Override
                public void run() {

                    mOnEncodeListener.onEncodeFinish(groups);
                }
            });
        }
    }

    public void onDeleteLocalSuccess(final String path) {
        if (mOnDeleteLocalListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnDeleteLocalListener.onDeleteLocalSuccess(path);
                }
            });
        }
    }

    public void onDeleteLocalFail(final String path) {
        if (mOnDeleteLocalListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnDeleteLocalListener.onDeleteLocalFail(path);
                }
            });
        }
    }

    public void onDeleteLocalFinish() {
        if (mOnDeleteLocalListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnDeleteLocalListener.onDeleteLocalFinish();
                }
            });
        }
    }

    /**
     * Abstract operations, one per flag; run() picks which one executes, and implementations
     * report through the helpers above or through handleFinish.
     */
    public abstract void loadLocalGroup();

    public abstract void loadLocal();

    public abstract void loadEncode();

    public abstract void encode();

    public abstract void decode();

    public abstract void deleteDecode();

    public abstract void deleteLocal();

    /**
     * Each listener set has per-item success and fail calls and one closing finish call; the
     * decode and delete-encoded sets add a call for a group left empty.
     */
    public interface OnDeleteLocalListener {
        void onDeleteLocalSuccess(String path);

        void onDeleteLocalFail(String path);

        void onDeleteLocalFinish();
    }

    public interface OnEncodeListener {
        void onEncodeSuccess(Image image);

        void onEncodeFail(Image image);

        void onEncodeFinish(List<String> groups);
    }

    public interface OnDecodeListener {

        void onDecodeSuccess(String path);

        void onDecodeFail(String path);

        void onDecodeDeleteDir(String path);

        void onDecodeFinish();
    }

    public interface OnDeleteEncodeListener {

        void onDeleteEncodeSuccess(String path);

        void onDeleteEncodeFail(String path);

        void onDeleteEncodeDir(String path);

        void onDeleteEncodeFinish();
    }

    /**
     * Sorts the given array in place. The comparator takes the difference of the two names'
     * hashCode values and turns its sign into 1, 0 or -1, so the resulting order is not
     * alphabetical. Any exception raised while sorting is printed and swallowed.
     */
    public void sortFiles(File[] childs) {
        try {
            Arrays.sort(childs, new Comparator<File>() {

                @Override
                public int compare(File lhs, File rhs) {
                    long lv = (lhs.getName().hashCode() - rhs.getName().hashCode());
                    return lv > 0 ? 1 : (lv == 0 ? 0 : -1);
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
