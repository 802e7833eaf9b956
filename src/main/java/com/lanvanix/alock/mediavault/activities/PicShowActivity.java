/*
 * Loads the list asynchronously through ModelHandle with itself as listener, fills one of two
 * lists in handleFinish, then builds a ViewPager whose pages load bitmaps by cache key. mSelected
 * follows the visible page and is the index every button acts on. Results go back through
 * setResult before finish, so the grid does the actual hiding, restoring or deleting.
 */
package com.lanvanix.alock.mediavault.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.ZoomableImageView;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.Image;
import com.lanvanix.alock.statistics.StatisticsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 图片浏览界面
 *
 * Shows the photos of one bucket, vault ("encoded" with the bucket as "source") or gallery
 * ("bucketId"), starting at "position". The lock button hides (gallery) or restores (vault) the
 * shown photo and the delete button deletes it; both hand the work back to MediaViewFragment
 * through the result (type_tag 5, 6, 9 or 11). In the vault the check button marks photos; going
 * back with marks returns type_tag 13 with one flag per position.
 */
public class PicShowActivity extends Activity implements BaseModel.OnModelHandleListener, View.OnClickListener {

    /**
     * True for vault photos; it decides which list, loader and result type every step uses.
     */
    private boolean mEncoded;
    /**
     * The vault bucket whose paths are shown; handleFinish replaces it with the equal key of the
     * loaded map.
     */
    private Image mSource;
    private long mBucketId;
    /**
     * Index of the visible page; it starts from the "position" extra and is clamped once the list
     * size is known.
     */
    private int mSelected;

    /**
     * Vault paths (encoded) or gallery images (local), in the order MediaViewFragment shows them.
     */
    private final List<String> mEncodedPaths = new ArrayList<>();
    private final List<Image> mLocalImages = new ArrayList<>();
    /**
     * One mark per page, created after loading; it is null until then, which onClick and
     * onBackPressed treat as not loaded.
     */
    private boolean[] mCheckedArray;

    private ViewPager mViewPager;
    private TextView mTitle;
    private ImageView mBack;
    private ImageView mCheck;
    private View mLock;
    private ImageView mDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pic_show_layout);

        Intent intent = getIntent();
        mEncoded = intent.getBooleanExtra("encoded", false);
        mSelected = intent.getIntExtra("position", 0);

        mViewPager = (ViewPager) findViewById(R.id.pic_show_pager);
        mTitle = (TextView) findViewById(R.id.pic_show_title);
        mBack = (ImageView) findViewById(R.id.pic_show_back);
        mCheck = (ImageView) findViewById(R.id.pic_show_check);
        mLock = findViewById(R.id.pic_show_lock);
        mDelete = (ImageView) findViewById(R.id.pic_show_delete);

        mBack.setOnClickListener(this);
        mCheck.setOnClickListener(this);
        mLock.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        // The same button restores in the vault and hides in the gallery, as in MediaViewFragment.
        ((ImageView) findViewById(R.id.pic_show_lock_icon))
                .setImageResource(mEncoded ? R.drawable.grid_unlocked : R.drawable.grid_locked);
        // Hiding the check button in the gallery keeps mCheckedArray all false there, so
        // onBackPressed returns nothing in that mode.
        mCheck.setVisibility(mEncoded ? View.VISIBLE : View.GONE);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps mSelected in step with swipes so that the buttons act on the page in view.
                mSelected = position;
                updateHeader();
            }
        });

        if (mEncoded) {
            mSource = intent.getParcelableExtra("source");
            // Both loads answer through handleFinish or handleError on this activity.
            ModelHandle.getEncodeImage(this);
        } else {
            mBucketId = intent.getLongExtra("bucketId", 0);
            ModelHandle.getLocalImage(mBucketId, this);
        }
    }

    /**
     * objects[0] is the vault map (bucket -> paths) when encoded, else the bucket's List of Image.
     */
    @Override
    public void handleFinish(Object... objects) {
        // A result that arrives after the activity began finishing is dropped.
        if (isFinishing()) {
            return;
        }
        if (mEncoded) {
            Map<Image, List<String>> sourceMap = (Map<Image, List<String>>) objects[0];
            List<String> paths = null;
            if (sourceMap != null) {
                Set<Image> keys = sourceMap.keySet();
                // Finds the map's own key equal to mSource and keeps that instance; with no equal
                // key, mSource stays as it is, get returns null and the list is left empty.
                for (Image image : keys) {
                    if (image != null && image.equals(mSource)) {
                        mSource = image;
                    }
                }
                paths = sourceMap.get(mSource);
            }
            // Cleared first so that a repeated load replaces the list rather than appending to it.
            mEncodedPaths.clear();
            if (paths != null) {
                mEncodedPaths.addAll(paths);
            }
        } else {
            List<Image> images = (List<Image>) objects[0];
            mLocalImages.clear();
            if (images != null) {
                mLocalImages.addAll(images);
            }
        }

        int count = getCount();
        // An empty or missing list leaves nothing to show, so the viewer closes.
        if (count == 0) {
            finish();
            return;
        }
        // A fresh array per load, so marks from an earlier load are dropped.
        mCheckedArray = new boolean[count];
        // An out-of-range start, such as position 7 with 5 photos, falls back to the first photo.
        if (mSelected < 0 || mSelected >= count) {
            mSelected = 0;
        }
        mViewPager.setAdapter(new PicPagerAdapter());
        // false skips the scroll animation to the start page.
        mViewPager.setCurrentItem(mSelected, false);
        updateHeader();
    }

    @Override
    public void handleError(String msg) {
        // A failed load closes the viewer with no result.
        finish();
    }

    private int getCount() {
        return mEncoded ? mEncodedPaths.size() : mLocalImages.size();
    }

    private void updateHeader() {
        // Shows a one-based count: mSelected 2 of 10 photos reads "3/10".
        mTitle.setText((mSelected + 1) + "/" + getCount());
        // Skipped before loading, while there is no array yet.
        if (mCheckedArray != null && mSelected < mCheckedArray.length) {
            mCheck.setImageResource(mCheckedArray[mSelected] ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            onBackPressed();
            return;
        }
        // Nothing to act on until the list has loaded.
        if (getCount() == 0 || mCheckedArray == null) {
            return;
        }
        if (v == mCheck) {
            // Toggles only the current page's mark; nothing is returned until the user goes back.
            mCheckedArray[mSelected] = !mCheckedArray[mSelected];
            updateHeader();
        } else if (v == mLock) {
            StatisticsHelper.getInstance().uploadBehaviorStatistic("pb_viewer_lock", mEncoded ? "2" : "1", "2");
            Intent intent = new Intent();
            intent.putExtra("is_photos", true);
            if (mEncoded) {
                intent.putExtra("type_tag", MediaViewActivity.TYPE_DECODE_MEDIAS);
                // Only the current photo is sent, wrapped in a one-element array.
                intent.putExtra("string_sources", new String[]{mEncodedPaths.get(mSelected)});
            } else {
                intent.putExtra("type_tag", MediaViewActivity.TYPE_ENCODE_MEDIAS);
                intent.putExtra("images_source", new Image[]{mLocalImages.get(mSelected)});
            }
            // The result is set before finish so that it reaches the caller's onActivityResult.
            setResult(RESULT_OK, intent);
            finish();
        } else if (v == mDelete) {
            StatisticsHelper.getInstance().uploadBehaviorStatistic("pb_viewer_delete", "", "2");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.pic_delete_alertdialog_message);
            // Nothing is returned until the deletion is confirmed; cancel only closes the dialog.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.putExtra("is_photos", true);
                    if (mEncoded) {
                        intent.putExtra("type_tag", MediaViewActivity.TYPE_DELETE_ENCODED_MEDIAS);
                        intent.putExtra("string_sources", new String[]{mEncodedPaths.get(mSelected)});
                    } else {
                        intent.putExtra("type_tag", MediaViewActivity.TYPE_DELETE_LOCAL_MEDIAS);
                        intent.putExtra("images_source", new Image[]{mLocalImages.get(mSelected)});
                    }
                    dialog.dismiss();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * Leaving with marked photos hands the marks to the grid; otherwise nothing is returned.
     */
    @Override
    public void onBackPressed() {
        if (mCheckedArray != null) {
            // Flags are ints, one per position: marks on pages 1 and 3 of 4 give [0, 1, 0, 1].
            int[] checked = new int[mCheckedArray.length];
            boolean any = false;
            for (int i = 0; i < mCheckedArray.length; i++) {
                if (mCheckedArray[i]) {
                    checked[i] = 1;
                    any = true;
                }
            }
            // With no mark, no result is set, so the caller sees RESULT_CANCELED.
            if (any) {
                Intent intent = new Intent();
                intent.putExtra("type_tag", MediaViewActivity.TYPE_SELECTED_ENCODED_MEDIAS);
                intent.putExtra("string_sources", checked);
                setResult(RESULT_OK, intent);
            }
        }
        // super.onBackPressed finishes the activity after the result is set.
        super.onBackPressed();
    }

    /**
     * Pages are ZoomableImageViews built per position, and each page view is itself the key object
     * ViewPager keeps.
     */
    private class PicPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PicShowActivity.this.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ZoomableImageView view = new ZoomableImageView(PicShowActivity.this);
            // The placeholder stays until a bitmap is either returned at once by the loader or
            // delivered later to the listener.
            view.setImageResource(R.drawable.loading_image);
            String path;
            String key;
            if (mEncoded) {
                path = mEncodedPaths.get(position);
                // Same cache key Image.decodeImageBitmap uses.
                key = path + "decode";
            } else {
                path = mLocalImages.get(position).path;
                key = path;
            }
            // The tag holds the load key, so a late result for a discarded page is dropped.
            view.setTag(key);
            ImageLoaderManager.OnImageLoaderListener listener = new ImageLoaderManager.OnImageLoaderListener() {
                @Override
                public void onLoadFinish(Bitmap bitmap, String url) {
                    // A null bitmap leaves the placeholder; a url that differs from the tag,
                    // including after destroyItem has nulled it, is ignored.
                    if (bitmap != null && url != null && url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                        view.reset();
                    }
                }
            };
            Bitmap bitmap = mEncoded ? Image.decodeImageBitmap(path, false, listener)
                    : Image.loadLocalBitmap(path, false, listener);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ZoomableImageView view = (ZoomableImageView) object;
            // Nulling the tag makes any pending load for this page fail the tag check in
            // onLoadFinish.
            view.setTag(null);
            // Drops the page's bitmap before the view leaves the pager.
            view.setImageBitmap(null);
            container.removeView(view);
        }
    }
}
