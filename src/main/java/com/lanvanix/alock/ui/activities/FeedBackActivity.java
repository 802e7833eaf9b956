/*
 * Runs the feedback form: four mutually exclusive question-type check items, a question box and a
 * contact box with live "n/150" counters, and a send button in the action bar. The contact box is
 * pre-filled from the stored locker email, which arrives through handleFinish. Sending reads the
 * form into fields, builds a device-info plus detail text, rejects input that fails the emoji
 * test, and POSTs a JSON body with device headers through Volley. A 200 response_code shows a
 * success toast and closes the screen; any other outcome shows a failure toast.
 */
package com.lanvanix.alock.ui.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

/**
 * 应用用户反馈模块
 */
public class FeedBackActivity extends Activity implements IConnectListener, BaseModel.OnModelHandleListener {

    /**
     * Kept as fields because the click listener toggles them and getQuestionTypes reads them at
     * send time; the listener keeps at most one of them checked.
     */
    private SettingsCheckItem mQuestionType1;
    private SettingsCheckItem mQuestionType2;
    private SettingsCheckItem mQuestionType3;
    private SettingsCheckItem mQuestionType4;
    private EditText mQuestionsAndComments;
    private EditText mContact;
    private TextView mQuestionSize;
    private TextView mContactSize;
    /**
     * Snapshots of the two edit boxes, filled by getEditContent just before upLoadData uses them,
     * not kept up to date while typing.
     */
    private String mQuestionContent;
    private String mContactContent;
    /**
     * Selected type as 1 to 4, or 0 when nothing is checked; set by getQuestionTypes.
     */
    private int mQuestionType;

    private static final String URL = "https://feedback.example/userfeedback/interface/clientfeedback.jsp?pid=%s&contact=%s&versionname=%s&versioncode=%s&type=%s&module=%s";

    /**
     * The email lookup starts before initView assigns mContact, which is why handleFinish checks
     * mContact for null before writing to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置反馈界面的布局
        setContentView(R.layout.activity_feedback_layout);

        //请求用户输入的邮箱地址
        ModelHandle.getLockerEmail(this);


        initView();
    }

    /**
     * Wires the back arrow and the send icon to the shared click listener, which tells them apart
     * by view id.
     */
    private void setupActionBar() {
        View actionbar = findViewById(com.lanvanix.alock.ui.R.id.action_bar);

        ImageView indicator = (ImageView) actionbar.findViewById(R.id.actionbar_indicator);
        indicator.setImageResource(R.drawable.actionbar_back);
        indicator.setOnClickListener(mOnClickListener);

        ImageView menu = (ImageView) actionbar.findViewById(R.id.actionbar_menu);
        menu.setImageResource(R.drawable.feedback_send);
        menu.setOnClickListener(mOnClickListener);

        TextView textView = (TextView) actionbar.findViewById(R.id.actionbar_title);
        textView.setText(R.string.feedback_title);
    }

    /**
     * Must run after setContentView, because every findViewById here looks up views in that
     * layout.
     */
    private void initView() {
        setupActionBar();

        mQuestionType1 = (SettingsCheckItem) findViewById(R.id.feedback_question_type1);
        mQuestionType1.setOnClickListener(mOnClickListener);

        mQuestionType2 = (SettingsCheckItem) findViewById(R.id.feedback_question_type2);
        mQuestionType2.setOnClickListener(mOnClickListener);

        mQuestionType3 = (SettingsCheckItem) findViewById(R.id.feedback_question_type3);
        mQuestionType3.setOnClickListener(mOnClickListener);

        mQuestionType4 = (SettingsCheckItem) findViewById(R.id.feedback_question_type4);
        mQuestionType4.setOnClickListener(mOnClickListener);

        mQuestionsAndComments = (EditText) findViewById(R.id.questions_and_comments_content);
        mQuestionsAndComments.addTextChangedListener(mQuestionWatcher);

        mContact = (EditText) findViewById(R.id.contact_info_content);
        mContact.addTextChangedListener(mContactWatcher);

        mQuestionSize = (TextView) findViewById(R.id.questions_content_size);
        mContactSize = (TextView) findViewById(R.id.contact_size);

    }

    /**
     * Single listener for every clickable view; it dispatches on the view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_indicator:

                    finish();

                    break;
                case R.id.actionbar_menu:
                    //up load data
                    upLoadData();
                    break;
                case R.id.feedback_question_type1:

                    // Clicking an unchecked item clears all four and checks only this one;
                    // clicking a checked item unchecks it, so the selection can go back to none.
                    // The other three cases follow the same pattern.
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
     * Only onTextChanged does work; the other two callbacks are required by the interface and left
     * empty.
     */
    private TextWatcher mQuestionWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Displays the current length over a fixed 150, so typing "hello" shows "5/150". It
            // only displays the count and does not stop longer input.
            mQuestionSize.setText((mQuestionsAndComments.getText().toString().length()) + "/150");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher mContactWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            mContactSize.setText((mContact.getText().toString().length()) + "/150");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Used by the click listener to clear the group before checking a single item.
     */
    private void setAllChecked(boolean checked) {
        mQuestionType1.setChecked(checked);
        mQuestionType2.setChecked(checked);
        mQuestionType3.setChecked(checked);
        mQuestionType4.setChecked(checked);
    }

    /**
     * Collects the form and device data and starts the upload. Any exception is printed and
     * swallowed, so the user sees no toast on that path.
     */
    public void upLoadData() {
        String mAndroidVersion;/* 系統资讯 | Android version */
        String mPhoneModel;/* 机型資訊 | Phone model */
        String country;

        try {
            mAndroidVersion = Build.VERSION.RELEASE;
            mPhoneModel = Build.MODEL;
            country = MachineUtils.getUserLocation(this);
            AppUtils.getVersionCodeByPkgName(this, "com.lanvanix.alock");
            AppUtils.getVersionNameByPkgName(this, "com.lanvanix.alock");
            // These two calls must come before the strings below, because they fill
            // mQuestionContent, mContactContent and mQuestionType.
            getEditContent();
            getQuestionTypes();

            HashMap<String, String> mParamMap = new HashMap<>();
            String devInfo = "AndroidVersion=" + mAndroidVersion +
                    "\nPhoneModel=" + mPhoneModel +
                    "\nCountry=" + country;
            // With type 2 selected and "crash" typed, this gives "问题类型: 2\n问题详情: crash"; with
            // nothing selected, the type reads 0.
            String detail = "问题类型: " + mQuestionType + "\n问题详情: " + mQuestionContent;

            mParamMap.put("devinfo", devInfo);
            mParamMap.put("detail", detail);
            // Nothing is sent when either text fails the character test; only a toast is shown,
            // and the form keeps its contents.
            if (containsEmoji(mQuestionContent) || containsEmoji(mContactContent)) {
                ToastUtils.toastShort(R.string.feedback_toast_content_does_not_support_emoji);
            } else {
                updateFeedbackToServer(devInfo + "\n" + detail, mContactContent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the items in order 1 to 4 and takes the first one that is checked; the click handler
     * normally leaves at most one checked.
     */
    private void getQuestionTypes() {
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
     * Copies both boxes as plain strings; an empty box gives "", not null.
     */
    public void getEditContent() {
        mContactContent = mContact.getText().toString();
        mQuestionContent = mQuestionsAndComments.getText().toString();
    }


    /**
     * IConnectListener callback. It handles only a byte[] response, trimming it and treating
     * exactly "1" as success; any other object type is ignored without a toast.
     */
    @Override
    public void onFinish(THttpRequest tHttpRequest, IResponse iResponse) {

        Object obj = iResponse.getResponse();
        if (obj != null && obj instanceof byte[]) {
            byte[] bs = (byte[]) obj;
            String result = new String(bs).trim();
            if ("1".equals(result)) {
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

    /**
     * OnModelHandleListener callback; objects[0] is written into the contact box as text.
     */
    @Override
    public void handleFinish(Object... objects) {
        if (mContact != null) {
            mContact.setText(objects[0].toString());
        }
    }

    @Override
    public void handleError(String s) {
    }

    /**
     * Returns true as soon as any UTF-16 unit fails isEmojiCharacter. "ab" returns false, while an
     * emoji such as U+1F600, stored as the surrogate pair 0xD83D 0xDE00, returns true because
     * 0xD83D is outside every accepted range. A null source throws on length().
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            // The helper returns true for ordinary characters, so a false result is what marks the
            // text.
            if (!isEmojiCharacter(codePoint)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否是普通字符（非Emoji）
     *
     * @param codePoint 比较的单个字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Accepts NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. Because a char never exceeds
        // 0xFFFF, the last range never matches, and every surrogate unit (0xD800–0xDFFF) is
        // rejected.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == '\n') ||
                (codePoint == 0xA) || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * 发送用户反馈信息
     *
     * @param detail
     * @param email
     */
    private void updateFeedbackToServer(final String detail, final String email) {
        // The outer catch only covers building and queueing the request; failures during the
        // network call come back through the listener and error listener.
        try {
            // The feedback is passed to the statistics manager before the HTTP request is built,
            // so it is recorded even when the POST later fails.
            FirebaseStatisticManager.getsInstance(getApplicationContext()).statisticsFeedback(detail, email);
            String URL = "https://api.example/password_service/api/v1/feedback?";
            final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

            // Appending the current milliseconds gives each POST a distinct URL. Volley delivers
            // both listeners on the main thread, so they can show toasts and call finish.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL + "timemills=" + System.currentTimeMillis(), new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.d("updateFeedbackToServer", "onResponse =" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // optInt returns 0 when the key is missing, so a reply without
                        // response_code counts as a failure. Unparseable JSON also counts as a
                        // failure, through the catch.
                        int result = json.optInt("response_code");
                        if (result == 200) {

                            onSendFeedbackFinish(true, 200);
                        } else {
                            onSendFeedbackFinish(false, -1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onSendFeedbackFinish(false, -1);
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    onSendFeedbackFinish(false, -1);
                }
            }) {
                // Overridden so the request sends JSON instead of StringRequest's form parameters.
                // email is the contact text and exceptionLocation holds the combined device-info
                // and detail string.
                @Override
                public byte[] getBody() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("prodKey", "YOUR_PROD_KEY");
                        jsonObject.put("prodSecret", "YOUR_PROD_SECRET");
                        jsonObject.put("email", email);
                        jsonObject.put("exceptionLocation", detail);
                        return jsonObject.toString().getBytes("utf-8");

                    } catch (JSONException e) {
                        LogUtils.d("updateFeedbackToServer", "getBody  JSONException=" + e);
                        onSendFeedbackFinish(false, -1);
                    } catch (UnsupportedEncodingException e) {
                        LogUtils.d("updateFeedbackToServer", "getBody  JSONException=" + e);
                        e.printStackTrace();
                        onSendFeedbackFinish(false, -1);
                    }
                    // Reached only after one of the catches above, so the request goes out with a
                    // null body after the failure toast has been shown.
                    return null;
                }

                // Adds the device header built by getRequestHeader under "phead", and declares the
                // body as JSON.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> requestHeaders = new HashMap<String, String>();
                    try {
                        String header = getRequestHeader();
                        LogUtils.d("updateFeedbackToServer", "header =" + header);
                        requestHeaders.put("phead", header);
                        requestHeaders.put("Content-Type", "application/json");
                    } catch (Exception e) {
                        e.printStackTrace();
                        onSendFeedbackFinish(false, -1);
                    }
                    return requestHeaders;

                }
            };

            // Sets a 30 s first timeout, one retry and a backoff multiplier of 1.0. Volley grows
            // the timeout by timeout × multiplier, so the retry waits 30000 + 30000 = 60000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000, 1, 1.0f));


            // Adds the request to the queue; a new queue is created for each send.
            requestQueue.add(stringRequest);
            requestQueue.start();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds a flat JSON object of version, locale, identifiers, OS, network and screen data. If
     * any lookup throws, the catch logs it and the fields already added are still returned.
     */
    private String getRequestHeader() {
        JSONObject headerObj = new JSONObject();
        try {
            headerObj.put("clientVersion", GoHttpHeadUtil.getVersionCode(getApplicationContext()));
            headerObj.put("country", GoHttpHeadUtil.getLocal(getApplicationContext())); // 客户端设备所在国家
            headerObj.put("lang", GoHttpHeadUtil.getLanguage(getApplicationContext()));       // 客户端语言
            headerObj.put("vid", GoHttpHeadUtil.getGOID(getApplicationContext()));         // 客户端唯一标识
            headerObj.put("aid", GoHttpHeadUtil.getAndroidId(getApplicationContext()));        // Android ID
            headerObj.put("imei", GoHttpHeadUtil.getVirtualIMEI(getApplicationContext()));       // International Mobile Equipment Identity
            headerObj.put("os", Build.VERSION.RELEASE);            //Android version name
            headerObj.put("sdk", Build.VERSION.SDK_INT + "");     //Android sdk version
            headerObj.put("net", GoHttpHeadUtil.getNetworkType(getApplicationContext()));       // network type
            headerObj.put("dpi", GoHttpHeadUtil.getDeviceDIP(getApplicationContext()));         //device DIP
            headerObj.put("resolution", GoHttpHeadUtil.getDeviceDisplay(getApplicationContext())); // screen resolution
            headerObj.put("adid", GoogleAdvertisingIdUtils.getInstance(getApplicationContext()).getId());
        } catch (Exception e) {
            Log.e("MenuFeedbackActivity", e.getMessage());
        }

        return headerObj.toString();
    }

    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param isSuccess
     * @param error
     */
    public void onSendFeedbackFinish(boolean isSuccess, int error) {
        // On success, shows the toast and then closes the form. On failure, shows only the toast
        // and keeps the form open, so the user can retry. The error code is not used here.
        if (isSuccess) {
            ToastUtils.toastShort(R.string.feedback_toast_content_success);
            finish();
        } else {
            ToastUtils.toastShort(R.string.feedback_toast_content_failed);
        }
    }
}
