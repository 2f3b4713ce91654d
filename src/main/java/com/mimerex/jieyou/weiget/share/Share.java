/*
 * Builds and shows a bottom share dialog for a web link, offering WeChat friend and WeChat moments
 * targets. Share.build creates a Builder whose constructor fills the two display items and passes
 * itself to ShareType as the ShareCallBack. The setters then fill the ShareEntity, and showShare
 * inflates the grid and shows the dialog. Tapping an item sends its type through
 * ShareDisplayAdapter to shareToPlatform, which hands the entity to ShareType and dismisses the
 * dialog. Results come back through onShareComplete, onShareCancel and onShareError, which post
 * codes 1, 2 and 3 to a main-thread Handler that closes the dialog and shows a toast.
 */
package com.mimerex.jieyou.weiget.share;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.utils.ToastAlone;
import com.youth.banner.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class Share {
    //构造器
    public static Builder build(Context context) {
        // Each call makes a fresh Builder, which rebuilds its item list and registers itself with
        // ShareType again.
        return new Builder(context);
    }

    //建造者
    public static class Builder implements ShareCallBack {

        /**
         * Activity used for ShareType calls; taken from the constructor's context and replaced by
         * the context given to showShare.
         */
        Activity activity;
        //长截图点击回调
        OnShareItemClickLinstener mOnShareItemClickLinstener;
        //分享卡片点击回调
        OnShareItemClickCardListener onShareItemClickCardListener;
        //展示显示
        List<ShareDisplayBean> mBeanList = new ArrayList<>();
        //分享对象
        ShareEntity shareEntity;

        // 分享的id
        String id;
        //对话框
        AlertDialog dlg;
        //分享结果处理
        private Handler handler = new Handler(Looper.getMainLooper()) {
            // The Handler is bound to the main looper, so results posted from whatever thread
            // ShareType reports on are handled on the UI thread, where dismissing the dialog and
            // showing toasts belong.
            @Override
            public void handleMessage(Message msg) {
                // Codes come from the callbacks below: 1 is complete, 2 is cancel, 3 is error; any
                // other value is ignored.
                switch (msg.what) {
                    case 1: {
                        // dlg stays null until showShare has run, hence the check in every branch.
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        ToastAlone.showToast(App.getInstance(), "分享成功");
                        if (mShareSucceedListener != null) {
                            // The listener receives the result code as text, which is always "1"
                            // here, not a share id.
                            mShareSucceedListener.shareSucceed(msg.what + "");
                        }
                        break;
                    }
                    case 2: {
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        ToastAlone.showToast(App.getInstance(), "分享取消");
                        break;
                    }
                    case 3: {
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        ToastAlone.showToast(App.getInstance(), "分享失败");
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        /**
         * Optional; called on a successful share and when the poster item (type 1) is chosen.
         */
        ShareSucceedListener mShareSucceedListener;

        //构造
        public Builder(Context context) {
            //获取当前activity
            activity = (Activity) context;
            //对象初始化
            shareEntity = new ShareEntity();
            //创建数据
            createData(context);
            //分享回调
            ShareType.setCallBack(Builder.this);
        }

        /**
         * Fluent setter, so it can be chained after build().
         */
        public Builder setShareSucceedListener(ShareSucceedListener shareSucceedListener) {
            this.mShareSucceedListener = shareSucceedListener;
            return this;
        }

        //创建数据
        private void createData(final Context context) {
            // The order of adding sets the grid order, and each item's type is the code that
            // shareToPlatform switches on.
            mBeanList.clear();
            ShareDisplayBean bean;
            // 1 分享微信好友
            bean = new ShareDisplayBean();
            bean.setImgid(R.mipmap.icon_share_wechat_friend);
            bean.setTitle(context.getString(R.string.share_wechat_friend));
            // Type 2 routes to case 2 of shareToPlatform, the WeChat friend target.
            bean.setType(2);
            mBeanList.add(bean);
            // 2 分享朋友圈
            bean = new ShareDisplayBean();
            bean.setImgid(R.mipmap.icon_share_wechat_circle);
            bean.setTitle(context.getString(R.string.wechat_circle));
            // Type 3 routes to case 3 of shareToPlatform, the WeChat moments target.
            bean.setType(3);
            mBeanList.add(bean);
        }

        // 分享的标题
        public Builder setShareTitle(String shareTitle) {
            // A null or empty title is replaced by the fixed default, so a blank title is not
            // stored.
            if (TextUtils.isEmpty(shareTitle)) {
                shareTitle = "解油";
            }
            shareEntity.setShareTitle(shareTitle);
            return this;
        }

        // 分享的内容描述
        public Builder setShareContent(String shareContent) {
            if (TextUtils.isEmpty(shareContent)) {
                shareContent = "";
            }
            // Longer text is cut to its first 300 characters and then gets "..." added, so a
            // 450-character text becomes 303 characters; null becomes an empty string first, so
            // length() is safe.
            if (shareContent.length() > 300) {
                String asubstr = shareContent.substring(0, 300);//截取
                shareContent = asubstr + "...";
            }
            shareEntity.setShareContent(shareContent);
            return this;
        }

        // 分享图片的链接
        public Builder setShareImageUrl(String shareImageUrl) {
            // Null or empty becomes an empty string, so the entity holds a non-null image URL.
            if (TextUtils.isEmpty(shareImageUrl)) {
                shareImageUrl = "";
            }
            shareEntity.setShareImgUrl(shareImageUrl);
            return this;
        }

        // 分享网页链接
        public Builder setWeixinShareUrl(String url) {
            // Stored unchanged; unlike the other setters, null is not replaced here.
            shareEntity.setShareUrl(url);
            return this;
        }

        //显示页面
        public void showShare(Context thisContext) {
            // Delegates with a null long view.
            showShare(thisContext, null);
        }

        //显示页面
        public void showShare(Context thisContext, View longView) {
            //当前界面
            this.activity = (Activity) thisContext;
            //绑定布局
            View view = LayoutInflater.from(thisContext).inflate(R.layout.layout_share_view, null, false);
            // The two-column grid fits the two items; the adapter gets this builder so that a tap
            // calls shareToPlatform with the item's type.
            RecyclerView rv_share = (RecyclerView) view.findViewById(R.id.rv_share);
            //gridlayout
            rv_share.setLayoutManager(new GridLayoutManager(thisContext, 2));
            //适配器
            rv_share.setAdapter(new ShareDisplayAdapter(thisContext, mBeanList, Builder.this));
            //当前标题
            TextView tv_share_title = (TextView) view.findViewById(R.id.tv_share_title);

            //对话框
            AlertDialog.Builder blder0 = new AlertDialog.Builder(thisContext, R.style.ShareDialogTheme);
            //设置view
            blder0.setView(view);
            //创建对话框
            dlg = blder0.create();
            //点外面可以消失
            dlg.setCanceledOnTouchOutside(true);
            //window
            Window window = dlg.getWindow();
            //得到decorView
            View decorView = window.getDecorView();
            //布局位置
            decorView.setPadding(0, 0, 0, 0);
            //window宽度，底部显示
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Zero decor padding, MATCH_PARENT width and bottom gravity, set before show, make the
            // dialog a full-width sheet at the bottom of the screen.
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(attributes);
            //展示
            dlg.show();

        }

        //结束分享界面
        public void finishShare() {
            // Assumes showShare has already run, because dlg is only created there.
            dlg.dismiss();
        }

        //回调分享
        public Builder shareToPlatform(int type) {
            // Type 1 is not in this builder's item list, so it only arrives from direct callers;
            // it closes the dialog and hands the poster to the listener instead of sharing. Types
            // 2 and 3 start the share before they close the dialog.
            LogUtils.i("shareToPlatform type = " + type);
            switch (type) {
                case 1: {
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    if (mShareSucceedListener != null) {
                        mShareSucceedListener.clickPoster();
                    }
                    break;
                }
                case 2: {
                    // Uses the activity last set by showShare, or the constructor's activity if
                    // showShare has not run.
                    ShareType.shareURL(activity, ShareType.TYPE_WEIXIN, shareEntity);
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    break;
                }
                case 3: {
                    ShareType.shareURL(activity, ShareType.TYPE_WEIXIN_CIRCLE, shareEntity);
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    break;
                }
                default:
                    break;
            }
            return this;
        }

        //分享详情
        public Builder shareDetailToPlatform(Activity activity, int type) {
            // Same routing as shareToPlatform, but with an activity supplied by the caller and raw
            // platform codes for types 1 and 3; it dismisses without a null check, so showShare
            // must have created dlg first.
            LogUtils.i("shareToPlatform type = " + type);
            switch (type) {
                case 1: {
                    ShareType.shareURL(activity, 1, shareEntity);
                    dlg.dismiss();
                    break;
                }
                case 2: {
                    ShareType.shareURL(activity, ShareType.TYPE_WEIXIN, shareEntity);
                    dlg.dismiss();
                    break;
                }
                case 3: {
                    ShareType.shareURL(activity, 4, shareEntity);
                    dlg.dismiss();
                    break;
                }
                default:
                    break;
            }
            return this;
        }

        //分享取消回调
        @Override
        public void onShareCancel() {
            // The result is posted rather than handled inline, so the UI work runs on the main
            // thread; code 2 selects the cancel branch.
            Message obtain = new Message();
            obtain.what = 2;
            handler.sendMessage(obtain);
        }

        //分享完成回调
        @Override
        public void onShareComplete() {
            // Code 1 selects the success branch, which also notifies mShareSucceedListener.
            Message obtain = new Message();
            obtain.what = 1;
            handler.sendMessage(obtain);
        }

        //分享失败
        @Override
        public void onShareError() {
            // Code 3 selects the failure branch.
            Message obtain = new Message();
            obtain.what = 3;
            handler.sendMessage(obtain);
        }

        //长截图点击回调
        public interface OnShareItemClickLinstener {
            void onLongScreenShotClick();
        }

        //分享卡片点击回调
        public interface OnShareItemClickCardListener {
            void onShareCardClick();
        }

        /**
         * shareSucceed receives the result code as text; clickPoster fires for type 1 in
         * shareToPlatform.
         */
        public interface ShareSucceedListener {
            void shareSucceed(String id);

            void clickPoster();
        }

        //设置长截图点击回调
        public void setmOnShareItemClickLinstener(OnShareItemClickLinstener mOnShareItemClickLinstener) {
            this.mOnShareItemClickLinstener = mOnShareItemClickLinstener;
        }

        //设置分享卡片点击回调
        public void setOnShareItemClickCardListener(OnShareItemClickCardListener onShareItemClickCardListener) {
            this.onShareItemClickCardListener = onShareItemClickCardListener;
        }
    }
}
