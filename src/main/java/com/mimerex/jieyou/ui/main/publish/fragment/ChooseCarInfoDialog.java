/*
 * Builds a dialog in which the user picks a vehicle type from two four-column grids, then passes
 * the pick to a registered listener. On first view creation it links the two adapters to empty
 * lists and requests the truck list. It then fills those same lists from the response: trucks go
 * to the car-style grid and boats to the goods-type grid. The confirm button reads each adapter's
 * selected index, returns one TypeBean through OnChooseCarInfoListener and closes the dialog.
 * Cancel only closes it.
 */
package com.mimerex.jieyou.ui.main.publish.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiGetTruckList;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.databean.TruckListBean;
import com.mimerex.jieyou.ui.base.BaseDialogFragment;
import com.mimerex.jieyou.ui.main.publish.adapter.CarStyleAdapter;
import com.mimerex.jieyou.ui.main.publish.adapter.GoodsTypeAdapter;
import com.mimerex.jieyou.utils.ToastAlone;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ChooseCarInfoDialog extends BaseDialogFragment {

    private TextView mTvCarStyle;
    private RecyclerView mRvCarStyle;
    private TextView mTvGoodsType;
    private RecyclerView mRvGoodsType;
    private Button mBtnCancel;
    private Button mBtnSure;

    private boolean animationStart;
    private View chooseCarInfo;
    private CarStyleAdapter carStyleAdapter;
    private List<TruckListBean.TypeBean> carStyleData;
    private GoodsTypeAdapter goodsTypeAdapter;
    private List<TruckListBean.TypeBean> goodsTypeData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setBottomOut(true);
        // The view hierarchy and the network request are created only once. Later onCreateView
        // calls reuse mRootView, so initData does not run again and the lists are not filled
        // twice.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.dialog_choose_car_info, container);
            findView();
            initView();
            initData();
            initListener();
        }
        // A reused view can still be attached to the parent from an earlier show, and Android
        // allows a view only one parent, so it is detached before being returned.
        if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    private void findView() {
        mTvCarStyle = mRootView.findViewById(R.id.tv_car_style);
        mRvCarStyle = mRootView.findViewById(R.id.rv_car_style);
        mTvGoodsType = mRootView.findViewById(R.id.tv_goods_type);
        mRvGoodsType = mRootView.findViewById(R.id.rv_goods_type);
        mBtnCancel = mRootView.findViewById(R.id.btn_cancel);
        mBtnSure = mRootView.findViewById(R.id.btn_sure);
    }

    private void initView() {
        GridLayoutManager carStyleLayoutManager = new GridLayoutManager(mContext, 4);
        GridLayoutManager goodsTypeLayoutManager = new GridLayoutManager(mContext, 4);
        GridLayoutManager tankLayoutManager = new GridLayoutManager(mContext, 4);
        mRvCarStyle.setLayoutManager(carStyleLayoutManager);
        mRvGoodsType.setLayoutManager(goodsTypeLayoutManager);

        carStyleAdapter = new CarStyleAdapter(mContext);
        carStyleData = new ArrayList<>();
        // The adapters receive the list objects that initData later appends to before calling
        // notifyDataSetChanged, so these references must stay the same objects.
        carStyleAdapter.setData(carStyleData);
        mRvCarStyle.setAdapter(carStyleAdapter);

        goodsTypeAdapter = new GoodsTypeAdapter(mContext);
        goodsTypeData = new ArrayList<>();
        goodsTypeAdapter.setData(goodsTypeData);
        mRvGoodsType.setAdapter(goodsTypeAdapter);

        // Both adapters must exist before they are linked to each other, so these calls come last.
        goodsTypeAdapter.setCardStyleAdapter(carStyleAdapter);
        carStyleAdapter.setGoodsTypeAdapter(goodsTypeAdapter);
    }

    private void initListener() {
        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TruckListBean.TypeBean carInfo = null;
                // A value of -1 from getSelectPosition means that grid has no pick.
                if (carStyleAdapter.getSelectPosition() != -1)
                    carInfo = carStyleData.get(carStyleAdapter.getSelectPosition());
                // The goods-type check runs second, so when both grids have a pick the goods-type
                // entry wins. For example, a car style at index 1 and a goods type at index 0
                // sends goodsTypeData.get(0).
                if (goodsTypeAdapter.getSelectPosition() != -1)
                    carInfo = goodsTypeData.get(goodsTypeAdapter.getSelectPosition());
                // With no pick in either grid, a toast asks for a type and the dialog stays open.
                if (carInfo == null) {
                    ToastAlone.showToast(mContext, getString(R.string.please_choose_car_type));
                    return;
                }
                if (onChooseCarInfoListener != null) {
                    onChooseCarInfoListener.onCarInfo(carInfo);
                }
                dismiss();
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void initData() {
        ApiGetTruckList.create().start(new BaseApi.ApiObserver<TruckListBean>() {
            @Override
            public void onAccept(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<TruckListBean> response) {
                // Only a response with code 1 and non-null data fills the grids. Any other
                // response, like the empty onError, leaves them empty with no message to the user.
                if (response.code == 1 && response.data != null) {
                    TruckListBean truckListBean = response.data;
                    List<TruckListBean.TypeBean> boats = truckListBean.getBoats();
                    List<TruckListBean.TypeBean> trucks = truckListBean.getTrucks();
                    if (trucks != null && trucks.size() > 0) {
                        // Trucks feed the car-style grid and boats feed the goods-type grid. A
                        // null or empty list leaves its grid unchanged.
                        carStyleData.addAll(trucks);
                        carStyleAdapter.notifyDataSetChanged();
                    }
                    if (boats != null && boats.size() > 0) {
                        goodsTypeData.addAll(boats);
                        goodsTypeAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    private OnChooseCarInfoListener onChooseCarInfoListener;

    /**
     * Registers the OnChooseCarInfoListener that the confirm button calls. Without one, confirming
     * only closes the dialog.
     */
    public void setOnChooseLocationListener(OnChooseCarInfoListener onChooseCarInfoListener) {
        this.onChooseCarInfoListener = onChooseCarInfoListener;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called once per successful confirm with the single TypeBean that the confirm handler chose
     * by its check order.
     */
    public interface OnChooseCarInfoListener {
        void onCarInfo(TruckListBean.TypeBean carInfo);
    }
}
