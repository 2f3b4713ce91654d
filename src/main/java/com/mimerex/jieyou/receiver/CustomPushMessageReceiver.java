/*
 * Handles notifications delivered through the Rong push library. When a private-chat notification
 * arrives and the sender's UserInfo is not in RongUserInfoManager, it fetches the user from the
 * server, refreshes the RongIM user cache and then posts the notification itself. For a group
 * whose Group info is not cached, it fetches the current user's groups and refreshes the entry
 * whose id matches, while the library shows the notification. A click is handled only for Xiaomi
 * pushes: it opens SplashActivity in a new task, with the target id and conversation type as
 * extras.
 */
package com.mimerex.jieyou.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mimerex.jieyou.api.request.ApiGetGroupByUserId;
import com.mimerex.jieyou.api.request.ApiGetUserInfo;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetGroupByUserIdBean;
import com.mimerex.jieyou.model.apibean.GetUserInfoBean;
import com.mimerex.jieyou.ui.main.SplashActivity;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.notification.RongNotificationInterface;

import java.util.Iterator;
import java.util.List;

/**
 * 华为、小米等消息推送接收回调
 */
public class CustomPushMessageReceiver extends PushMessageReceiver {

    /*
     * 通知到达
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        // For a private chat the target id is the sender's user id; for a group it is the group
        // id, and it is used as the cache key in each branch.
        String id = pushNotificationMessage.getTargetId();
        AppLog.e("XiaoMiPushReceiver_融云", "onNotificationMessageArrived is called. " + pushNotificationMessage.getPushContent() + "--" + pushNotificationMessage.getTargetUserName());

        // A private chat with an uncached sender returns true; the notification is shown after the
        // user fetch. A cached sender's notification is left to the push library.
        if (pushNotificationMessage.getConversationType() == RongPushClient.ConversationType.PRIVATE) {
            // A null result is taken to mean the sender is not cached locally.
            if (RongUserInfoManager.getInstance().getUserInfo(id) == null) {
                getUserById(id, context, pushNotificationMessage);
                // Returning true tells the push library this receiver shows the notification itself.
                return true;
            }
        } else if (pushNotificationMessage.getConversationType() == RongPushClient.ConversationType.GROUP) {
            if (RongUserInfoManager.getInstance().getGroupInfo(id) == null) {//群聊本地数据库没有的群组信息时去服务器取数据
                // The group fetch runs asynchronously and its outcome doesn't change the return
                // value, so the library still posts the notification, possibly before the cache is
                // refreshed.
                getGroupByUserId(context, id, pushNotificationMessage);
            }
        }
        // Reached for cached private senders, every group message and all other conversation
        // types.
        return false;
    }

    /*
     * 通知内容的点击事件，仅处理小米推送
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        AppLog.e("XiaoMiPushReceiver_融云", "onNotificationMessageClicked is called. " + pushType + "---" + pushNotificationMessage.getPushContent() + "--" + pushNotificationMessage.getTargetUserName());
        // Clicks from other push types return false and are left to the push library.
        if (pushType == PushType.XIAOMI) {
            String targetId = pushNotificationMessage.getTargetId();
            Intent intent = new Intent(context, SplashActivity.class);
            // Needed because the receiver's context is not an Activity, and Android requires a new
            // task to start an activity from such a context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("targetId", targetId);
            // The conversation type is passed by its name string, alongside the target id under
            // the key targetId.
            bundle.putString("conversationType", pushNotificationMessage.getConversationType().getName());
            intent.putExtras(bundle);
            // Restricts the intent to this app's own package.
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 获取该用户的头像、用户id、用户名
     */
    private void getUserById(String userId, final Context context, final PushNotificationMessage pushNotificationMessage) {
        HttpParams params = new HttpParams();
        params.put("userId", userId, new boolean[0]);
        // The request is asynchronous, so this method returns at once and the caller's true return
        // happens before the notification is posted from onNext or onError.
        ApiGetUserInfo.create().addParams(params).start(new BaseApi.ApiObserver<GetUserInfoBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<GetUserInfoBean> getUserInfoBeanBaseResponse) {
                // Only a code of 1 counts as success; other codes and errors still show the
                // notification with the name it arrived with.
                if (getUserInfoBeanBaseResponse.code == 1) {
                    GetUserInfoBean getUserInfoBean = getUserInfoBeanBaseResponse.data;
                    // The avatar URI is built by PathMangerUtils from the fetched user id and its
                    // update time.
                    UserInfo rongUserInfo = new UserInfo(getUserInfoBean.getUserId(),
                            getUserInfoBean.getNickName(),
                            Uri.parse(PathMangerUtils.getUserHeadUrl(getUserInfoBean.getUserId(), getUserInfoBean.getUpdateTime())));
                    //此处使用的是刷新单个用户信息
                    RongIM.getInstance().refreshUserInfoCache(rongUserInfo);
                    //当从服务器获取到用户信息后，设置 setTargetUserName 名为最新名称，若不设置会获取本地登录时的名称
                    pushNotificationMessage.setTargetUserName(getUserInfoBean.getNickName());
                }
                // The notification is shown only after the cache and display name are updated,
                // so on success it carries the fetched nickname.
                RongNotificationInterface.sendNotification(context, pushNotificationMessage, 0);
            }

            @Override
            public void onError(Throwable e) {
                // A failed lookup still posts the notification with its original contents, so the
                // message is not dropped.
                RongNotificationInterface.sendNotification(context, pushNotificationMessage, 0);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onAccept(Disposable disposable) {

            }
        });
    }

    /**
     * 群聊本地数据库没有的群组信息时去服务器取数据
     */
    private void getGroupByUserId(Context context, String targetId, PushNotificationMessage message) {
        // No parameters are added, so the server's list is searched locally for targetId rather
        // than asking for one group.
        ApiGetGroupByUserId.create().start(new BaseApi.ApiObserver<List<GetGroupByUserIdBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<List<GetGroupByUserIdBean>> listBaseResponse) {
                if (listBaseResponse.code == 1) {
                    List<GetGroupByUserIdBean> getGroupByUserIdBeanList = listBaseResponse.data;
                    // Skips a null or empty list, or an empty targetId, leaving the cache
                    // untouched.
                    if (getGroupByUserIdBeanList != null && getGroupByUserIdBeanList.size() > 0 && !TextUtils.isEmpty(targetId)) {
                        Iterator<GetGroupByUserIdBean> iterator = getGroupByUserIdBeanList.iterator();
                        while (iterator.hasNext()) {
                            GetGroupByUserIdBean groupBean = iterator.next();
                            if (groupBean.getId().equals(targetId)) {
                                RongIM.getInstance().refreshGroupInfoCache(new Group(groupBean.getId(),
                                        groupBean.getGroupName(), Uri.parse
                                        (PathMangerUtils
                                                .getGroupChatUrl
                                                        (groupBean.getId()))));
                                // Stops at the first group whose id matches, so a duplicate id
                                // later in the list is ignored.
                                break;
                            }
                        }
                    }
                }
            }

            // Errors are ignored here: the group cache stays unrefreshed, and the notification was
            // already left to the library.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onAccept(Disposable disposable) {

            }
        });
    }
}
