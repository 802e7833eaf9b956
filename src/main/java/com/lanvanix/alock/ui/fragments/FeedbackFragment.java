/*
 * Runs a feedback form with four mutually exclusive question-type toggles, a question field and a
 * contact field, each field with a live length counter, plus a send button in the action bar. On
 * creation it registers itself with ModelHandle, and handleFinish prefills the contact field from
 * that callback. Pressing send runs upLoadData, which reads the fields and the selected type,
 * rejects text containing characters outside the accepted ranges, and hands device info plus
 * details to updateFeedbackToServer. That method posts a JSON body with Volley and reports the
 * outcome as a toast through onSendFeedbackFinish.
 */
package com.lanvanix.alock.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.GoogleAdvertisingIdUtils;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.MachineUtils;
import com.lanvanix.alock.common.utils.ToastUtils;
import com.lanvanix.alock.common.widget.SettingsCheckItem;
import com.lanvanix.alock.firebase.FirebaseStatisticManager;
import com.lanvanix.alock.firebase.utiltool.GoHttpHeadUtil;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.net.IConnectListener;
import com.lanvanix.alock.net.request.THttpRequest;
import com.lanvanix.alock.net.response.IResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment implements IConnectListener, BaseModel.OnModelHandleListener{
    /**
     * Format template with six %s slots filled in order: product id, contact, version name,
     * version code, type and module.
     */
    private static final String URL = "http://fb.example/userfeedback/interface/clientfeedback.jsp?pid=%s&contact=%s&versionname=%s&versioncode=%s&type=%s&module=%s";

    /**联系方式*/
    private EditText mContact;
    /**问题与建议选项数量*/
    private TextView mQuestionSize;
    /**联系方式选项数量*/
    private TextView mContactSize;
    /**问题与建议*/
    private EditText mQuestionsAndComments;

    /**
     * The four question-type toggles; the click handler keeps at most one checked, and
     * getQuestionTypes maps them to 1 to 4.
     */
    private SettingsCheckItem mQuestionType1;
    private SettingsCheckItem mQuestionType2;
    private SettingsCheckItem mQuestionType3;
    private SettingsCheckItem mQuestionType4;

    /**
     * Snapshots of the two text fields taken by getEditContent at send time; they are null until
     * the first send.
     */
    private String mQuestionContent;
    private String mContactContent;

    /**
     * 1 to 4 for the checked toggle, 0 when none is checked; set by getQuestionTypes just before
     * the request text is built.
     */
    private int mQuestionType;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_feedback_layout, container, false);

        initActionBar(rootView);
        initViews(rootView);

        // Passes this fragment as the listener, so the result arrives in handleFinish or
        // handleError.
        ModelHandle.getLockerEmail(this);
        return rootView;
    }

    // 添加头部
    private void initActionBar(View rootView) {
        View actionbar = rootView.findViewById(com.lanvanix.alock.ui.R.id.action_bar);
        ImageView view = (ImageView) actionbar.findViewById(R.id.actionbar_indicator);
        ImageView menu = (ImageView) actionbar.findViewById(R.id.actionbar_menu);
        menu.setImageResource(R.drawable.feedback_send);
        // The action-bar menu icon becomes the send button; its click goes through the shared
        // listener to upLoadData.
        menu.setOnClickListener(mOnClickListener);
        TextView title = (TextView) actionbar.findViewById(R.id.actionbar_title);
        title.setText(R.string.feedback_title);
    }

    // 初始化各组件
    private void initViews(View rootView) {
        // FEEDBACK_QUESTION_TYPE
        mQuestionType1 = (SettingsCheckItem) rootView.findViewById(R.id.feedback_question_type1);
        mQuestionType1.setOnClickListener(mOnClickListener);

        mQuestionType2 = (SettingsCheckItem) rootView.findViewById(R.id.feedback_question_type2);
        mQuestionType2.setOnClickListener(mOnClickListener);

        mQuestionType3 = (SettingsCheckItem) rootView.findViewById(R.id.feedback_question_type3);
        mQuestionType3.setOnClickListener(mOnClickListener);

        mQuestionType4 = (SettingsCheckItem) rootView.findViewById(R.id.feedback_question_type4);
        mQuestionType4.setOnClickListener(mOnClickListener);

        // QUESTIONS_AND_COMMENTS CONTENT
        mQuestionsAndComments = (EditText) rootView.findViewById(R.id.questions_and_comments_content);
        // Each watcher rewrites its counter on every edit of its field.
        mQuestionsAndComments.addTextChangedListener(mQuestionWatcher);

        // CONTACT_INFO_TYPE INFO
        mContact = (EditText) rootView.findViewById(R.id.contact_info_content);
        mContact.addTextChangedListener(mContactWatcher);

        mQuestionSize = (TextView) rootView.findViewById(R.id.questions_content_size);
        mContactSize = (TextView) rootView.findViewById(R.id.contact_size);
    }

    // 点击事件监听
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the send button and all four toggles, choosing the action by
            // view id.
            switch (v.getId()) {
                case R.id.actionbar_menu:
                    upLoadData();
                    break;
                case R.id.feedback_question_type1:
                    // Radio-like behaviour: tapping an unchecked item clears all four and then
                    // checks it; tapping the checked one unchecks it, leaving no type selected.
                    // The other three cases repeat this.
                    if (!mQuestionType1.isChecked()) {
                        setAllChecked(false);
                        mQuestionType1.setChecked(true);
                    } else {
                        mQuestionType1.setChecked(false);
                    }
                    break;
                case R.id.feedback_question_type2:
                    if (!mQuestionType2.isChecked()) {
                        setAllChecked(false);
                        mQuestionType2.setChecked(true);
                    } else {
                        mQuestionType2.setChecked(false);
                    }
                    break;
                case R.id.feedback_question_type3:
                    if (!mQuestionType3.isChecked()) {
                        setAllChecked(false);
                        mQuestionType3.setChecked(true);
                    } else {
                        mQuestionType3.setChecked(false);
                    }
                    break;
                case R.id.feedback_question_type4:
                    if (!mQuestionType4.isChecked()) {
                        setAllChecked(false);
                        mQuestionType4.setChecked(true);
                    } else {
                        mQuestionType4.setChecked(false);
                    }
                    break;
            }
        }
    };

    /**
     * Gives all four toggles the same state; the click handler calls it with false to clear them
     * before checking one.
     */
    private void setAllChecked(boolean bool) {
        mQuestionType1.setChecked(bool);
        mQuestionType2.setChecked(bool);
        mQuestionType3.setChecked(bool);
        mQuestionType4.setChecked(bool);
    }


    /**
     * Collects OS version, model, country, app version and the form contents, then sends them. Any
     * exception is caught and only printed, so in that case the user sees no toast.
     */
    public void upLoadData() {
        try {
            String mAndroidVersion = android.os.Build.VERSION.RELEASE;
            String mPhoneModel = android.os.Build.MODEL;
            String country = MachineUtils.getUserLocation(getActivity());
            String appId = "com.lanvanix.alock";
            int mAppVersion = AppUtils.getVersionCodeByPkgName(getActivity(), appId);
            String mAppVersionName = AppUtils.getVersionNameByPkgName(getActivity(), appId);

            // Must run before devInfo and detail are built, because those read the fields filled
            // by these two calls.
            getEditContent();
            getQuestionTypes();

            HashMap<String, String> mParamMap = new HashMap<String, String>();
            String devInfo = "AndroidVersion=" + mAndroidVersion + "\n" + "PhoneModel=" + mPhoneModel + "\n" + "Country=" + country;
            // E.g. type 2 with question text "crash" gives "问题类型: 2\n问题详情: crash"; with no toggle
            // checked the type reads 0.
            String detail = "问题类型: " + mQuestionType + "\n问题详情: " + mQuestionContent;
            mParamMap.put("devinfo", devInfo);
            mParamMap.put("detail", detail);
            String pId = "8";
            String module = "";
            // Stops before any network call when either field contains a character containsEmoji
            // rejects, such as an emoji stored as a surrogate pair, and shows a toast instead.
            if (containsEmoji(mQuestionContent) || containsEmoji(mContactContent)) {
                ToastUtils.toastShort(R.string.feedback_toast_content_does_not_support_emoji);
                return;
            }
            String httpUrl = String.format(URL, pId, mContactContent, mAppVersionName, String.valueOf(mAppVersion)
                    , "1", module);

            // The server receives devInfo and detail joined by a newline, and the contact text,
            // which goes into the body's email field.
            updateFeedbackToServer(devInfo + "\n" + detail, mContactContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取问题类型
     */
    private void getQuestionTypes() {
        // Checked in order from 1 to 4, so the lowest-numbered checked toggle wins; none checked
        // gives 0.
        if (mQuestionType1.isChecked()) {
            mQuestionType = 1;
        } else if (mQuestionType2.isChecked()) {
            mQuestionType = 2;
        } else if (mQuestionType3.isChecked()) {
            mQuestionType = 3;
        } else if (mQuestionType4.isChecked()) {
            mQuestionType = 4;
        } else {
            mQuestionType = 0;
        }
    }

    /**
     * 获取联系人与问题编辑框内的内容
     */
    public void getEditContent() {
        // EditText text is read as typed; an empty field yields an empty string, which
        // containsEmoji accepts.
        mContactContent = mContact.getText().toString();
        mQuestionContent = mQuestionsAndComments.getText().toString();
    }

    @Override
    public void onFinish(THttpRequest tHttpRequest, IResponse iResponse) {
        // Only a byte[] response is handled; anything else produces no toast. The bytes are
        // decoded with the platform default charset and trimmed, so "1" followed by a newline
        // still counts as success.
        Object object = iResponse.getResponse();
        if (object != null && object instanceof byte[]) {
            byte[] bytes = (byte[]) object;
            String result = new String(bytes);
            result = result.trim();
            if ("1".equals(result)) {
                //提交成功
                ToastUtils.toastShort(R.string.feedback_toast_content_success);
            } else {
                ToastUtils.toastShort(R.string.feedback_toast_content_failed);
            }
        }
    }

    @Override
    public void onException(THttpRequest tHttpRequest, int i) {
    }

    @Override
    public void onStart(THttpRequest tHttpRequest) {
    }

    @Override
    public void handleFinish(Object... params) {
        if (mContact != null) {
            // Prefills the contact field with the first callback value, so params must hold at
            // least one element; the null check skips this if the field has not been looked up
            // yet.
            mContact.setText(params[0].toString());
        }
    }

    @Override
    public void handleError(String message) {

    }

    /**
     * 检测是否与emoji表情
     */
    public static boolean containsEmoji(String source) {
        // Returns true at the first char outside the ranges isEmojiCharacter accepts; an empty
        // string returns false, and the argument must not be null.
        int len = source.length();
        boolean isEmoji = false;
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) {
                isEmoji = true;
                break;
            }
        }
        return isEmoji;
    }

    /**
     * Accepts 0x0, tab, line feed, carriage return, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. Other
     * control characters and surrogate halves 0xD800 to 0xDFFF fall outside and return false. Java
     * stores characters above U+FFFF, such as most emoji, as surrogate halves.
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }


    //上报反馈到服务器
    private void updateFeedbackToServer(final String detail, final String email) {
        try {
            String baseUrl = "https://api.example/password_service/api/v1/feedback?";
            // A new Volley request queue is created on every send.
            RequestQueue rq = Volley.newRequestQueue(getContext());
            // The current time in milliseconds is appended to the query string as "timemills".
            final long currentTime = System.currentTimeMillis();
            StringRequest sr = new StringRequest(Request.Method.POST, baseUrl + "timemills=" + currentTime, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    LogUtils.d("updateFeedbackToServer", "onResponse =" + s);

                    try {
                        JSONObject json = new JSONObject(s);
                        // optInt yields 0 when response_code is absent, so only an explicit 200
                        // counts as success; unparseable JSON is reported as failure in the catch
                        // below.
                        int responseCode = json.optInt("response_code");
                        if (responseCode == 200) {
                            onSendFeedbackFinish(true, 200);
                        } else {
                            onSendFeedbackFinish(false, -1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onSendFeedbackFinish(false, -1);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    onSendFeedbackFinish(false, -1);
                }
            }) {

                // The body is UTF-8 JSON holding the product credentials, the contact text as
                // "email" and the device and question text as "exceptionLocation". On a JSON or
                // encoding error it shows the failure toast and returns null.
                @Override
                public byte[] getBody() {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("prodKey", "YOUR_PROD_KEY");
                        object.put("prodSecret", "YOUR_PROD_SECRET");
                        object.put("email", email);
                        object.put("exceptionLocation", detail);
                        return object.toString().getBytes("utf-8");
                    } catch (JSONException e) {
                        LogUtils.d("updateFeedbackToServer", "getBody " + " JSONException=" + e);
                        onSendFeedbackFinish(false, -1);
                    } catch (UnsupportedEncodingException e) {
                        LogUtils.d("updateFeedbackToServer", "getBody " + " JSONException=" + e);
                        e.printStackTrace();
                        onSendFeedbackFinish(false, -1);
                    }
                    return null;
                }

                // Sends the getRequestHeader JSON in a "phead" header and declares a JSON content
                // type; if building it throws, the failure toast is shown and the map returned may
                // be partial.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    try {
                        String reqHeader = getRequestHeader();
                        LogUtils.d("updateFeedbackToServer", "header =" + reqHeader);
                        headers.put("phead", reqHeader);
                        headers.put("Content-Type", "application/json");
                    } catch (Exception e) {
                        e.printStackTrace();
                        onSendFeedbackFinish(false, -1);
                    }
                    return headers;
                }
            };
            // Volley retry policy: 30 s initial timeout, one retry, and a backoff multiplier of 1,
            // so the retry also waits 30 s.
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
            // Queues the request; the result arrives later through the response and error
            // listeners above.
            rq.add(sr);
            rq.start();

            // Records the feedback in the statistics manager right after queuing, before the
            // network result is known.
            FirebaseStatisticManager.getsInstance(mContact.getContext()).statisticsFeedback(detail, email);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getRequestHeader() {
        // Fills the phead JSON with version, locale, language, device ids, OS, network, screen and
        // advertising-id values. The first exception stops further keys, logs its message and
        // returns whatever was already put.
        JSONObject obj = new JSONObject();
        try {
            obj.put("clientVersion", GoHttpHeadUtil.getVersionCode(getContext()));
            obj.put("country", GoHttpHeadUtil.getLocal(getContext()));
            obj.put("lang", GoHttpHeadUtil.getLanguage(getContext()));
            obj.put("vid", GoHttpHeadUtil.getGOID(getContext()));
            obj.put("aid", GoHttpHeadUtil.getAndroidId(getContext()));
            obj.put("imei", GoHttpHeadUtil.getVirtualIMEI(getContext()));
            obj.put("os", Build.VERSION.RELEASE);
            obj.put("sdk", Build.VERSION.SDK_INT + "");
            obj.put("net", GoHttpHeadUtil.getNetworkType(getContext()));
            obj.put("dpi", GoHttpHeadUtil.getDeviceDIP(getContext()));
            obj.put("resolution", GoHttpHeadUtil.getDeviceDisplay(getContext()));
            obj.put("adid", GoogleAdvertisingIdUtils.getInstance(getContext()).getId());
        } catch (Exception e) {
            Log.e("MenuFeedbackActivity", e.getMessage());
        }
        return obj.toString();
    }

    private void showToast(int resID) {
        Toast.makeText(getActivity(), resID, Toast.LENGTH_SHORT).show();
    }


    /**
     * Single outcome sink for every request path; respCode is not read, and only success decides
     * which toast appears.
     */
    public void onSendFeedbackFinish(boolean success, int respCode) {
        if (success) {
            ToastUtils.toastShort(R.string.feedback_toast_content_success);
        } else {
            ToastUtils.toastShort(R.string.feedback_toast_content_failed);
        }
    }


    /**
     * Shows the question length against 150, e.g. 12 characters gives "12/150"; it reads the field
     * itself rather than s.
     */
    private TextWatcher mQuestionWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mQuestionSize.setText(mQuestionsAndComments.getText().toString().length() + "/150");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same counter for the contact field, also shown against 150.
     */
    private TextWatcher mContactWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mContactSize.setText(mContact.getText().toString().length() + "/150");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


}
