/*
 * Shows a placeholder drawable with one scale type until ImageLoaderManager supplies a bitmap,
 * then shows the bitmap with a second scale type. Styled attributes supply the placeholder, a
 * background color and both scale types. Each scale-type getter also sets or clears the
 * background. Every URL load goes through the six-argument setImageURI, which tags the view with
 * the URL so that a callback for an older URL is ignored. A failed load is retried with the
 * address from ImageUrlHelper.getOriginalUrl when that address is non-empty. Detaching from the
 * window clears the image unless setClearWhenDetach(false) was called.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.store.data.ImageUrlHelper;

public class LoaderImage extends ImageView {
	Drawable mLoadingImage;
	ScaleType mDefaultScaleType;
	ScaleType mLoadedScaleType;
	/**
	 * -1 means no background color was set, so opaque white, whose int value is also -1, behaves
	 * as unset.
	 */
	int mDefaultBgColor = -1;
	/**
	 * The order must match the integer values of the scale-type attributes: a value of 6 selects
	 * CENTER_CROP. Any value outside 0 to 7 throws ArrayIndexOutOfBoundsException in the
	 * constructor.
	 */
	private static final ScaleType[] SCALE_TYPE_ARRAY = {
			ScaleType.MATRIX,
			ScaleType.FIT_XY,
			ScaleType.FIT_START,
			ScaleType.FIT_CENTER,
			ScaleType.FIT_END,
			ScaleType.CENTER,
			ScaleType.CENTER_CROP,
			ScaleType.CENTER_INSIDE
	};

	public LoaderImage(Context context) {
		this(context, null);
	}

	public LoaderImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public LoaderImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The two scale types are given as positions in SCALE_TYPE_ARRAY, and when absent they
		// stay null so the view's own scale type is used.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LoaderImage, defStyle, 0);
		if (array != null) {
			mDefaultBgColor = array.getColor(R.styleable.LoaderImage_defaultBgColor, -1);
			mLoadingImage = array.getDrawable(R.styleable.LoaderImage_loadingImage);
			mDefaultScaleType = array.hasValue(R.styleable.LoaderImage_defaultScaleType) ? SCALE_TYPE_ARRAY[array.getInt(R.styleable.LoaderImage_defaultScaleType, 0)] : null;
			mLoadedScaleType = array.hasValue(R.styleable.LoaderImage_loadedScaleType) ? SCALE_TYPE_ARRAY[array.getInt(R.styleable.LoaderImage_loadedScaleType, 0)] : null;
			// The placeholder is shown at once; when the attribute is absent, getDrawable returns
			// null and the view starts empty.
			setImageDrawable(mLoadingImage);
			array.recycle();
		}
	}
	
	public void setDefaultBgColor(int color) {
		mDefaultBgColor = color;
	}
	
	public void setDefaultScaleType(ScaleType type) {
		mDefaultScaleType = type;
	}
	
	/**
	 * A null type falls back to the view's current scale type and is cached, so later setScaleType
	 * calls no longer change it. CENTER_CROP fills the whole view, so the background is removed;
	 * any other type gets mDefaultBgColor when one is set.
	 */
	public ScaleType getDefaultScaleType() {
		if (mDefaultScaleType == null) {
			mDefaultScaleType = getScaleType();
		}
		if (mDefaultScaleType == ScaleType.CENTER_CROP) {
			setBackgroundDrawable(null);
		} else if (mDefaultBgColor != -1) {
			setBackgroundColor(mDefaultBgColor);
		}
		return mDefaultScaleType;
	}
	
	public void setLoadedScaleType(ScaleType type) {
		mLoadedScaleType = type;
	}
	
	/**
	 * Same fallback, caching and background rules as getDefaultScaleType, applied to the type used
	 * once a bitmap is shown.
	 */
	public ScaleType getLoadedScaleType() {
		if (mLoadedScaleType == null) {
			mLoadedScaleType = getScaleType();
		}
		if (mLoadedScaleType == ScaleType.CENTER_CROP) {
			setBackgroundDrawable(null);
		} else if (mDefaultBgColor != -1) {
			setBackgroundColor(mDefaultBgColor);
		}
		return mLoadedScaleType;
	}
	
	public void setDefaultImageBitmap(int resId) {
		// Only replaces the stored placeholder; the view shows it the next time a load is empty,
		// pending or failed.
		mLoadingImage = getResources().getDrawable(resId);
	}

	/**
	 * 加载指定url的图片
	 * @param url		需要加载图片的url
	 * @param isOnlyLoadMemory 只加载图片到内存中，不保存到文件中
	 */
	public void setImageURI(String url, boolean isOnlyLoadMemory){
		setImageURI(url, isOnlyLoadMemory, (ImageLoaderManager.OnImageHandlerListener)null);
	}
	/**
	 * 加载指定url的图片
	 * @param url		需要加载图片的url
	 * @param isOnlyLoadMemory 只加载图片到内存中，不保存到文件中
	 * @param handlerListener 图片处理Listener
	 */
	public void setImageURI(final String url, boolean isOnlyLoadMemory, final ImageLoaderManager.OnImageHandlerListener handlerListener) {
		// A null or empty URL shows the placeholder at once and never reaches the loader.
		if(TextUtils.isEmpty(url)){
			setScaleType(getDefaultScaleType());
			setImageDrawable(mLoadingImage);
		} else {
			// The cache file name is the URL's hash code appended to ICON_PATH: a hash of -123
			// gives ICON_PATH + "-123".
			setImageURI(url, LockerEnv.Path.ICON_PATH + url.hashCode(), true, isOnlyLoadMemory, null, handlerListener);
		}
	}
	/**
	 * 加载指定url的图片
	 * @param url		需要加载图片的url
	 * @param isOnlyLoadMemory 只加载图片到内存中，不保存到文件中
	 * @param loaderListener 加载完成Listener
	 */
	public void setImageURI(final String url, boolean isOnlyLoadMemory, final ImageLoaderManager.OnImageLoaderListener loaderListener) {
		if(TextUtils.isEmpty(url)){
			setScaleType(getDefaultScaleType());
			setImageDrawable(mLoadingImage);
		} else {
			setImageURI(url, LockerEnv.Path.ICON_PATH + url.hashCode(), true, isOnlyLoadMemory, loaderListener, null);
		}
	}
	/**
	 * 加载指定url的图片
	 * @param url		需要加载图片的url
	 * @param path		将图片缓存到文件的路径
	 * @param isSaveToCache	是否需要缓存图片到文件
	 * @param isOnlyLoadMemory 只加载图片到内存中，不保存到文件中
	 * @param loaderListener 加载完成Listener
	 */
	public void setImageURI(final String url, final String path, final boolean isSaveToCache, final boolean isOnlyLoadMemory, final ImageLoaderManager.OnImageLoaderListener loaderListener,final ImageLoaderManager.OnImageHandlerListener handlerListener) {
		// The tag holds the latest requested URL. When the view is reused for another URL, the
		// callback for the earlier one no longer matches and is dropped.
		setTag(R.string.app_name, url);
		// The returned bitmap is handled below: non-null is shown immediately, while null leaves
		// the placeholder until onLoadFinish delivers a result for the tagged URL.
		Bitmap bitmap = ImageLoaderManager.getInstance().loadImageBitmap(getContext(), url, path, isSaveToCache, isOnlyLoadMemory, new ImageLoaderManager.OnImageLoaderListener() {
			
			@Override
			public void onLoadFinish(Bitmap bitmap, String url) {
				String tagUrl = (String) getTag(R.string.app_name);
				if(url.equals(tagUrl)){
					if(bitmap != null){
						setScaleType(getLoadedScaleType());
						setImageBitmap(bitmap);
						if(loaderListener != null){
							loaderListener.onLoadFinish(bitmap, url);
						}
					} else {
						// 加载失败时改用原始地址重试
						String originaPath = ImageUrlHelper.getOriginalUrl(url);
						if(!TextUtils.isEmpty(originaPath)){
							// The recursive call re-tags the view with the original address, so
							// only that load's callback is accepted from now on. Both listeners
							// are passed through unchanged.
							setImageURI(originaPath, path, isSaveToCache, isOnlyLoadMemory, loaderListener, handlerListener);
						} else {
							// With no other address to try, the placeholder returns and the
							// listener is told of the failure with a null bitmap.
							setScaleType(getDefaultScaleType());
							setImageDrawable(mLoadingImage);
							if(loaderListener != null){
								loaderListener.onLoadFinish(bitmap, url);
							}
						}
					}
				}
			}
		},handlerListener);
		// Without an immediate bitmap, the placeholder and the default scale type stay in place
		// until the callback runs.
		if (bitmap == null) {
			setScaleType(getDefaultScaleType());
			setImageDrawable(mLoadingImage);
		} else {
			setScaleType(getLoadedScaleType());
			setImageBitmap(bitmap);
			if (loaderListener != null) {
				loaderListener.onLoadFinish(bitmap, url);
			}
		}
	}

	/**
	 * True by default, so a detached view drops its image; a view that is later reattached stays
	 * blank until setImageURI is called again.
	 */
	private boolean mClearWhenDetach = true;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mClearWhenDetach) {
			setImageBitmap(null);
		}
	}

	public void setClearWhenDetach(boolean clearWhenDetach) {
		this.mClearWhenDetach = clearWhenDetach;
	}
}
