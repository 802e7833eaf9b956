/*
 * Finds candidate theme sources two ways. One asks the package manager for activities that answer
 * a fixed theme action with the info category and returns their package names. The other lists
 * files in the theme directory that end in ".alocker" and returns their paths. Each strategy sits
 * behind IThemeScanner and is created on first use, then kept in a field for later calls.
 */
package com.lanvanix.alock.theme;

import android.content.Intent;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.AppUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class ThemeScanner {
    /**
     * Matched case-sensitively against the end of each file name.
     */
    public static final String A_LOCKER_THEME_SUFFIX = ".alocker";

    private IThemeScanner mInstallThemeScanner;
    private IThemeScanner mNativeThemeScanner;

    public interface IThemeScanner {
        List<String> scanner();
    }

    public class ThemeInstallScanner implements IThemeScanner {

        @Override
        public List<String> scanner() {
            Intent intent = new Intent("com.lanvanix.alocker.theme");
            intent.addCategory(Intent.CATEGORY_INFO);
            // Returns whatever AppUtils builds from the matching activities.
            return AppUtils.queryIntentActivities(LockerApp.getInstance(), intent);
        }
    }

    public class ThemeNativeScanner implements IThemeScanner {

        @Override
        public List<String> scanner() {
            File dir = new File(LockerEnv.Path.THEME_DIR);
            // listFiles returns null when the directory does not exist or cannot be read.
            File[] themes = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(A_LOCKER_THEME_SUFFIX);
                }
            });
            // Stays null when nothing matches, rather than being an empty list, so callers must
            // check for null.
            List<String> rtnValues = null;
            if (themes != null && themes.length > 0) {
                rtnValues = new ArrayList<>();
                for (File f : themes) {
                    rtnValues.add(f.getPath());
                }
            }
            return rtnValues;
        }
    }

    /**
     * 扫描已安装的主题应用，返回其包名
     */
    public List<String> scannerInstallTheme() {
        if (mInstallThemeScanner == null) mInstallThemeScanner = new ThemeInstallScanner();
        return mInstallThemeScanner.scanner();
    }

    /**
     * 扫描主题目录下以 .alocker 结尾的主题包，返回其路径
     */
    public List<String> scannerNativeTheme() {
        if (mNativeThemeScanner == null) mNativeThemeScanner = new ThemeNativeScanner();
        return mNativeThemeScanner.scanner();
    }
}
