/*
 * Lets the user browse folders from the SD card root and tick folders into the static
 * FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST, then runs one FastScanFileUtil per ticked
 * entry while a progress dialog shows the path being searched. The fragment manager's listeners
 * keep the up-level button and the select-all label in step with what it is showing. Each
 * scanner's result raises a shared counter, and when the counter matches the number of started
 * scans, closeScanDialog shows a finish dialog whose button closes the activity. If the activity
 * is paused at that moment, the finish dialog is only flagged, and onRestart or onResume shows it
 * later.
 */
package com.mimerex.jieyou.ui.main.media.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.media.fragment.FileFragmentsMangerUtils;
import com.mimerex.jieyou.ui.main.media.fragment.FileListFragment;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.ui.main.media.utils.FastScanFileUtil;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.PhoneInfo;
import com.mimerex.jieyou.utils.handler.ExecutorUtil;
import com.mimerex.jieyou.weiget.ScaningDialog;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 批量扫描选择
 * 1：选择 需要 扫描的 目录
 * 2：全选 和 反选
 */
public class FilmScanMutMediaActivity extends BaseActivity {

    public String TAG = getClass().getSimpleName();
    private FileFragmentsMangerUtils fileFragmentsMangerUtils;
    private ScaningDialog scanDialog;
    private boolean isCancelScan = false;
    /**
     * Latest path reported by any scanner; it is read later, inside a UI-thread runnable, so the
     * dialog shows whatever path is newest when that runnable runs.
     */
    private String searchPath;//  正在搜索的 目录
    private boolean isOnlyScanMusic;
    /**
     * Counts scanners that have delivered onScanResult; it is compared with the number of scans
     * started to detect the end of the whole batch.
     */
    int count = 0;
    private Button btn_up_level_dir_action;
    private Button btn_start_scan_dir_action;
    private String filmId;
    private String makeMode;
    public RelativeLayout rvLeft;
    public TextView tvTitle,tv_left,tv_right;
    public RelativeLayout rvRight,rl_navibar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        initData();
        initListener();
    }

    protected void initUI() {
        setContentView(R.layout.activity_film_edit_scan_files);
        rvLeft = findViewById(R.id.rv_title_left);
        rvRight = findViewById(R.id.rv_title_right);
        rl_navibar = findViewById(R.id.rl_navibar);
        tvTitle = findViewById(R.id.title_textview);
        tv_left = findViewById(R.id.tv_left);
        tv_right = findViewById(R.id.tv_right);
        tv_left.setText(getString(R.string.back));
        tv_right.setText(getString(R.string.select_all));

        btn_up_level_dir_action = (Button) findViewById(R.id.btn_up_level_dir_action);
        btn_start_scan_dir_action = (Button) findViewById(R.id.btn_start_scan_dir_action);

        // The folder list fragments are hosted in the fl_custome_scan_list container and managed
        // through this helper.
        fileFragmentsMangerUtils = new FileFragmentsMangerUtils(this, R.id.fl_custome_scan_list);

    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Clearing the pause flag and showing a deferred finish dialog here is repeated in
        // onResume; showScanOver resets mShowScanDialog, so the dialog is not shown a second time
        // when onResume follows.
        mPause = false;
        if (mShowScanDialog) {
            showScanOver();
        }
        fileFragmentsMangerUtils.onRestart();
    }

    protected void initData() {
        if (getIntent() != null) {
            this.isOnlyScanMusic = getIntent().getBooleanExtra("isOnlyScanMusic", false);
            this.filmId = getIntent().getStringExtra("filmId");
            this.makeMode = getIntent().getStringExtra("makeMode");
        }

        // The list is static, so it is cleared to keep folders ticked on an earlier visit out of
        // this scan.
        FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST.clear();
        this.fileFragmentsMangerUtils.onlyScanMusic(isOnlyScanMusic);

        this.fileFragmentsMangerUtils.show(AppConfig.FILE_PATH_SD_CARD);
        // The up-level button starts dimmed and disabled; only OnCanBackListener enables it once
        // the fragment manager reports it can go back.
        this.btn_up_level_dir_action.setAlpha(0.35f);
        this.btn_up_level_dir_action.setEnabled(false);
    }

    public void backAction() {
        finish();
    }

    protected void initListener() {

        // The per-type select callbacks do nothing here; chosen folders are read from
        // CUSTOME_SCAN_FILES_LIST when the scan starts.
        this.fileFragmentsMangerUtils.setOnSelectListener(new FileFragmentsMangerUtils.OnSelectListener() {
            @Override
            public void onSelectListenerMP3(String path) {
            }

            @Override
            public void onSelectListenerMP4(String path) {
            }

            @Override
            public void onSelectListenerJPG(String path) {
            }

            @Override
            public void onSelectListenerPNG(String path) {
            }
        });
        this.fileFragmentsMangerUtils.setOnCanBackListener(new FileFragmentsMangerUtils.OnCanBackListener() {
            @Override
            public void OnCanBackListener(boolean b) {
                if (b) {
                    btn_up_level_dir_action.setAlpha(1.0f);
                    btn_up_level_dir_action.setEnabled(true);
                } else {
                    btn_up_level_dir_action.setAlpha(0.35f);
                    btn_up_level_dir_action.setEnabled(false);
                }
            }

        });
        fileFragmentsMangerUtils.setOnSelectChangeListener(new FileListFragment.OnSelectChangeListener() {
            @Override
            public void OnSelectChangeListener(boolean isSelect) {
                // The right title text toggles between "cancel select all" and "select all" to
                // match the selection state reported by the list fragment.
                tv_right.setText(isSelect ? R.string.cancel_select_all : R.string.select_all);
            }
        });

        this.rvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                backAction();
            }
        });
        this.rvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //全选
                fileFragmentsMangerUtils.selectAll();
            }
        });

        this.btn_up_level_dir_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileFragmentsMangerUtils != null && fileFragmentsMangerUtils.isShow()) {
                    fileFragmentsMangerUtils.back();
                }
            }
        });
        this.btn_start_scan_dir_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array has one slot per ticked entry; for example, two ticked folders give an
                // array of length 2, two scanners, and the finish dialog after the second
                // onScanResult.
                if (FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST.size() > 0) {
                    String[] scan_list = new String[FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST.size()];
                    for (int i = 0; i < FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST.size(); i++) {
                        File file = new File(FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST.get(i));
                        if (file.exists()) {
                            scan_list[i] = FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST.get(i);
                            AppLog.i(TAG, "onClick: 需要搜索目录=" + FileFragmentsMangerUtils.CUSTOME_SCAN_FILES_LIST.get(i));
                        }
                    }
                    doFastScaningScutomeAction(scan_list);
                } else {
                    // With nothing ticked, no scan starts; a dialog only asks the user to choose
                    // folders first.
                    showCustomDialog(getString(R.string.please_select_scan_files), "iknow").setOnIKnowClickListener(new CustomDialog.OnCustomClickListener() {
                        @Override
                        public void onClick(CustomDialog customDialog) {
                            customDialog.dismiss();
                        }
                    });
                }
            }
        });

    }

    /**
     * Any earlier dialog is dismissed before a new one is created, so scanDialog refers to a
     * single dialog; exceptions from creating or showing it are swallowed.
     */
    public void showScanDialog(boolean showPath) {
        try {
            dismissScanDialog();
            scanDialog = new ScaningDialog(this, false, showPath);
            scanDialog.show();
        } catch (Exception e) {
            //异常
        }

    }

    public void dismissScanDialog() {
        try {
            if (scanDialog != null) {
                scanDialog.dismiss();
            }
        } catch (Exception e) {
            //异常
        }
    }

    /**
     * Starts every scanner in turn under one progress dialog; completion is detected through the
     * shared count field, not through the loop.
     */
    private void doFastScaningScutomeAction(final String[] scan_list) {
        if (scan_list.length > 0) {
            showScanDialog(true);
            for (int i = 0; i < scan_list.length; i++) {
                FastScanFileUtil scanUtil = new FastScanFileUtil(scan_list[i]);
                scanUtil.setScanFileCallBack(new FastScanFileUtil.OnScanFileCallBack() {
                    @Override
                    public void onSearchPath(String path) {
                        // Path updates go through scanNextPath, which posts the dialog text change
                        // to the UI thread.
                        scanNextPath(path);

                    }

                    @Override
                    public void onScanResult(HashMap<String, MediaBean> mMediaBeanMap, int fileListSize, int musicSize) {
                        // With scan_list of length 3, the dialog closes only when the third result
                        // arrives, whichever scanner sends it.
                        count++;
                        if (count == scan_list.length) {
                            closeScanDialog();
                        }
                    }
                });
                scanUtil.startSearch();
            }
        } else {
            // An empty array skips scanning and goes straight to the finish path.
            closeScanDialog();
        }

    }

    /**
     * Set when a scan finishes while the activity is paused, so the finish dialog can be shown on
     * return.
     */
    private boolean mShowScanDialog;
    /**
     * True between onPause and the next onResume or onRestart; closeScanDialog checks it to decide
     * whether to show the dialog now or defer it.
     */
    private boolean mPause;

    private void scanNextPath(final String nextScanPath) {
        searchPath = nextScanPath;
        ExecutorUtil.getInstance().runUI(new Runnable() {
            @Override
            public void run() {
                if (scanDialog != null) {
                    scanDialog.setContext(searchPath);
                }

            }
        });
        AppLog.i(TAG, "scanNextPath: 正在搜索searchPath = " + searchPath);
    }

    private static final int UI_EVENT_CLOSE_SCAN_DIALOG = 0x1;
    private static final int UI_EVENT_UPDATE_SCAN_DIALOG_CONTENT = 0x2;

    /**
     * While paused, the finish dialog is only flagged in mShowScanDialog; onRestart or onResume
     * shows it later, so it is never shown to a stopped activity.
     */
    private void closeScanDialog() {
        if (mPause) {
            mShowScanDialog = true;
        } else {
            ExecutorUtil.getInstance().runUI(new Runnable() {
                @Override
                public void run() {
                    FilmScanMutMediaActivity.this.showScanOver();
                }
            });
        }
    }

    /**
     * Clears the pending flag first, removes the progress dialog, and shows the finish dialog;
     * pressing its button dismisses the dialog and finishes the activity.
     */
    private void showScanOver() {
        mShowScanDialog = false;
        dismissScanDialog();
        showCustomDialog(getString(R.string.scan_files_end), "iknow").setOnIKnowClickListener(new CustomDialog.OnCustomClickListener() {
            @Override
            public void onClick(CustomDialog customDialog) {
                customDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPause = false;
        if (mShowScanDialog) {
            showScanOver();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From this point a finishing scan only sets mShowScanDialog instead of showing a dialog.
        mPause = true;
        PhoneInfo.hideSoftInput(FilmScanMutMediaActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.fileFragmentsMangerUtils.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键的逻辑
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the folder list is shown, the back key moves up one directory instead of
            // leaving; otherwise it finishes the activity.
            if (fileFragmentsMangerUtils != null && fileFragmentsMangerUtils.isShow()) {
                fileFragmentsMangerUtils.back();
                return false;
            } else {
                backAction();
                return false;
            }
        }
        return false;
    }
}
