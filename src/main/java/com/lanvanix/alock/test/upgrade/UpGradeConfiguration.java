/*
 * Declares the upgrade entries as annotated string constants; UpGradeDataManager turns each public
 * field carrying both annotations into an UpGradeBean whose id is the constant's value.
 */
package com.lanvanix.alock.test.upgrade;

import com.lanvanix.alock.R;

public class UpGradeConfiguration {

    /**
     * The three entries differ in identification (GENERAL, VIP, TEST), so a single lookup in
     * getUpGradeBean can match at most one of them.
     */
    @Reason(type = Reason.UserType.UPGRADE, identification = Reason.UserIdentification.GENERAL)
    @Info(title = -1, message = R.array.new_feature_array, banner = R.drawable.dialog_upgrade_normal, bannerTitle = R.string.update_banner_title, button = R.string.update_button_text, buttonActionType = UpGradeBean.ACTION_TYPE_OPEN_VIP)
    public static final String UPGRADE_GENERAL = "upgrade_general";

    @Reason(type = Reason.UserType.UPGRADE, identification = Reason.UserIdentification.VIP)
    @Info(title = -1, message = R.array.new_feature_array, banner = R.drawable.dialog_upgrade_normal, bannerTitle = R.string.update_banner_title, button = R.string.update_button_text, buttonActionType = UpGradeBean.ACTION_TYPE_OPEN_VIP)
    public static final String UPGRADE_VIP = "upgrade_vip";

    /**
     * Targets TEST users and differs from the other entries only in its message array and button
     * text.
     */
    @Reason(type = Reason.UserType.UPGRADE, identification = Reason.UserIdentification.TEST)
    @Info(title = -1, message = R.array.new_feature_array_primary, banner = R.drawable.dialog_upgrade_normal, bannerTitle = R.string.update_banner_title, button = R.string.update_button_text1, buttonActionType = UpGradeBean.ACTION_TYPE_OPEN_VIP)
    public static final String UPGRADE_PRIMARY = "upgrade_primary";
}
