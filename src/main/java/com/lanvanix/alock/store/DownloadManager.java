/*
 * Wraps the platform android.app.DownloadManager. Each DownloadTask enqueues a system download of
 * its URL, or of its alternate extraUrl, to a file path, and is kept in mDownloadTasks. A
 * background thread per task polls byte counts and posts progress to the UI thread. The
 * constructor registers the instance for the system download-complete broadcast. onReceive finds
 * the task by id: on success it checks the file is on disk, fetching the URL itself with HttpUtils
 * if not, then notifies listeners; on failure it reports an error. Errors first retry once with
 * extraUrl cleared, then notify weakly held listeners. recycle unregisters the receiver.
 */
package com.lanvanix.alock.store;

import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.CrashReportConfig;
import com.lanvanix.alock.common.utils.ClassUtils;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.common.utils.HttpUtils;
import com.lanvanix.alock.net.IConnectListener;
import com.lanvanix.alock.net.request.THttpRequest;
import com.lanvanix.alock.net.response.IResponse;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * <p>下载管理器</p>
 *
 */
public class DownloadManager extends BroadcastReceiver{

    /**
     * Guards both the task list and the listener list in the lookup, notify and recycle methods.
     */
    private Object mLock = new Object();

    /**
     * 下载任务集合
     */
    private List<DownloadTask> mDownloadTasks = new ArrayList<DownloadTask>();

    /**
     * 下载事件监听器 --弱引用
     */
    private List<WeakReference<OnDownloadListener>> mReferenceList = new ArrayList<WeakReference<OnDownloadListener>>();

    public DownloadManager(){
        // The broadcast is sent for every system download in the process, so onReceive ignores ids
        // that match no task.
        LockerApp.getInstance().registerReceiver(this, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * With true, each task's polling is stopped and its system download is removed, which cancels
     * it if it is still running. The receiver is unregistered either way, so no later completions
     * reach this instance.
     */
    public void recycle(boolean isClearDownloadTask){
        LockerApp.getInstance().unregisterReceiver(this);
        if(isClearDownloadTask){
            android.app.DownloadManager downloadManager = (android.app.DownloadManager) LockerApp.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
            synchronized (mLock) {
                for(DownloadTask downloadTask : mDownloadTasks){
                    downloadTask.stopProgressMonitor();
                    downloadManager.remove(downloadTask.downloadId);
                }
                mDownloadTasks.clear();
            }
        }
    }

    /**
     * 添加下载监听器
     * @param onDownloadListener
     */
    public void addDownloadListener(OnDownloadListener onDownloadListener){
        synchronized (mLock) {
            // A weak reference lets the listener be collected without a remove call. Cleared
            // references stay in the list and are skipped when notifying.
            mReferenceList.add(new WeakReference<DownloadManager.OnDownloadListener>(onDownloadListener));
        }
    }

    /**
     * Removes the listener, so a closed screen is told of no more downloads.
     */
    public void removeDownloadListener(OnDownloadListener onDownloadListener){
        synchronized (mLock) {
            Iterator<WeakReference<OnDownloadListener>> iterator = mReferenceList.iterator();
            while (iterator.hasNext()) {
                // Matches by identity. A cleared reference returns null, so it never matches a
                // non-null listener.
                if (iterator.next().get() == onDownloadListener) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 下载地址与下载路径
     * @param downloadUrl
     * @param downloadPath
     */
    public void download(String downloadUrl, String downloadPath){
        download(new DownloadTask(downloadUrl, downloadPath));
    }

    /**
     * 开始任务下载
     * @param downloadTask
     */
    public void download(DownloadTask downloadTask){
        // task.download already falls back to an HTTP fetch on its own errors. This catch only
        // handles exceptions that escape that fallback, sending them to downloadError, which may
        // retry through extraUrl.
        try {
            downloadTask.download();
        } catch (Exception e) {
            downloadError(downloadTask);
            CrashReportConfig.uploadException(LockerApp.getInstance(), "download error", downloadTask.toString());
        }
    }

    /**
     *
     * <p>通过任务ID查询下载任务</p>
     * @param downloadId
     * @return
     *
     */
    public DownloadTask findDownloadTaskById(long downloadId){
        // Returns the first task with this id, or null. A task whose enqueue never succeeded keeps
        // downloadId 0 and cannot be found by a real id.
        synchronized (mLock) {
            for (DownloadTask downloadTask : mDownloadTasks) {
                if (downloadId == downloadTask.downloadId) {
                    return downloadTask;
                }
            }
        }

        return null;
    }

    /**
     *
     * <p>通过Url查找对应的下载任务</p>
     * @param url 下载地址
     * @return
     *
     */
    public DownloadTask findDownloadTaskByUrl(String url){
        // url must be non-null. Only downloadUrl is compared, never extraUrl.
        synchronized (mLock) {
            for (DownloadTask downloadTask : mDownloadTasks) {
                if (url.equals(downloadTask.downloadUrl)) {
                    return downloadTask;
                }
            }
        }

        return null;
    }

    /**
     *
     * <p>查找任务</p>
     * @param url
     * @param path
     * @return
     */
    public DownloadTask findDownloadTask(String url, String path){
        synchronized (mLock) {
            for (DownloadTask downloadTask : mDownloadTasks) {
                // Both url and path must match, so the same URL downloaded to two paths counts as
                // two tasks.
                if (url.equals(downloadTask.downloadUrl) && path.equals(downloadTask.downloadPath)) {
                    return downloadTask;
                }
            }
        }

        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action != null && action.equals(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
            // 0 is the default when the extra is missing and is treated as no id.
            long downloadId = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if(downloadId != 0){
                Cursor cursor = null;
                try{
                    Query query = new Query();
                    query.setFilterById(downloadId);
                    android.app.DownloadManager downloadManager = (android.app.DownloadManager) LockerApp.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
                    cursor = downloadManager.query(query);
                    if(cursor != null){
                        // The id filter gives at most one row, so only the first row is read.
                        if(cursor.moveToNext()){
                            int status = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
                            switch (status) {

                                case android.app.DownloadManager.STATUS_SUCCESSFUL:
                                    {
                                        DownloadTask task  = findDownloadTaskById(downloadId);
                                        if(task != null){
                                            // Polling stops before the finish check, so no
                                            // progress callback follows a finish.
                                            task.stopProgressMonitor();
                                            //下载成功后再进行附带的留过滤
                                            doFinishFilter(context, task);
                                        }
                                    }

                                    break;

                                case android.app.DownloadManager.STATUS_FAILED:
                                    {
                                        DownloadTask downloadTask = findDownloadTaskById(downloadId);
                                        if(downloadTask != null){
                                            downloadTask.stopProgressMonitor();
                                            downloadError(downloadTask);
                                        }

                                        // The system record is removed even when no task matched,
                                        // so failed downloads do not stay in the system's list.
                                        downloadManager.remove(downloadId);
                                    }
                                    break;

                                // Pending, running or paused statuses need no action here;
                                // progress for them comes from the polling thread.
                                default :
                                    break;

                            }
                        }
                    }
                }catch(Exception e){
                    // Exceptions are logged and swallowed, including a URISyntaxException from
                    // doFinishFilter, and listeners are not told.
                    e.printStackTrace();
                }finally{
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * 下载完成后检查本地文件, 不存在时改用代码下载
     *
     * @param task
     */
    private void doFinishFilter(Context context, final DownloadTask task) throws URISyntaxException {
        // The system can report success without a file at the expected path. In that case the URL
        // is fetched again over HTTP before finishing is reported.
        if(FileUtil.isFileExist(task.downloadPath)){
            //存在本地文件
            downloadFinish(task);
        }else{
            //要使用代码下载看看
            HttpUtils.doGet(context, task.downloadUrl, new IConnectListener() {
                @Override
                public void onFinish(THttpRequest tHttpRequest, IResponse iResponse) {
                    byte[] bytes = (byte[]) iResponse.getResponse();
                    // Unlike downloadByCustom, an empty but non-null array counts as success here.
                    if (bytes != null) {
                        FileUtil.saveByteToSDFile(bytes, task.downloadPath);
                        downloadFinish(task);
                    } else {
                        // -100 marks an empty response. Routing through onException sends it to
                        // the same error path as a failed request.
                        onException(tHttpRequest, -100);
                    }
                }

                @Override
                public void onException(THttpRequest tHttpRequest, int i) {
                    downloadError(task);
                }

                @Override
                public void onStart(THttpRequest tHttpRequest) {

                }
            });
        }

    }

    /**
     * 已完成下载
     * @param downloadTask
     */
    protected void downloadFinish(DownloadTask downloadTask) {
        // Calls every live listener and removes the task from mDownloadTasks while doing so. With
        // no live listener the task stays in the list, so findDownloadTask still returns it.
        synchronized (mLock) {
            for(WeakReference<OnDownloadListener> reference : mReferenceList){
                OnDownloadListener onDownloadListener = reference.get();
                if(onDownloadListener != null){
                    onDownloadListener.downloadFinish(downloadTask);

                    mDownloadTasks.remove(downloadTask);
                }
            }
        }
    }

    /**
     *
     * <p>下载错误</p>
     * @param downloadTask
     *
     */
    protected void downloadError(DownloadTask downloadTask){
        // Retry rule: if an alternate URL is set, it is cleared and the task is downloaded again
        // from downloadUrl, so only a second failure reaches listeners. For example, a wallpaper
        // task whose sized URL fails is retried once with the plain URL.
        if(!TextUtils.isEmpty(downloadTask.extraUrl)){
            //清除备选地址, 使用原地址再尝试下
            downloadTask.extraUrl = null;
            download(downloadTask);
        }else {
            synchronized (mLock) {
                for(WeakReference<OnDownloadListener> reference : mReferenceList){
                    OnDownloadListener onDownloadListener = reference.get();
                    if(onDownloadListener != null){
                        onDownloadListener.downloadError(downloadTask);

                        mDownloadTasks.remove(downloadTask);
                    }
                }
            }
        }
    }

    /**
     * 下载中
     * @param downloadTask
     * @param progress
     */
    protected void downloading(DownloadTask downloadTask, float progress) {
        // Reached on the UI thread, through postRunInUiThread in DownloadTask.run.
        synchronized (mLock) {
            for(WeakReference<OnDownloadListener> reference : mReferenceList){
                OnDownloadListener onDownloadListener = reference.get();
                if(onDownloadListener != null){
                    onDownloadListener.downloading(downloadTask, progress);
                }
            }
        }
    }

    /**
     *
     * <p>下载监听器</p>
     *
     */
    public interface OnDownloadListener {
        void downloadFinish(DownloadTask downloadTask);

        void downloadError(DownloadTask downloadTask);

        /**
         * progress is bytes so far divided by total bytes; for example, 512000 of 2048000 gives
         * 0.25.
         */
        void downloading(DownloadTask downloadTask, float progress);
    }

    /**
     *
     * <p>下载任务</p>
     *
     */
    public class DownloadTask implements Runnable {
        /**
         * Primary URL. It is the key for lookups and the URL used after extraUrl is cleared.
         */
        public String downloadUrl;

        /**
         * Local destination file; its parent directory is created if missing before enqueueing.
         */
        public String downloadPath;

        /**
         * 下载任务ID
         */
        public long downloadId;

        /**
         * 使用备选地址下载
         */
        public String extraUrl;

        /**
         * 是否监听进度
         */
        private boolean mIsStart = false;

        public DownloadTask(String downloadUrl, String downloadPath){
            this.downloadUrl = downloadUrl;
            this.downloadPath = downloadPath;
        }

        /**
         * 开始下载
         */
        public void download() {
            // Added before enqueueing, so the task can be found even when it falls back to the
            // HTTP path. This add is made without mLock.
            mDownloadTasks.add(this);
            try{
                android.app.DownloadManager downloadManager = (android.app.DownloadManager) LockerApp.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
                Request downloadRequest;
                // A non-empty extraUrl takes priority over downloadUrl.
                if(TextUtils.isEmpty(extraUrl)){
                    downloadRequest = new Request(Uri.parse(downloadUrl));
                }else{
                    downloadRequest = new Request(Uri.parse(extraUrl));
                }
                File file = new File(downloadPath);
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                downloadRequest.setDestinationUri(Uri.fromFile(file));
                // The returned id is what onReceive and run use to match this task with the
                // system's records.
                downloadId = downloadManager.enqueue(downloadRequest);
                startProgressMonitor();
            }catch (Exception e){
                e.printStackTrace();

                // Any exception while building or enqueuing the request switches to a direct HTTP
                // fetch of the same URL to the same path.
                downloadByCustom();
            }
        }

        /**
         * 内部方式下载
         */
        public void downloadByCustom() {
            try {
                String endUrl;
                if (TextUtils.isEmpty(extraUrl)) {
                    endUrl = downloadUrl;
                } else {
                    endUrl = extraUrl;
                }
                HttpUtils.doGet(LockerApp.getInstance(), endUrl, new IConnectListener() {
                    @Override
                    public void onFinish(THttpRequest tHttpRequest, IResponse iResponse) {
                        byte[] bytes = (byte[]) iResponse.getResponse();
                        // A null or zero-length body counts as failure and goes to the error path.
                        if (bytes != null && bytes.length > 0) {
                            FileUtil.saveByteToSDFile(bytes, downloadPath);
                            downloadFinish(DownloadTask.this);
                        } else {
                            onException(tHttpRequest, -100);
                        }
                    }

                    @Override
                    public void onException(THttpRequest tHttpRequest, int i) {
                        downloadError(DownloadTask.this);
                    }

                    @Override
                    public void onStart(THttpRequest tHttpRequest) {

                    }
                });
            } catch (URISyntaxException e) {
                e.printStackTrace();
                // A malformed URL goes straight to the error path, which may retry without
                // extraUrl.
                downloadError(this);
            }
        }

        @Override
        public boolean equals(Object object){
            // Equality uses only downloadId, so List.remove drops the first task with the same id.
            // Two tasks that were never enqueued both have id 0 and compare equal.
            if(object instanceof DownloadTask){
                DownloadTask downloadTask = (DownloadTask) object;
                if(downloadTask.downloadId == downloadId){
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return ClassUtils.toString(this.getClass(), this, "\n");
        }

        /**
         * The flag allows only one polling thread per task, even if this is called again.
         */
        public void startProgressMonitor(){
            if(!mIsStart){
                mIsStart = true;
                new Thread(this).start();
            }
        }

        /**
         * Only clears the flag. The thread exits when the loop next checks the flag, after its
         * current pass and sleep.
         */
        public void stopProgressMonitor(){
            if(mIsStart){
                mIsStart = false;
            }
        }

        @Override
        public void run() {
            Query query = new Query();
            query.setFilterById(downloadId);
            android.app.DownloadManager downloadManager = (android.app.DownloadManager) LockerApp.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
            while(mIsStart){
                Cursor cursor = null;
                try{
                    cursor = downloadManager.query(query);
                    if(cursor.moveToNext()){
                        long current = cursor.getLong(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long total = cursor.getLong(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // If the system does not yet know the total size, it reports -1 and the
                        // fraction comes out negative or infinite.
                        final float progress = (float) current/(float)total;
                        LockerApp.postRunInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloading(DownloadTask.this, progress);
                            }
                        });
                    }

                    // Polls every 200 ms. The sleep sits inside the try, so an interrupt is
                    // swallowed and polling continues while the flag is set.
                    Thread.sleep(200);
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }
}
