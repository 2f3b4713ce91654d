/*
 * Describes one number from the phone's contact book that belongs to a registered user. It uses
 * the same server-side fields that MyContacts carries. Every value stays the raw string that was
 * set, and nothing is validated or converted, so callers must treat both null and "0" in follow as
 * no relation.
 */
package com.mimerex.jieyou.model.apibean;

import com.mimerex.jieyou.model.databean.BaseBean;

/**
 * 通讯录中已注册的用户（getLocalMobileList 列表的一项）
 */
public class GetLocalMobileListBean extends BaseBean {

    private String mobile;//与上传的号码一致
    /**
     * Identifies the account behind the number and is null until set, since no default is
     * assigned.
     */
    private String userId;
    private String nickName;
    private String sex;
    private String signature;
    private String address;
    /**
     * Kept as a string; no date parsing or ordering happens here.
     */
    private String updateTime;
    private String follow;//空或0 无 1 他关注我 2 我关注他 3 互相关注

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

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

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }
}
