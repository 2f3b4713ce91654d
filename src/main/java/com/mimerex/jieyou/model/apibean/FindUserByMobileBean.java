/*
 * Response bean for a user found by phone number: id, nickname, a cache marker for the avatar, and
 * the follow relation.
 */
package com.mimerex.jieyou.model.apibean;

import com.mimerex.jieyou.model.databean.BaseBean;

/**
 * 按手机号查找用户（findUserByMobile）
 */
public class FindUserByMobileBean extends BaseBean {

    private String userId;
    private String nickName;
    private String updateTime;
    /**
     * Held as text, so checks compare strings "1" to "3" and must handle null the same way as "0".
     */
    private String follow;//空或0 无 1 他关注我 2 我关注他 3 互相关注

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

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }
}
