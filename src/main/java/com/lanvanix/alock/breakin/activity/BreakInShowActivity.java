/*
 * Full-screen viewer for break-in records passed in by intent as a parcelable BrokenIn list plus a
 * starting index. A header shows the capture time, app icon and app name of the current page and
 * refreshes whenever the pager selects another page. Each page is a ZoomImageView whose bitmap
 * comes from ImageLoaderManager, keyed by the record's resource path. Recycled views have their
 * zoom and rotation reset before reuse.
 */
package com.lanvanix.alock.breakin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.ZoomImageView;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.common.widget.CustomBasePagerAdapter;
import com.lanvanix.alock.model.bean.BrokenIn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BreakInShowActivity extends Activity {

    public static final String EXTRA_DATA_LIST = "extra_data_list";
    public static final String EXTRA_POSITION = "extra_position";

    private ViewPager mViewPager;
    private ArrayList<BrokenIn> mList;
    private int mPosition;
    private VpAdapter mAdapter;
    private TextView mTVTime;
    private ImageView mIvIcon;
    private TextView mTVAppName;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.break_in_show_detail_layout);
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        // Finishing does not stop onCreate, so initView still runs; with mList left null, its
        // guard returns early.
        if (intent == null) {
            finish();
        } else {
            // -1 marks a missing position, which initView treats as nothing to show.
            mPosition = intent.getIntExtra(EXTRA_POSITION, -1);
            mList = intent.getParcelableArrayListExtra(EXTRA_DATA_LIST);
        }
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.vp_break_in);
        mTVTime = (TextView) findViewById(R.id.tv_time);
        mIvIcon = (ImageView) findViewById(R.id.iv_app_icon);
        mTVAppName = (TextView) findViewById(R.id.tv_app_name);
        // Leaves the screen empty when there is no list, the list is empty, or no position was
        // passed.
        if (mList == null || mList.size() <= 0 || mPosition == -1) {
            return;
        }
        // Formats the creation time as month-day and 24-hour time, for example "03-14 09:05:07".
        mTVTime.setText(new SimpleDateFormat("MM-dd HH:mm:ss").format(mList.get(mPosition).getCreateTimer()));
        mIvIcon.setImageDrawable(AppUtils.getAppIcon(LockerApp.getInstance(), mList.get(mPosition).getPkgName()));
        mTVAppName.setText(AppUtils.getAppName(LockerApp.getInstance(), mList.get(mPosition).getPkgName()));
        mAdapter = new VpAdapter();
        mViewPager.setAdapter(mAdapter);
        // Set after the adapter is attached so the pager opens on the record that was tapped
        // instead of the first one.
        mViewPager.setCurrentItem(mPosition);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Recomputes the same three header values as initView, for the newly selected record.
            @Override public void onPageSelected(int position) {
                mTVTime.setText(new SimpleDateFormat("MM-dd HH:mm:ss").format(mList.get(position).getCreateTimer()));
                mIvIcon.setImageDrawable(AppUtils.getAppIcon(LockerApp.getInstance(), mList.get(position).getPkgName()));
                mTVAppName.setText(AppUtils.getAppName(LockerApp.getInstance(), mList.get(position).getPkgName()));
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class VpAdapter extends CustomBasePagerAdapter {
        @Override public View getView(int position, View convertView, ViewGroup parent) {

            ZoomImageView view;
            // An empty list closes the screen and returns no page.
            if (mList == null || mList.size() == 0) {
                finish();
                return null;
            }
            if (convertView == null) {
                view = new ZoomImageView(getApplicationContext());
            } else {
                // A recycled view may still be zoomed or rotated from its previous image, so its
                // scale and rotation go back to 1.0 and 0 before it is reused.
                view = (ZoomImageView) convertView;
                view.setImageScale(1.0f);
                float degrees = view.getDegrees();
                if (degrees != 0.0f) {
                    view.setDegrees(0.0f);
                    view.setImageScale(1.0f);
                }
            }
            // The tag equals the loader key; if the view is recycled for another record before an
            // asynchronous load finishes, the tags differ and the callback drops the stale bitmap.
            view.setTag(mList.get(position).getResourcePath() + "showDetail");
            // A non-null result is applied right away below; the listener applies a bitmap
            // delivered later for the same key.
            Bitmap img = ImageLoaderManager.getInstance()
                    .loadImageBitmap(mList.get(position).getResourcePath() + "showDetail", mList.get(position).getResourcePath(), false,
                            new ImageLoaderManager.OnImageLoaderListener() {
                                @Override public void onLoadFinish(Bitmap bitmap, String url) {
                                    if (url.equals(view.getTag())) {
                                        view.setImageBitmap(bitmap);
                                        view.resetImage();
                                    }
                                }
                            }, new ImageLoaderManager.OnLoadImageListener() {
                                @Override public Bitmap handle(String path) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // RGB_565 uses 2 bytes per pixel instead of the 4 of
                                    // ARGB_8888, halving memory for a photo that needs no
                                    // transparency.
                                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                                    return BitmapFactory.decodeFile(path, options);
                                }
                            });

            if (img != null) {
                view.setImageBitmap(img);
                view.resetImage();
            }
            return view;
        }

        /**
         * Releases the bitmap reference when the pager discards a page view.
         */
        @Override public void destroyConvertView(View convertView) {
            if (convertView != null) {
                ((ZoomImageView) convertView).setImageBitmap(null);
            }
        }

        @Override public int getCount() {
            // Reports zero pages when no list arrived.
            return mList == null ? 0 : mList.size();
        }
    }
}
