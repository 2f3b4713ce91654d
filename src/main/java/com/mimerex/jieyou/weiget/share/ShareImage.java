/*
 * Builds and shows a bottom dialog that previews a bitmap poster and offers WeChat friend, WeChat
 * moments and save to album. The constructor fills three display items and passes itself to
 * ShareType as the ShareCallBack. setShareBitmap stores the image, and showShare puts it in the
 * preview, shows the dialog and attaches a three-column grid. A tap goes through
 * ShareImagDisplayAdapter to shareToPlatform, which shares or saves mBitmap and dismisses the
 * dialog. The result callbacks post codes to a main-thread Handler that only logs them.
 */
package com.mimerex.jieyou.weiget.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youth.banner.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareImage {
    //构造器
    public static Builder build(Context context) {
        return new Builder(context);
    }

    //建造者
    public static class Builder implements ShareCallBack {

        /**
         * Null until showShare sets it, and shareToPlatform needs it, so showShare must run before
         * any item is tapped.
         */
        Activity activity;
        //展示显示
        List<ShareDisplayBean> mBeanList = new ArrayList<>();
        // 分享的id
        private String mId;
        //对话框
        AlertDialog dlg;
        private Context mContext;
        /**
         * Logs every message the same way; the result codes posted below are not told apart.
         */
        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                LogUtils.i("handler  handleMessage");
            }
        };
        /**
         * The last non-null bitmap given to setShareBitmap; it is still null if none was given.
         */
        Bitmap mBitmap;

        //构造
        public Builder(Context context) {
            // Only the context is kept here; activity is set later by showShare.
            this.mContext = context;
            //创建数据
            createData(context);
            //分享回调
            ShareType.setCallBack(Builder.this);
        }

        //创建数据
        private void createData(final Context context) {
            // The types 1, 2 and 3 match the cases of shareToPlatform, and the adding order sets
            // the grid order.
            mBeanList.clear();
            ShareDisplayBean bean;
            // 1 分享微信
            bean = new ShareDisplayBean();
            bean.setImgid(R.mipmap.icon_share_wechat_friend);
            bean.setTitle(context.getString(R.string.share_wechat_friend));
            bean.setType(1);
            mBeanList.add(bean);
            // 2 分享微信朋友圈
            bean = new ShareDisplayBean();
            bean.setImgid(R.mipmap.icon_share_wechat_circle);
            bean.setTitle(context.getString(R.string.wechat_circle));
            bean.setType(2);
            mBeanList.add(bean);
            // 3 保存到相册
            bean = new ShareDisplayBean();
            bean.setImgid(R.mipmap.icon_share_save_to_photo_album);
            bean.setTitle(context.getString(R.string.save_to_photo_album));
            bean.setType(3);
            mBeanList.add(bean);
        }

        // 分享图片
        public Builder setShareBitmap(Bitmap bitmap) {

            // A null argument keeps the previous bitmap instead of clearing it.
            if (bitmap != null) {
                mBitmap = bitmap;
            }
            return this;
        }

        //显示页面
        public void showShare(Context thisContext, boolean isExhibitionSpacePoster) {
            // Delegates with a null long view.
            showShare(thisContext, null, isExhibitionSpacePoster);
        }

        //显示页面
        public void showShare(Context thisContext, View longView, boolean isExhibitionSpacePoster) {
            //当前界面
            this.activity = (Activity) thisContext;

            //对话框构建器
            AlertDialog.Builder builder = new AlertDialog.Builder(thisContext, R.style.ShareDialogTheme);
            //绑定布局
            View view = LayoutInflater.from(thisContext).inflate(R.layout.layout_share_image_view, null, false);

            //当前标题
            TextView tv_share_title = (TextView) view.findViewById(R.id.tv_share_title);
            RecyclerView rv_share = (RecyclerView) view.findViewById(R.id.rv_share);
            FrameLayout fl_poster_root = (FrameLayout) view.findViewById(R.id.fl_poster_root);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
            // Without a bitmap the preview keeps whatever the layout gives it.
            if (mBitmap != null) {
                iv_image.setImageBitmap(mBitmap);
            }

            //拦截海报区域的点击, 不让它传到空白处
            fl_poster_root.setOnClickListener(new View.OnClickListener() {
                // The empty handler consumes taps on the poster, so they do not reach rl_root's
                // dismiss.
                @Override
                public void onClick(View view) {
                }
            });
            //点击空白处 隐藏
            rl_root.setOnClickListener(new View.OnClickListener() {
                // A tap on rl_root outside the poster closes the dialog; dlg is assigned below,
                // before any tap can happen.
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });

            //设置view
            builder.setView(view);
            //创建对话框
            dlg = builder.create();
            //点外面可以消失
            dlg.setCanceledOnTouchOutside(true);

            // Shown before the window is sized and before the grid gets its adapter; the
            // attributes set afterwards are applied to the window that is already visible.
            dlg.show();
            //适配器
            ShareImagDisplayAdapter adapter = new ShareImagDisplayAdapter(thisContext, mBeanList, Builder.this);
            //window
            Window window = dlg.getWindow();
            //得到decorView
            View decorView = window.getDecorView();
            //布局位置
            decorView.setPadding(0, 0, 0, 0);
            //window宽度，底部显示
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Zero padding, MATCH_PARENT width and bottom gravity give a full-width sheet at the
            // bottom of the screen.
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(attributes);
            //GridLayoutManager
            rv_share.setLayoutManager(new GridLayoutManager(thisContext, 3));
            rv_share.setAdapter(adapter);
        }

        //回调分享
        public void shareToPlatform(int type) {
            // Every handled case dismisses dlg without a null check, so this relies on showShare
            // having created it.
            LogUtils.i("shareToPlatform type = " + type);
            switch (type) {
                case 1: {
                    // Passes mBitmap as it is, using the activity set by showShare.
                    ShareType.shareImage(activity, SHARE_MEDIA.WEIXIN, mBitmap);
                    dlg.dismiss();
                    break;
                }
                case 2: {
                    ShareType.shareImage(activity, SHARE_MEDIA.WEIXIN_CIRCLE, mBitmap);
                    dlg.dismiss();
                    break;
                }
                case 3: {
                    //申请权限存储图片
                    ShareImagsUtils.permissionRequestWriteToSave(activity, mBitmap);
                    dlg.dismiss();
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onShareCancel() {
            // The codes here differ from Share's (cancel is 3, error is 2), but this handler does
            // not read them.
            Message obtain = new Message();
            obtain.what = 3;
            handler.sendMessage(obtain);
        }

        @Override
        public void onShareComplete() {
            Message obtain = new Message();
            obtain.what = 1;
            handler.sendMessage(obtain);
        }

        @Override
        public void onShareError() {
            Message obtain = new Message();
            obtain.what = 2;
            handler.sendMessage(obtain);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }
}
