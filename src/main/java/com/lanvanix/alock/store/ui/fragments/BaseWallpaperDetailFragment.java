/*
 * Builds a wallpaper detail screen: an action bar with a title and a message, a ViewPager of
 * previews that each carry a progress bar, and a row of bottom buttons. Subclasses fill these
 * through abstract hooks. onCreateView calls setupActionBar, then setupButtons, then attaches the
 * adapter and the page listener, and only then calls setViewPageCurrentItem. Each page change
 * calls upDateButtons with the new position. Tapping any preview toggles a full-screen mode that
 * slides the action bar up and the buttons down.
 */
package com.lanvanix.alock.store.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.widget.CustomBasePagerAdapter;
import com.lanvanix.alock.common.widget.LoaderImage;

public abstract class BaseWallpaperDetailFragment extends Fragment{

    /**
     * The pager is protected so that subclasses can set its current item in
     * setViewPageCurrentItem.
     */
    protected ViewPager mPreviewPager;
    private PagerAdapter mPreviewAdapter;
    public LinearLayout mButtonsContainer;
    private View mActionbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper_detail, container, false);
        rootView.findViewById(R.id.actionbar_indicator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mActionbar = rootView.findViewById(R.id.action_bar);
        mButtonsContainer = (LinearLayout) rootView.findViewById(R.id.bottom_buttons_container);
        TextView title = (TextView) rootView.findViewById(R.id.actionbar_title);
        TextView message = (TextView) rootView.findViewById(R.id.actionbar_message);
        setupActionBar(title, message);
        // setupButtons runs before mPreviewPager is assigned, so subclasses must not touch the
        // pager there.
        setupButtons(mButtonsContainer);
        mPreviewPager = (ViewPager) rootView.findViewById(R.id.wallpaper_preview);

        mPreviewAdapter = new PreviewAdapter();
        mPreviewPager.setAdapter(mPreviewAdapter);
        mPreviewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                return;
            }

            @Override
            public void onPageSelected(int position) {
                upDateButtons(position, mButtonsContainer);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                return;
            }
        });

        // This runs after the page listener is attached, so moving to a different initial page
        // goes through onPageSelected and upDateButtons.
        setViewPageCurrentItem();

        return rootView;
    }

    public abstract void setupButtons(LinearLayout buttonsContainer);

    public abstract void upDateButtons(int position, LinearLayout buttonsContainer);

    public abstract void setViewPageCurrentItem();

    public abstract void setupActionBar(TextView title, TextView message);

    public abstract int getPreviewCount();

    public abstract void setupPreview(LoaderImage preview, int position, final ContentLoadingProgressBar progressBar);

    /**
     * There are three states, read from the action bar's translation. At 0 both bars slide out; at
     * or beyond minus its height both slide back; in between, a tap does nothing. Example: with a
     * bar height of 120, a tap moves it to -120, and a tap while it sits at -60 mid-animation is
     * ignored. The button row moves down by its own height.
     */
    private void switchFullScreen() {
        // Both views are null until onCreateView has run.
        if(mActionbar == null || mButtonsContainer == null) {
            return;
        }
        if(mActionbar.getTranslationY() == 0) {
            mActionbar.animate().translationY(-mActionbar.getHeight());
            mButtonsContainer.animate().translationY(mButtonsContainer.getHeight());
        } else if(mActionbar.getTranslationY() <= -mActionbar.getHeight()) {
            mActionbar.animate().translationY(0);
            mButtonsContainer.animate().translationY(0);
        }
    }

    protected Button addButton() {
        Button button = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.panel_button, mButtonsContainer, false);
        mButtonsContainer.addView(button);
        return button;
    }

    protected ImageButton addImageButton() {
        ImageButton btn = (ImageButton) LayoutInflater.from(getActivity()).inflate(R.layout.panel_image_button, mButtonsContainer, false);
        mButtonsContainer.addView(btn);
        return btn;
    }

    protected void post(Runnable runnable) {
        LockerApp.postRunInUiThread(runnable);
    }

    private class PreviewAdapter extends CustomBasePagerAdapter {

        /**
         * Holds the image and progress bar views, stored in the item's tag so recycled items skip
         * findViewById.
         */
        private class ViewHolder {
            LoaderImage mImage;
            ContentLoadingProgressBar mProgressBar;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view is expected to be one inflated below, so its tag is the ViewHolder
            // set when it was created.
            if(convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.wallpaper_preview_item, parent, false);
                holder = new ViewHolder();
                holder.mImage = (LoaderImage) convertView.findViewById(R.id.image);
                holder.mProgressBar = (ContentLoadingProgressBar) convertView.findViewById(R.id.progress);
                convertView.setTag(holder);
            }
            // The progress bar is made visible again on every bind. setupPreview receives the bar
            // so the subclass can hide it when loading ends.
            holder.mProgressBar.setVisibility(View.VISIBLE);
            setupPreview(holder.mImage, position, holder.mProgressBar);
            // Each bind attaches a new listener. A tap anywhere on the item toggles full-screen
            // mode.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFullScreen();
                }
            });
            return convertView;
        }

        @Override
        public int getCount() {
            return getPreviewCount();
        }
    }
}
