/*
 * Holds a user's profile: personal fields, a preference code and enterprise verification details.
 * Every value, including the codes for sex, preference and enterpriseAuth, is a String, so
 * comparisons must use the string codes listed on the fields, not numbers. Nothing is checked or
 * defaulted, and any field may be null until set.
 */
package com.mimerex.jieyou.model.apibean;

import com.mimerex.jieyou.model.databean.BaseBean;

/**
 * 用户信息（getUserInfo）
 */
public class GetUserInfoBean extends BaseBean {

    private String userId;
    private String nickName;
    private String updateTime;
    /**
     * The mobile number appears here but not in GetUserInfoWithRelationshipBean, which describes
     * another user as seen by the current one.
     */
    private String mobile;
    private String sex;//1 男 0 女
    private String signature;
    private String address;
    /**
     * The letter prefix groups the four codes in pairs, and UpdatePreferenceEvent carries these
     * same string codes when the preference changes.
     */
    private String preference;//A-1 供应 A-2 需求 B-3 找车 B-4 找货
    private String enterpriseName;
    private String businessLicense;
    private String website;
    /**
     * Code 0 covers both "not verified" and "in review", so this value alone cannot tell those two
     * states apart.
     */
    private String enterpriseAuth;//0 未认证/审核中 1 已认证 2 认证失败
    private String remark;
    private String auth;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPreference() {
        return preference;
    }

    public void setPreference(String preference) {
        this.preference = preference;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public void setBusinessLicense(String businessLicense) {
        this.businessLicense = businessLicense;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getEnterpriseAuth() {
        return enterpriseAuth;
    }

    public void setEnterpriseAuth(String enterpriseAuth) {
        this.enterpriseAuth = enterpriseAuth;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }
}
