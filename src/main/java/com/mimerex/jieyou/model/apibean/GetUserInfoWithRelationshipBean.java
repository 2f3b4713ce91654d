/*
 * Holds another user's profile together with how the current user relates to them: follow state,
 * blacklist and star flags, and a private remark. The profile part repeats GetUserInfoBean's
 * fields except mobile, businessLicense and website, so code that needs those must use that bean
 * instead. All relationship flags are String codes listed on each field, and any of them may be
 * null until set.
 */
package com.mimerex.jieyou.model.apibean;

import com.mimerex.jieyou.model.databean.BaseBean;

/**
 * 用户信息及与当前用户的关系（getUserInfoWithRelaionship）
 */
public class GetUserInfoWithRelationshipBean extends BaseBean {

    private String userId;
    private String nickName;
    private String updateTime;
    private String sex;
    private String signature;
    private String address;
    private String preference;
    private String enterpriseAuth;
    private String enterpriseName;
    /**
     * Unlike the profile fields, this text is written by the current user;
     * UserInfoWithRelaionshipEvent carries a changed value of it.
     */
    private String remark;//当前用户给他的备注
    private String follow;//空或0 无 1 他关注我 2 我关注他 3 互相关注
    private String isBlack;//1 已拉黑 0 未拉黑
    private String star;//1 星标 0 非星标
    private String auth;//油圈权限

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

    public String getEnterpriseAuth() {
        return enterpriseAuth;
    }

    public void setEnterpriseAuth(String enterpriseAuth) {
        this.enterpriseAuth = enterpriseAuth;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public String getIsBlack() {
        return isBlack;
    }

    public void setIsBlack(String isBlack) {
        this.isBlack = isBlack;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }
}
