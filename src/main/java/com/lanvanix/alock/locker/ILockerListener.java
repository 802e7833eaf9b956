/*
 * Declares the commands sent down the lock screen's chain and three identical base classes that
 * implement them by forwarding: each link keeps one next link in mProxy, set by setProxy, and
 * passes every command except setOnLockerChangeListener to it, doing nothing when none is set. A
 * subclass overrides only the commands it acts on, so a command travels until some link handles it
 * or the chain ends.
 */
package com.lanvanix.alock.locker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 锁界面通用行为接口.
 * <p>
 * The lock screen is a chain of objects (LockerManager -> LockerViewManager -> LockerMainView ->
 * LockerViewGroup -> visible panel -> password view). Each link extends one of the proxy base
 * classes below, so a call it does not handle itself goes on to the next link set by setProxy.
 */
public interface ILockerListener {

    /**
     * Each command below ends silently at the last link when no link handles it; no unhandled call
     * is reported.
     */
    void reset(boolean isShowAnim);

    void showPwdError();

    void showPrompt(int res);

    void dismissPrompt();

    void prepareAnimation();

    void dismiss();

    void setEnable(boolean enable);

    void setVisible(int id, int visibility);

    void setShowNumberOrder(int... order);

    void setDrawTrackVisible(boolean isShow);

    void setOnLockerChangeListener(ILockerChangeListener listener);

    /**
     * Builds the chain: call it on each link with the next one; a link given null ends the chain
     * there.
     */
    void setProxy(ILockerListener proxy);

    /**
     * Plain object link of the chain.
     */
    class LockerProxyListener implements ILockerListener {

        /**
         * Public so that subclasses can read the listener stored by setOnLockerChangeListener
         * directly.
         */
        public ILockerChangeListener mLockerChangeListener;

        /**
         * The next link; null until setProxy is called, and every forward is a no-op while it is
         * null.
         */
        private ILockerListener mProxy;

        @Override
        public void reset(boolean isShowAnim) {
            // Each forward is a null check and then the same call on the next link; an override
            // stops that command at this link unless it calls super.
            if (mProxy != null) {
                mProxy.reset(isShowAnim);
            }
        }

        @Override
        public void showPwdError() {
            if (mProxy != null) {
                mProxy.showPwdError();
            }
        }

        @Override
        public void showPrompt(int res) {
            if (mProxy != null) {
                mProxy.showPrompt(res);
            }
        }

        @Override
        public void dismissPrompt() {
            if (mProxy != null) {
                mProxy.dismissPrompt();
            }
        }

        @Override
        public void prepareAnimation() {
            if (mProxy != null) {
                mProxy.prepareAnimation();
            }
        }

        @Override
        public void dismiss() {
            if (mProxy != null) {
                mProxy.dismiss();
            }
        }

        @Override
        public void setEnable(boolean enable) {
            if (mProxy != null) {
                mProxy.setEnable(enable);
            }
        }

        @Override
        public void setVisible(int id, int visibility) {
            if (mProxy != null) {
                mProxy.setVisible(id, visibility);
            }
        }

        @Override
        public void setShowNumberOrder(int... order) {
            if (mProxy != null) {
                // order is already an int[] here, so it is forwarded as one array, not wrapped
                // again.
                mProxy.setShowNumberOrder(order);
            }
        }

        @Override
        public void setDrawTrackVisible(boolean isShow) {
            if (mProxy != null) {
                mProxy.setDrawTrackVisible(isShow);
            }
        }

        /**
         * Only stores the listener; each link hands its own listener down itself.
         */
        @Override
        public void setOnLockerChangeListener(ILockerChangeListener listener) {
            mLockerChangeListener = listener;
        }

        @Override
        public void setProxy(ILockerListener proxy) {
            mProxy = proxy;
        }
    }

    /**
     * LinearLayout link of the chain (view group, panels, password views).
     */
    class LockerLinearProxyListener extends LinearLayout implements ILockerListener {

        /**
         * Same role as in LockerProxyListener; the three bases repeat the same code because Java
         * allows one superclass, and each must extend a different one (Object, LinearLayout,
         * RelativeLayout).
         */
        public ILockerChangeListener mLockerChangeListener;

        private ILockerListener mProxy;

        /**
         * Used when the view is created in code.
         */
        public LockerLinearProxyListener(Context context) {
            super(context);
        }

        /**
         * Used by the layout inflater when the view is declared in XML.
         */
        public LockerLinearProxyListener(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void reset(boolean isShowAnim) {
            if (mProxy != null) {
                mProxy.reset(isShowAnim);
            }
        }

        @Override
        public void showPwdError() {
            if (mProxy != null) {
                mProxy.showPwdError();
            }
        }

        @Override
        public void showPrompt(int res) {
            if (mProxy != null) {
                mProxy.showPrompt(res);
            }
        }

        @Override
        public void dismissPrompt() {
            if (mProxy != null) {
                mProxy.dismissPrompt();
            }
        }

        @Override
        public void prepareAnimation() {
            if (mProxy != null) {
                mProxy.prepareAnimation();
            }
        }

        @Override
        public void dismiss() {
            if (mProxy != null) {
                mProxy.dismiss();
            }
        }

        @Override
        public void setEnable(boolean enable) {
            if (mProxy != null) {
                mProxy.setEnable(enable);
            }
        }

        @Override
        public void setVisible(int id, int visibility) {
            if (mProxy != null) {
                mProxy.setVisible(id, visibility);
            }
        }

        @Override
        public void setShowNumberOrder(int... order) {
            if (mProxy != null) {
                mProxy.setShowNumberOrder(order);
            }
        }

        @Override
        public void setDrawTrackVisible(boolean isShow) {
            if (mProxy != null) {
                mProxy.setDrawTrackVisible(isShow);
            }
        }

        @Override
        public void setOnLockerChangeListener(ILockerChangeListener listener) {
            // Stored only, as in LockerProxyListener; nothing reaches the next link.
            mLockerChangeListener = listener;
        }

        @Override
        public void setProxy(ILockerListener proxy) {
            // Replacing the proxy drops the previous next link without notifying it.
            mProxy = proxy;
        }
    }

    /**
     * RelativeLayout link of the chain (the lock screen root).
     */
    class LockerRelativeProxyListener extends RelativeLayout implements ILockerListener {

        /**
         * Public for the same reason as in the other bases: subclasses read it directly.
         */
        public ILockerChangeListener mLockerChangeListener;

        private ILockerListener mProxy;

        /**
         * Code and XML-inflation constructors, as in LockerLinearProxyListener.
         */
        public LockerRelativeProxyListener(Context context) {
            super(context);
        }

        public LockerRelativeProxyListener(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void reset(boolean isShowAnim) {
            if (mProxy != null) {
                mProxy.reset(isShowAnim);
            }
        }

        @Override
        public void showPwdError() {
            if (mProxy != null) {
                mProxy.showPwdError();
            }
        }

        @Override
        public void showPrompt(int res) {
            if (mProxy != null) {
                mProxy.showPrompt(res);
            }
        }

        @Override
        public void dismissPrompt() {
            if (mProxy != null) {
                mProxy.dismissPrompt();
            }
        }

        @Override
        public void prepareAnimation() {
            if (mProxy != null) {
                mProxy.prepareAnimation();
            }
        }

        @Override
        public void dismiss() {
            if (mProxy != null) {
                mProxy.dismiss();
            }
        }

        @Override
        public void setEnable(boolean enable) {
            if (mProxy != null) {
                mProxy.setEnable(enable);
            }
        }

        @Override
        public void setVisible(int id, int visibility) {
            if (mProxy != null) {
                mProxy.setVisible(id, visibility);
            }
        }

        @Override
        public void setShowNumberOrder(int... order) {
            if (mProxy != null) {
                mProxy.setShowNumberOrder(order);
            }
        }

        @Override
        public void setDrawTrackVisible(boolean isShow) {
            if (mProxy != null) {
                mProxy.setDrawTrackVisible(isShow);
            }
        }

        @Override
        public void setOnLockerChangeListener(ILockerChangeListener listener) {
            mLockerChangeListener = listener;
        }

        @Override
        public void setProxy(ILockerListener proxy) {
            // Same single-link rule as in the other bases.
            mProxy = proxy;
        }
    }
}
