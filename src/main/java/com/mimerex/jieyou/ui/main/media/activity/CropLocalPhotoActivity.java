/*
 * Lets the user crop a local photo to a square and hands the saved result back to the caller.
 * onCreate finds the views, sizes a screen-wide square crop frame that is centred vertically, and
 * loads the bitmap of the MediaBean passed in the intent into the crop view. Tapping the confirm
 * text crops and saves the image on a background thread. On the main thread it then checks that
 * the file exists, posts a SelectLocalPhotoEvent carrying the path and the MediaBean, and
 * finishes. Touches that reach the activity are forwarded to the crop view.
 */
package com.mimerex.jieyou.ui.main.media.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.model.databean.AdjustParam;
import com.mimerex.jieyou.model.databean.BitmapModel;
import com.mimerex.jieyou.model.event.SelectLocalPhotoEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.utils.BitmapUtils;
import com.mimerex.jieyou.utils.FileUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.handler.ExecutorUtil;
import com.mimerex.jieyou.weiget.CropPhotoView;
import com.mimerex.jieyou.weiget.MarkLayout;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class CropLocalPhotoActivity extends BaseActivity{

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private View mViewTitleLine;
    private TextView mTvSure;
    private CropPhotoView mVpvCropPhotoView;
    /**
     * Screen height and width in pixels, read once in initView; the crop area is a dmw-by-dmw
     * square.
     */
    public int dmh;
    public int dmw;
    private DisplayMetrics dm;
    private MarkLayout mMaskLayout;

    /**
     * Must arrive as the "mediaBean" serializable extra; it supplies the source path and is
     * attached unchanged to the result event.
     */
    private MediaBean mediaBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_code);

        // findView has to run before initView, because setCropFrameSize configures the mask and
        // crop views it looks up.
        findView();
        initView();
        initData();
        initListener();
        loadData();

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取View
     */
    private void findView(){
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mViewTitleLine = findViewById(R.id.view_title_line);
        mTvSure = findViewById(R.id.tv_sure);
        mVpvCropPhotoView = findViewById(R.id.vpv_crop_photo_view);
        mMaskLayout = findViewById(R.id.mask_layout);
    }

    /**
     * 初始化View
     */
    private void initView(){
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        dmh = dm.heightPixels;
        dmw = dm.widthPixels;

        // Read before setCropFrameSize, which needs its original file path to load the bitmap.
        mediaBean = (MediaBean) getIntent().getExtras().getSerializable("mediaBean");
        setCropFrameSize();
    }

    /**
     * 匹配裁剪框的大小
     */
    private void setCropFrameSize(){
        int actionBarHeight = (int) getResources().getDimension(R.dimen.dp_47);

        // 用来布局裁剪的遮罩层
        mMaskLayout.setMode(MarkLayout.MODE_SQUARE);
        FrameLayout.LayoutParams pamas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dmw);
        // Centres the square in the height left after the action bar, e.g. dmh 2340, dmw 1080, bar
        // 141 px gives (2340 - 1080 - 141) / 2 = 559 px.
        pamas.topMargin = (dmh - dmw - actionBarHeight) / 2;
        // 用来裁剪的区域
        mVpvCropPhotoView.setLayoutParams(pamas);
        BitmapModel bitmapModel = BitmapUtils.readBitmapModel(mediaBean.getOriginalFilePath(), 3840);
        float dw = Float.parseFloat(bitmapModel.mediaWidth);
        float dh = Float.parseFloat(bitmapModel.mediaHeight);

        // The crop view only gets a bitmap when both parsed dimensions are positive and decoding
        // produced a bitmap; otherwise it stays empty.
        if(dw > 0 && dh > 0 && bitmapModel.bitmap != null){
            // 设置成裁剪的是正方形的图片
            mVpvCropPhotoView.setCropViewWidthAndHeight(dmw, dmw, 1f, 1080f, 1080f);
            mVpvCropPhotoView.setBitmap(false, bitmapModel.bitmap, 0, mVpvCropPhotoView.getAdjustParam(), dw, dh);
        }

    }

    /**
     * 初始化数据
     */
    private void initData(){

    }

    /**
     * 设置监听器
     */
    private void initListener(){
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The crop and PNG write run off the main thread; onSuccess and onError are where
                // toasts and finish() happen.
                ExecutorUtil.getInstance().startAsync(new ExecutorUtil.OnAsyncListener<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public String onBackground() {
                        return getBitmapPath();
                    }

                    @Override
                    public void onSuccess(String result) {
                        // getBitmapPath returns the path even when compression throws, so checking
                        // that the file exists is what tells success from failure here.
                        if(FileUtils.haveFile(result)){
                            SelectLocalPhotoEvent selectLocalPhotoEvent = new SelectLocalPhotoEvent(result);
                            selectLocalPhotoEvent.setMediaBean(mediaBean);
                            EventBus.getDefault().post(selectLocalPhotoEvent);
                            finish();
                        }else{
                            ToastAlone.showToast(mContext, "裁剪失败！请重试。");
                        }
                    }

                    @Override
                    public void onError(String errorMsg, int retryCount) {
                        ToastAlone.showToast(mContext, "裁剪失败！请重试。");
                    }
                });

            }
        });
    }

    /**
     * 获取裁剪区域在原始图片中的位置对象
     */
    public AdjustParam getAdjustParam() {
        return mVpvCropPhotoView.getAdjustParam();
    }

    /**
     * 将裁剪的图片保存并返回路径（返回结果）
     */
    private String getBitmapPath(){
        // Takes the current crop from the view; it must be called after a bitmap was set in
        // setCropFrameSize.
        Bitmap bgBitmap = mVpvCropPhotoView.getCropImage();

        String rootPath = getExternalFilesDir(null).getAbsolutePath();
        File file = new File(rootPath);

        if (!file.exists()) {
            file.mkdirs();
        }

        // No separator is added after rootPath, so the file sits beside the files directory with
        // the directory name as a prefix, e.g. ".../files1700000000000.png".
        String imageFileUrl = rootPath + System.currentTimeMillis() + ".png";
        try{
            BitmapUtils.processCompressPhoto(bgBitmap, imageFileUrl, ".png");
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.i("image_file_url", imageFileUrl);

        return imageFileUrl;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The activity's onTouchEvent receives events no view consumed, so forwarding them lets
        // the crop view keep handling drags that leave its bounds.
        mVpvCropPhotoView.dispatchTouchEvent(ev); // 必须加
        return super.onTouchEvent(ev);
    }

    /**
     * 加载数据
     */
    private void loadData(){

    }
}
