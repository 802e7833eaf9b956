/*
 * Records statistics events as rows in a local database, keyed by protocol id, and uploads them as
 * Volley POST requests to a remote stats service. The record methods format a bean into a string,
 * wrap it in a StatisticsDatabaseBean and insert it. The upload methods query the pending rows for
 * one protocol, join their data with getListDataString and post it as JSON with descriptive
 * headers; a success response deletes exactly the rows that were sent, so rows stay stored until
 * an upload succeeds. Protocol 41 goes to its own endpoint as a raw body, and every request shares
 * one lazily created RequestQueue.
 */
package com.lanvanix.alock.firebase.viistep;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.firebase.FirebaseStatisticManager;
import com.lanvanix.alock.firebase.utiltool.GoHttpHeadUtil;
import com.lanvanix.alock.firebase.viistep.bean.BaseStatisticsBean;
import com.lanvanix.alock.firebase.viistep.bean.Statistics101Bean;
import com.lanvanix.alock.firebase.viistep.bean.Statistics102Bean;
import com.lanvanix.alock.firebase.viistep.bean.Statistics19Bean;
import com.lanvanix.alock.firebase.viistep.bean.Statistics41Bean;
import com.lanvanix.alock.firebase.viistep.bean.StatisticsKey;
import com.lanvanix.alock.firebase.viistep.database.StatisticsDatabaseBean;
import com.lanvanix.alock.firebase.viistep.database.StatisticsDatabaseManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ViistepStatisticsUtil {

    private static final String TAG = "ViistepStatisticsUtil";
    /**
     * Every request appends "timemills=" plus the current epoch milliseconds to this prefix, so
     * each upload URL is distinct.
     */
    private static final String URL_BASE = "http://stats.example/stat_service/api/v2/uploadStat?";
    /**
     * Only upload41Statistics posts to this prefix; the other protocols share URL_BASE.
     */
    private static final String URL_BASE_41 = "http://stats.example/stat_service/api/v2/upload41Stat?";

    /**
     * Created on first use by getRequestQueue and then reused by every upload method for the life
     * of the process.
     */
    private static RequestQueue sRequestQueue;

    /**
     * Synchronized so that two threads asking at the same moment cannot each create a queue; the
     * queue is built from the application context so it holds no reference to the caller's
     * Activity or Service.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    /**
     * Stores one protocol 19 record and sends nothing; upload19Stastics later picks the row up.
     * Any exception is printed and swallowed, so a record that fails to build or insert is lost
     * without telling the caller.
     */
    protected static void statistics19Data(Context context){
        try {
            Statistics19Bean statistics19Bean = new Statistics19Bean(context);
            String data_19 = statistics19Bean.toFormatStatisticsData();
            StatisticsDatabaseBean databaseBean_19 = new StatisticsDatabaseBean();
            databaseBean_19.mProtocolId = StatisticsKey.PROTOCOL.P_19;
            databaseBean_19.mData = data_19;
            // Uploads do not use the timestamp; it only travels with the row into the database.
            databaseBean_19.mTime = BaseStatisticsBean.getGMT8DateTimeString();
            List<StatisticsDatabaseBean> dataList_19 = new ArrayList<>();
            dataList_19.add(databaseBean_19);
            // insert takes a list, so the single record is wrapped in a one-element list.
            StatisticsDatabaseManager.getInstance(context).insert(dataList_19);
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.d(TAG,"statistics101Data e ="+e.getMessage());
        }
    }


    /**
     * Same store-only pattern as statistics19Data for protocol 101; entrence, key and value go to
     * the bean unchanged, and the row waits for upload101Statistics.
     */
    protected static void statistics101Data(Context context, int entrence, String key, String value){
        try {
            Statistics101Bean statistics101Bean = new Statistics101Bean(context, entrence, key, value);
            String info_101 = statistics101Bean.toFormatStatisticsData();
            StatisticsDatabaseBean databaseBean_101 = new StatisticsDatabaseBean();
            databaseBean_101.mProtocolId = StatisticsKey.PROTOCOL.P_101;
            databaseBean_101.mData = info_101;
            databaseBean_101.mTime = BaseStatisticsBean.getGMT8DateTimeString();
            List<StatisticsDatabaseBean> dataList_101 = new ArrayList<>();
            dataList_101.add(databaseBean_101);
            StatisticsDatabaseManager.getInstance(context).insert(dataList_101);
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.d(TAG,"statistics101Data e ="+e.getMessage());
        }
    }

    /**
     * Store-only record for protocol 102 built from the four ad fields; the row waits for
     * upload102Statistics.
     */
    protected static void statistics102Data(Context context, String adPosition, String adType, String adId, String adAction){
        try {
            Statistics102Bean statistics102Bean = new Statistics102Bean(context, adPosition, adType, adId, adAction);
            String info_102 = statistics102Bean.toFormatStatisticsData();
            StatisticsDatabaseBean databaseBean_102 = new StatisticsDatabaseBean();
            databaseBean_102.mProtocolId = StatisticsKey.PROTOCOL.P_102;
            databaseBean_102.mData = info_102;
            databaseBean_102.mTime = BaseStatisticsBean.getGMT8DateTimeString();
            List<StatisticsDatabaseBean> dataList_102 = new ArrayList<>();
            dataList_102.add(databaseBean_102);
            StatisticsDatabaseManager.getInstance(context).insert(dataList_102);
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.d(TAG,"statistics102Data e ="+e.getMessage());
        }
    }

    /**
     * Unlike the other record methods, this one sends first and stores afterwards. Both steps
     * share one try block, so if upload41Statistics throws while building its request, the
     * database insert is skipped.
     */
    protected static void statistics41Data(Context context, String data, boolean useDefault){
        try {
            // upload41Statistics builds its own Statistics41Bean from the same arguments, so the
            // data is formatted once for the request and again below for the stored row.
            upload41Statistics(context, data, useDefault);
            Statistics41Bean statistics41Bean = new Statistics41Bean(context, data, useDefault);
            String info_41 = statistics41Bean.toFormatStatisticsData();
            StatisticsDatabaseBean databaseBean_41 = new StatisticsDatabaseBean();
            databaseBean_41.mProtocolId = StatisticsKey.PROTOCOL.P_41;
            databaseBean_41.mData = info_41;
            List<StatisticsDatabaseBean> dataList_41 = new ArrayList<>();
            dataList_41.add(databaseBean_41);
            StatisticsDatabaseManager.getInstance(context).insert(dataList_41);
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.d(TAG, "statistics102Data e ="+e.getMessage());
        }
    }

    /**
     * Sends every pending protocol 45 row in one request by handing the query result to the list
     * overload.
     */
    protected static void upload45Statistics(Context context){
        List<StatisticsDatabaseBean> list_45 = StatisticsDatabaseManager.getInstance(context).queryItemsForUpload(StatisticsKey.PROTOCOL.P_45);
        upload45Statistics(context, list_45);
    }

    /**
     * Sends one protocol 45 string without storing it first. It only reaches the database if the
     * request fails, because the list overload's error listener inserts the list.
     */
    protected static void upload45Statistics(Context context, String data){
        StatisticsDatabaseBean databaseBean_45 = new StatisticsDatabaseBean();
        databaseBean_45.mProtocolId = StatisticsKey.PROTOCOL.P_45;
        databaseBean_45.mData = data;
        databaseBean_45.mTime = BaseStatisticsBean.getGMT8DateTimeString();
        List<StatisticsDatabaseBean> dataList_45 = new ArrayList<>();
        dataList_45.add(databaseBean_45);
        upload45Statistics(context, dataList_45);
    }

    /**
     * Sends all pending protocol 19 rows as one request; a failed request leaves the rows in place
     * for the next call.
     */
    protected static void upload19Stastics(Context context) {
        try {
            // Declared final so the anonymous listener and request classes below can capture the
            // exact list that was queried.
            final List<StatisticsDatabaseBean> dataList_19 = StatisticsDatabaseManager.getInstance(context).queryItemsForUpload(StatisticsKey.PROTOCOL.P_19);
            final String dataStr = ViistepStatisticsUtil.getListDataString(dataList_19);
            LogUtils.d(TAG,"upload19Stastics dataStr ="+dataStr);
            // getListDataString returns "" for a null or empty list, so with nothing pending no
            // request is made.
            if(!TextUtils.isEmpty(dataStr)) {
                // One shared queue serves every call, so requests from separate calls share the
                // same queue.
                RequestQueue requestQueue = getRequestQueue(context);
                StringRequest request = new StringRequest(Request.Method.POST, URL_BASE + "timemills=" + System.currentTimeMillis(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String bs) {
                                LogUtils.d(TAG,"upload19Stastics onResponse bs ="+bs);
                                try {
                                    // Deletes only the captured rows, so records inserted after
                                    // the query stay in the database for the next upload.
                                    StatisticsDatabaseManager.getInstance(context).deleteItems(dataList_19);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The rows are not deleted here, so they are sent again on a later call.
                        // The failure is logged as Firebase events and, when a message exists,
                        // also reported as protocol 41.
                        try {
                            FirebaseStatisticManager.getsInstance(context).statisticsFirebaseEvent("101_upload_error");
                            String errorMsg = volleyError.getMessage();
                            if (errorMsg != null) {
                                StatisticsTools.upload41Statistics(context, errorMsg, true);
                                // The event is chosen by searching the message text: a message
                                // containing "SocketTimeoutException" logs the timeout event, one
                                // containing "HostNotFound" logs the nohost event, and anything
                                // else logs the other event.
                                if (errorMsg.contains("SocketTimeoutException") || errorMsg.contains("ConnectTimeoutException")) {
                                    FirebaseStatisticManager.getsInstance(context).statisticsFirebaseEvent("101_upload_error_timeout");
                                } else if (errorMsg.contains("HostNotFound")) {
                                    FirebaseStatisticManager.getsInstance(context).statisticsFirebaseEvent("101_upload_error_nohost");
                                } else {
                                    FirebaseStatisticManager.getsInstance(context).statisticsFirebaseEvent("101_upload_error_other");
                                }
                            } else {
                                // Without a message there is nothing to classify, so only the
                                // info_null event is logged and no protocol 41 report is sent.
                                FirebaseStatisticManager.getsInstance(context).statisticsFirebaseEvent("101_upload_error_info_null");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onErrorResponse EX =" + e);
                        }
                    }
                }) {

                    @Override
                    public byte[] getBody() {
                        // The body is UTF-8 JSON with "vlog" set to the joined records and
                        // "protocolId" set to P_19. If building it throws, body stays null and the
                        // catch path below runs.
                        JSONObject json = new JSONObject();
                        byte[] body = null;
                        try {
                            LogUtils.d(TAG,"header_19=" + dataStr);
                            json.put("vlog", dataStr);
                            json.put("protocolId", StatisticsKey.PROTOCOL.P_19);
                            body = json.toString().getBytes("utf-8");
                        } catch (Exception e) {
                            // Store a default record and report the unsendable data as a protocol 41 entry
                            Statistics19Bean statistics19Bean = new Statistics19Bean(context);
                            // A fresh bean's default value is stored as a new protocol 19 row in
                            // place of the data that could not be encoded.
                            String data_19 = statistics19Bean.getDefaultValue();
                            try {
                                StatisticsDatabaseBean databaseBean_19 = new StatisticsDatabaseBean();
                                databaseBean_19.mProtocolId = StatisticsKey.PROTOCOL.P_19;
                                databaseBean_19.mData = data_19;
                                List<StatisticsDatabaseBean> dataList_19 = new ArrayList<>();
                                dataList_19.add(databaseBean_19);
                                StatisticsDatabaseManager.getInstance(context).insert(dataList_19);
                            } catch (Exception e1) {
                                e.printStackTrace();
                            }
                            LogUtils.d(TAG,"data_19: "+data_19);
                            try {
                                // NO_WRAP keeps the Base64 text on one line, even though dataStr
                                // itself contains newline separators between records.
                                String crashInfo = Base64.encodeToString(dataStr.getBytes("utf-8"), Base64.NO_WRAP);
                                LogUtils.d(TAG,"data_19 crashInfo: "+crashInfo);
                                upload41Statistics(context, crashInfo, true);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                        // Null when building the JSON failed.
                        return body;
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headMap = new HashMap<>();
                        try {
                            headMap.put("Content-Type", "application/json");
                            headMap.put("product_id", "101");
                            headMap.put("log_id", "19");
                            headMap.put("country", GoHttpHeadUtil.getLocal(context));
                            headMap.put("version", GoHttpHeadUtil.getVersionCode(context) + "");
                            // With several records queued, the header only carries the last one
                            String header_data = dataStr;
                            // With rows "A", "B" and "C", the body's vlog is "A\nB\nC" but this
                            // header is just "C"; with a single row the header equals the whole
                            // dataStr.
                            if (dataList_19 != null && dataList_19.size() > 1) {
                                header_data = dataList_19.get(dataList_19.size() - 1).mData;
                            }
                            headMap.put("vlog", header_data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return headMap;
                    }

                };
                // Each attempt waits 30000 ms before timing out, with Volley's default retry count
                // and backoff multiplier.
                request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
                requestQueue.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as upload19Stastics for protocol 102, but a failed request is not reported
     * anywhere. The rows stay in the database and are sent again on the next call.
     */
    protected static void upload102Statistics(Context context) {
        try {
            final List<StatisticsDatabaseBean> dataList_102 = StatisticsDatabaseManager.getInstance(context).queryItemsForUpload(StatisticsKey.PROTOCOL.P_102);
            final String dataStr = ViistepStatisticsUtil.getListDataString(dataList_102);
            LogUtils.d(TAG,"upload102Statistics dataStr ="+dataStr);
            if(!TextUtils.isEmpty(dataStr)) {
                RequestQueue requestQueue = getRequestQueue(context);
                StringRequest request = new StringRequest(Request.Method.POST, URL_BASE + "timemills=" + System.currentTimeMillis(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String bs) {
                                LogUtils.d(TAG,"upload102Statistics onResponse bs ="+bs);
                                try {
                                    StatisticsDatabaseManager.getInstance(context).deleteItems(dataList_102);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }) {

                    @Override
                    public byte[] getBody() {
                        JSONObject json = new JSONObject();
                        try {
                            LogUtils.d(TAG,"upload102Statistics header_102=" + dataStr);
                            json.put("vlog",dataStr);
                            json.put("protocolId", StatisticsKey.PROTOCOL.P_102);
                            return json.toString().getBytes("utf-8");
                        } catch (JSONException e) {
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headMap = new HashMap<>();
                        try {
                            headMap.put("Content-Type", "application/json");
                            headMap.put("product_id", "101");
                            headMap.put("log_id", "102");
                            headMap.put("country", GoHttpHeadUtil.getLocal(context));
                            headMap.put("version", GoHttpHeadUtil.getVersionCode(context) + "");
                            String header_data = dataStr;
                            // Only the last row's data goes into the header once more than one row
                            // is pending, as in upload19Stastics.
                            if(dataList_102 != null && dataList_102.size() > 1){
                                header_data = dataList_102.get(dataList_102.size()-1).mData;
                            }
                            headMap.put("vlog",header_data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return headMap;
                    }
                };
                request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
                requestQueue.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as upload102Statistics for protocol 101: rows are deleted on success and left in
     * place, unreported, on failure.
     */
    protected static void upload101Statistics(Context context) {
        try {
            final List<StatisticsDatabaseBean> dataList_101 = StatisticsDatabaseManager.getInstance(context).queryItemsForUpload(StatisticsKey.PROTOCOL.P_101);
            final String dataStr = ViistepStatisticsUtil.getListDataString(dataList_101);
            LogUtils.d(TAG,"upload101Statistics dataStr ="+dataStr);
            if(!TextUtils.isEmpty(dataStr)) {
                RequestQueue requestQueue = getRequestQueue(context);
                StringRequest request = new StringRequest(Request.Method.POST, URL_BASE + "timemills=" + System.currentTimeMillis(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String bs) {
                                LogUtils.d(TAG,"upload101Statistics onResponse bs ="+bs);
                                try {
                                    StatisticsDatabaseManager.getInstance(context).deleteItems(dataList_101);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }) {

                    @Override
                    public byte[] getBody() {
                        JSONObject json = new JSONObject();
                        try {
                            LogUtils.d(TAG,"upload101Statistics header_101=" + dataStr);
                            json.put("vlog",dataStr);
                            json.put("protocolId", StatisticsKey.PROTOCOL.P_101);
                            return json.toString().getBytes("utf-8");
                        } catch (JSONException e) {
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headMap = new HashMap<>();
                        try {
                            headMap.put("Content-Type", "application/json");
                            headMap.put("product_id", "101");
                            headMap.put("log_id", "101");
                            headMap.put("country", GoHttpHeadUtil.getLocal(context));
                            headMap.put("version", GoHttpHeadUtil.getVersionCode(context) + "");
                            String header_data = dataStr;
                            if(dataList_101 != null && dataList_101.size() > 1){
                                header_data = dataList_101.get(dataList_101.size()-1).mData;
                            }
                            headMap.put("vlog",header_data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return headMap;
                    }
                };
                request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
                requestQueue.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared sender for both public protocol 45 entry points. A null list sends nothing; otherwise
     * the records are joined and posted, and the outcome decides whether the list is deleted from
     * the database or inserted into it.
     */
    protected static void upload45Statistics(Context context, final List<StatisticsDatabaseBean> dataList){
        if(dataList != null){
            try {
                final String dataStr = ViistepStatisticsUtil.getListDataString(dataList);
                LogUtils.d(TAG,"upload45Statistics data ="+dataStr);

                if (!TextUtils.isEmpty(dataStr)) {
                    RequestQueue requestQueue = getRequestQueue(context);
                    StringRequest request = new StringRequest(Request.Method.POST, URL_BASE + "timemills=" + System.currentTimeMillis(),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String bs) {
                                    LogUtils.d(TAG,"upload45Statistics onResponse bs ="+bs);
                                    try {
                                        // On success the list's items are deleted, which removes
                                        // the queried rows; for a list built by the single-string
                                        // overload the rows were never stored.
                                        StatisticsDatabaseManager.getInstance(context).deleteItems(dataList);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                                try {
                                    // On failure every item of the list is inserted, which is how
                                    // a string passed to upload45Statistics(context, data) is kept
                                    // for a later upload45Statistics(context) call.
                                    StatisticsDatabaseManager.getInstance(context).insert(dataList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                    }) {

                        @Override
                        public byte[] getBody() {
                            // Unlike the 101 and 102 bodies, every exception is caught here and
                            // the method returns null.
                            JSONObject json = new JSONObject();
                            try {
                                LogUtils.d(TAG,"upload45Statistics header_45=" + dataStr);
                                json.put("vlog", dataStr);
                                json.put("protocolId", StatisticsKey.PROTOCOL.P_45);
                                return json.toString().getBytes("utf-8");
                            } catch (Exception e) {
                                if(e != null){
                                    e.printStackTrace();
                                }
                            }
                            return null;
                        }

                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headMap = new HashMap<>();
                            try {
                                headMap.put("Content-Type", "application/json");
                                headMap.put("product_id", "101");
                                headMap.put("log_id", "45");
                                headMap.put("country", GoHttpHeadUtil.getLocal(context));
                                headMap.put("version", GoHttpHeadUtil.getVersionCode(context) + "");
                                String header_data = dataStr;
                                // dataList cannot be null here because the method returns early
                                // when it is, so only the size test decides: with more than one
                                // item the header carries the last item's data.
                                if (dataList != null && dataList.size() > 1) {
                                    header_data = dataList.get(dataList.size() - 1).mData;
                                }
                                headMap.put("vlog", header_data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return headMap;
                        }

                    };
                    request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(request);
                    requestQueue.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Sends one formatted protocol 41 record straight to URL_BASE_41 without reading from or
     * writing to the database. Success is only logged and failure is ignored, so a failed report
     * is not retried.
     */
    protected static void upload41Statistics(Context context, String data_41, boolean useDefault){
        Statistics41Bean statistics41Bean = new Statistics41Bean(context, data_41, useDefault);
        String info_41 = statistics41Bean.toFormatStatisticsData();
        LogUtils.d(TAG,"upload41Statistics data_41: "+info_41);
        try {
            // An empty formatted string means no request is made.
            if(!TextUtils.isEmpty(info_41)) {
                RequestQueue requestQueue = getRequestQueue(context);
                StringRequest request = new StringRequest(Request.Method.POST, URL_BASE_41 + "timemills=" + System.currentTimeMillis(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String bs) {
                                LogUtils.d(TAG,"upload41Statistics onResponse bs ="+bs);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }) {

                    @Override
                    public byte[] getBody() {
                        LogUtils.d(TAG,"upload41Statistics getBody info_41=" + info_41);
                        // The body is the formatted string itself, not JSON, encoded with the
                        // platform default charset, which is UTF-8 on Android.
                        return info_41.getBytes();
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headMap = new HashMap<>();
                        try {
                            // Declared as XML, unlike the JSON bodies of the other protocols, and
                            // the full formatted record is also copied into the vlog header below.
                            headMap.put("Content-Type", "application/xml");
                            headMap.put("product_id", "101");
                            headMap.put("log_id", "41");
                            headMap.put("country", GoHttpHeadUtil.getLocal(context));
                            headMap.put("version", GoHttpHeadUtil.getVersionCode(context) + "");
                            headMap.put("vlog",info_41);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return headMap;
                    }
                };
                request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
                requestQueue.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins the mData of each row with "\n" and no trailing separator: ["a", "b", "c"] gives
     * "a\nb\nc", a single row gives its data unchanged, and a null or empty list gives "".
     */
    protected static String getListDataString(List<StatisticsDatabaseBean> dataList) {
        if(dataList == null){
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i< dataList.size(); i++){
            // A row whose mData is null is appended as the text "null" by StringBuffer.
            buffer.append(dataList.get(i).mData);
            if(i != dataList.size()-1){
                buffer.append("\n");
            }
        }
        return buffer.toString();
    }
}
