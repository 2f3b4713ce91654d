/*
 * Merges one phone contact with the registered user behind it, so a single list can show the
 * contact's name from the phone and the profile from the server. The name and phone come from the
 * device, while mobile and the profile fields are the server's copy, and the two numbers are kept
 * apart. type stores an ordinal of ContactAdapter.ITEM_TYPE and is 0 when never set, which is the
 * enum's first constant.
 */
package com.mimerex.jieyou.model.databean;

/**
 * 手机通讯录联系人，合并了服务器上对应用户的信息；type 为 ContactAdapter.ITEM_TYPE 的序号
 */
public class MyContacts extends BaseBean {

    private String name;//通讯录中的名字
    private String phone;//通讯录中的号码
    /**
     * Left null when no server user has been merged in, since nothing assigns a default.
     */
    private String userId;
    private String nickName;
    private String follow;//空或0 无 1 他关注我 2 我关注他 3 互相关注
    private String updateTime;
    private String mobile;//服务器返回的号码
    private String sex;
    private String signature;
    private String address;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
