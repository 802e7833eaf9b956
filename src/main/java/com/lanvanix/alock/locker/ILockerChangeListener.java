/*
 * Defines the callbacks a lock screen sends upward as the user types, draws or presses back, plus
 * a proxy that forwards them to a target that may be absent.
 */
package com.lanvanix.alock.locker;

/**
 * 锁界面输入变化回调.
 */
public interface ILockerChangeListener {

    /**
     * @param isShowAnim whether the lock leaves with its animation.
     */
    void onBackPress(boolean isShowAnim);

    /**
     * @param pwd the whole number buffer typed so far.
     */
    void onNumberPasswordChange(String pwd);

    /**
     * @param pwd the pattern drawn, cells "1".."9" in order.
     * @return true when the pattern is accepted.
     */
    boolean isGraphicPasswordRight(String pwd);

    /**
     * Forwards every callback to a target, which may be null.
     */
    class LockerChangeProxyListener implements ILockerChangeListener {

        private ILockerChangeListener mTarget;

        /**
         * The target given here is the only one this proxy forwards to.
         */
        public LockerChangeProxyListener(ILockerChangeListener target) {
            mTarget = target;
        }

        @Override
        public void onBackPress(boolean isShowAnim) {
            if (mTarget != null) {
                mTarget.onBackPress(isShowAnim);
            }
        }

        @Override
        public void onNumberPasswordChange(String pwd) {
            if (mTarget != null) {
                mTarget.onNumberPasswordChange(pwd);
            }
        }

        @Override
        public boolean isGraphicPasswordRight(String pwd) {
            // With no target, every drawn pattern is rejected.
            return mTarget != null && mTarget.isGraphicPasswordRight(pwd);
        }
    }
}
