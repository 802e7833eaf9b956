/*
 * Builds one GET request for a store module page, sends it through HttpUtils with the loader
 * itself as the IConnectListener, and turns the reply into a ModelDataBean tree for the
 * OnStoreDataLoadListener. The net layer then calls onFinish or onException, and each of these
 * ends in one listener call: loadFinish with a parsed bean, or loadError. Parsing runs from parse,
 * which checks status and data, into parseModule, which recurses into child modules, and then into
 * parseContent for each content item. The constructor values drive both the request parameters and
 * the parse defaults.
 */
package com.lanvanix.alock.store.data;

import android.content.Context;
import android.util.Log;

import com.lanvanix.alock.common.utils.HttpUtils;
import com.lanvanix.alock.common.utils.encrypt.Base64;
import com.lanvanix.alock.net.IConnectListener;
import com.lanvanix.alock.net.request.THttpRequest;
import com.lanvanix.alock.net.response.IResponse;
import com.lanvanix.alock.store.data.bean.ContentInfoBean;
import com.lanvanix.alock.store.data.bean.ContentResourceBean;
import com.lanvanix.alock.store.data.bean.ModelDataBean;
import com.lanvanix.alock.test.debug.DebugSwitchList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads one page of one store module from the store server and parses the reply into a
 * ModelDataBean. One loader serves one request.
 *
 * Request: GET {server}microtss/store/module with the parameters cid (product, 12), moduleId,
 * pageId, child (1: the reply carries the module's child modules, 0: only the module and its
 * page of contents) and phead (Base64 of RequestHelper.createPHead).
 *
 * Reply: {"status":"200","data":module}, where module is
 * {"moduleId","moduleName","layout","dataType","firstScreen","pageId","pages",
 * "childModules":[module...],"contents":[content...]} and content is
 * {"type","banner","superScriptUrl","contentInfo":{"mapId","name","pkgName","downUrl","downType",
 * "downloadCount","images","preview","resourceType"}}.
 */
public class StoreDataLoader implements IConnectListener {

    private static final String TAG = "StoreDataLoader";

    /**
     * Base of the production store server; MODULE_DATA_PATH is appended to it directly, so the
     * base must end with a slash.
     */
    private static final String SERVER_URL = "http://server.example/";

    /** Used while the store server debug switch is on. */
    private static final String TEST_SERVER_URL = "http://test.server.example/";

    private static final String MODULE_DATA_PATH = "microtss/store/module";

    private static final String PRODUCT_ID = "12";

    /**
     * Compared in parse with the reply's status read as text; any other status makes the load end
     * in loadError.
     */
    private static final String SUCCESS_STATUS = "200";

    /**
     * Fixed per loader. mPageId is also the top module's default pageId in parse, and
     * mWithChildren decides whether an empty content list is created.
     */
    private final int mPageId;
    private final int mModuleId;
    private final int mWithChildren;
    private final OnStoreDataLoadListener mListener;

    public StoreDataLoader(int pageId, int moduleId, int withChildren, OnStoreDataLoadListener listener) {
        mPageId = pageId;
        mModuleId = moduleId;
        mWithChildren = withChildren;
        mListener = listener;
    }

    /**
     * Starts the request; the listener hears back on the thread the net layer calls back on.
     */
    public void load(Context context) {
        // Any failure while building or sending the request, such as in createPHead or Base64, is
        // reported like a network failure, so the listener still gets loadError.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cid", PRODUCT_ID);
            params.put("moduleId", String.valueOf(mModuleId));
            params.put("pageId", String.valueOf(mPageId));
            params.put("child", String.valueOf(mWithChildren));
            // phead carries the JSON from createPHead, turned into bytes with the platform default
            // charset and Base64-encoded.
            params.put("phead", Base64.encode(RequestHelper.createPHead(context).toString().getBytes()));
            // The debug switch is read on every load, so flipping it takes effect on the next
            // request.
            String server = DebugSwitchList.sIs_store_debug ? TEST_SERVER_URL : SERVER_URL;
            HttpUtils.doGet(context, server + MODULE_DATA_PATH, params, this);
        } catch (Exception e) {
            e.printStackTrace();
            // A null request with reason -1 marks a local failure rather than one reported by the
            // net layer.
            onException(null, -1);
        }
    }

    @Override
    public void onStart(THttpRequest tHttpRequest) {

    }

    @Override
    public void onFinish(THttpRequest tHttpRequest, IResponse iResponse) {
        // bean stays null on an empty body, a non-200 status, missing data, or any exception while
        // reading or parsing, and a null bean is what selects loadError below.
        ModelDataBean bean = null;
        try {
            // The response is cast to raw bytes; a value of another type throws
            // ClassCastException, which the catch below absorbs.
            byte[] data = (byte[]) iResponse.getResponse();
            if (data != null && data.length > 0) {
                bean = parse(new String(data, "UTF-8"));
            }
        } catch (Exception e) {
            Log.e(TAG, "parse store data failed", e);
        }
        if (bean != null) {
            mListener.loadFinish(bean);
        } else {
            mListener.loadError();
        }
    }

    @Override
    public void onException(THttpRequest tHttpRequest, int reason) {
        // reason is the net layer's code, or -1 when load's own catch called this.
        Log.i(TAG, "load module " + mModuleId + " page " + mPageId + " failed: " + reason);
        mListener.loadError();
    }

    /**
     * Returns null unless the status is "200" and data is present.
     */
    private ModelDataBean parse(String content) throws JSONException {
        // Malformed JSON throws JSONException here, which onFinish catches and turns into
        // loadError.
        JSONObject json = new JSONObject(content);
        if (!SUCCESS_STATUS.equals(json.optString("status"))) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return null;
        }
        // The top module takes the requested page as its default pageId, while child modules are
        // given 1 in parseModule.
        ModelDataBean bean = parseModule(data, mPageId);
        // A page reply always carries a list, so it can be appended to and is not asked for again.
        if (mWithChildren == 0 && bean.contentResourceBeans == null) {
            bean.contentResourceBeans = new ArrayList<ContentResourceBean>();
        }
        return bean;
    }

    /**
     * Missing lists stay null, so a child module without contents loads its first page itself.
     * A missing pageId is defaultPageId and missing pages means no further page.
     */
    private static ModelDataBean parseModule(JSONObject json, int defaultPageId) throws JSONException {
        ModelDataBean bean = new ModelDataBean();
        bean.moduleId = json.optInt("moduleId");
        bean.moduleName = json.optString("moduleName");
        bean.layout = json.optInt("layout");
        bean.dataType = json.optInt("dataType");
        bean.firstScreen = json.optInt("firstScreen");
        bean.pageId = json.optInt("pageId", defaultPageId);
        // Example: a reply with pageId 2 and no pages gives pages 2, so pageId equals pages and no
        // later page is expected; with neither field and defaultPageId 1, both come out as 1.
        bean.pages = json.optInt("pages", bean.pageId);

        // Recursion follows childModules to any depth, and each level carries its own optional
        // contents.
        JSONArray children = json.optJSONArray("childModules");
        if (children != null) {
            bean.childModelDataBeans = new ArrayList<ModelDataBean>();
            for (int i = 0; i < children.length(); i++) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array; the contents loop below does the same.
                JSONObject child = children.optJSONObject(i);
                if (child != null) {
                    bean.childModelDataBeans.add(parseModule(child, 1));
                }
            }
        }

        JSONArray contents = json.optJSONArray("contents");
        if (contents != null) {
            ArrayList<ContentResourceBean> list = new ArrayList<ContentResourceBean>();
            for (int i = 0; i < contents.length(); i++) {
                JSONObject content = contents.optJSONObject(i);
                if (content != null) {
                    list.add(parseContent(content));
                }
            }
            bean.contentResourceBeans = list;
        }
        return bean;
    }

    /**
     * Missing fields become 0 or the empty string through optInt and optString, and a missing
     * contentInfo leaves contentInfoBean null.
     */
    private static ContentResourceBean parseContent(JSONObject json) {
        ContentResourceBean bean = new ContentResourceBean();
        bean.type = json.optInt("type");
        bean.banner = json.optString("banner");
        bean.superScriptUrl = json.optString("superScriptUrl");
        JSONObject info = json.optJSONObject("contentInfo");
        if (info != null) {
            ContentInfoBean infoBean = new ContentInfoBean();
            infoBean.mapId = info.optInt("mapId");
            infoBean.name = info.optString("name");
            infoBean.pkgName = info.optString("pkgName");
            infoBean.downUrl = info.optString("downUrl");
            infoBean.downType = info.optString("downType");
            infoBean.downloadCount = info.optInt("downloadCount");
            infoBean.images = info.optString("images");
            infoBean.preview = info.optString("preview");
            infoBean.resourceType = info.optInt("resourceType");
            bean.contentInfoBean = infoBean;
        }
        return bean;
    }

    /**
     * Hears the result of a store data request; either method may be called off the UI thread.
     */
    public interface OnStoreDataLoadListener {
        void loadFinish(ModelDataBean modelDataBean);

        /**
         * Called for every kind of failure without detail, whether network, status or parse.
         */
        void loadError();
    }
}
