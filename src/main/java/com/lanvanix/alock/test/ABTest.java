/*
 * Assigns this install to one A/B test group and stores it under "user" in the "abtest"
 * preferences. The constructor checks the TestInfo windows in order. It draws a group, weighted by
 * odds, from TestUser fields whose TestUserModel matches the first window that contains now. If
 * nothing matches, it falls back to an overdue group. A debug switch can force the group instead,
 * and callers compare their targets against the group with isTestUser.
 */
package com.lanvanix.alock.test;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.test.debug.DebugSwitchList;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@TestInfo(startTime = {"2016-05-01 00:00:00"}, endTime = {"2016-05-14 23:59:59"})
public class ABTest {
    public static final String AUTO_USER = "auto";

    private static final String SAVE_SP_KEY = "abtest";
    // 有分配到测试用户
    private static final int USER_NORMAL_TEST = 0;
    // 过期用户
    private static final int USER_OVERDUE = 1;
    // 升级用户
    private static final int USER_UPGRADE = 2;

    private static ABTest sInstance;

    private SharedPreferences mSp;
    private String mUser;

    private String mStartTime;
    private String mEndTime;

    // Index of the matched TestInfo window; it stays 0 when no window matched or a stored user was
    // found, and every later draw filters by it.
    private int mTimePosition;

    private boolean mRebuild;

    public static ABTest getInstance() {
        if (sInstance == null) {
            sInstance = new ABTest();
        }
        return sInstance;
    }

    public ABTest() {
        mSp = SpUtils.obtain(SAVE_SP_KEY).getSharedPreferences();
        init();
    }

    private void init() {
        if (!this.getClass().isAnnotationPresent(TestInfo.class)) {
            throw new RuntimeException("the test info not exist");
        }

        TestInfo info = this.getClass().getAnnotation(TestInfo.class);
        mRebuild = info.rebuild();
        String[] startTimes = info.startTime();
        String[] endTimes = info.endTime();

        if (startTimes == null || endTimes == null || startTimes.length != endTimes.length || startTimes.length <= 0) {
            throw new RuntimeException("can not test time ");
        }

        String user = null;
        // Only auto mode draws a group, and only when none is stored yet, so a stored group
        // survives restarts.
        if (AUTO_USER.equals(DebugSwitchList.sABTest_USER_TYPE)) {
            user = mSp.getString("user", "");

            if (TextUtils.isEmpty(user)) {
                // With rebuild set, every key in this preferences file is wiped before a new draw.
                if (mRebuild) {
                    mSp.edit().clear().apply();
                    mUser = null;
                }

                // Windows are tried in order and the first one containing now wins, which fixes
                // mTimePosition for the draw.
                for (int i = 0; i < endTimes.length; i++) {
                    mStartTime = startTimes[i];
                    mEndTime = endTimes[i];

                    if (isValid(mStartTime, mEndTime)) {
                        mTimePosition = i;
                        user = genUser(USER_NORMAL_TEST);
                        break;
                    }
                }

                // If no window contains now, or the draw found no match, fall back to an overdue
                // group for the same position.
                if (TextUtils.isEmpty(user)) {
                    user = genUser(USER_OVERDUE);
                }

                mSp.edit().putString("user", user).apply();
            }
        } else {
            // Any other debug value is taken as the group name itself and stored, replacing
            // whatever was there.
            user = DebugSwitchList.sABTest_USER_TYPE;
            mSp.edit().putString("user", user).apply();
        }
        mUser = user;
    }

    /**
     * 升级用户
     */
    public void setUpgradeUser() {
        mUser = genUser(USER_UPGRADE);
        mSp.edit().putString("user", mUser).commit();
    }

    public boolean isTestUser(String user) {
        // The debug switch makes every target count as a match, including empty ones.
        if (DebugSwitchList.sABTest_switch) {
            return true;
        } else if (!TextUtils.isEmpty(user)) {
            return user.equals(getUser());
        }
        return false;
    }

    public boolean isTestUserIn(String... users) {
        if (users != null) {
            for (String user : users) {
                if (isTestUser(user)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getUser() {
        if (TextUtils.isEmpty(mUser)) {
            // The default argument is evaluated whenever this line runs, so a random group is
            // drawn even when a stored one exists.
            mUser = mSp.getString("user", genUser(USER_NORMAL_TEST));
        }
        return mUser;
    }

    private String genUser(int type) {
        String user = null;
        try {
            List<Field> list = getUserList(type);
            // Picks a uniform index over the expanded list; if the list is empty, get throws, the
            // exception is caught and null is returned.
            int index = (int) (Math.random() * list.size());
            user = list.get(index).get(null).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    private List<Field> getUserList(int type) {
        Field[] fields = TestUser.class.getDeclaredFields();
        if (fields == null) {
            throw new RuntimeException("not find test user");
        }

        List<Field> list = new ArrayList<>();
        for (Field field : fields) {
            if (field.isAnnotationPresent(TestUserModel.class)) {
                TestUserModel model = field.getAnnotation(TestUserModel.class);
                boolean isExect = false;
                switch (type) {
                    case USER_NORMAL_TEST:
                        if (model.isTestUser() && model.timePostion() == mTimePosition) {
                            isExect = true;
                        }
                        break;

                    case USER_OVERDUE:
                        if (!model.isTestUser() && model.isOverdueUser() && model.timePostion() == mTimePosition) {
                            isExect = true;
                        }
                        break;

                    case USER_UPGRADE:
                        if (!model.isTestUser() && model.isUpGradeUser() && model.timePostion() == mTimePosition) {
                            isExect = true;
                        }
                        break;

                    default:
                        break;
                }

                if (isExect) {
                    // Each match is added odds times to weight the draw: with A at odds 3 and B at
                    // odds 1 the list is A,A,A,B, so A comes up three times in four.
                    for (int i = 0; i < model.odds(); i++) {
                        list.add(field);
                    }
                }
            }
        }

        return list;
    }

    private boolean isValid(String start, String end) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            Date startDate = df.parse(start);
            // Formatting and reparsing now drops milliseconds; endDate holds this current time and
            // nowDate holds the window end.
            Date endDate = df.parse(df.format(new Date()));
            Date nowDate = df.parse(end);

            // True only when now lies strictly between start and end; a parse failure yields
            // false.
            if (endDate.before(nowDate) && endDate.after(startDate)) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
