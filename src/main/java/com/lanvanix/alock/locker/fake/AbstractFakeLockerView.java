/*
 * Base for fake screens shown in place of the real lock UI, plus an enum that maps a stored type
 * number to the layout that builds the matching subclass. Subclasses implement show, exit and
 * visibility state. closeLocker reports a back press to the parent LockerMainView, so setParent
 * must be called first for it to do anything.
 */
package com.lanvanix.alock.locker.fake;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lanvanix.alock.R;
import com.lanvanix.alock.locker.widget.LockerMainView;

public abstract class AbstractFakeLockerView extends LinearLayout {

    protected LockerMainView mLockerMainView;

    public AbstractFakeLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParent(LockerMainView mainView) {
        mLockerMainView = mainView;
    }

    public void closeLocker() {
        // Does nothing when the parent or its change listener is missing.
        if (mLockerMainView != null && mLockerMainView.mLockerChangeListener != null) {
            mLockerMainView.mLockerChangeListener.onBackPress(false);
        }
    }

    public abstract void onShowFake(String packageName);

    public abstract void onExitFake();

    public abstract boolean isShowFake();

    /**
     * 定义假锁类型 1.强制关闭
     */
    public enum FakeLockerType {
        /**
         * 默认
         */
        NONE(0, -1),
        /**
         * 强制关闭
         */
        FORCE_CLOSE(1, R.layout.widget_fake_force_close_login),

        /**
         * 指纹扫描
         */
        FINGERPRINT_SCAN(2, R.layout.widget_fake_fingerprintscan_login);

        private int mType;
        private int mLayout;

        private FakeLockerType(int type, int id) {
            mType = type;
            mLayout = id;
        }

        /**
         * Type 0 (NONE) and unknown types give null. A match inflates that layout with no root,
         * and its top element must be an AbstractFakeLockerView subclass; any inflate or cast
         * failure is printed and also gives null. Example: 2 inflates the fingerprint layout.
         */
        public static AbstractFakeLockerView factory(Context context, int type) {
            if (type == NONE.mType) {
                return null;
            }
            for (FakeLockerType lockerType : FakeLockerType.values()) {
                if (lockerType.mType == type) {
                    try {
                        return (AbstractFakeLockerView) LayoutInflater.from(context).inflate(lockerType.mLayout,
                                null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }
}
