/*
 * Task hub where the user picks a reward task and sees their coin count. Tapping a task icon opens
 * a reminder dialog with a background chosen by task number. Its button starts GameTaskActivity,
 * opens ZXVideoActivity at videoIndex, or plays a rewarded video ad. The ad handler is created and
 * starts loading in onCreate. waitingVideo records that the user asked to watch, so a later load
 * success shows the ad at once. The handler takes three replies: ad settings that can disable the
 * game and video icons, the next video index, and the coin count. These are requested in onCreate
 * and again in onResume.
 */
package net.brarinex.easywalking.activity.task;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import fsa.wes.ddt.plugin.PluginController;

import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.webview.GoodsWebViewActivity;
import net.brarinex.easywalking.api.RewardApi;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.Abvert;
import net.brarinex.easywalking.been.IncentiveVideoBean;
import net.brarinex.easywalking.been.ZXCoinBean;

public class TaskSelectActivity extends MBaseActivity implements  View.OnClickListener,RewardVideoListener {

    private TextView coinCountText;
    private ImageView zxVideoIcon,gameIcon,videoIcon,downloadIcon,goodsIcon;
    private Dialog  taskDialog;
    /**
     * Set from reply 20097 as the returned number plus one, so a reply of 3 gives 4. While it is
     * 0, a toast is shown instead of opening the video screen.
     */
    private int videoIndex = 0;
    /**
     * Lets load callbacks tell a load the user is waiting for apart from the preload started in
     * onCreate.
     */
    private boolean waitingVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_select_1);
        coinCountText = findViewById(R.id.task_coin_num);
        findViewById(R.id.lin_back).setOnClickListener(this);
        gameIcon = findViewById(R.id.cl_task_game);
        zxVideoIcon = findViewById(R.id.cl_task_zxvideo);
        videoIcon = findViewById(R.id.cl_task_video);
        downloadIcon = findViewById(R.id.cl_task_download);
        goodsIcon = findViewById(R.id.btn2goodsweb);
        gameIcon.setOnClickListener(this);
        zxVideoIcon.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        downloadIcon.setOnClickListener(this);
        goodsIcon.setOnClickListener(this);
        initVideoAd();
        // queryAd replies with 20098 and queryZxCoin with 20081.
        RewardApi.queryAd(handler);
        RewardApi.queryZxCoin(handler);
    }

    private MTGRewardVideoHandler videoHandler;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.cl_task_game:
                // Task numbers 1, 2 and 3 map to the game, the video series and the rewarded ad in
                // showTaskDialog.
                showTaskDialog(1);
                break;
            // These tv_finish_* cases do the same things as the dialog button for each task.
            case R.id.tv_finish_game:
                startActivity(new Intent(this, GameTaskActivity.class));
                break;
            case R.id.cl_task_zxvideo:
                showTaskDialog(2);
                break;
            case R.id.tv_finish_zxvideo:
                if (videoIndex !=0){
                    Intent intent = new Intent(this,ZXVideoActivity.class);
                    intent.putExtra("currentVideo",videoIndex);
                    startActivity(intent);
                }else{
                    showShortToast("已观看完成所有视频");
                }
                break;
            case R.id.tv_finish_task:
                // The download task and this id both only call stop() on the plugin controller.
                PluginController.getInstance(this).stop();
                break;
            case R.id.cl_task_video:
                showTaskDialog(3);
                break;
            case R.id.tv_finish_video:
                waitingVideo = true;
                // If an ad is already loaded it plays now, tagged with the user id. Otherwise a
                // cancellable progress dialog is shown and a load starts, and onVideoLoadSuccess
                // plays the ad when it arrives.
                if (videoHandler.isReady()) {
                    videoHandler.show("1", MyApplication.userBean.getId());
                } else {
                    showProgress("加载中...");
                    progressDialog.setCancelable(true);
                    videoHandler.load();
                }
                break;
            case R.id.cl_task_download:
                PluginController.getInstance(this).stop();
                break;
            case R.id.btn2goodsweb:
                startActivity(new Intent(this,GoodsWebViewActivity.class));
                break;
        }

    }

    /**
     * state picks the dialog background, and any other value keeps the layout's default. The
     * button listener keeps state to decide which task to start.
     */
    private void showTaskDialog(int  state) {
         View view = View.inflate(this,R.layout.dialog_task_reminder,null);
        RelativeLayout llbg = view.findViewById(R.id.task_dialog_bg);
        switch (state){
             case 1:
                llbg.setBackgroundResource(R.mipmap.task_dialog_zc);
                 break;
            case 2:
                llbg.setBackgroundResource(R.mipmap.task_dialog_zx);
                break;
            case 3:
                llbg.setBackgroundResource(R.mipmap.task_dialog_jl);
                break;
        }
        // The dialog is kept in a field so that both the button and the key listener can dismiss
        // it.
        taskDialog = showDialog(view, false);
        view.findViewById(R.id.dialog_btn_task).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                taskDialog.dismiss();
                if (state ==1){
                    startActivity(new Intent(TaskSelectActivity.this, GameTaskActivity.class));
                }else if (state ==2){
                    if (videoIndex !=0){
                        Intent intent = new Intent(TaskSelectActivity.this,ZXVideoActivity.class);
                        intent.putExtra("currentVideo",videoIndex);
                        startActivity(intent);
                    }else{
                        showShortToast("已观看完成所有视频");
                    }
                }else if (state ==3){
                    waitingVideo = true;
                    if (videoHandler.isReady()) {
                        videoHandler.show("1", MyApplication.userBean.getId());
                    } else {
                        showProgress("加载中...");
                        progressDialog.setCancelable(true);
                        videoHandler.load();
                    }
                }
            }
        });
        // The back key dismisses the dialog on key down; returning false still lets the default
        // key handling run.
        taskDialog.setOnKeyListener(keyListener);
    }
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                taskDialog.dismiss();
            }
            return false;
        }
    };

    @Override
    public void onVideoLoadSuccess(String s) {
        // When the user is waiting, the progress is closed and the ad plays, but only if isReady()
        // confirms it.
        if (waitingVideo){
            dismissProgress();
            if (videoHandler.isReady()){
                videoHandler.show("1", MyApplication.userBean.getId());
            }
        }
    }

    @Override
    public void onLoadSuccess(String s) {

    }

    @Override
    public void onVideoLoadFail(String s) {

        if (waitingVideo){
            dismissProgress();
            // The SDK's limit message shows a daily-limit toast, and any other failure shows the
            // generic retry toast.
            if (s!=null &&s.equals("Play more than limit")){
                showShortToast("今日已达上限");
            }else{
                showShortToast("视频加载失败，请稍后重试！");
            }
        }
    }

    @Override
    public void onAdShow() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on return from a task screen: queryAdCount refreshes videoIndex through 20097, and
        // the coin count is requested again.
        RewardApi.queryAdCount(handler);
        RewardApi.queryZxCoin(handler);
    }

    @Override
    public void onAdClose(boolean b, String s, float v) {

    }

    @Override
    public void onShowFail(String s) {
        showShortToast("视频加载失败，请稍后重试！");
    }

    @Override
    public void onVideoAdClicked(String s) {

    }
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 20098:
                    Abvert abvert = (Abvert) msg.obj;
                    // Entry "5" controls the game icon and "6" the video-series icon. A
                    // dockingState of 0 shows the active icon; any other value shows the disabled
                    // icon and makes it unclickable. Other ids are ignored.
                    List<Abvert.DataBean.AdvertisementDeveloperVOBean> advertisementDeveloperVO = abvert.getData().getAdvertisementDeveloperVO();
                    for (int i = 0; i < advertisementDeveloperVO.size(); i++) {
                        Abvert.DataBean.AdvertisementDeveloperVOBean advertisementDeveloperVOBean = advertisementDeveloperVO.get(i);
                        String id = advertisementDeveloperVOBean.getId();
                        String platformName = advertisementDeveloperVOBean.getPlatformName();
                        int dockingState = advertisementDeveloperVOBean.getDockingState();
                        if ("5".equals(id)){
                            if (dockingState == 0){
                                gameIcon.setBackgroundResource(R.mipmap.task_icon_1);
                            }else{
                                gameIcon.setBackgroundResource(R.mipmap.task_icon_1_disabled);
                                gameIcon.setClickable(false);
                            }
                        }else if ("6".equals(id)){
                            if (dockingState == 0){
                                zxVideoIcon.setBackgroundResource(R.mipmap.task_icon_2);
                            }else{
                                zxVideoIcon.setBackgroundResource(R.mipmap.task_icon_2_disabled);
                                zxVideoIcon.setClickable(false);
                            }
                        }
                    }
                    break;
                case 20097:
                    IncentiveVideoBean incentiveVideoBean = (IncentiveVideoBean) msg.obj;
                    // The index changes only on a successful, non-null reply; otherwise the
                    // previous value stays.
                    if (incentiveVideoBean != null && incentiveVideoBean.isSussess()) {
                        videoIndex = incentiveVideoBean.getData()+1;
                    }
                    break;

                case 20081:
                    ZXCoinBean zxCoinBean = (ZXCoinBean) msg.obj;
                    if (zxCoinBean != null) {
                        // A null reply leaves the last shown count.
                        coinCountText.setText(zxCoinBean.getCount()+"");
                    }
                    break;
            }
            return false;
        }
    });


    private void initVideoAd() {

        // The listener is set before load() so that this first preload already reports to this
        // activity.
        videoHandler = new MTGRewardVideoHandler(this, "YOUR_MTG_UNIT_ID");
        videoHandler.setRewardVideoListener(this);
        videoHandler.load();
    }

}
