/*
 * Shows an account as a radio item with an icon and a list of property lines. getDefaultLayout
 * supplies its own layout resource. setupView runs after the superclass constructor and finds the
 * icon, the property container and the property list by id, so those views must already exist by
 * then. It then fills them from the styled attributes.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvanix.alock.R;

public class AccountRadioItem extends SettingsRadioItem {

    private View mPropertyContainer;
    private LinearLayout mPropertyListContainer;
    private ImageView mIconView;


    public AccountRadioItem(Context context) {
        this(context, null);
    }

    public AccountRadioItem(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioItemStyle);
    }

    public AccountRadioItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context, attrs, defStyle);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.account_radio_item;
    }

    private void setupView(Context context, AttributeSet attributeSet, int defStyle) {

        mIconView = (ImageView) findViewById(R.id.account_icon);
        mPropertyContainer = findViewById(R.id.property_container);
        mPropertyListContainer = (LinearLayout) findViewById(R.id.property_list);

        // The attributes fall back to the style named by defStyle, which is R.attr.radioItemStyle
        // when the two-argument constructor is used.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AccountRadioItem, defStyle, 0);
        if (typedArray != null) {

            // When the attribute is absent the property container stays visible; a false value
            // makes it GONE, so it takes no space.
            boolean isPropertyVisible = typedArray.getBoolean(R.styleable.AccountRadioItem_propertyVisible, true);
            mPropertyContainer.setVisibility(isPropertyVisible ? View.VISIBLE : View.GONE);

            // With no accountIcon attribute this is null, and the ImageView is left without an
            // image.
            Drawable icon = typedArray.getDrawable(R.styleable.AccountRadioItem_accountIcon);
            mIconView.setImageDrawable(icon);

            // Adds one content-sized AccountPropertyTextView per entry. A missing array adds
            // nothing. The accountLabel and accountBadge attributes are not read here.
            CharSequence[] propertyArray = typedArray.getTextArray(R.styleable.AccountRadioItem_properties);
            if (propertyArray != null) {
                for (CharSequence property : propertyArray) {
                    AccountPropertyTextView propertyItem = new AccountPropertyTextView(context);
                    propertyItem.setText(property);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPropertyListContainer.addView(propertyItem, params);
                }
            }

            // Recycling comes after every read, including the property loop.
            typedArray.recycle();
        }
    }
}
