/*
 * Builds the app groups shown on the main lock list and feeds them to a favorites parser. run
 * first gathers three inputs into fields: home-screen packages plus this app's own package, the
 * component names stored as locked, and the launchable activities. It then calls parseMainFavorite
 * on a FavoriteProvider that holds this object as its listener, and passes the groups it returns
 * to handleFinish. The overridden listener methods read those fields, so they rely on run having
 * filled them. The recommend and social steps save their picks as JSON arrays in preferences and
 * take matched activities out of mResolveInfos, and sort orders items as checked first, then
 * ranked, then by title.
 */
package com.lanvanix.alock.model.imps;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.FavoriteProvider;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.MachineUtils;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.database.DataProvider;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.bean.LockerGroup;
import com.lanvanix.alock.model.bean.LockerItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LockerMainModel extends BaseModel implements FavoriteProvider.OnLoadFavoriteListener {

    /**
     * Order matters: the three fields are set before parseMainFavorite, so any callback the
     * provider makes into this object during that call sees them filled.
     */
    public void run() {

        mLauncherList = AppUtils.getLauncherPackageName(LockerApp.getInstance());
        // Keeps the list usable when no home-screen package is found, because the add below would
        // fail on null.
        if (mLauncherList == null) mLauncherList = new ArrayList();

        // Adding this app's own package makes createGroupItem skip it along with home-screen apps,
        // so it never appears as a lockable item.
        mLauncherList.add(LockerApp.getInstance().getPackageName());

        // Component names already stored as locked; checkStatus and the top-up helpers compare
        // against this list.
        mComponentNames = DataProvider.getInstance().queryLockerInfo();

        // All launchable activities found; the recommend and social steps remove the entries they
        // take, and parseApp turns whatever is left into items.
        mResolveInfos = AppUtils.getLauncherApps(LockerApp.getInstance());

        List<LockerGroup> lockerGroups = mFavoriteProvider.parseMainFavorite();
        handleFinish(lockerGroups);
    }

    private FavoriteProvider mFavoriteProvider = new FavoriteProvider(LockerApp.getInstance(), this);

    private List<ComponentName> mComponentNames;
    private List<ResolveInfo> mResolveInfos;

    /**
     * Package names createGroupItem excludes: home-screen apps plus this app.
     */
    private List<String> mLauncherList;

    /**
     * Reorders a group in three tiers and replaces its list: checked items sorted by title, then
     * unchecked items whose package is in the ranked raw list, in ranking order, then the rest
     * sorted by title. For example, Bee (checked), Cat, Dog and Ant with ranking [dog's package,
     * another package] give Bee, Dog, Ant, Cat. Moved items are removed from the group's old list
     * along the way, before setLockerItems swaps in the new one.
     */
    public static void sort(LockerGroup mLockerGroup) {
        List<LockerItem> result = new ArrayList<>();
        List<LockerItem> lockerItems = mLockerGroup.getLockerItems();

        Iterator<LockerItem> iterator = lockerItems.iterator();

        while (iterator.hasNext()) {
            LockerItem itemInfo = iterator.next();
            // Removing through the iterator avoids a ConcurrentModificationException while the
            // list is walked.
            if (itemInfo.isChecked) {
                result.add(itemInfo);
                iterator.remove();
            }
        }
        sortByTitle(result);


        // The outer loop follows ranking order, so rank decides placement, and every item sharing
        // a matched package is moved, not just the first one.
        if (!lockerItems.isEmpty()) {
            String[] appTop1000ByRaw = getAppTop1000ByRaw(LockerApp.getInstance());
            // When neither the location-specific list nor the default list can be read, ranking is
            // skipped and all unchecked items fall through to the title sort below.
            if (appTop1000ByRaw != null) {
                for (String pkgName : appTop1000ByRaw) {
                    iterator = lockerItems.iterator();
                    while (iterator.hasNext()) {
                        LockerItem itemInfo = iterator.next();
                        if (pkgName.equals(itemInfo.componentName.getPackageName())) {
                            result.add(itemInfo);
                            iterator.remove();
                        }

                    }
                }
            }
        }

        if (!lockerItems.isEmpty()) {
            sortByTitle(lockerItems);
            result.addAll(lockerItems);
        }

        mLockerGroup.setLockerItems(result);

    }

    @Override
    public void checkStatus(LockerItem lockerItem) {
        if (mComponentNames != null) {
            for (int i = 0; i < mComponentNames.size(); i++) {
                ComponentName componentName = mComponentNames.get(i);
                if (componentName.equals(lockerItem.componentName)) {
                    lockerItem.isChecked = true;
                }
            }
        }
    }

    @Override
    public void parseApp(LockerGroup mLockerGroup) {
        if (mResolveInfos == null || mResolveInfos.isEmpty()) {
            handleError("查询不到手机安装应用");
            return;
        }
        for (ResolveInfo resolveInfo : mResolveInfos) {
            createGroupItem(mLockerGroup, resolveInfo);
        }

        sort(mLockerGroup);
    }

    /**
     * Adds nothing when the activity's package is a home-screen app or this app. Included items
     * get their locked state from checkStatus, which a subclass may override.
     */
    private void createGroupItem(LockerGroup mLockerGroup, ResolveInfo resolveInfo) {
        LockerItem lockerItem = new LockerItem();
        lockerItem.setComponentName(resolveInfo);
        lockerItem.setResolveInfo(resolveInfo);
        boolean isFind = false;
        if (mLauncherList != null && !mLauncherList.isEmpty()) {
            for (String pkg : mLauncherList) {
                if (pkg.equals(lockerItem.componentName.getPackageName())) {
                    isFind = true;
                    break;
                }
            }
        }

        if (!isFind) {
            checkStatus(lockerItem);
            mLockerGroup.addLockerItem(lockerItem);
        }
    }

    @Override
    public void parseRecommendApp(LockerGroup mLockerGroup) {

        List<String> alreadyRecommendAppList = getAlreadyRecommendAppList();
        List<String> localRecommendAppList = getLocalRecommendAppList(alreadyRecommendAppList);
        if (localRecommendAppList != null && !localRecommendAppList.isEmpty()) {
            alreadyRecommendAppList.addAll(localRecommendAppList);

            JSONArray jsonArray = new JSONArray();
            for (String pkgName : alreadyRecommendAppList) {
                jsonArray.put(pkgName);
            }
            SpUtils.obtain("sp_default_main_process").save("main_app_recommed_app_list", jsonArray.toString());
        }

        if (!alreadyRecommendAppList.isEmpty()) {
            for (String pkgName : alreadyRecommendAppList) {
                // Only the first activity of a package is used; any other launchable activities of
                // that package stay in mResolveInfos.
                Iterator<ResolveInfo> iterator = mResolveInfos.iterator();
                while (iterator.hasNext()) {
                    ResolveInfo resolveInfo = iterator.next();
                    if (pkgName.equals(resolveInfo.activityInfo.packageName)) {
                        createGroupItem(mLockerGroup, resolveInfo);
                        iterator.remove();
                        break;
                    }
                }


            }
        }
    }

    @Override
    public void parseSocialApp(LockerGroup mLockerGroup) {
        List<String> alreadySocialAppList = getAlreadySocialAppList();
        List<String> localSocialAppList = getLocalSocialAppList(alreadySocialAppList);

        if (localSocialAppList != null && !localSocialAppList.isEmpty()) {
            alreadySocialAppList.addAll(localSocialAppList);

            JSONArray jsonArray = new JSONArray();
            for (String pkgName : alreadySocialAppList) {
                jsonArray.put(pkgName);
            }
            SpUtils.obtain("sp_default_main_process").save("main_app_social_app_list", jsonArray.toString());
        }

        if (!alreadySocialAppList.isEmpty()) {
            for (String pkgName : alreadySocialAppList) {
                Iterator<ResolveInfo> iterator = mResolveInfos.iterator();
                while (iterator.hasNext()) {
                    ResolveInfo resolveInfo = iterator.next();
                    if (pkgName.equals(resolveInfo.activityInfo.packageName)) {
                        createGroupItem(mLockerGroup, resolveInfo);
                        iterator.remove();
                        break;
                    }
                }


            }
        }
    }

    @Override
    public boolean hasSocialApp(LockerGroup mLockerGroup) {

        List<String> alreadySocialAppList = getAlreadySocialAppList();
        List<String> localSocialAppList = getLocalSocialAppList(alreadySocialAppList);

        if (localSocialAppList != null && !localSocialAppList.isEmpty()) {
            alreadySocialAppList.addAll(localSocialAppList);

            JSONArray jsonArray = new JSONArray();
            for (String pkgName : alreadySocialAppList) {
                jsonArray.put(pkgName);
            }
            SpUtils.obtain("sp_default_main_process").save("main_app_social_app_list", jsonArray.toString());
        }
        return !alreadySocialAppList.isEmpty();
    }

    /**
     * Returns the social packages to add so the saved list reaches five. It returns null when five
     * or more are already saved or the social ranking can't be read. Example: with two saved,
     * needLoadSize is 3; ranking entries that are already saved or also in the recommend ranking
     * are dropped, and the first three remaining ones that are installed and have no stored locked
     * component are returned.
     */
    private List<String> getLocalSocialAppList(List<String> alreadySocialAppList) {
        int needLoadSize = 5 - alreadySocialAppList.size();
        if (needLoadSize <= 0) return null;
        String[] tmpArrays = openRawListFile(LockerApp.getInstance(), R.raw.socialapptop20);
        String[] tmpRecommendArrays = openRawListFile(LockerApp.getInstance(), R.raw.recommendtop20);
        if (tmpArrays != null && tmpArrays.length > 0) {
            List<String> result = new ArrayList<>();
            for (String s : tmpArrays) {
                boolean isFind = false;

                for (String alreadySocialApp : alreadySocialAppList) {
                    if (s.equals(alreadySocialApp)) {
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    // Names shared with the recommend ranking are kept out of the social picks; if
                    // the recommend ranking is unreadable, nothing is filtered here.
                    if (tmpRecommendArrays != null && tmpRecommendArrays.length > 0) {
                        boolean isFound = false;
                        for (String recommendApp : tmpRecommendArrays) {
                            if (recommendApp.equals(s)) {
                                isFound = true;
                            }
                        }
                        if (!isFound) result.add(s);
                    } else {
                        result.add(s);
                    }

                }
            }
            List<String> resultRet = new ArrayList<>();
            // No candidates left gives an empty list, unlike the null returned when the ranking is
            // unreadable.
            if (result == null || result.isEmpty()) return resultRet;
            for (String s : result) {
                // The size check runs before each candidate, so collecting stops once needLoadSize
                // names are found.
                if (resultRet.size() < needLoadSize) {
                    if (AppUtils.isAppExist(LockerApp.getInstance(), s)) {
                        boolean isFind = false;
                        // An app with any stored locked component is skipped, so apps that are
                        // already locked are not suggested again.
                        if (mComponentNames != null && !mComponentNames.isEmpty()) {
                            for (ComponentName componentName : mComponentNames) {
                                if (componentName.getPackageName().equals(s)) {
                                    isFind = true;
                                    break;
                                }
                            }

                        }
                        if (!isFind) {
                            resultRet.add(s);
                        }
                    }
                } else {
                    return resultRet;
                }
            }
            return resultRet;
        } else {
            return null;
        }
    }

    /**
     * Keeps only non-empty names of apps still installed. A missing value gives an empty list;
     * malformed JSON is printed and also gives an empty list, so the result is never null.
     */
    private List<String> getAlreadySocialAppList() {
        List<String> result = new ArrayList<>();
        String result1 = SpUtils.obtain("sp_default_main_process").getString("main_app_social_app_list");
        if (!TextUtils.isEmpty(result1)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result1);

                for (int i = 0; i < jsonArray.length(); i++) {
                    String pkgName = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(pkgName))
                        if (AppUtils.isAppExist(LockerApp.getInstance(), pkgName)) {
                            result.add(pkgName);
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Recommend counterpart of getLocalSocialAppList, without the cross-ranking filter. It tops
     * the saved list up to five with installed apps that are neither saved nor stored as locked,
     * and returns null when nothing is needed or the ranking can't be read.
     */
    private List<String> getLocalRecommendAppList(List<String> alreadyRecommendAppList) {
        int needLoadSize = 5 - alreadyRecommendAppList.size();
        if (needLoadSize <= 0) return null;
        String[] tmpArrays = openRawListFile(LockerApp.getInstance(), R.raw.recommendtop20);
        if (tmpArrays != null && tmpArrays.length > 0) {
            List<String> result = new ArrayList<>();
            for (String s : tmpArrays) {
                boolean isFind = false;

                for (String alreadySocialApp : alreadyRecommendAppList) {
                    if (s.equals(alreadySocialApp)) {
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    result.add(s);
                }
            }
            List<String> resultRet = new ArrayList<>();
            if (result == null || result.isEmpty()) return resultRet;
            for (String s : result) {
                if (resultRet.size() < needLoadSize) {
                    if (AppUtils.isAppExist(LockerApp.getInstance(), s)) {
                        boolean isFind = false;
                        if (mComponentNames != null && !mComponentNames.isEmpty()) {
                            for (ComponentName componentName : mComponentNames) {
                                if (componentName.getPackageName().equals(s)) {
                                    isFind = true;
                                    break;
                                }
                            }

                        }
                        if (!isFind) {
                            resultRet.add(s);
                        }
                    }
                } else {
                    return resultRet;
                }
            }
            return resultRet;
        } else {
            return null;
        }
    }


    /**
     * Same as getAlreadySocialAppList, read from the recommend key.
     */
    private List<String> getAlreadyRecommendAppList() {
        List<String> result = new ArrayList<>();
        String result1 = SpUtils.obtain("sp_default_main_process").getString("main_app_recommed_app_list");
        if (!TextUtils.isEmpty(result1)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result1);

                for (int i = 0; i < jsonArray.length(); i++) {
                    String pkgName = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(pkgName))
                        if (AppUtils.isAppExist(LockerApp.getInstance(), pkgName)) {
                            result.add(pkgName);
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 名称排序
     *
     * @param lockerItems
     */
    public static void sortByTitle(final List<LockerItem> lockerItems) {
        // Collator follows the default locale, so titles compare by that locale's text rules
        // rather than by raw char codes.
        final Collator collator = Collator.getInstance();
        Collections.sort(lockerItems, new Comparator<LockerItem>() {
            @Override
            public int compare(LockerItem item1, LockerItem item2) {
                // Null titles count as empty and surrounding whitespace is ignored, so " Mail" and
                // "Mail" compare as equal titles.
                final int rawResult = collator.compare(item1.getTitle() == null ? "" : item1.getTitle().trim(), item2.getTitle() == null ? "" : item2.getTitle().trim());
                if (rawResult != 0) {
                    return rawResult;
                } else {
                    // Equal titles fall back to ComponentName order; if that comparison throws,
                    // for example on a null component, the pair counts as equal.
                    int ret = 0;
                    try {
                        ret = item1.componentName.compareTo(item2.componentName);
                    } catch (Exception e) {

                    }
                    return ret;
                }
            }
        });
    }


    /**
     * Looks up a raw resource named apptoplist_ followed by the user's location. If no such name
     * exists, getIdentifier returns 0, opening it fails inside openRawListFile, which returns
     * null, and the generic apptoplist is read instead. The result is null only when both reads
     * fail.
     */
    public static String[] getAppTop1000ByRaw(Context mContext) {
        String userLocation = MachineUtils.getUserLocation(mContext);

        String top = "apptoplist_" + userLocation;
        int id = mContext.getResources().getIdentifier(top, "raw", mContext
                .getPackageName());

        String[] result = openRawListFile(mContext, id);

        if (result == null) {
            result = openRawListFile(mContext, R.raw.apptoplist);
        }

        return result;
    }

    /**
     * Reads a raw text resource and splits it on the literal separator ||, so "a||b||c" gives
     * three names. Lines are joined with nothing between them, so a line ending in "a" followed by
     * a line starting with "b" yields one name "ab". Any failure prints the trace and returns
     * null.
     */
    public static String[] openRawListFile(Context mContext, int id) {
        BufferedReader inputReader = null;
        String[] result = null;
        try {
            inputReader = new BufferedReader(new InputStreamReader(mContext
                    .getResources().openRawResource(id)));
            StringBuffer sb = new StringBuffer();

            String line = null;
            while ((line = inputReader.readLine()) != null) {
                sb.append(line);
            }

            result = sb.toString().split("\\|\\|");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
