/*
 * Keeps the signed-in user's profile, tokens and bound-account entries in one private
 * SharedPreferences file, exposed through static getters and setters. A static initializer opens
 * the file once when the class is first loaded and stores both the SharedPreferences and one
 * shared Editor in static fields, so every method depends on App.getInstance() being ready by
 * then. Getters each read one key and fall back to a fixed default when the key is missing.
 * Setters each put one key and commit synchronously. saveUserInfo copies a server bean in bulk,
 * while removeUserInfo, removeBindUserAccount and clear erase stored data.
 */
package com.mimerex.jieyou.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.model.apibean.GetUserInfoBean;

/**
 * 用户信息相关
 */
public class UserInfoUtils {
    /**
     * Default returned by most string getters when a key has never been written, so callers cannot
     * tell a missing key from a stored value equal to it.
     */
    private static final String NULL_STR = "";//sharedPreferences中的默认空值
    private static final String XML_USER_INFO = "user_info";
    private static final String KEY_USERID = "userId";

    private static final String KEY_SERVER_UPDATE_ID = "serverUpdateId";
    private static final String KEY_NOTE_SERVER_UPDATE_ID = "noteServerUpdateId";//笔记的serverUpdateId
    private static final String KEY_NICKNAME = "nickName";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_IM_TOKEN = "imToken";
    private static final String KEY_RONG_CLOUD_TOKEN = "rong_cloud_token";
    private static final String KEY_SEX = "sex";
    private static final String KEY_BIRTHYEAR = "birth_year";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_SCHOOL_NAME = "schoolName";
    private static final String KEY_SCHOOL_FACULTY = "schoolFaculty";//学院
    private static final String KEY_TIME_OF_ENROLLMENT = "timeOfEnrollment";//入学时间
    private static final String KEY_SIGNATURE = "signature";
    private static final String KEY_USER_ACCOUNT = "userAccount";
    /**
     * Holds the same key text as KEY_USER_ACCOUNT, so getMobile/setMobile and
     * getUserAccount/setUserAccount/resetUserAccount all read and write one shared entry, and
     * writing through any of them replaces the value written by the others.
     */
    private static final String KEY_USER_MOBILE = "userAccount";
    private static final String KEY_USER_ACCOUNT_TYPE = "userAccountType";//账号类型


    private static final String KEY_SHARE_MV_COUNT = "shareMVCount";
    private static final String KEY_LOGOUT_FLAG = "logoutFlag";//注销标识
    private static final String KEY_USER_VIP = "userVIP";//是否vip
    private static final String KEY_PREFERENCE = "preference";
    private static final String KEY_ENTERPRISENAME = "enterpriseName";//企业名称
    private static final String KEY_BUSINESSLICENSE = "businessLicense";//营业执照
    private static final String KEY_WEBSITE = "website";//网站
    private static final String KEY_ENTERPRISEAUTH = "enterpriseAuth";//企业认证
    private static final String KEY_REMARK = "remark";//备注
    private static final String KEY_AUTH = "auth";
    /**
     * The removal code treats bound accounts as numbered keys made by appending 1..count to the
     * three bind prefixes below, for example bindUserAccount1 and bindUserName2, with this count
     * stored separately.
     */
    private static final String KEY_BIND_USER_ACCOUNT_COUNT = "bindUserAccountCount";//绑定的账户数
    private static final String KEY_BIND_USER_ACCOUNT_TYPE = "bindUserAccountType";//绑定的账户类型
    private static final String KEY_BIND_USER_ACCOUNT = "bindUserAccount";//绑定的账户
    private static final String KEY_BIND_USER_NAME = "bindUserName";//绑定的用户名
    private static final String KEY_LE_YIN_NUMBER = "leYinNumber";//乐印号

    /**
     * Both this and the Editor are set only in the static initializer, and every method uses them
     * without a null check.
     */
    private static SharedPreferences saveInfo;//存储用户信息
    /**
     * One Editor is shared by all writers, so any put that has not yet been committed is written
     * by whichever method commits next.
     */
    private static SharedPreferences.Editor edit;
    private static UserInfoUtils uniqueInstance;//单例引用
    private static final String passWord = "PASSWORD_PLACEHOLDER";

// ------------------------------------------------ getter ---------------------------------------------------------------------------

    /**
     * 得到用户id
     */
    public static String getUserId() {
        return saveInfo.getString(KEY_USERID, NULL_STR);
    }

    public static String getServerUpdateId() {
        // Defaults to "0" rather than NULL_STR, so a fresh install reports a server update id of
        // "0".
        return saveInfo.getString(KEY_SERVER_UPDATE_ID, "0");
    }

    public static String getNickName() {
        return saveInfo.getString(KEY_NICKNAME, NULL_STR);
    }

    public static String getToken() {
        return saveInfo.getString(KEY_TOKEN, NULL_STR);
    }


    public static String getImToken() {
        return saveInfo.getString(KEY_IM_TOKEN, NULL_STR);
    }


    public static String getRongCloudToken() {
        return saveInfo.getString(KEY_RONG_CLOUD_TOKEN, NULL_STR);
    }

    public static String getLocation() {
        return saveInfo.getString(KEY_LOCATION, NULL_STR);
    }

    public static String getSchoolName() {
        return saveInfo.getString(KEY_SCHOOL_NAME, NULL_STR);
    }

    public static String getLeYinNumber() {
        return saveInfo.getString(KEY_LE_YIN_NUMBER, NULL_STR);
    }

    public static String getSchoolFaculty() {
        return saveInfo.getString(KEY_SCHOOL_FACULTY, NULL_STR);
    }

    public static String getTimeOfEnrollment() {
        return saveInfo.getString(KEY_TIME_OF_ENROLLMENT, NULL_STR);
    }

    public static String getSignature() {
        return saveInfo.getString(KEY_SIGNATURE, NULL_STR);
    }

    public static String getSex() {
        return saveInfo.getString(KEY_SEX, NULL_STR);
    }

    public static String getMobile() {
        // Reads the same stored entry as getUserAccount because both key constants hold the same
        // text.
        return saveInfo.getString(KEY_USER_MOBILE, NULL_STR);
    }

    public static String getUserAccount() {
        return saveInfo.getString(KEY_USER_ACCOUNT, NULL_STR);
    }

    public static String getUserAccountType() {
        return saveInfo.getString(KEY_USER_ACCOUNT_TYPE, NULL_STR);
    }

    public static int getShareMVCount() {
        return saveInfo.getInt(KEY_SHARE_MV_COUNT, 0);
    }

    public static String getUserBirthYear() {
        return saveInfo.getString(KEY_BIRTHYEAR, NULL_STR);
    }

    public static boolean getLogoutFlag() {
        // Defaults to true, so the flag reads as set until setLogoutFlag(false) has been
        // committed.
        return saveInfo.getBoolean(KEY_LOGOUT_FLAG, true);
    }

    public static String getUserVIP() {
        return saveInfo.getString(KEY_USER_VIP, "0");
    }

    public static String getPreference() {
        return saveInfo.getString(KEY_PREFERENCE, "");
    }

    public static String getEnterprisename() {
        return saveInfo.getString(KEY_ENTERPRISENAME, "");
    }

    public static String getBusinesslicense() {
        return saveInfo.getString(KEY_BUSINESSLICENSE, "");
    }

    public static String getWebsite() {
        return saveInfo.getString(KEY_WEBSITE, "");
    }

    public static String getEnterpriseauth() {
        // Defaults to "0" like getUserVIP, not to the empty default used by the other enterprise
        // fields.
        return saveInfo.getString(KEY_ENTERPRISEAUTH, "0");
    }

    public static String getRemark() {
        return saveInfo.getString(KEY_REMARK, "");
    }

    public static String getAuth() {
        return saveInfo.getString(KEY_AUTH, "");
    }

    public static int getBindUserAccountCount() {
        return saveInfo.getInt(KEY_BIND_USER_ACCOUNT_COUNT, 0);
    }

    public static String getBindUserAccountType() {
        return saveInfo.getString(KEY_BIND_USER_ACCOUNT_TYPE, NULL_STR);
    }

    /**
     * Reads the unsuffixed bindUserAccount key as an int, while the numbered bindUserAccount1..n
     * keys are the ones removeBindUserAccount clears.
     */
    public static int getBindUserAccount() {
        return saveInfo.getInt(KEY_BIND_USER_ACCOUNT, 0);
    }

    public static String getBindUserName() {
        return saveInfo.getString(KEY_BIND_USER_NAME, NULL_STR);
    }


// ------------------------------------------------ setter ---------------------------------------------------------------------------

    public static void setLogoutFlag(boolean flag) {
        edit.putBoolean(KEY_LOGOUT_FLAG, flag);
        // commit() writes to disk synchronously and returns a success flag, which is not checked
        // here; every setter below follows the same put-then-commit pattern.
        edit.commit();
    }

    public static void setVip(String keyUservip) {
        edit.putString(KEY_USER_VIP, keyUservip);
        edit.commit();
    }

    public static void setUserId(String userId) {
        // Rejects a null or empty id with a RuntimeException before anything is written; the other
        // setters apply no check to their input.
        if (TextUtils.isEmpty(userId)) throw new RuntimeException("userId == null  设置userId为空");
        edit.putString(KEY_USERID, userId);
        edit.commit();
    }

    public static void setServerUpdateId(String serverUpdateId) {
        edit.putString(KEY_SERVER_UPDATE_ID, serverUpdateId);
        edit.commit();
    }

    public static void setNickName(String nickname) {
        edit.putString(KEY_NICKNAME, nickname);
        edit.commit();
    }

    public static void setSex(String sex) {
        edit.putString(KEY_SEX, sex);
        edit.commit();
    }

    public static void setMobile(String Mobile) {
        // Writes the shared account entry, replacing any value set by setUserAccount or
        // resetUserAccount.
        edit.putString(KEY_USER_MOBILE, Mobile);
        edit.commit();
    }

    public static void setBirthYear(String birthYear) {
        edit.putString(KEY_BIRTHYEAR, birthYear);
        edit.commit();
    }

    public static void setUserAccountType(String accountType) {
        edit.putString(KEY_USER_ACCOUNT_TYPE, accountType);
        edit.commit();
    }

    public static void setUserAccount(String userAccount) {
        edit.putString(KEY_USER_ACCOUNT, userAccount);
        edit.commit();
    }

    public static void setLoginToken(String loginToken) {
        edit.putString(KEY_TOKEN, loginToken);
        edit.commit();
    }

    public static void setImToken(String imToken) {
        edit.putString(KEY_IM_TOKEN, imToken);
        edit.commit();
    }

    public static void setRongCloudTOken(String token) {
        edit.putString(KEY_RONG_CLOUD_TOKEN, token);
        edit.commit();
    }

    public static void setLocation(String location) {
        edit.putString(KEY_LOCATION, location);
        edit.commit();
    }

    public static void setSchoolName(String schoolName) {
        edit.putString(KEY_SCHOOL_NAME, schoolName);
        edit.commit();
    }

    public static void setLeYinNumber(String leYinNumber) {
        edit.putString(KEY_LE_YIN_NUMBER, leYinNumber);
        edit.commit();
    }

    public static void setSchoolFaculty(String schoolFaculty) {
        edit.putString(KEY_SCHOOL_FACULTY, schoolFaculty);
        edit.commit();
    }

    public static void setTimeOfEnrollment(String timeOfEnrollment) {
        edit.putString(KEY_TIME_OF_ENROLLMENT, timeOfEnrollment);
        edit.commit();
    }

    public static void setSignature(String signature) {
        edit.putString(KEY_SIGNATURE, signature);
        edit.commit();
    }

    public static void setPreference(String preference) {
        edit.putString(KEY_PREFERENCE, preference);
        edit.commit();
    }

    public static void setEnterprisename(String enterprisename) {
        edit.putString(KEY_ENTERPRISENAME, enterprisename);
        edit.commit();
    }

    public static void setBusinessLicense(String businesslicense) {
        edit.putString(KEY_BUSINESSLICENSE, businesslicense);
        edit.commit();
    }

    public static void setWebsite(String website) {
        edit.putString(KEY_WEBSITE, website);
        edit.commit();
    }

    /**
     * This and the next two setters are instance methods, unlike the static setters around them,
     * so callers need a UserInfoUtils object; they still write through the shared static Editor.
     */
    public void setEnterpriseAuth(String enterpriseauth) {
        edit.putString(KEY_ENTERPRISEAUTH, enterpriseauth);
        edit.commit();
    }

    public void setRemark(String remark) {
        edit.putString(KEY_REMARK, remark);
        edit.commit();
    }

    public void setAuth(String auth) {
        edit.putString(KEY_AUTH, auth);
        edit.commit();
    }

// ------------------------------------------------ 特殊业务处理 ---------------------------------------------------------------------------

    /**
     * 移除绑定的用户账号
     */
    public static void removeBindUserAccount() {
        // Reads the count before any change so the loop covers every numbered entry; for example,
        // a count of 2 removes bindUserAccount1, bindUserAccountType1 and bindUserName1, then the
        // same three with suffix 2.
        int count = saveInfo.getInt(KEY_BIND_USER_ACCOUNT_COUNT, 0);
        for (int i = 0; i < count; i++) {
            // Uses i + 1 because the numbered keys start at 1, not 0.
            edit.remove(KEY_BIND_USER_ACCOUNT + (i + 1));
            edit.remove(KEY_BIND_USER_ACCOUNT_TYPE + (i + 1));
            edit.remove(KEY_BIND_USER_NAME + (i + 1));

        }
        // The count is reset in the same commit as the removals, so it never outlives its entries.
        edit.putInt(KEY_BIND_USER_ACCOUNT_COUNT, 0);
        edit.commit();
    }

    /**
     * 重新设置用户账号
     */
    public static void resetUserAccount(String mAccount) {
        // Writes the same key as setUserAccount and setMobile.
        edit.putString(KEY_USER_ACCOUNT, mAccount);
        edit.commit();
    }


    /**
     * 保存用户信息
     *
     * @param userInfoBean
     */
    public static void saveUserInfo(GetUserInfoBean userInfoBean) {
        // Each field is written only when it is non-empty, so a partial bean leaves earlier stored
        // values in place instead of blanking them; a null bean throws NullPointerException here.
        if (!TextUtils.isEmpty(userInfoBean.getUserId())) {
            edit.putString(KEY_USERID, userInfoBean.getUserId());
        }
        if (!TextUtils.isEmpty(userInfoBean.getMobile())) {
            // Stores the mobile number under the account key, which both getMobile and
            // getUserAccount read.
            edit.putString(KEY_USER_ACCOUNT, userInfoBean.getMobile());
        }
        if (!TextUtils.isEmpty(userInfoBean.getMobile())) {
            edit.putString(KEY_USER_ACCOUNT, userInfoBean.getMobile());
        }
        if (!TextUtils.isEmpty(userInfoBean.getSignature())) {
            edit.putString(KEY_SIGNATURE, userInfoBean.getSignature());
        }
        if (!TextUtils.isEmpty(userInfoBean.getNickName())) {
            edit.putString(KEY_NICKNAME, userInfoBean.getNickName());
        }
        if (!TextUtils.isEmpty(userInfoBean.getSex())) {
            edit.putString(KEY_SEX, userInfoBean.getSex());
        }
        if (!TextUtils.isEmpty(userInfoBean.getUpdateTime())) {
            // The bean's update time becomes the value returned by getServerUpdateId.
            edit.putString(KEY_SERVER_UPDATE_ID, userInfoBean.getUpdateTime());
        }
        if (!TextUtils.isEmpty(userInfoBean.getAddress())) {
            // The bean's address is stored as the location read by getLocation.
            edit.putString(KEY_LOCATION, userInfoBean.getAddress());
        }

        if (!TextUtils.isEmpty(userInfoBean.getPreference())) {
            edit.putString(KEY_PREFERENCE, userInfoBean.getPreference());
        }
        if (!TextUtils.isEmpty(userInfoBean.getEnterpriseName())) {
            edit.putString(KEY_ENTERPRISENAME, userInfoBean.getEnterpriseName());
        }
        if (!TextUtils.isEmpty(userInfoBean.getBusinessLicense())) {
            edit.putString(KEY_BUSINESSLICENSE, userInfoBean.getBusinessLicense());
        }
        if (!TextUtils.isEmpty(userInfoBean.getWebsite())) {
            edit.putString(KEY_WEBSITE, userInfoBean.getWebsite());
        }
        if (!TextUtils.isEmpty(userInfoBean.getEnterpriseAuth())) {
            edit.putString(KEY_ENTERPRISEAUTH, userInfoBean.getEnterpriseAuth());
        }
        if (!TextUtils.isEmpty(userInfoBean.getRemark())) {
            edit.putString(KEY_REMARK, userInfoBean.getRemark());
        }
        if (!TextUtils.isEmpty(userInfoBean.getAuth())) {
            edit.putString(KEY_AUTH, userInfoBean.getAuth());
        }
        // A single commit writes every field put above in one disk write.
        edit.commit();
    }

    /**
     * 清空保存的用户信息
     */
    public static void removeUserInfo() {
        // clear() tells commit to drop every key stored before this call, so after commit the file
        // is empty, including keys not named below, such as the preference and enterprise fields.
        edit.clear();
        edit.remove(KEY_USERID);
        edit.remove(KEY_NICKNAME);
        edit.remove(KEY_TOKEN);
        edit.remove(KEY_IM_TOKEN);
        edit.remove(KEY_SEX);
        edit.remove(KEY_SHARE_MV_COUNT);
        edit.remove(KEY_USER_ACCOUNT);
        edit.remove(KEY_NOTE_SERVER_UPDATE_ID);
        edit.remove(KEY_USER_ACCOUNT_TYPE);
        edit.remove(KEY_USER_VIP);
        edit.remove(KEY_BIRTHYEAR);
        edit.remove(KEY_SERVER_UPDATE_ID);
        edit.remove(KEY_RONG_CLOUD_TOKEN);
        edit.remove(KEY_LOCATION);
        edit.remove(KEY_SCHOOL_NAME);
        edit.remove(KEY_LE_YIN_NUMBER);
        edit.remove(KEY_SCHOOL_FACULTY);
        edit.remove(KEY_TIME_OF_ENROLLMENT);
        edit.remove(KEY_SIGNATURE);
        edit.remove(KEY_USER_ACCOUNT);


        // The count comes from the stored file, which clear() leaves unchanged until commit, so
        // the loop still sees the old number; for example, a count of 3 removes suffixes 1 to 3.
        int count = saveInfo.getInt(KEY_BIND_USER_ACCOUNT_COUNT, 0);
        if (count > 0) {
            AppLog.e("removeUserInfo", "count:" + count);
            for (int i = 0; i < count; i++) {
                AppLog.e("removeUserInfo", "i:" + i);
                edit.remove(KEY_BIND_USER_ACCOUNT + (i + 1));
                edit.remove(KEY_BIND_USER_ACCOUNT_TYPE + (i + 1));
            }
            edit.remove(KEY_BIND_USER_ACCOUNT_COUNT);
        }

        // One commit applies the clear and all the removals together.
        edit.commit();
    }

    /**
     * 清除clear
     */
    public static void clear() {
        // Empties the whole preferences file in one commit without naming any keys.
        edit.clear();
        edit.commit();
    }

// ------------------------------------------------ 单例 ---------------------------------------------------------------------------

    static {
        // Runs once when the class is first initialized, before any static method body, so
        // App.getInstance() must already return a context at that point.
        AppLog.i("UserInfoUtils", "static initializer: 静态初始块");
        if (uniqueInstance == null) {  // 第一次判断，决定是否实例化
            synchronized (UserInfoUtils.class) {
                if (uniqueInstance == null) {  // 第二次判断，决定是否进行new操作
                    uniqueInstance = new UserInfoUtils();
                    // Opens the file under the literal name "XML_USER_INFO"; changing this string
                    // would point every method at a different, empty file.
                    saveInfo = App.getInstance().getSharedPreferences("XML_USER_INFO", Context.MODE_PRIVATE);
                    // Creates the one Editor that every writer reuses for the life of the process.
                    edit = saveInfo.edit();
                }
            }
        }
    }
}
