/*
 * Shows the progress and badge rewards of one task passed in through the starting Intent, and lets
 * the user share an invite link or claim a badge. onCreate binds the views and loads a rule page
 * into the WebView. onResume asks CampaignHttp for the task details, and each reply comes back to
 * mHandler, keyed by msg.what. A successful details reply (20039) fills the header, progress bars
 * and badge grid, then requests the reward popup (20041). Claiming a badge through getReward
 * produces a 20040 reply that marks that badge in badgeList, and share clicks set share_media
 * before calling setShare, whose outcome reaches umShareListener.
 */
package net.brarinex.easywalking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.List;

import net.brarinex.easywalking.adapter.TaskDetailsAdapter;
import net.brarinex.easywalking.base.MBaseActivity;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Task;
import net.brarinex.easywalking.been.TaskDetails;
import net.brarinex.easywalking.been.TaskPop;
import net.brarinex.easywalking.http.CampaignHttp;
import net.brarinex.easywalking.view.DialogView;
import net.brarinex.easywalking.view.MyGridView;

public class TaskDetailsActivity extends MBaseActivity implements View.OnClickListener {
    private LinearLayout lin;
    private LinearLayout linFault;
    private ImageView imgHead;
    private TextView tvName;
    private TextView tvShareNum;
    private TextView tvRequestNum;
    private TextView tvFaultNum;
    private ProgressBar shareBar;
    private ProgressBar requestBar;
    private ProgressBar faultBar;
    private MyGridView gridView;
    /**
     * Holds the last details reply; getTaskPop reads its current badge level, so a successful
     * 20039 reply must arrive before any popup request is sent.
     */
    private TaskDetails taskDetails;
    private TaskDetailsAdapter adapter;
    private Task.TaskBean taskBean;     //传入参数
    /**
     * Target platform chosen in onClick; it must be assigned before setShare runs, because
     * setShare passes it to ShareAction as the platform.
     */
    private SHARE_MEDIA share_media;
    private WebView webView;
    private ScrollView sc;
    /**
     * Badge list from the details reply, shared with the grid adapter; a successful claim changes
     * an entry in place and rebuilds the adapter from this same list.
     */
    private List<TaskDetails.TaskDetailsBean.TaskDetailsBeans> badgeList;
    private DialogView dialogView;      //领取奖励对话框
    /**
     * Set by getReward and read when the 20040 reply arrives, so the claimed badge can be found in
     * badgeList by id.
     */
    private TaskDetails.TaskDetailsBean.TaskDetailsBeans taskDetailsBeans;  //当前领取证章
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_task_details);
        initView();
    }

    private void initView() {
        TextView tvHead = (TextView) findViewById(R.id.tv_head);
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        LinearLayout linBack = (LinearLayout) findViewById(R.id.lin_back);
        tvRight.setText("分享");
        sc = (ScrollView) findViewById(R.id.sc_atd);
        lin = (LinearLayout) findViewById(R.id.lin_atd);
        linFault = (LinearLayout) findViewById(R.id.lin_atd_fault);
        imgHead = (ImageView) findViewById(R.id.img_atd);
        tvName = (TextView) findViewById(R.id.tv_atd_level);
        tvShareNum = (TextView) findViewById(R.id.tv_share_num);
        tvRequestNum = (TextView) findViewById(R.id.tv_reqeust_num);
        tvFaultNum = (TextView) findViewById(R.id.tv_fault_num);
        shareBar = (ProgressBar) findViewById(R.id.progress_atd_share);
        requestBar = (ProgressBar) findViewById(R.id.progress_atd_request);
        faultBar = (ProgressBar) findViewById(R.id.progress_atd_fault);
        gridView = (MyGridView) findViewById(R.id.grid_reward);
        webView = (WebView) findViewById(R.id.web_view);
        TextView tvShare= (TextView) findViewById(R.id.tv_atd_share);
        TextView tvRequest = (TextView) findViewById(R.id.tv_atd_request);
        TextView tvFault = (TextView) findViewById(R.id.tv_atd_fault);

        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);//设置出现缩放工具
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        //隐藏水平滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new webViewClient());

        linBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvRequest.setOnClickListener(this);
        tvFault.setOnClickListener(this);

        //获取传入参数
        Bundle bundle = this.getIntent().getExtras();
        // Without extras or a taskBean, the title, page and data are never loaded, and onResume
        // skips its network requests as well.
        if (bundle != null) {
            taskBean = (Task.TaskBean) bundle.getSerializable("taskBean");   //传入了固定参数，更多相信信息需进网络请求，然后刷新界面
            if (taskBean != null) {
                tvHead.setText(taskBean.getTaskName());
                showProgress("数据加载中...");
                // Template 1 gets one rule page and any other value gets the other; appending the
                // current time in milliseconds makes each load a distinct URL. The same template
                // value later decides which progress section the details reply shows.
                if (taskBean.getTemplate()==1){
                    webView.loadUrl("http://www.ridehub.example/xm/rwgz.html?time="+System.currentTimeMillis());
                }else{
                    webView.loadUrl("http://www.ridehub.example/xm/ejhz.html?time="+System.currentTimeMillis());
                }
            }
        }
    }
    /**
     * Loads each navigated link inside this same WebView and returns true, so the system does not
     * hand the link to another app.
     */
    private static class webViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the header, the task rows, the share popup and the reward popup.
        // Each share button only records its platform before calling setShare.
        switch (v.getId()) {
            case R.id.tv_acd_wei:
                share_media = SHARE_MEDIA.WEIXIN;
                setShare();
                break;
            case R.id.tv_acd_peng:
                //朋友圈
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                setShare();
                break;
            case R.id.tv_acd_qq:
                //qq
                share_media = SHARE_MEDIA.QQ;
                setShare();
                break;
            case R.id.tv_acd_bo:
                //微博
                share_media = SHARE_MEDIA.SINA;
                setShare();
                break;
            case R.id.tv_acd_kong:
                //qq空间
                share_media = SHARE_MEDIA.QZONE;
                setShare();
                break;
            //任务详情单击事件
            case R.id.tv_atd_share:
                setClass(getApplicationContext(),DistanceListActivity.class);
                break;
            case R.id.tv_atd_request:
                setClass(getApplicationContext(),RequestActivity.class);
                break;
            case R.id.tv_atd_fault:
                setClass(getApplicationContext(),FaultActivity.class);
                break;
            // tv_cancle and tv_share belong to the reward popup built in the 20041 case of
            // mHandler.
            case R.id.tv_cancle:
                //领取奖励 取消事件
                mPopuwindow2.dismiss();
                break;
            // Closes the reward popup before opening the share popup, so the two are not shown at
            // the same time.
            case R.id.tv_share:
                //领取奖励 分享事件
                mPopuwindow2.dismiss();
                shareWindow();
                break;
            case R.id.lin_back:
                finish();
                break;
            case R.id.tv_right:
                // The scroll view is made visible only in the successful details branch, so
                // sharing from the header does nothing until the task details have loaded.
                if (sc.getVisibility()==View.VISIBLE){
                    shareWindow();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取证章奖励
     */
    public void getReward(TaskDetails.TaskDetailsBean.TaskDetailsBeans taskDetailsBeans) {
        // Remembers the badge so the 20040 reply can find it, then sends its level, this task's id
        // and the badge id. taskBean must already be set, and the reply arrives in mHandler.
        this.taskDetailsBeans = taskDetailsBeans;
        showProgress("领取奖励中");
        CampaignHttp.getReward(String.valueOf(taskDetailsBeans.getBadgeLevel()),String.valueOf(taskBean.getTaskId()),taskDetailsBeans.getId(),mHandler);
    }

    /**
     * 开始分享
     */
    private void setShare() {
        // The invite link carries the user's id and the task template, so MyApplication.userBean
        // and taskBean must be non-null here; the share outcome goes to umShareListener.
        UMImage image = new UMImage(getApplicationContext(), R.mipmap.ebike_about);
        UMWeb web = new UMWeb("http://a1.ridehub.example/activity/register/?invitNo=" + MyApplication.userBean.getId()+"&templateId="+taskBean.getTemplate());
        web.setTitle(getString(R.string.app_name));//标题
        web.setDescription("我在智享单车玩赢取骑行券任务，大家一起加入吧！");//描述
        web.setThumb(image);  //缩略图
        new ShareAction(this).setPlatform(share_media).setCallback(umShareListener).withMedia(web).share();
    }
    private void shareWindow() {
        // Inflates the share layout, shows it as a bottom popup, and routes its five platform
        // buttons back to onClick.
        View mView = LayoutInflater.from(this).inflate(R.layout.share, null);
        //分享弹窗的父布局
        bottomPopupWindow(0, 0, mView);
        TextView tvWei = (TextView) mView.findViewById(R.id.tv_acd_wei);
        TextView tvPeng = (TextView) mView.findViewById(R.id.tv_acd_peng);
        TextView tvQQ = (TextView) mView.findViewById(R.id.tv_acd_qq);
        TextView tvBo = (TextView) mView.findViewById(R.id.tv_acd_bo);
        TextView tvKong = (TextView) mView.findViewById(R.id.tv_acd_kong);
        tvWei.setOnClickListener(this);
        tvPeng.setOnClickListener(this);
        tvQQ.setOnClickListener(this);
        tvBo.setOnClickListener(this);
        tvKong.setOnClickListener(this);
    }

    /**
     * Each callback first closes the popup held in mPopuwindow, then reports the outcome with a
     * toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            mPopuwindow.dismiss();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            mPopuwindow.dismiss();
            // A result on the favorite target is reported as a save, and every other platform as a
            // share.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                showToastView("收藏成功");
            } else {
                showToastView("分享成功");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            mPopuwindow.dismiss();
            // When the message contains "2008", WeChat and QQ targets get a hint to install the
            // client instead of the generic failure toast.
            if (t.getMessage() != null && t.getMessage().indexOf("2008")!=-1){
                if (platform.name().equals("WEIXIN") || platform.name().equals("WEIXIN_CIRCLE")) {
                    showToastView("分享失败，请安装微信客户端");
                    return;
                } else if (platform.name().equals("QQ") || platform.name().equals("QZONE")) {
                    showToastView("分享失败，请安装QQ客户端");
                    return;
                }
            }
            // Messages without the code, a null message, and platforms other than these four all
            // fall through to the generic failure toast.
            showToastView("分享失败");
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            mPopuwindow.dismiss();
            showToastView("分享取消");
        }
    };
    /**
     * Receives CampaignHttp replies. clearTask runs for every message, whatever its code, before
     * the switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            clearTask();
            switch (msg.what) {
                // 10000 is the network failure code, and only the error string is shown for it.
                case 10000:
                    showToastView(getString(R.string.http_error));
                    break;
                case 20039:
                    //任务详情
                    taskDetails = (TaskDetails) msg.obj;
                    if (taskDetails != null) {
                        if (taskDetails.isSussess()) {
                            sc.setVisibility(View.VISIBLE);
                            //加载领取的最新证章
                            Glide.with(getApplicationContext()).load(taskDetails.getData().getCurrentBadgeImgUrl()).into(imgHead);
                            tvName.setText(taskDetails.getData().getCurrentBadgeName() );
                            //设置进度条
                            if (taskBean.getTemplate()==1){
                                lin.setVisibility(View.VISIBLE);
                            }else{
                                linFault.setVisibility(View.VISIBLE);
                            }

                            // Each rule feeds one bar by task type: 1 goes to the share bar, 5 to
                            // the request bar, and any other type to the fault bar. For a rule
                            // with currentNum 3 and completeNum 10, the text reads 3/10 and the
                            // bar gets max 10 and progress 3. If two rules map to the same bar,
                            // the later one overwrites it.
                            if (taskDetails.getData().getRuleList() != null && taskDetails.getData().getRuleList().size() != 0) {
                                for (int i = 0; i < taskDetails.getData().getRuleList().size(); i++) {
                                    int type = taskDetails.getData().getRuleList().get(i).getTaskType();
                                    if (type == 1) {
                                        shareBar.setMax(taskDetails.getData().getRuleList().get(i).getCompleteNum());
                                        tvShareNum.setText(taskDetails.getData().getRuleList().get(i).getCurrentNum()+"/"+taskDetails.getData().getRuleList().get(i).getCompleteNum());
                                        shareBar.setProgress(taskDetails.getData().getRuleList().get(i).getCurrentNum());
                                    } else if (type == 5) {
                                        requestBar.setMax(taskDetails.getData().getRuleList().get(i).getCompleteNum());
                                        tvRequestNum.setText(taskDetails.getData().getRuleList().get(i).getCurrentNum()+"/"+taskDetails.getData().getRuleList().get(i).getCompleteNum());
                                        requestBar.setProgress(taskDetails.getData().getRuleList().get(i).getCurrentNum());
                                    } else {
                                        faultBar.setMax(taskDetails.getData().getRuleList().get(i).getCompleteNum());
                                        tvFaultNum.setText(taskDetails.getData().getRuleList().get(i).getCurrentNum()+"/"+taskDetails.getData().getRuleList().get(i).getCompleteNum());
                                        faultBar.setProgress(taskDetails.getData().getRuleList().get(i).getCurrentNum());
                                    }
                                }
                            }
                            //显示任务的证章图片
                            badgeList = taskDetails.getData().getBadgeList();
                            adapter = new TaskDetailsAdapter(TaskDetailsActivity.this, badgeList);
                            gridView.setAdapter(adapter);

                            // The popup request waits until this point so that it uses the current
                            // badge level from this reply.
                            getTaskPop();   //请求对应证章弹窗
                        } else {
                            showToastView(taskDetails.getMsg());
                        }
                    }
                    break;
                case 20040:
                    //证章领取 接口
                    HttpBaseBean httpBaseBean = (HttpBaseBean) msg.obj;
                    if (httpBaseBean != null){
                        if (httpBaseBean.isSussess()){
                            // Marks only the first badge whose id equals the claimed one with
                            // status 1, then rebuilds the adapter so the grid redraws it. An id
                            // with no match leaves the list unchanged, though the dialog still
                            // opens.
                            for (int i = 0; i < badgeList.size(); i++) {
                                if (badgeList.get(i).getId().equals(taskDetailsBeans.getId())) {
                                    badgeList.get(i).setBadgeStatus(1);
                                    break;
                                }
                            }
                            adapter = new TaskDetailsAdapter(TaskDetailsActivity.this, badgeList);
                            gridView.setAdapter(adapter);
                            // The confirm button closes the dialog and opens the voucher list,
                            // while the other button only closes it.
                            dialogView = new DialogView(TaskDetailsActivity.this, httpBaseBean.getMsg(), "确定", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //骑行券列表
                                    dialogView.dismiss();
                                    Intent intent = new Intent(TaskDetailsActivity.this,VoucherListActivity.class);
                                    startActivity(intent);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogView.dismiss();
                                }
                            });
                            dialogView.show();
                        }else{
                            showToastView(httpBaseBean.getMsg());
                        }
                    }
                    break;
                case 20041:
                    //任务||赛事奖励 弹窗
                    TaskPop taskPop = (TaskPop) msg.obj;
                    if (taskPop != null) {
                        if (taskPop.isSussess()) {
                            View tView = LayoutInflater.from(TaskDetailsActivity.this).inflate(R.layout.get_reward, null);
                            ImageView img = (ImageView) tView.findViewById(R.id.img_reward);
                            TextView tvContent = (TextView) tView.findViewById(R.id.tv_dialog_content);
                            TextView tvShare = (TextView) tView.findViewById(R.id.tv_share);
                            TextView tvCancle = (TextView) tView.findViewById(R.id.tv_cancle);
                            // Its share and cancel buttons both go to onClick, which closes
                            // mPopuwindow2 in either case.
                            tvShare.setOnClickListener(TaskDetailsActivity.this);
                            tvCancle.setOnClickListener(TaskDetailsActivity.this);
                            tvContent.setText(taskPop.getData().getPopupInformation());
                            //弹出“领取奖励”
                            centerPopupWindow(0, 0, tView);
                            Glide.with(getApplicationContext()).load(taskPop.getData().getBadgeImgUrl()).into(img);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so the share library receives the results of activities
        // started while sharing.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 任务||赛事奖励 弹窗
     */
    private void getTaskPop() {
        // Does nothing until a successful details reply exists, and the level it sends comes from
        // that stored reply.
        if (taskDetails!=null) {
            if (taskDetails.isSussess()) {
                CampaignHttp.getTaskPop(taskDetails.getData().getCurrentBadgeLevel(),taskBean.getTaskId(), mHandler);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Details are refreshed on each resume. On the first resume taskDetails is still null, so
        // getTaskPop sends nothing here and the popup request comes from the 20039 case. On later
        // resumes it uses the previous reply's level.
        if (taskBean != null) {
            CampaignHttp.getTaskDetails(taskBean.getTaskId(), mHandler);
            getTaskPop();
        }
    }
}
