/*
 * Shows a new-theme badge when the stored theme update time is later than the stored store-entry
 * time. updateFeature(context) runs a server query on a new thread only while no badge is showing;
 * the reply is parsed on the main thread and saved through updateFeature(context, data), which
 * notifies observers when the state flips. setFeature moves the entry time just below or above the
 * update time, notifies observers and broadcasts the new state so other instances with the
 * registered receiver apply it. hasFeature and getNewThemeIconUrl reload every value from
 * SharedPreferences on each call.
 */
package com.lanvanix.alock.newfeature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.encrypt.Base64;
import com.lanvanix.alock.common.utils.HttpUtils;
import com.lanvanix.alock.net.IConnectListener;
import com.lanvanix.alock.net.request.THttpRequest;
import com.lanvanix.alock.net.response.IResponse;
import com.lanvanix.alock.store.data.RequestHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * new theme on theme store point.
 */

public class NewThemeFeature extends BaseNewFeature<NewThemeFeature.NewThemeData> {

    private static final String SERVER_URL = "http://server.example/";

    private static final String GET_RED_DOT_DATA_URL = SERVER_URL + "/microtss/red/new";

    private static final String PRODUCT_ID = "cid";

    private static final String P_HEAD = "phead";

    private static final String QUERY_TIME = "lastTime";

    private static final String LAST_ENTER_STORE_TIME = "last_enter_store_time";

    private static final String NEXT_QUERY_TIME = "next_query_time";

    private static final String LAST_UPDATE_THEME_TIME = "last_update_theme_time";

    private static final String LAST_UPDATE_THEME_ICON_URL = "last_update_theme_icon_url";

    private static final String NOTIFY_SET_NEW_THEME_FEATURE = "notify_set_new_theme_feature";

    private static final String HAS_FEATURE = "has_feature";

    private SharedPreferences mPrefs;

    private NewThemeData mNewThemeData;

    /**
     * The badge shows while this is below mNewThemeData.mUpdateTime; both read 0 when unset, so no
     * badge shows before a server update is stored.
     */
    private long mLastEnterStoreTime;

    /**
     * Bound to the main looper, so the parsing, stored updates and observer calls that follow a
     * reply run on the UI thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.hasExtra(HAS_FEATURE)){
                setFeature(context,intent.getBooleanExtra(HAS_FEATURE, false));
            }
        }
    };

    public NewThemeFeature() {

        // If registering fails, one retry is posted for 3000 ms later; a second failure is
        // swallowed, and this instance then receives no state broadcasts.
        try {
            LockerApp.getInstance().registerReceiver(mBroadcastReceiver,
                    new IntentFilter(NOTIFY_SET_NEW_THEME_FEATURE));
        } catch (Exception e) {
            LockerApp.postUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        LockerApp.getInstance().registerReceiver(mBroadcastReceiver,
                                new IntentFilter(NOTIFY_SET_NEW_THEME_FEATURE));
                    } catch (Exception e1) {

                    }
                }
            }, 3000);
        }
    }

    @Override
    public void updateFeature(Context context, NewThemeData data) {
        // hasFeature also opens mPrefs, which the edit below needs.
        boolean oldValue = hasFeature(context);

        mNewThemeData = data;
        // update feature
        mPrefs.edit().putLong(LAST_UPDATE_THEME_TIME, mNewThemeData.mUpdateTime)
                .putLong(NEXT_QUERY_TIME, mNewThemeData.mNextQueryTime)
                .putString(LAST_UPDATE_THEME_ICON_URL, mNewThemeData.mIconUrl)
                .commit();

        // Observers hear only real transitions; since the state changed, !oldValue is the new
        // state.
        if (oldValue != hasFeature(context)) {
            notifyObserver(!oldValue);
        }
    }

    @Override
    public void setFeature(Context context, boolean isShown) {
        boolean hasChange = false;
        // Both branches call hasFeature before reading mNewThemeData, which loads it from prefs.
        if (isShown && !hasFeature(context)) {
            // One millisecond before the update time turns the badge on: with an update time of
            // 5000 the entry time becomes 4999, while the other branch stores 5001 to turn it off.
            mLastEnterStoreTime = mNewThemeData.mUpdateTime - 1;
            hasChange = true;
        }else if(!isShown && hasFeature(context)){
            mLastEnterStoreTime = mNewThemeData.mUpdateTime + 1;
            hasChange = true;
        }

        // The sender's own receiver gets this broadcast too, but its setFeature call finds the
        // state already matches and does not broadcast again.
        if(hasChange){
            mPrefs.edit().putLong(LAST_ENTER_STORE_TIME,
                    mLastEnterStoreTime).commit();
            notifyObserver(isShown);

            Intent intent = new Intent(NOTIFY_SET_NEW_THEME_FEATURE);
            intent.putExtra(HAS_FEATURE,isShown);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public boolean hasFeature(Context context) {
        // forceUpdate re-reads all values so that writes made by other instances or processes are
        // seen.
        initPrefs(context, true);

        return mLastEnterStoreTime < mNewThemeData.mUpdateTime;

    }

    @Override
    public void updateFeature(Context context) {
        if (!hasFeature(context)) {
            new Thread(new NewThemeDataLoader(context)).start();
        }
    }

    private void initPrefs(Context context, boolean forceUpdate) {

        if (mPrefs == null || forceUpdate) {
            if (mPrefs == null) {
                // A separate prefs file, opened with MODE_MULTI_PROCESS, which reloads the file
                // for reads across processes.
                mPrefs = context.getSharedPreferences(NEW_FEATURE_SP + "new_theme",
                        Context.MODE_MULTI_PROCESS);
            }

            long themeUpdateTime = mPrefs.getLong(LAST_UPDATE_THEME_TIME, 0);
            String themeIconUrl = mPrefs.getString(LAST_UPDATE_THEME_ICON_URL, null);
            long nextQueryTime = mPrefs.getLong(NEXT_QUERY_TIME, 0);
            mNewThemeData = new NewThemeData(nextQueryTime, themeUpdateTime, themeIconUrl);

            mLastEnterStoreTime = mPrefs.getLong(LAST_ENTER_STORE_TIME, 0);
        }
    }

    public String getNewThemeIconUrl(Context context) {
        initPrefs(context, true);
        return mNewThemeData.mIconUrl;
    }

    /**
     * Holds the next query time sent with the request, the local time an update was received and
     * the new theme icon URL.
     */
    public static class NewThemeData {

        private long mNextQueryTime;

        private long mUpdateTime;

        private String mIconUrl;

        public NewThemeData(long nextQueryTime, long updateTime, String url) {
            mNextQueryTime = nextQueryTime;
            mUpdateTime = updateTime;
            mIconUrl = url;
        }

        public long getNextQueryTime() {
            return mNextQueryTime;
        }

        public long getUpdateTime() {
            return mUpdateTime;
        }

        public String getIconUrl() {
            return mIconUrl;
        }
    }

    private class NewThemeDataLoader implements Runnable, IConnectListener {

        private Context mContext;

        public NewThemeDataLoader(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            try {
                // Reloads prefs so the request carries the latest stored next query time as
                // lastTime.
                initPrefs(mContext, true);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(QUERY_TIME, String.valueOf(mNewThemeData.mNextQueryTime));
                params.put(PRODUCT_ID, String.valueOf(12));
                params.put(P_HEAD, Base64.encode(RequestHelper.createPHead(mContext).toString().getBytes()));
                HttpUtils.doGet(mContext, GET_RED_DOT_DATA_URL, params, this);
            } catch (Exception e) {
                e.printStackTrace();
                // Failures while building or sending the request go to onException with -1 for an
                // Exception and -2 for any other Throwable; onException only passes the code to
                // NewFeatureManager.debug.
                onException(null, -1);
            } catch (Throwable e) {
                onException(null, -2);
            }
        }

        @Override
        public void onFinish(THttpRequest tHttpRequest, final IResponse iResponse) {
            NewFeatureManager.debug(" onFinish " + new String((byte[]) iResponse.getResponse()));

            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    processData(new String((byte[]) iResponse.getResponse()));
                }
            });
        }

        private void processData(String content) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                long createTime = jsonObject.optLong("createTime", -1);
                // A reply counts only with a positive createTime and status "200"; createTime
                // becomes the next query time and the local clock becomes the update time, which
                // turns the badge on whenever the stored entry time is earlier.
                if (createTime > 0 && "200".equals(jsonObject.optString("status"))) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    // A missing data object, or a count of zero or less, stores nothing.
                    if (dataObj != null && dataObj.optInt("count") > 0) {
                        String iconUrl = dataObj.optString("icon");
                        NewThemeData data = new NewThemeData(createTime, System.currentTimeMillis(), iconUrl);
                        updateFeature(mContext, data);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("august", "exception occurred when retrieving data", e);
            }
        }

        @Override
        public void onException(THttpRequest tHttpRequest, int i) {
            NewFeatureManager.debug("onException " + i);
        }

        @Override
        public void onStart(THttpRequest tHttpRequest) {
            NewFeatureManager.debug("onStart");
        }
    }
}
