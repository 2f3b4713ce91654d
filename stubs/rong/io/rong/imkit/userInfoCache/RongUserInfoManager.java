/*
 * Stand-in for RongCloud IMKit's RongUserInfoManager: the in-memory user and group info caches.
 * A lookup that misses the cache asks the app's UserInfoProvider / GroupInfoProvider (if set) and
 * caches the answer when the provider was set with isCache = true.
 */
package io.rong.imkit.userInfoCache;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {

    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private RongIM.UserInfoProvider userInfoProvider;
    private boolean cacheUserInfo;
    private RongIM.GroupInfoProvider groupInfoProvider;
    private boolean cacheGroupInfo;

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized UserInfo getUserInfo(String userId) {
        UserInfo userInfo = users.get(userId);
        if (userInfo == null && userId != null && userInfoProvider != null) {
            userInfo = userInfoProvider.getUserInfo(userId);
            if (userInfo != null && cacheUserInfo) {
                users.put(userId, userInfo);
            }
        }
        return userInfo;
    }

    public synchronized Group getGroupInfo(String groupId) {
        Group group = groups.get(groupId);
        if (group == null && groupId != null && groupInfoProvider != null) {
            group = groupInfoProvider.getGroupInfo(groupId);
            if (group != null && cacheGroupInfo) {
                groups.put(groupId, group);
            }
        }
        return group;
    }

    public synchronized void setUserInfo(UserInfo userInfo) {
        users.put(userInfo.getUserId(), userInfo);
    }

    public synchronized void setGroupInfo(Group group) {
        groups.put(group.getId(), group);
    }

    public synchronized void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCache) {
        userInfoProvider = provider;
        cacheUserInfo = isCache;
    }

    public synchronized void setGroupInfoProvider(RongIM.GroupInfoProvider provider, boolean isCache) {
        groupInfoProvider = provider;
        cacheGroupInfo = isCache;
    }
}
