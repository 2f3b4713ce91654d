/*
 * Shows one folder of pickable media as a four-column scrolling grid. The owner fills the list
 * through setData and then calls notifyDataSetChanged. The host activity must implement
 * AddMaterial, and a tapped item whose file exists on disk is handed to it. The last tapped
 * position is stored in the static AppConfig.selectMediaPosition, and a new grid scrolls to it, so
 * the position carries over between instances. Pull-to-refresh and load-more are switched off, and
 * their handlers only end the refresh animation.
 */
package com.mimerex.jieyou.ui.main.media.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.main.media.adapter.MaterialLibraryAdapter;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.ui.main.media.model.PickMediaTab;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.FileUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.handler.ExecutorUtil;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.listener.AddMaterial;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材库 Fragment
 */

public class MaterialFragment<T extends MediaBean> extends BaseFragment {

    private View rootView;
    private TwinklingRefreshLayout refMaterial;
    private RecyclerView rvMaterialLibrary;
    /**
     * The same list instance is passed to the adapter once in initData, and setData refills it in
     * place rather than replacing it.
     */
    private ArrayList<T> data = new ArrayList<>();
    private MaterialLibraryAdapter<T> materialLibraryAdapter;
    private AddMaterial addMaterial;
    private PickMediaTab pickMediaTab;
    private String TAG = getClass().getSimpleName();

    /**
     * The view and the adapter are built only on the first call; later calls return the cached
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            //初始化
            rootView = inflater.inflate(R.layout.fragment_material_library, container, false);
            findView();
            initData();
            initView();
            initListener();
        }
        //返回视图
        return rootView;
    }

    /**
     * Safe to call before onCreateView; it does nothing until the adapter exists.
     */
    public void notifyDataSetChanged() {
        if (materialLibraryAdapter != null) {
            materialLibraryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * It clears and refills the shared list but does not notify the adapter; call
     * notifyDataSetChanged afterwards to redraw.
     */
    public void setData(List<T> data) {
        this.data.clear();
        this.data.addAll(data);
    }

    private void initListener() {
        // Both handlers hop to a worker thread and then back to the UI thread, only to end the
        // refresh or load-more animation.
        refMaterial.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                ExecutorUtil.getInstance().runWorker(new Runnable() {
                    @Override
                    public void run() {
                        ExecutorUtil.getInstance().runUI(new Runnable() {
                            @Override
                            public void run() {
                                refMaterial.finishRefreshing();
                            }
                        });
                    }
                });
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                ExecutorUtil.getInstance().runWorker(new Runnable() {
                    @Override
                    public void run() {
                        ExecutorUtil.getInstance().runUI(new Runnable() {
                            @Override
                            public void run() {
                                refMaterial.finishLoadmore();
                            }
                        });
                    }
                });
            }
        });
        // The clicked position indexes the data list directly, so the list and the adapter must
        // hold the same items.
        materialLibraryAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View v, int selectMediaPosition) {
                String filePath = data.get(selectMediaPosition).getOriginalFilePath();
                // Recorded before the file check, so a tap on a missing file still moves the
                // restored scroll position.
                AppConfig.selectMediaPosition = selectMediaPosition;
                // If the file exists the item goes to the host; otherwise a toast names the
                // missing path.
                if (FileUtils.haveFile(filePath)) {
                    //存在
                    setAddMaterial(data.get(selectMediaPosition));
                } else {
                    ToastAlone.showToast(mContext, "文件：" + data.get(selectMediaPosition).getOriginalFilePath() + "不存在");
                }
            }
        });
    }

    private void setAddMaterial(T t) {
        if (addMaterial != null) {
            addMaterial.addMaterial(t);
        }
    }

    /**
     * Attaching to a host that does not implement AddMaterial throws a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 这个接口是传值给activity,通常也算是观察者模式吧
        if (context instanceof AddMaterial) {
            addMaterial = (AddMaterial) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement CallBack");
        }
    }

    /**
     * Turns off automatic load-more, pull-to-refresh and load-more, so the listener in
     * initListener is not triggered by the user.
     */
    private void initView() {
        refMaterial.setAutoLoadMore(false);
        refMaterial.setEnableRefresh(false);
        refMaterial.setEnableLoadmore(false);
    }


    private void initData() {
        materialLibraryAdapter = new MaterialLibraryAdapter<>(mContext);
        materialLibraryAdapter.setData(data);
        // The grid has four columns scrolling vertically, and it opens at the position saved by
        // the last item tap in any instance.
        rvMaterialLibrary.setLayoutManager(new GridLayoutManager(mContext, 4, LinearLayoutManager.VERTICAL, false));
        rvMaterialLibrary.setAdapter(materialLibraryAdapter);
        //滑动到指定位置
        rvMaterialLibrary.scrollToPosition(AppConfig.selectMediaPosition);
    }

    private void findView() {
        refMaterial = ((TwinklingRefreshLayout) rootView.findViewById(R.id.ref_material));
        rvMaterialLibrary = ((RecyclerView) rootView.findViewById(R.id.rv_material_library));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.i(TAG, "onDestroyView: 销毁");
    }

    /**
     * Must be called before getTittle, which reads the folder name from this value and throws if
     * it is still null.
     */
    public void setPickMediaTab(PickMediaTab pickMediaTab) {
        this.pickMediaTab = pickMediaTab;
    }

    public String getTittle() {
        return pickMediaTab.getFolderName();
    }
}
