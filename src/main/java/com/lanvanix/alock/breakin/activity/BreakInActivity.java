package com.lanvanix.alock.breakin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.BitmapUtils;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.BrokenIn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Intruder records, newest first. Records not seen before are marked; once shown they are marked
 * read. Tapping a record opens BreakInShowActivity on the whole list, a long press deletes it, and
 * the settings entry opens BreakInSettingActivity.
 */
public class BreakInActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView mListView;
    private TextView mEmptyTip;
    private View mBack;
    private View mSetting;

    private final ArrayList<BrokenIn> mList = new ArrayList<>();
    private BreakInAdapter mAdapter;
    private int mThumbnailSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.break_in_list_layout);

        mThumbnailSize = getResources().getDimensionPixelSize(R.dimen.break_in_list_thumbnail_size);

        mListView = (ListView) findViewById(R.id.break_in_list);
        mEmptyTip = (TextView) findViewById(R.id.break_in_empty);
        mBack = findViewById(R.id.break_in_back);
        mSetting = findViewById(R.id.break_in_setting);

        mBack.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mAdapter = new BreakInAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        loadData();
    }

    private void loadData() {
        ModelHandle.queryBrokenInInfo(new BaseModel.OnModelHandleListener() {
            @Override
            public void handleFinish(Object... object) {
                if (isFinishing()) {
                    return;
                }
                List<BrokenIn> list = (object != null && object.length > 0) ? (List<BrokenIn>) object[0] : null;
                boolean hasUnRead = false;
                mList.clear();
                if (list != null) {
                    mList.addAll(list);
                    for (BrokenIn brokenIn : list) {
                        if (brokenIn.getIsUnRead()) {
                            hasUnRead = true;
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                mEmptyTip.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                // The marks stay on this visit's list; the stored records become read.
                if (hasUnRead) {
                    ModelHandle.markBrokenInRead(null);
                }
            }

            @Override
            public void handleError(String exception) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            finish();
        } else if (v == mSetting) {
            startActivity(new Intent(this, BreakInSettingActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, BreakInShowActivity.class);
        intent.putParcelableArrayListExtra(BreakInShowActivity.EXTRA_DATA_LIST, mList);
        intent.putExtra(BreakInShowActivity.EXTRA_POSITION, position);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final BrokenIn brokenIn = mList.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.break_in_delete_confirm);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ModelHandle.deleteBrokenInInfo(brokenIn, new BaseModel.OnModelHandleListener() {
                    @Override
                    public void handleFinish(Object... object) {
                        if (!isFinishing()) {
                            loadData();
                        }
                    }

                    @Override
                    public void handleError(String exception) {
                    }
                });
            }
        });
        builder.show();
        return true;
    }

    private class BreakInAdapter extends BaseAdapter {

        private final SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm:ss");

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(BreakInActivity.this).inflate(R.layout.break_in_list_item, parent, false);
                holder = new ViewHolder();
                holder.mPhoto = (ImageView) convertView.findViewById(R.id.break_in_item_photo);
                holder.mIcon = (ImageView) convertView.findViewById(R.id.break_in_item_app_icon);
                holder.mName = (TextView) convertView.findViewById(R.id.break_in_item_app_name);
                holder.mTime = (TextView) convertView.findViewById(R.id.break_in_item_time);
                holder.mUnRead = convertView.findViewById(R.id.break_in_item_unread);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BrokenIn brokenIn = mList.get(position);
            holder.mIcon.setImageDrawable(AppUtils.getAppIcon(LockerApp.getInstance(), brokenIn.getPkgName()));
            holder.mName.setText(AppUtils.getAppName(LockerApp.getInstance(), brokenIn.getPkgName()));
            holder.mTime.setText(mFormat.format(brokenIn.getCreateTimer()));
            holder.mUnRead.setVisibility(brokenIn.getIsUnRead() ? View.VISIBLE : View.INVISIBLE);

            // The tag holds the load key, so a late result for a recycled row is dropped.
            String key = brokenIn.getResourcePath() + "breakInList";
            holder.mPhoto.setTag(key);
            holder.mPhoto.setImageResource(R.drawable.loading_image);
            Bitmap bitmap = ImageLoaderManager.getInstance().loadImageBitmap(key, brokenIn.getResourcePath(), false,
                    new ImageLoaderManager.OnImageLoaderListener() {
                        @Override
                        public void onLoadFinish(Bitmap bitmap, String url) {
                            if (bitmap != null && url != null && url.equals(holder.mPhoto.getTag())) {
                                holder.mPhoto.setImageBitmap(bitmap);
                            }
                        }
                    }, new ImageLoaderManager.OnLoadImageListener() {
                        @Override
                        public Bitmap handle(String path) {
                            return BitmapUtils.decodeSampledBitmapFromFile(path, mThumbnailSize, mThumbnailSize);
                        }
                    });
            if (bitmap != null) {
                holder.mPhoto.setImageBitmap(bitmap);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView mPhoto;
        ImageView mIcon;
        TextView mName;
        TextView mTime;
        View mUnRead;
    }
}
