/*
 * Draws a filled circle in the middle of the view with a bitmap icon centred on it. onSizeChanged
 * computes the centre and the radius, which is half the smaller side. resetIconRect then fits the
 * icon into a box two thirds of the diameter wide, keeping its aspect ratio. setIconResId reruns
 * resetIconRect, so the icon can be set before or after the view is measured.
 */
package com.lanvanix.alock.scene.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.LogUtils;

public class SceneTypeIconView extends View {
    private static final String TAG = "SceneTypeIconView";
    private int mWidth;
    private int mHeight;
    private float mDensity;

    /**
     * Starts as the scene_small_icon_bg_default resource colour and can be changed with
     * setBgColor.
     */
    private int mBgColor;
    private Bitmap mIcon;
    private Paint mIconPaint;
    private Context mContext;
    private float mX;
    private float mY;
    private float mRadius;
    private Rect mDest;

    public SceneTypeIconView(Context context) {
        super(context);
        init(context);
    }

    public SceneTypeIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SceneTypeIconView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public void setBgColor(int color){
        mBgColor = color;
        postInvalidate();
    }

    public void setIconResId(int iconResId){
        mIcon = BitmapFactory.decodeResource(mContext.getResources(), iconResId);
        // Before the first onSizeChanged, mRadius and the centre are 0, so this rectangle has no
        // size; calculateRectDest builds it again once the size is known.
        resetIconRect();
        postInvalidate();
    }

    /**
     * 重新设置iconRect,各种参数
     * 图标会以view中心为圆心
     * 内容物大小为中心圆的直径的2/3
     */
    private void resetIconRect() {
        if(mIcon!=null){
            int w = mIcon.getWidth();
            int h = mIcon.getHeight();
            LogUtils.d(TAG, "icon w="+w+" h="+h);
            float desH,desW;
            if(w>=h){
                // For a 120 px view the radius is 60, so the box is 80 px; a 40×20 bitmap is
                // scaled to 80×40 and centred.
                desW = mRadius*2*2/3;
                desH = h*desW/w;
            }else{
                desH = mRadius*2*2/3;
                desW = w*desH/h;
            }
            mDest =new Rect((int)(mX-desW/2),(int) (mY-desH/2), (int)(mX+desW/2),(int) (mY+desH/2));
            LogUtils.d(TAG, "mDest left="+mDest.left + " top=" +
                    ""+mDest.top+" right="+mDest.right+ " bottom="+mDest.bottom);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stores the new size and works out the centre, the radius and the icon rectangle again.
        if(w!=oldw||h!=oldh && w>0 && h>0){
            mWidth = w;
            mHeight = h;
            calculateRectDest();
        }
    }

    private void calculateRectDest() {
        mX = mWidth/2;
        mY = mHeight/2;
        if(mHeight>mWidth){
            // Uses half the smaller side, so the circle always fits inside the view.
            mRadius = mWidth/2;
        }else{
            mRadius = mHeight/2;
        }
        LogUtils.d(TAG, "calculateRectDest mRadius="+mRadius);
        resetIconRect();
    }

    private void init(Context context) {
        mContext = context.getApplicationContext();
        mDensity = mContext.getResources().getDisplayMetrics().density;
        mBgColor = mContext.getResources().getColor(R.color.scene_small_icon_bg_default);
        mIconPaint = new Paint();
        mIconPaint.setStyle(Paint.Style.FILL);
        mIconPaint.setFilterBitmap(true);
        mIconPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //中心位置计算出来之后才绘制
        if(mX!=0&&mY!=0){
            drawBgCircle(canvas);
            drawCenterIcon(canvas);
        }
    }

    /**
     * 画出中间的图标
     */
    private void drawCenterIcon(Canvas canvas) {
        if(mIcon!=null){
            canvas.drawBitmap(mIcon,null,mDest ,mIconPaint);
        }
    }

    /**
     * 画出背景圈
     */
    private void drawBgCircle(Canvas canvas) {
        // The same paint then draws the bitmap, so the alpha of the background colour also applies
        // to the icon.
        mIconPaint.setColor(mBgColor);
        canvas.drawCircle(mX, mY, mRadius, (mIconPaint));
    }
}
