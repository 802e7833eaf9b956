/*
 * Lets the user crop one picture from a local image bucket and save the crop as a wallpaper file.
 * onCreate reads "position" and "bucketId" and asks ModelHandle for the bucket's images.
 * handleFinish copies the list, loads the chosen bitmap and shows it in the CropImageView at a
 * square ratio. OK saves the crop under the wallpaper path, broadcasts the crop-finished action
 * and closes the screen, while Cancel only closes it. mLoadImgFinish keeps OK inert until a bitmap
 * is shown.
 */
package com.lanvanix.alock.mediavault.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.Image;

import java.util.ArrayList;
import java.util.List;

public class WallpaperCropActivity extends Activity implements BaseModel.OnModelHandleListener  {

    private final class ButtonOnClikListiner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ok:

                    // Taps before the bitmap has been loaded do nothing.
                    if(mLoadImgFinish){

                        Bitmap mBitmap;

                        // If getCroppedImage throws IllegalArgumentException, nothing is saved and
                        // the screen stays open.
                        try {
                            mBitmap=mCropImag.getCroppedImage();
                        } catch (IllegalArgumentException e) {
                            break;
                        }
                        // The name is the image title followed by the current milliseconds, so
                        // cropping the same picture twice produces two separate files.
                        String path = LockerEnv.Path.WALLPAPER_PATH + mImgs.get(mPosition).title + System.currentTimeMillis();

                        mImgLoaderMg.saveBitmapToSdcard(path,
                                path,
                                 mBitmap,
                                null,
                                true);

                        // This is the same action that VideoShowActivity broadcasts when its code
                        // dialog's OK button is pressed.
                        Intent i=new Intent();
                        i.setAction("com.lanvanix.alocker.crop_wallpaper_finished");
                        sendBroadcast(i);
                        finish();
                    }
                    break;
                case R.id.cancel:
                    finish();

                    break;

            }
        }
    }
    private CropImageView mCropImag;

    private TextView mOk;
    private TextView mCancel;
    private int mPosition;
    private long mBucketid;
    private ImageLoaderManager mImgLoaderMg;

    private ArrayList<Image> mImgs=new ArrayList<Image>();
    /**
     * Set to true by either load path in handleFinish, whichever delivers the bitmap.
     */
    private boolean mLoadImgFinish=false;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_crop_layout);
        mCropImag=(CropImageView)findViewById(R.id.image_crop);
        mOk=(TextView)findViewById(R.id.ok);
        mCancel=(TextView)findViewById(R.id.cancel);
        ButtonOnClikListiner buttonListiner=new ButtonOnClikListiner();
        mOk.setOnClickListener(buttonListiner);
        mCancel.setOnClickListener(buttonListiner);
        mImgLoaderMg = ImageLoaderManager.getInstance();
        Intent fromgal=getIntent();
        mPosition=fromgal.getIntExtra("position",0);
        mBucketid = fromgal.getLongExtra("bucketId", 0);
        ModelHandle.getLocalImage(mBucketid,this);
    }

    @Override
    public void handleFinish(Object... results) {
        List<Image> path = (List<com.lanvanix.alock.model.bean.Image>)results[0];
        int imgsize = path.size();
        mImgs.clear();
        for(int i = 0;i < imgsize;i ++){
            mImgs.add(path.get(i));
        }

        // With no images, or a position past the end, nothing is loaded and OK stays inert.
        if(mImgs.size()==0||mImgs.size()<=mPosition) return;
        // The bitmap may come back directly from this call or later through the listener, and both
        // paths do the same setup.
        Bitmap bitmap =Image.loadLocalBitmap(mImgs.get(mPosition).path,false, new ImageLoaderManager.OnImageLoaderListener() {
            @Override
            public void onLoadFinish(Bitmap bmp, String imgurl) {
                mLoadImgFinish=true;
                mCropImag.setImageBitmap(bmp);
                // A 5:5 ratio keeps the crop frame square.
                mCropImag.setAspectRatio(5,5);


            }
        });
        if(bitmap!=null){
            mLoadImgFinish=true;
            mCropImag.setImageBitmap(bitmap);
            mCropImag.setAspectRatio(5,5);
        }

    }

    /**
     * Errors are ignored, so the screen stays open with an empty cropper and an inert OK button.
     */
    @Override
    public void handleError(String msg) {
        
    }



}
