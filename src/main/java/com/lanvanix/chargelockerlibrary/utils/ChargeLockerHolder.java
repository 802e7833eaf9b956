/*
 * Decides which single package, out of the three names in mProducts, is the holder allowed to use
 * the charge-locker feature, by reading and rewriting a one-line file at a fixed external-storage
 * path. applyHolder parses that file through HolderInfo and claims it for this package when it is
 * empty, invalid or names a package not installed here. It stores the boolean outcome in
 * SharedPreferences, and recordShowed later reads that stored outcome to mark the file as shown.
 * The file holds "package:true" or "package:false", and the static sEFFECT switch, read at
 * construction and in both methods, turns the feature off for every instance.
 */
package com.lanvanix.chargelockerlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class ChargeLockerHolder {
    /**
     * Built once at class load from the external storage directory; both fields are public and
     * non-final, and every read, write and delete of the config goes through sPATH.
     */
    public static String sPARENT_PATH = Environment.getExternalStorageDirectory() + File.separator + "Android"
            + File.separator + "data" + File.separator + "com.viimobile.data" + File.separator;
    public static String sPATH = sPARENT_PATH + "charge.cfg";

    private static final String ALOCK = "com.lanvanix.alock";
    private static final String CLEANER = "com.viistep.beyond.cleaner";
    private static final String POWER = "com.mobile.batterysaver";

    /**
     * Values stored under SP_KEY_HOLDER_RESULT: 1 after a successful claim, -1 after a failed one,
     * and 0 returned when nothing has been stored yet.
     */
    private static int sSP_VALUE_DEFULE = 0;
    private static int sSP_VALUE_SUCCESS = 1;
    private static int sSP_VALUE_FAIL = -1;
    private static final String SHARED_PREFERENCES_FILENAME = "charge_data";
    private static final String SP_KEY_HOLDER_RESULT = "charge_result";
    private static String sLogTag = "ChargeLockerHolder";

    private String mPackageName;
    private int mVersionCode;
    private Context mContext;

    /**
     * Packages allowed to hold the feature; filled only when sEFFECT is true during construction,
     * otherwise HolderInfo.isEmpty reports every file as empty.
     */
    private List<String> mProducts = new ArrayList<String>();
    private String mStatisticEntranceID = "";

    private static boolean sEFFECT = true;

    public ChargeLockerHolder(Context context, String statisticEntranceID, boolean logEnable) {
        // Keeping only the application context means the instance holds no reference to the
        // Activity or Service that was passed in.
        mContext = context.getApplicationContext();
        try {
            mPackageName = mContext.getPackageName();
            // If this lookup throws, the catch skips the rest of the block, leaving mVersionCode
            // at 0, mStatisticEntranceID at "" and mProducts empty.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mPackageName, 0);
            mVersionCode = packageInfo.versionCode;
            mStatisticEntranceID = statisticEntranceID;
            if (sEFFECT) {
                log4i("本包[包名:" + mPackageName + "版本:" + mVersionCode + "]");
                mProducts.add(ALOCK);
                mProducts.add(CLEANER);
                mProducts.add(POWER);
                // Creates the directory that outHolder later writes charge.cfg into;
                // FileOutputStream does not create missing parent directories.
                File file = new File(sPARENT_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is static, so it affects later constructions and later applyHolder and recordShowed
     * calls on every instance; turning it on after construction still leaves that instance's
     * mProducts empty.
     */
    @Deprecated
    public static void setEffect(boolean needHolder) {
        sEFFECT = needHolder;
    }

    @Deprecated
    public static boolean getEffect() {
        return sEFFECT;
    }

    @Deprecated
    public boolean test() {
        // Always returns false; the flag only decides whether a message is logged.
        boolean result = false;
        if (!sEFFECT) {
            log4i("该功能不生效");
        }
        return result;
    }

    /**
     * 本方法不会与网络通信，对效率并无大影响。
     *
     * @return 本次申请的结果
     */
    public boolean applyHolder() {
        //读取SD卡中的持有信息
        HolderInfo sdHolderInfo = new HolderInfo(true);

        // Every branch ends in saveLastResult, so the stored value always matches the returned
        // boolean. Example with this package as com.lanvanix.alock: file
        // "com.lanvanix.alock:false" returns true; a missing or unparsable file is claimed and
        // returns true; "com.mobile.batterysaver:true" returns true only if that package is not
        // installed, after rewriting the file as "com.lanvanix.alock:false".
        if (sdHolderInfo.isHolder() == true) {
            //本包就是持有者
            if (!sEFFECT) {
                //删除SD中的配置文件,
                deleteSDFile(sPATH);
                //并记录失败
                return saveLastResult(false, false);
            } else {
                //该功能会生效
                return saveLastResult(true, false);
            }
        } else {
            //本包非持有者

            if (sdHolderInfo.isEmpty() == true) {
                //没有持有者信息
                //非持有者，是第一次则尝试写入本包信息到SD卡
                new HolderInfo(false).saveHolderToSDCard();
                // The claimed file carries the shown flag false; recordShowed changes it to true
                // later.
                return saveLastResult(true, true);
            } else {
                //有持有者信息
                if (sdHolderInfo.isHolder() == false) {
                    //持有者不是本包

                    //持有者是否安装过
                    boolean isInstall = hasInstalled(sdHolderInfo.mHolderPackageName);
                    // Only a holder missing from this device is replaced; an installed holder
                    // keeps the file and the call falls through to return false.
                    if (isInstall == false) {
                        //如果配置的持有者未安装，且本包情况同[没有持有者信息]的情况，则变为持有者。
                        deleteSDFile(sPATH);
                        new HolderInfo(false).saveHolderToSDCard();
                        return saveLastResult(true, true);
                    }
                }
                return saveLastResult(false, true);
            }
        }
    }

    //记录是否展示了
    public void recordShowed() {
        log4i("recordShowed==>");
        if (!sEFFECT) {
            log4i("该功能不生效");
            return;
        } else {
            // Depends on applyHolder having stored 1; without an earlier applyHolder call
            // getLastResult returns 0 and nothing is written.
            boolean lastResult = getLastResult() == sSP_VALUE_SUCCESS ? true : false;
            //读取SD卡中的持有信息
            HolderInfo sdHolderInfo = new HolderInfo(true);
            // With last result 1, an empty file becomes "this.package:true" and a file naming this
            // package with false is rewritten with true; a file already marked true, or naming
            // another package, is left alone.
            if (lastResult && sdHolderInfo.isEmpty()) {
                //如果上次是真持有者，但是前面没有持有者，则变成本包，并记录为已展示
                HolderInfo selfHolderInfo = new HolderInfo(false);
                selfHolderInfo.mShow = true;
                selfHolderInfo.saveHolderToSDCard();
                log4i("recordShowed==>无持有者信息，写入自己的");
            } else {
                if (lastResult && sdHolderInfo.isHolder() && !sdHolderInfo.hasShow()) {
                    //如果上次是真持有者，并且是本包，且尚未展示过，则记录本包已展示
                    sdHolderInfo.mShow = true;
                    sdHolderInfo.saveHolderToSDCard();
                    log4i("recordShowed==>本包，更改显示的标记位");
                } else {
                    log4i("recordShowed==>不处理");
                }
            }
        }

    }

    /**
     * Holds one parse of the config file or a fresh record naming this package; a non-null mFile
     * marks the data as usable, set only by a successful parse or by the self constructor. As an
     * inner class it reads mPackageName and mProducts from the enclosing holder.
     */
    private class HolderInfo {
        private String mHolderPackageName = "";
        private String mSPLIT_KEY = ":";
        private String mTRUE = "true";
        private String mFALSE = "false";

        private File mFile;
        private boolean mShow;

        private String mCfg;

        /**
         * 如果是从SD中解析的数据，则本构造方法过程中会进行数据的内容初始化；
         * 如果是创建本包信息，则以本包作为持有者，展示标记为未展示。
         *
         * @param isSD 是否是从SD卡中读取
         */
        HolderInfo(boolean isSD) {
            if (isSD) {
                parse();
                log4i("HolderInfo==>读取配置[持有者:" + (this.isEmpty() ? "无" : mHolderPackageName) + ",展示:" + this.hasShow() + "]");
            } else {
                mFile = new File(sPATH);
                mHolderPackageName = mPackageName;
                log4i("HolderInfo==>创建配置[持有者:" + (this.isEmpty() ? "无" : mHolderPackageName) + ",展示:" + this.hasShow() + "]");

            }
        }

        /**
         * @return 是否没有有效的持有者信息
         */
        private boolean isEmpty() {
            // Also true for a well-formed file naming a package outside mProducts, such as
            // "other.app:true".
            return mFile == null || !mProducts.contains(mHolderPackageName);
        }

        /**
         * @return 是否本包是持有者
         */
        private boolean isHolder() {
            log4i("isHolder==>[持有者:" + mHolderPackageName + ",本包:" + mPackageName + "]");
            return this.mHolderPackageName.equals(mPackageName);
        }

        /**
         * @return 持有者是否已展示
         */
        private boolean hasShow() {
            return mShow;
        }

        private void saveHolderToSDCard() {
            log4i("saveHolderToSDCard==>:" + (mShow ? (mHolderPackageName + mSPLIT_KEY + mTRUE) : (mHolderPackageName + mSPLIT_KEY + mFALSE)));
            // Writes "package:true" or "package:false" with no trailing newline, the same shape
            // that parse splits on the colon.
            outHolder(mShow ? (mHolderPackageName + mSPLIT_KEY + mTRUE) : (mHolderPackageName + mSPLIT_KEY + mFALSE));
        }

        private void parse() {
            // getSdCardFileString yields "" when the file cannot be opened and null when it is
            // empty or unreadable; TextUtils.isEmpty rejects both, leaving the record empty.
            mCfg = getSdCardFileString(sPATH);
            if (TextUtils.isEmpty(mCfg) == false && mCfg.contains(mSPLIT_KEY)) {
                String[] strings = mCfg.split(mSPLIT_KEY);
                // "abc:".split(":") drops the trailing empty string and gives one element, so such
                // content is rejected; "pkg:true:x" gives three and still parses from the first
                // two.
                if (strings.length >= 2) {
                    mHolderPackageName = strings[0];
                    // Any second part other than "true" in any letter case, such as "yes", counts
                    // as not shown.
                    mShow = strings[1].equalsIgnoreCase(mTRUE);
                    mFile = new File(sPATH);
                } else {
                    mCfg = null;
                }
            }
        }

    }

    private boolean hasInstalled(String packageName) {
        log4i("hasInstalled==>");
        boolean isInstall = false;
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            // 此处检查包是安装的。
            packageInfo = pm.getPackageInfo(packageName, 16384);
            if (packageInfo != null) {
                log4i("hasInstalled==>已经安装了" + packageName);
                isInstall = true;
            } else {
                log4i("hasInstalled==>没安装" + packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            log4i("hasInstalled==>没安装" + packageName);
        }
        return isInstall;
    }

    private boolean saveLastResult(boolean result, boolean tongji) {
        log4i("saveLastResult==>");
        SharedPreferences preferences = getSharedPreferences();
        if (preferences != null) {
            log4i("saveLastResult==>保存处理的结果:" + (result ? sSP_VALUE_SUCCESS : sSP_VALUE_FAIL));
            // commit writes synchronously, so the value is stored before the method returns.
            preferences.edit().putInt(SP_KEY_HOLDER_RESULT, result ? sSP_VALUE_SUCCESS : sSP_VALUE_FAIL).commit();
        }
        return result;
    }

    private int getLastResult() {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) {
            return sSP_VALUE_DEFULE;
        } else {
            // A missing key yields 0, which recordShowed treats the same as a failure.
            int result = preferences.getInt(SP_KEY_HOLDER_RESULT, sSP_VALUE_DEFULE);
            log4i("getLastResult=>上次结果值:" + result);
            return result;
        }
    }

    private SharedPreferences getSharedPreferences() {
        SharedPreferences preferences;
        // On API 11 and later MODE_MULTI_PROCESS makes the preferences reload when another process
        // has changed the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_MULTI_PROCESS);
        } else {
            preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public String getSdCardFileString(String sdcardPath) {
        String result = "";
        InputStream ins = null;
        try {
            // A missing or unopenable file yields "", not null.
            ins = new FileInputStream(sdcardPath);
        } catch (Exception e2) {
            return result;

        }
        result = transInputSteam2String(ins);
        return result;
    }

    private String transInputSteam2String(InputStream ins) {
        String ret = null;
        try {
            byte[] data = null;
            int len3 = 0;
            // available() gives the remaining bytes of the file, so a zero-length file returns
            // null; otherwise the content is read with one read call and decoded as UTF-8, and the
            // finally closes the stream on every path.
            len3 = ins.available();
            if (len3 == 0) {
                return null;
            }
            data = new byte[len3];
            ins.read(data);

            ret = new String(data, "UTF-8");
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private boolean outHolder(String outStr) {
    	log4i("outHolder==>");
        // Any existing file is deleted and a new one written; the method returns true whether or
        // not the write succeeded.
        File file = new File(sPATH);
        if (file.exists()) {
            file.delete();
        }
    	log4i("outHolder==>1");
        BufferedWriter bw = null;
        try {
        	log4i("outHolder==>2");
            // Relies on the parent directory made in the constructor; without it FileOutputStream
            // throws and nothing is written.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsoluteFile()), "UTF-8"));
        	log4i("outHolder==>3");
            bw.write(outStr);
        	log4i("outHolder==>" + outStr);
        } catch (IOException e) {
            log4i("outHolder==>报错：" + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return true;
    }

    /**
     * Returns the File for fileName whether or not it existed or was deleted.
     */
    public File deleteSDFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * The body is empty, so every log4i call in this class produces no output.
     */
    public static void log4i(String msg) {
    }

}
