/*
 * Base activity that, on creation, hooks itself to a global event bus through an inner monitor and
 * makes the status bar transparent, then unhooks the monitor on destroy. Every setContentView
 * variant switches the window to a translucent pixel format after the content is set. The font
 * methods hand off to the shared FontManagerImpl. On each resume it posts a page-shown event
 * carrying the concrete subclass's simple name, and a language-change event on the bus is routed
 * to the overridable onLanguageChange.
 */
package com.lanvanix.chargelockerlibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lanvanix.chargelockerlibrary.QBatteryManager;
import com.lanvanix.chargelockerlibrary.eventbus.event.OnLanguageChangeFinish;
import com.lanvanix.chargelockerlibrary.eventbus.event.OnPageShowEvent;
import com.lanvanix.chargelockerlibrary.utils.ColorStatusBarUtil;
import com.lanvanix.chargelockerlibrary.utils.font.FontManager;
import com.lanvanix.chargelockerlibrary.utils.font.FontManagerImpl;

/**
 * 项目中activity的基类.
 */
public class BaseActivity extends Activity implements FontManager{

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so the bus holds a
     * reference to this activity only between those two callbacks.
     */
    private GlobalEventMonitor mMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMonitor = new GlobalEventMonitor(BaseActivity.this);
        mMonitor.register();

        //状态栏沉浸 状态栏透明变色
        ColorStatusBarUtil.transparentStatusBar(BaseActivity.this);

    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Set after super.setContentView so the translucent format applies once content exists;
        // the other two overloads repeat it so every way of setting content ends with the same
        // window format.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void applyTypeface(View layout, int fontCode, int language) {
        FontManagerImpl.getFontManager().applyTypeface(layout, fontCode, language);
    }

    @Override
    public void applyTypeface(View layout, int fontCode) {
        FontManagerImpl.getFontManager().applyTypeface(layout, fontCode);
    }

    @Override
    public Typeface getTypeface(Context context, int fontCode, int language) {
        return FontManagerImpl.getFontManager().getTypeface(context, fontCode, language);
    }

    /**
     * 空实现，留给子类实现重新配置本地化语言
     */
    protected void onLanguageChange() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // getClass() resolves to the runtime subclass, so the event names the page actually shown
        // rather than BaseActivity.
        QBatteryManager.postEvent(new OnPageShowEvent(getClass().getSimpleName()));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMonitor.unregister();
    }

    protected void leaveApp() {
        finish();
    }

    /**
     * Non-static inner class that subscribes to the bus on the activity's behalf and forwards each
     * language-change event to the activity it was built with.
     */
    class GlobalEventMonitor {
        private BaseActivity mAct;

        public GlobalEventMonitor(BaseActivity act) {
            mAct = act;
        }

        public void register() {
            QBatteryManager.getGlobalEventBus().register(this);
        }

        public void unregister() {
            QBatteryManager.getGlobalEventBus().unregister(this);
        }

        public void onEventMainThread(OnLanguageChangeFinish event) {
            mAct.onLanguageChange();
        }
    }
}
