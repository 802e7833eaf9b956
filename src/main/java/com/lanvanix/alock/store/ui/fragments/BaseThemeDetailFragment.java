/*
 * Builds a theme detail screen from three parts: an action bar whose back indicator finishes the
 * host activity, a ViewPager of preview images, and a row of bottom buttons. Subclasses fill these
 * parts through the abstract hooks, which onCreateView and the pager adapter call. setupButtons
 * runs only after mButtonsContainer is assigned, so addButton and addImageButton are safe to call
 * from inside it. After the first layout pass, the pager is shrunk to fit inside its parent while
 * keeping its aspect ratio.
 */
package com.lanvanix.alock.store.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.widget.CustomBasePagerAdapter;
import com.lanvanix.alock.common.widget.LoaderImage;

public abstract class BaseThemeDetailFragment extends Fragment{

    private ViewPager mPreviewPager;

    private PagerAdapter mPreviewAdapter;

    public RelativeLayout mThemePreview;

    private LinearLayout mButtonsContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme_detail, container, false);

        View actionbar = rootView.findViewById(R.id.action_bar);
        actionbar.setBackgroundResource(R.drawable.theme_detail_actionbar_bg);
        actionbar.findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
        ImageView indicator = (ImageView) actionbar.findViewById(R.id.actionbar_indicator);
        indicator.setImageResource(R.drawable.actionbar_back);
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mThemePreview = (RelativeLayout) rootView.findViewById(R.id.theme_preview);
        mPreviewPager = (ViewPager) rootView.findViewById(R.id.preview_pager);
        // The listener runs on the first global layout, when real sizes are known, and then
        // removes itself, so the resize happens once.
        mPreviewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View parent = (View) mPreviewPager.getParent();
                int hPadding;
                int vPadding;
                int cHPadding = 0;
                int cVPadding = 0;
                // No page may be attached yet, and child is null in that case; child padding then
                // counts as zero. Only the first child's padding is measured.
                View child = mPreviewPager.getChildAt(0);
                if(child != null) {
                    cHPadding = mPreviewPager.getChildAt(0).getPaddingLeft() + mPreviewPager.getChildAt(0).getPaddingRight();
                    cVPadding = mPreviewPager.getChildAt(0).getPaddingTop() + mPreviewPager.getChildAt(0).getPaddingBottom();
                }

                hPadding = mPreviewPager.getPaddingLeft() + mPreviewPager.getPaddingRight();
                vPadding = mPreviewPager.getPaddingTop() + mPreviewPager.getPaddingBottom();
                // The sizes compared are content sizes: the pager's own padding and its page
                // padding are removed from both the parent and the pager.
                int pWidth = parent.getWidth() - hPadding - cHPadding;
                int pHeight = parent.getHeight() - vPadding - cVPadding;
                int width = mPreviewPager.getWidth() - hPadding - cHPadding;
                int height = mPreviewPager.getHeight() - vPadding - cVPadding;
                //比例
                float widthScale = (float) width / pWidth;
                float heightScale = (float) height / pHeight;
                // Resizing happens only when the pager overflows its parent in at least one
                // dimension. Dividing both sides by the larger scale keeps the aspect ratio and
                // makes both fit. Example: parent content 1000x1600 and pager content 1200x1800
                // give scales 1.2 and 1.125, so dividing by 1.2 gives 1000x1500.
                if(widthScale > 1 || heightScale > 1) {
                    if(widthScale > heightScale) {
                        height = (int) (height / widthScale);
                        width = (int) (width / widthScale);
                    } else {
                        height = (int) (height / heightScale);
                        width = (int) (width / heightScale);
                    }
                    ViewGroup.LayoutParams params = mPreviewPager.getLayoutParams();
                    // The layout params hold the full size, so the paddings removed earlier are
                    // added back.
                    params.height = height + vPadding + cVPadding;
                    params.width = width + hPadding + cHPadding;
                    mPreviewPager.setLayoutParams(params);
                    mPreviewPager.requestLayout();
                }
                // Removing the listener here keeps later layouts, including the one just
                // requested, from running this code again.
                mPreviewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // The adapter's count comes from getPreviewCount, so a subclass must have its preview data
        // ready by the time onCreateView runs.
        mPreviewAdapter = new PreviewAdapter();
        mPreviewPager.setAdapter(mPreviewAdapter);
        mButtonsContainer = (LinearLayout) rootView.findViewById(R.id.bottom_buttons_container);
        setupButtons(mButtonsContainer);
        TextView textView = (TextView) actionbar.findViewById(R.id.actionbar_title);
        setupThemeTitle(textView);
        return rootView;
    }

    public abstract void setupThemeTitle(TextView title);

    public abstract void setupButtons(LinearLayout container);

    public abstract int getPreviewCount();

    public abstract void setupPreview(LoaderImage preview, int position);

    /**
     * The button is inflated against the container so it gets proper layout params, then appended
     * by hand. Buttons appear in the order they are added.
     */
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
    /**
     * Runnables go through LockerApp.postRunInUiThread, so subclasses can update views from
     * background callbacks.
     */
    protected void post(Runnable runnable) {
        LockerApp.postRunInUiThread(runnable);
    }

    /**
     * Each page is a single LoaderImage whose content is filled by setupPreview for its position.
     */
    private class PreviewAdapter extends CustomBasePagerAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LoaderImage preview;
            // isInstance is false for a null convertView, so both a missing view and a view of
            // another type lead to a newly inflated item.
            if (LoaderImage.class.isInstance(convertView)) {
                preview = (LoaderImage) convertView;
            } else {
                preview = (LoaderImage) LayoutInflater.from(
                        getActivity()).inflate(R.layout.theme_preview_item,
                        parent, false);
            }
            setupPreview(preview, position);
            return preview;
        }

        @Override
        public int getCount() {
            // The count is read from the subclass on every call, so it must stay in step with what
            // setupPreview can serve.
            return getPreviewCount();
        }
    }

}
