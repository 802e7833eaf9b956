/*
 * Holds one upgrade entry as plain public fields: targeting values copied from a Reason
 * annotation, display values copied from an Info annotation, and the value of the annotated
 * constant as its id.
 */
package com.lanvanix.alock.test.upgrade;

import android.app.Activity;
import android.content.Intent;

import com.lanvanix.alock.ui.activities.NewVersionVipActivity;

public class UpGradeBean {

    public static final String ACTION_TYPE_OPEN_VIP = "open_vip";

    /**
     * Set by UpGradeDataManager to the constant's value, for example upgrade_vip.
     */
    public String mapId;
    
	public String country;
	public String language;
	public Reason.UserType userType;
    public Reason.UserIdentification identification;

    public int title;
	public int message;

	public int countDown;

    public int banner;
    public int button;

    public int bannerTitle;
    public String buttonAction;
    public String buttonActionType;

	public void parseReason (Reason reason) {
		this.userType = reason.type();
        this.identification = reason.identification();
		this.language = reason.language();
		this.country = reason.country();
	}

	public void parseInfo (Info info) {
		this.title = info.title();
		this.message = info.message();

		this.banner = info.banner();
        this.button = info.button();

		this.bannerTitle = info.bannerTitle();
        this.buttonAction = info.buttonAction();

        this.buttonActionType = info.buttonActionType();
        this.countDown = info.countDown();
	}

	/**
	 * Only the open_vip action type does anything, starting NewVersionVipActivity from the given
	 * activity; any other or null action type makes the click a no-op.
	 */
	public void click (Activity activity) {
        if (ACTION_TYPE_OPEN_VIP.equals(buttonActionType)) {
            activity.startActivity(new Intent(activity, NewVersionVipActivity.class));
        }
    }
}
