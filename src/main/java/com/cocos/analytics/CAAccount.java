/*
 * Public account API. Each static method first checks that CAAgent has a context, then validates
 * its arguments. It then builds an AccountEvent tagged with an action string, plus a JSON props
 * object where one is needed, and hands it to CAAgent.dispatch. Until CAAgent.init has stored a
 * context, every method returns silently; rejected arguments log a warning and send nothing.
 * loginSuccess and logout also write the "uid" preference, setting it to the given id and to an
 * empty string respectively.
 */
package com.cocos.analytics;

import android.text.TextUtils;

import com.cocos.analytics.event.AccountEvent;
import com.cocos.analytics.util.Logger;
import com.cocos.analytics.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class CAAccount {
    /** 未知*/
    public final static int GENDER_UNKNOWN = 0;
    /** 男*/
    public final static int GENDER_MALE = 1;
    /** 女*/
    public final static int GENDER_FEMALE = 2;


    /**登录成功
     * @param uid 账户id
     * */
    public static void loginSuccess(String uid) {
        // hasContext is false until CAAgent.init succeeds, so calls made earlier are dropped
        // without a warning.
        if (!CAAgent.sharedInstance().hasContext())
            return;

        // TextUtils.isEmpty is true for both null and "", so neither is stored or reported.
        if (TextUtils.isEmpty(uid))
        {
            Logger.logWarning("uid would not be an empty string!");
            return;
        }

        // The uid is written to preferences before the success event is created and dispatched;
        // loginStart and loginFailed leave the stored value unchanged.
        new PreferenceStore(CAAgent.sharedInstance().getContext()).put("uid",uid);
        AccountEvent event = new AccountEvent(CAAgent.sharedInstance().getContext(), "success");
        CAAgent.sharedInstance().dispatch(event);
    }

    /**登录失败*/
    public static void loginFailed() {
        if (!CAAgent.sharedInstance().hasContext())
            return;

        AccountEvent event = new AccountEvent(CAAgent.sharedInstance().getContext(), "failure");
        CAAgent.sharedInstance().dispatch(event);
    }

    /**开始登录*/
    public static void loginStart() {
        if (!CAAgent.sharedInstance().hasContext())
            return;

        AccountEvent event = new AccountEvent(CAAgent.sharedInstance().getContext(), "start");
        CAAgent.sharedInstance().dispatch(event);
    }
    /**登出登录账户*/
    public static void logout(){
        if (!CAAgent.sharedInstance().hasContext())
            return;

        AccountEvent event = new AccountEvent(CAAgent.sharedInstance().getContext(), "logout");
        CAAgent.sharedInstance().dispatch(event);

        // The stored uid is overwritten with an empty string rather than removed, and only after
        // the logout event has been dispatched.
        new PreferenceStore(CAAgent.sharedInstance().getContext()).put("uid","");
    }

    /**
     * 调用此方法设置账号类型。
     * @param accountType 账号类型
     */
    public static void setAccountType(String accountType) {
        if (!CAAgent.sharedInstance().hasContext())
            return;

        if (TextUtils.isEmpty(accountType))
        {
            Logger.logWarning("accountType would not be an empty string!");
            return;
        }

        // Only the "accountType" key is set. If put throws, the exception is logged and the event
        // still goes out with whatever props hold.
        JSONObject props = new JSONObject();

        try {
            props.put("accountType",accountType);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }

        AccountEvent event = new AccountEvent(CAAgent.sharedInstance().getContext(), "setType", props);
        CAAgent.sharedInstance().dispatch(event);
    }

    /**
     * 调用此方法创建角色
     * @param roleID 角色ID
     * @param userName 角色名
     * @param race 种族
     * @param className 角色类型
     * @param gameServer 所属游戏（或服务器）
     * */
    public static void createRole(String roleID, String userName, String race, String className, String gameServer){
        if (!CAAgent.sharedInstance().hasContext())
            return;

        // Only roleID and userName are required. race, className and gameServer may be null, and
        // org.json's put drops a key whose value is null, so those fields are then absent from the
        // role object.
        if (TextUtils.isEmpty(roleID) || TextUtils.isEmpty(userName))
        {
            Logger.logWarning("roleID and userName would not be an empty string!");
            return;
        }

        JSONObject props = new JSONObject();
        JSONObject role = new JSONObject();

        try {
            role.put("roleID",roleID);
            role.put("userName",userName);
            role.put("race",race);
            role.put("class",className);
            role.put("gameServer",gameServer);
            // The role fields are nested under a single "role" key, e.g.
            // {"role":{"roleID":"r1","userName":"hero",...}}.
            props.put("role",role);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }

        AccountEvent event = new AccountEvent(CAAgent.sharedInstance().getContext(), "createRole", props);
        CAAgent.sharedInstance().dispatch(event);
    }


    /**
     * 调用此方法设置账号等级。
     * @param level 账号等级
     */
    public static void setLevel(int level)
    {
        if (!CAAgent.sharedInstance().hasContext())
            return;

        // Zero is a valid level; only negatives such as -1 are rejected.
        if (level < 0)
        {
            Logger.logWarning("level would be >= 0");
            return;
        }

        JSONObject props = new JSONObject();

        try {
            props.put("level",level);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }

        AccountEvent event = new AccountEvent(CAAgent.sharedInstance().getContext(), "setLevel", props);
        CAAgent.sharedInstance().dispatch(event);
    }


    /**
     * 调用此方法设置账号年龄。
     * @param age 账号年龄
     */
    public static void setAge(int age)
    {
        if (!CAAgent.sharedInstance().hasContext())
            return;

        // As with level, 0 passes and any negative age is dropped with a warning.
        if (age < 0)
        {
            Logger.logWarning("age would be >= 0");
            return;
        }

        JSONObject props = new JSONObject();

        try {
            props.put("age",age);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }

        AccountEvent event = new AccountEvent(CAAgent.sharedInstance().getContext(), "setAge", props);
        CAAgent.sharedInstance().dispatch(event);
    }

    /**
     * 调用此方法设置账号性别。
     * @param gender 性别 {@link #GENDER_UNKNOWN}, {@link #GENDER_MALE}, {@link #GENDER_FEMALE}
     */
    public static void setGender(int gender)
    {
        if (!CAAgent.sharedInstance().hasContext())
            return;

        // Only the three GENDER_ constants pass; e.g. setGender(3) logs a warning and dispatches
        // nothing.
        if (gender != GENDER_UNKNOWN &&
                gender != GENDER_MALE &&
                gender != GENDER_FEMALE)
        {
            Logger.logWarning("gender would be CAAccount.GENDER_UNKNOWN, CAAccount.GENDER_MALE or CAAccount.GENDER_FEMALE");
            return;
        }

        JSONObject props = new JSONObject();

        try {
            props.put("gender", gender);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }

        AccountEvent event = new AccountEvent(CAAgent.sharedInstance().getContext(), "setGender", props);
        CAAgent.sharedInstance().dispatch(event);
    }
}
