/*
 * Lists recommended "dazzle" images grouped into labelled sections, and opens the photo upload
 * flow. A pull-to-refresh reload or an add-success reply calls loadDazzles, which shows progress
 * and asks DazzleApi for recommendations. The reply comes back through handler into
 * showRecommends, which rebuilds the shared dazzleList in place and notifies the adapter. The
 * upload button opens PhotoPicker's chooser. The chosen or captured image arrives in
 * onActivityResult and is forwarded to EditPictureActivity, and the right-hand title button opens
 * MineUpdateDazzleActivity.
 */
package net.brarinex.easywalking.activity.dazzle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.DazzleApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.adapter.DazzleListAdapter;
import net.brarinex.easywalking.been.DazzleListBean;
import net.brarinex.easywalking.been.DazzleRecommendBean;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.PhotoPicker;
import net.brarinex.easywalking.view.DividerItemDecoration;

public class AdditionDazzleActivity extends MBaseActivity implements View.OnClickListener {
    private XRecyclerView recyclerView;
    private TextView uploadButton;
    /**
     * The adapter keeps this exact list instance, so updates must mutate it in place. Assigning a
     * new list would leave the adapter showing the old data.
     */
    private List<DazzleListBean> dazzleList=new ArrayList<>();
    private DazzleListAdapter adapter;

    /**
     * handler is also handed to DazzleListAdapter. Every message dismisses the progress dialog
     * first. Returning false lets Handler's own handleMessage run as well.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both calls run for every message, so the progress dialog and the pull-to-refresh
            // indicator stop even for codes the switch ignores.
            dismissProgress();
            recyclerView.refreshComplete();
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR:// 请求失败
                    showShortToast("加载失败，请稍后重试");
                    if(adapter!=null)adapter.notifyDataSetChanged();
                    break;
                case 20088:// 炫彩推荐列表
                    DazzleRecommendBean bean = (DazzleRecommendBean) msg.obj;
                    showRecommends(bean);
                    break;
                case 20092:// 添加炫彩结果
                    HttpBaseBean base= (HttpBaseBean) msg.obj;
                    // A failed or null add reply is silent. Only success shows a toast and reloads
                    // the recommendations.
                    if(base!=null&&base.isSussess()){
                        showShortToast("添加成功");
                        loadDazzles();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addition_dazzle);
        initViews();
        // Loading starts after initViews, because the handler's reply path uses recyclerView and
        // adapter, and both are assigned there.
        loadDazzles();
    }
    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        recyclerView=(XRecyclerView)findViewById(R.id.rlv_dazzle_list);
        uploadButton=(TextView)findViewById(R.id.tv_upload_dazzle);
        // A grid with one span lays sections out as a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.addItemDecoration(new DividerItemDecoration(20));
        adapter=new DazzleListAdapter(dazzleList,handler);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshProgressStyle(4);
        // Load-more is disabled, which is why onLoadMore has an empty body. Only pull-to-refresh
        // triggers a reload.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadDazzles();
            }

            @Override
            public void onLoadMore() {

            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.addition_dazzle_wheel);
        TextView temp=((TextView) findViewById(R.id.tv_right));
        temp.setTextColor(getResources().getColor(R.color.color_00AD66));
        temp.setText(R.string.my_uploads);
        temp.setVisibility(View.VISIBLE);
        temp.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
    }

    private void loadDazzles() {
        // Every load shows the dialog, including pull-to-refresh, and the handler dismisses it
        // when the reply arrives.
        showProgress("加载中...");
        DazzleApi.fetchRecommend(handler);
    }

    private void showRecommends(DazzleRecommendBean bean) {
        // A null bean or null data returns before clear(), so the current sections stay on screen
        // unchanged.
        if(bean==null||bean.getData()==null)return;
        // The list is cleared before rebuilding, so repeated refreshes replace the sections
        // instead of appending duplicates.
        dazzleList.clear();
        DazzleRecommendBean.DazzleRecommend recommend=bean.getData();
        // Each group becomes one section only if it is non-null and non-empty. Display order is
        // fixed by these blocks, not by the type IDs. For example, if only the default and lovers
        // groups have items, two sections appear, with type IDs "0" then "1".
        if(recommend.getRecommends()!=null&&recommend.getRecommends().size()>0){
            DazzleListBean listBean=new DazzleListBean();
            listBean.setType("智能推荐");
            listBean.setTypeID("5");
            listBean.setDazzleBeans(recommend.getRecommends());
            dazzleList.add(listBean);
        }
        if(recommend.getDefaultList()!=null&&recommend.getDefaultList().size()>0){
            DazzleListBean listBean=new DazzleListBean();
            listBean.setType("默认");
            listBean.setTypeID("0");
            listBean.setDazzleBeans(recommend.getDefaultList());
            dazzleList.add(listBean);
        }
        if(recommend.getEnjoyTour()!=null&&recommend.getEnjoyTour().size()>0){
            DazzleListBean listBean=new DazzleListBean();
            listBean.setType("享游夏日");
            listBean.setTypeID("2");
            listBean.setDazzleBeans(recommend.getEnjoyTour());
            dazzleList.add(listBean);
        }
        if(recommend.getIceSnows()!=null&&recommend.getIceSnows().size()>0){
            DazzleListBean listBean=new DazzleListBean();
            listBean.setType("冰雪骑缘");
            listBean.setTypeID("4");
            listBean.setDazzleBeans(recommend.getIceSnows());
            dazzleList.add(listBean);
        }
        if(recommend.getLovers()!=null&&recommend.getLovers().size()>0){
            DazzleListBean listBean=new DazzleListBean();
            listBean.setType("情侣踏青");
            listBean.setTypeID("1");
            listBean.setDazzleBeans(recommend.getLovers());
            dazzleList.add(listBean);
        }
        if(recommend.getMapleLeaves()!=null&&recommend.getMapleLeaves().size()>0){
            DazzleListBean listBean=new DazzleListBean();
            listBean.setType("枫叶踏秋");
            listBean.setTypeID("3");
            listBean.setDazzleBeans(recommend.getMapleLeaves());
            dazzleList.add(listBean);
        }
        // One full notify redraws every section, since the list was rebuilt from scratch.
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_upload_dazzle://上传炫彩照片
                // The chooser's result comes back through onActivityResult under request code 160
                // or 161.
                PhotoPicker.showChooser(this, 1);
                break;
            case R.id.tv_right:
                startActivity(new Intent(this,MineUpdateDazzleActivity.class));
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 160:// 相册选图
                // The picked image's URI is read from the returned intent. If no intent comes
                // back, nothing happens.
                if (data != null) {
                    startEditPicture(data.getData());
                }
                break;
            case 161:// 拍照
                // The camera branch requires RESULT_OK and reads the capture from
                // PhotoPicker.picturesFile. It continues only if that path is an existing regular
                // file.
                if (resultCode == RESULT_OK) {
                    File temp = new File(PhotoPicker.picturesFile);
                    if (temp.isFile()) {
                        Uri uri = Uri.fromFile(temp);
                        startEditPicture(uri);
                    }
                }
                break;

        }
    }

    public void startEditPicture(Uri uri) {
        Intent intent = new Intent(this, EditPictureActivity.class);
        // The URI is passed as a Parcelable extra under "editImage", which the editing screen
        // reads.
        intent.putExtra("editImage", uri);
        startActivity(intent);
    }
}
