/*
 * Wraps a WebView in an inflated layout that also holds a progress bar and a connection-failure
 * panel with one button. loadUrl stores the URL, clears the error flag and calls
 * showStartLoadView, which shows the WebView, hides the panel, shows progress and starts the load.
 * ThemeWebViewClient drives the rest: on an error it blanks the page, sets mIsLoadError and shows
 * the panel, and on finish it hides progress and reveals the WebView only if no error was flagged.
 * The button's tag, set once during init from the network state at that moment, decides whether a
 * click retries the load or opens Wi-Fi settings.
 */
package com.lanvanix.alock.common.webview;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.widget.GoProgressBar;

public class ThemeWebView extends LinearLayout implements View.OnClickListener {
    private static final float DENSITY_L = 1.0f;
    private static final float DENSITY_H = 1.5f;

    /**
     * Tag values stored on the refresh button and read back in onClick.
     */
    public static final int ERROR_CONNECT_FAILED = 0;
    public static final int ERROR_NETWORK_UNCONNECT = 1;

    /**
     * Appended to the external storage path to form the WebView database path.
     */
    public static final String CATCH_DIR = "/webviewdemo/catch";

    private Context mContext;
    private WebView mWebView;
    private WebSettings mWebSettings;
    private FrameLayout mWebViewContainerLayout;
    private RelativeLayout mConnectFailLayout;
    private GoProgressBar mGoProgressBar;
    private TextView mErrorTitleTextView;
    private TextView mErrorTextView;
    private Button mRefreshBtn;
    private String mUrl;
    public static final String INTERFACE_KEY = "android";
    public int mLoadCount = 0;
    /**
     * Set by ThemeWebViewClient on a load error; cleared by loadUrl and by the retry click, and
     * checked in onPageFinished so the WebView stays hidden after a failure.
     */
    public boolean mIsLoadError = false;

    public ThemeWebView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ThemeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // Inflates into this layout, so the findViewById calls below find its children.
        inflate(getContext(), R.layout.app_content_webview, this);

        mWebViewContainerLayout = (FrameLayout) findViewById(R.id.webviewContainer);

        // The WebView is created in code on the application context and added to the container,
        // not declared in the layout.
        mWebView = new WebView(getContext().getApplicationContext());

        mWebView.setBackgroundColor(mContext.getResources().getColor(R.color.theme_online_webview_bg));
        mWebViewContainerLayout.addView(mWebView);

        mGoProgressBar = (GoProgressBar) findViewById(R.id.progress_bar);
        mConnectFailLayout = (RelativeLayout) findViewById(R.id.connect_fail_layout);

        mErrorTitleTextView = (TextView) findViewById(R.id.tvWebViewErrorInfoTitle);
        mErrorTextView = (TextView) findViewById(R.id.tvWebViewErrorInfo);

        mRefreshBtn = (Button) findViewById(R.id.refreshBtn);
        mRefreshBtn.setOnClickListener(this);
        // Returning false does not consume the long press, so the WebView's default long-press
        // handling still runs.
        mWebView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        mWebView.setWebViewClient(new ThemeWebViewClient(this));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides progress at 100 as well as in onPageFinished; dismissProgressDialog is a
                // no-op when the bar is already hidden.
                if (newProgress == 100) {
                    dismissProgressDialog();
                }
            }
        });

        mWebSettings = mWebView.getSettings();
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setSavePassword(false);
        mWebSettings.setSaveFormData(false);
        mWebSettings.setJavaScriptEnabled(true);

        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDomStorageEnabled(true);

        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setAppCachePath(LockerEnv.Path.WEB_VIEW_CACHE);
        mWebSettings.setDatabaseEnabled(true);
        String catchDirPath = Environment.getExternalStorageDirectory().getPath() + CATCH_DIR;
        mWebSettings.setDatabasePath(catchDirPath);

        // updateWebCacheMode leaves the cache mode as set here; it only fills the error panel text
        // and the button tag.
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        updateWebCacheMode();

        // The progress bar stays hidden until a load starts.
        dismissProgressDialog();
    }

    public WebSettings getWebSettings() {
        return mWebView.getSettings();
    }

    /**
     * Connected gives the retry label, an empty detail line and tag ERROR_CONNECT_FAILED; no
     * manager, no active network or a NoSuchFieldError leaves isNetConnected false and gives the
     * settings label, a hint and tag ERROR_NETWORK_UNCONNECT. It is only called from init, so the
     * choice is fixed at construction.
     */
    private void updateWebCacheMode() {
        boolean isNetConnected = false;
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                    isNetConnected = true;
                }
            }
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        }
        if (isNetConnected) {
            mErrorTitleTextView.setText(mContext.getApplicationContext().getResources().getString(R.string.webview_error_no_network_connect_failed));
            mErrorTextView.setText("");
            mRefreshBtn.setText(mContext.getApplicationContext().getResources().getString(R.string.webview_error_retry));
            mRefreshBtn.setTag(ERROR_CONNECT_FAILED);
        } else {
            mErrorTitleTextView.setText(mContext.getApplicationContext().getResources().getString(R.string.webview_error_no_network_connect_failed));
            mErrorTextView.setText(mContext.getApplicationContext().getResources().getString(R.string.webview_error_tip_connect_to_network));
            mRefreshBtn.setText(mContext.getApplicationContext().getResources().getString(R.string.webview_error_setting));
            mRefreshBtn.setTag(ERROR_NETWORK_UNCONNECT);
        }
    }

    /**
     * Any exception during teardown is printed and swallowed.
     */
    public void destroy() {
        try {
            mWebView.removeAllViews();
            mWebView.destroy();
            this.removeView(mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setWebViewDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        float density = getResources().getDisplayMetrics().density;
        if (density == DENSITY_H) {
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == DENSITY_L) {
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else {
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
    }

    /**
     * The error flag is cleared first so a failure from an earlier load does not keep the WebView
     * hidden when this page finishes.
     */
    public void loadUrl(String url) {
        mUrl = url;
        mIsLoadError = false;
        showStartLoadView();
    }

    /**
     * For example loadJsMethod("refresh") loads "javascript:refresh()".
     */
    public void loadJsMethod(String js) {
        mWebView.loadUrl("javascript:" + js + "()");
    }

    /**
     * The parameter is inserted verbatim, so string arguments must carry their own quotes:
     * ("show", "'a'") loads "javascript:show('a')".
     */
    public void loadJsMethod(String js, String param) {
        mWebView.loadUrl("javascript:" + js + "(" + param + ")");
    }

    public String getCurrentUrl() {
        return mWebView.getUrl();
    }

    public void showErrorView() {
        mWebView.setVisibility(View.GONE);
        mConnectFailLayout.setVisibility(View.VISIBLE);
        dismissProgressDialog();
    }

    public void dismissProgressDialog() {
        // The visibility check makes repeated calls no-ops; the same holds for showProgressDialog.
        if (mGoProgressBar != null && mGoProgressBar.getVisibility() == View.VISIBLE) {
            mGoProgressBar.setVisibility(View.GONE);
        }
    }

    public void showProgressDialog() {
        if (mGoProgressBar != null && mGoProgressBar.getVisibility() != View.VISIBLE) {
            mGoProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideWebView() {
        mWebView.setVisibility(View.GONE);
    }

    public void showWebView() {
        mWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view == mRefreshBtn) {
            // The tag is always set in init as an Integer; toString and parseInt recover it for
            // comparison.
            if (Integer.parseInt(view.getTag().toString()) == ERROR_CONNECT_FAILED) {
                mIsLoadError = false;
                showStartLoadView();
            } else if (Integer.parseInt(view.getTag().toString()) == ERROR_NETWORK_UNCONNECT) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Has a side effect: when history exists it navigates back and returns true; otherwise it
     * returns false and does nothing.
     */
    public boolean canGoBack() {
        boolean canGoBack = false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            canGoBack = true;
        }
        return canGoBack;
    }

    /**
     * Loading about:blank replaces whatever the WebView shows; ThemeWebViewClient calls it on a
     * load error.
     */
    public void clearView() {
        mWebView.loadUrl("about:blank");
    }

    /**
     * Also used for the retry click; resets mLoadCount and reloads mUrl from scratch.
     */
    public void showStartLoadView() {
        mWebView.setVisibility(View.VISIBLE);
        mConnectFailLayout.setVisibility(View.GONE);
        showProgressDialog();
        mLoadCount = 0;
        mWebView.loadUrl(mUrl);
    }

    public void stopLoading() {
        mWebView.stopLoading();
    }

    /**
     * Reloads the current page without clearing mIsLoadError or changing panel visibility, unlike
     * showStartLoadView.
     */
    public void refresh() {
        mWebView.reload();
    }
}
