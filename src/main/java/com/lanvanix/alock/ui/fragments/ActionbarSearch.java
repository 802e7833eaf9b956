/*
 * Search field for the action bar that stays hidden until showSearch; showSearch and hideSearch
 * toggle its visibility, clear the text and move the focus and soft keyboard together. Callers
 * receive typed text through addTextChangeListener and visibility changes through Callbacks. The
 * back icon calls hideSearch.
 */
package com.lanvanix.alock.ui.fragments;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvanix.alock.R;

public class ActionbarSearch extends RelativeLayout {

    /**
     * Notified only on real visibility transitions, before the visibility changes.
     */
    public interface Callbacks {
        void onShow(ActionbarSearch view);
        void onHide(ActionbarSearch view);
    }

    private Callbacks mCallbacks;
    private ImageView mBackView;
    private EditText mEditText;

    public ActionbarSearch(Context context) {
        super(context);
        setupView(context, null, 0);
    }

    public ActionbarSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context, attrs, 0);
    }

    public ActionbarSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context, attrs, defStyleAttr);
    }

    private void setupView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating with this as root and attachToRoot true puts the layout's views inside this
        // RelativeLayout; the view starts GONE.
        LayoutInflater.from(context).inflate(R.layout.actionbar_search, this, true);
        setVisibility(View.GONE);
        mBackView = (ImageView) findViewById(R.id.actionbar_search_back);
        mEditText = (EditText) findViewById(R.id.actionbar_search_edit);

        mBackView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSearch();
            }
        });
    }

    public void showSearch() {
        // The visibility guard makes repeated calls no-ops, so onShow fires once per transition.
        if (getVisibility() != View.VISIBLE) {
            if (mCallbacks != null) {
                mCallbacks.onShow(this);
            }
            // Clearing the text notifies any registered TextWatcher with an empty string before
            // the view appears.
            mEditText.setText("");
            setVisibility(View.VISIBLE);
            mEditText.requestFocus();

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is requested after focus moves to the edit text.
            imm.showSoftInput(mEditText, 0);
        }
    }

    public void hideSearch() {
        // Mirrors showSearch: nothing happens unless the view is visible, so onHide fires once per
        // transition.
        if (getVisibility() == View.VISIBLE) {
            if (mCallbacks != null) {
                mCallbacks.onHide(this);
            }
            setVisibility(View.GONE);
            // The text is cleared after hiding, so watchers receive an empty string while the view
            // is already gone.
            mEditText.setText("");
            mEditText.clearFocus();

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    public void addTextChangeListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void hideInputMethod() {
        // Closes the keyboard without changing visibility, text or focus.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
