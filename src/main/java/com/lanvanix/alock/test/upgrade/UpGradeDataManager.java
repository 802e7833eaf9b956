/*
 * Builds a list of UpGradeBean entries by reflecting over the annotated constants of
 * UpGradeConfiguration, then answers lookups with the first entry whose targeting fits a user.
 * init must run before getUpGradeBean, which otherwise sees an empty list; each init call clears
 * and rebuilds the list.
 */
package com.lanvanix.alock.test.upgrade;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UpGradeDataManager {

    private List<UpGradeBean> mList;

    public UpGradeDataManager() {
        this.mList = new ArrayList<>();
    }

    public void init () {
        @SuppressWarnings("rawtypes")
        Class clazz = UpGradeConfiguration.class;
        // getFields returns only public fields, in no guaranteed order, so a non-public annotated
        // constant never becomes an entry.
        Field[] fields = clazz.getFields();
        Reason reason = null;
        Info info = null;
        if (fields == null || fields.length <= 0) {
            return;
        }
        mList.clear();
        for (Field field : fields) {
            reason = field.getAnnotation(Reason.class);
            info = field.getAnnotation(Info.class);
            if (reason == null || !reason.isValid() || info == null) {
                continue;
            }
            try {
                UpGradeBean upGradeBean = new UpGradeBean();
                // Static fields are read with a null receiver; for UPGRADE_VIP the id becomes
                // upgrade_vip.
                upGradeBean.mapId = String.valueOf(field.get(null));
                upGradeBean.parseReason(reason);
                upGradeBean.parseInfo(info);
                mList.add(upGradeBean);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each criterion passes when the entry holds the wildcard (ALL, or an empty country or
     * language) or equals the argument; e.g. an entry with UPGRADE and VIP matches (UPGRADE, VIP,
     * any country, any language) but not (NEW, VIP, ...). Passing ALL as an argument matches only
     * entries that are themselves ALL. Returns null when nothing matches.
     */
    public UpGradeBean getUpGradeBean (Reason.UserType userType, Reason.UserIdentification identification, String country, String language) {
        for (UpGradeBean upGradeBean : mList) {

            boolean typeResult = false;
            if (upGradeBean.userType == Reason.UserType.ALL || upGradeBean.userType == userType) {
                typeResult = true;
            }

            boolean identificationResult = false;
            if (upGradeBean.identification == Reason.UserIdentification.ALL ||
                    upGradeBean.identification == identification) {
                identificationResult = true;
            }

            boolean countryResult = false;
            if (upGradeBean.country.isEmpty() || upGradeBean.country.equals(country)) {
                countryResult = true;
            }

            boolean languageResult = false;
            if (upGradeBean.language.isEmpty() || upGradeBean.language.equals(language)) {
                languageResult = true;
            }

            if (typeResult & identificationResult & countryResult & languageResult) {
                return upGradeBean;
            }
        }
        return null;
    }
}
