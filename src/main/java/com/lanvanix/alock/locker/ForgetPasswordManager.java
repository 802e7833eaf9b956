/*
 * Handles the forgotten-password path by e-mail: a six-digit code is made locally, posted with the
 * address as a JSON body through a fresh Volley queue, and stored through ModelHandle only after a
 * response_code of 200 in the reply. checkCode later reads the stored code back asynchronously and
 * opens the reset screen on a match. Every failure ends in a toast on the application context,
 * never in an exception to the caller.
 */
package com.lanvanix.alock.locker;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.NetUtils;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.ui.activities.InitializationPasswordActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.security.SecureRandom;

/**
 * 忘记密码：发送验证码邮件与校验验证码.
 * <p>
 * sendEmail makes a check code and asks the password service to mail it to the protection
 * e-mail; the code is kept (CheckCodeModel, 24 h) only once the service has accepted it.
 * checkCode compares the typed code with the kept one and, when right, clears it and opens the
 * password reset.
 */
public class ForgetPasswordManager {

    private static final String TAG = "ForgetPasswordManager";

    private static final String PROD_KEY = "YOUR_PROD_KEY";
    private static final String PROD_SECRET = "YOUR_PROD_SECRET";

    public static void sendEmail(Context context, final String email) {
        // The application context is kept because the toasts and the request callbacks may run
        // after the calling screen is gone.
        final Context appContext = context.getApplicationContext();
        // Without a network nothing is sent and no code is made.
        if (!NetUtils.isNetWorkAvailable(appContext)) {
            Toast.makeText(appContext, R.string.forget_no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // Made before the request so that the same value goes into the body and, on success, into
        // storage.
        final String checkCode = createCheckCode();
        // The URL template takes the key, the secret and the app's version code, in that order.
        String url = String.format(LockerEnv.Url.URL_FORGET_PASSWORD, PROD_KEY, PROD_SECRET, LockerApp.getVersionCode());
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(appContext);
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    LogUtils.d(TAG, "sendEmail onResponse =" + s);
                    // Stays 0 when the body is not JSON or has no response_code, which counts as a
                    // failure below.
                    int responseCode = 0;
                    try {
                        responseCode = new JSONObject(s).optInt("response_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success is the response_code 200 of the body; only then is the code kept.
                    if (responseCode == 200) {
                        ModelHandle.saveLockerCheckCode(checkCode, null);
                        Toast.makeText(appContext, R.string.forget_send_email_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(appContext, R.string.forget_send_email_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(appContext, R.string.forget_send_email_failed, Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public byte[] getBody() {
                    // Sent as {"email": ..., "verifyCode": ...} in UTF-8; if building it throws,
                    // null is returned as the body.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("email", email);
                        object.put("verifyCode", checkCode);
                        return object.toString().getBytes("utf-8");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Declares the body as JSON for the password service.
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
            // 30 s first timeout and one retry; with a backoff multiplier of 1, Volley adds the
            // current timeout to itself, so the retry waits up to 60 s.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
            requestQueue.add(request);
            requestQueue.start();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(appContext, R.string.forget_send_email_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A right code (kept less than 24 h) is cleared and the number password reset is opened;
     * anything else is refused with a toast.
     */
    public static void checkCode(Context context, final String code) {
        final Context appContext = context.getApplicationContext();
        // An empty or null code is refused before the stored one is read.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(appContext, R.string.forget_check_code_error, Toast.LENGTH_SHORT).show();
            return;
        }
        ModelHandle.getLockerCheckCode(new BaseModel.OnModelHandleListener() {
            @Override
            public void handleFinish(Object... object) {
                // The stored code arrives as the first result; a missing result counts as no code,
                // which never matches.
                String savedCode = object != null && object.length > 0 ? (String) object[0] : null;
                // Only the typed code is trimmed, so " 048213 " matches a stored "048213".
                if (savedCode != null && savedCode.equals(code.trim())) {
                    // Cleared first, so the code is not kept after a successful check.
                    ModelHandle.clearLockerCheckCode(null);
                    InitializationPasswordActivity.startResetPassWord();
                } else {
                    Toast.makeText(appContext, R.string.forget_check_code_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(String exception) {
                // A failed read is treated like a wrong code.
                Toast.makeText(appContext, R.string.forget_check_code_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Six random digits.
     */
    private static String createCheckCode() {
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        // Each of the six draws is 0 to 9, so leading zeros stay and there are 1,000,000 possible
        // codes.
        for (int i = 0; i < 6; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }
}
