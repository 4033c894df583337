/*
 * Shows one task's details. It reads the task passed in the intent, loads a rules page into the
 * WebView according to the task's template, and requests the task details on every resume, with
 * the reply arriving at handler. A successful reply fills in the badge, the progress rows and the
 * reward grid, then requests the reward popup, which the handler shows as a dialog. Claiming a
 * reward goes through receiveReward, which records the chosen badge so the handler can mark it
 * when the reply succeeds. Share links are built per platform and their outcome comes back through
 * shareListener; every handler message first dismisses the progress indicator.
 */
package net.brarinex.easywalking.activity.award;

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

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.CampaignApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.fault.FaultActivity;
import net.brarinex.easywalking.activity.sidebar.RequestActivity;
import net.brarinex.easywalking.activity.webview.DistanceWebViewActivity;
import net.brarinex.easywalking.adapter.TaskBadgeAdapter;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.been.Task;
import net.brarinex.easywalking.been.TaskDetails;
import net.brarinex.easywalking.been.TaskPop;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.view.MessageDialog;
import net.brarinex.easywalking.view.MyGridView;

/**
 * 微任务详情页
 */

public class TaskDetailsActivity extends MBaseActivity implements View.OnClickListener {

    /**
     * Task passed under the "taskBean" extra. When it is absent, no page loads and onResume
     * fetches nothing. The share, reward and badge requests all read it.
     */
    private Task.TaskBean taskBean;

    private ScrollView scrollView;

    private LinearLayout rulesLayout, faultLayout;

    private TextView shareNumText, requestNumText, faultNumText, levelText, shareButton, requestButton, faultButton;

    private ProgressBar shareProgress, requestProgress, faultProgress;

    private MyGridView rewardGrid;

    private WebView webView;

    private ImageView badgeImage;

    /**
     * Last details reply. loadBadgeInfo reads its current badge level, so this must be set before
     * that call.
     */
    private TaskDetails taskDetails;

    /**
     * Badge list from the details reply, shared with the grid adapter. The reward branch marks
     * entries in it and rebuilds the adapter over the same list.
     */
    private List<TaskDetails.TaskDetailsBean.TaskDetailsBeans> badgeList;

    /**
     * Badge whose reward was last requested. The reward branch of handler matches list entries
     * against its id.
     */
    private TaskDetails.TaskDetailsBean.TaskDetailsBeans selectedBadge;

    /**
     * Platform picked in the share popup. onClick sets it just before shareToPlatform reads it.
     */
    private SHARE_MEDIA shareMedia;

    private TaskBadgeAdapter badgeAdapter;

    /**
     * Kept in a field so its own button listeners can dismiss it.
     */
    private MessageDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_task_details);
        initViews();
    }

    private void initViews() {

        TextView head = (TextView) findViewById(R.id.tv_head);
        TextView shareText = (TextView) findViewById(R.id.tv_right);
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.lin_back);

        shareText.setText(R.string.share);
        scrollView = (ScrollView) findViewById(R.id.sc_atd);

        rulesLayout = (LinearLayout) findViewById(R.id.lin_atd);
        faultLayout = (LinearLayout) findViewById(R.id.lin_atd_fault);

        badgeImage = (ImageView) findViewById(R.id.img_atd);
        levelText = (TextView) findViewById(R.id.tv_atd_level);
        shareNumText = (TextView) findViewById(R.id.tv_share_num);
        requestNumText = (TextView) findViewById(R.id.tv_reqeust_num);
        faultNumText = (TextView) findViewById(R.id.tv_fault_num);
        shareProgress = (ProgressBar) findViewById(R.id.progress_atd_share);
        requestProgress = (ProgressBar) findViewById(R.id.progress_atd_request);
        faultProgress = (ProgressBar) findViewById(R.id.progress_atd_fault);
        rewardGrid = (MyGridView) findViewById(R.id.grid_reward);

        webView = (WebView) findViewById(R.id.web_view);
        shareButton = (TextView) findViewById(R.id.tv_atd_share);
        requestButton = (TextView) findViewById(R.id.tv_atd_request);
        faultButton = (TextView) findViewById(R.id.tv_atd_fault);

        // JavaScript, wide viewport and zoom are enabled for the rules page, with the on-screen
        // zoom buttons hidden.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webView.setHorizontalScrollBarEnabled(false);
        // Keeps link navigation inside this WebView instead of handing it to another app.
        webView.setWebViewClient(new UrlOverrideClient());
        backLayout.setOnClickListener(this);
        shareText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        requestButton.setOnClickListener(this);
        faultButton.setOnClickListener(this);

        // Without extras or a task bean, the header stays unset and no page loads; the details
        // fetch in onResume is also skipped.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            taskBean = (Task.TaskBean) bundle.getSerializable("taskBean");
            if (null != taskBean) {
                head.setText(taskBean.getTaskName());
                showProgress(getString(R.string.data_loading));
                // Template 1 picks one rules page and any other value picks the second, matching
                // the rules/fault layout split in the details branch. The current time is appended
                // so each load asks for a distinct URL.
                if (1 == taskBean.getTemplate()) {
                    webView.loadUrl("http://www.ride.example/xm/rwgz.html?time=" + System.currentTimeMillis());
                } else {
                    webView.loadUrl("http://www.ride.example/xm/ejhz.html?time=" + System.currentTimeMillis());
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every click is ignored unless AppUtils.isClickAllowed() returns true. This includes the
        // popup and dialog buttons, which also route here.
        if (AppUtils.isClickAllowed()) {
            switch (view.getId()) {
                case R.id.lin_back:
                    finish();
                    break;
                case R.id.tv_right:
                    // Sharing is offered only while the details view is visible, which the
                    // successful details branch of handler sets.
                    if (View.VISIBLE == scrollView.getVisibility()) {
                        showShareDialog();
                    }
                    break;
                // These five IDs belong to the share popup built in showShareDialog. Each stores
                // its platform and shares at once.
                case R.id.tv_acd_wei:
                    shareMedia = SHARE_MEDIA.WEIXIN;
                    shareToPlatform();
                    break;
                case R.id.tv_acd_peng:
                    shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                    shareToPlatform();
                    break;
                case R.id.tv_acd_qq:
                    shareMedia = SHARE_MEDIA.QQ;
                    shareToPlatform();
                    break;
                case R.id.tv_acd_bo:
                    shareMedia = SHARE_MEDIA.SINA;
                    shareToPlatform();
                    break;
                case R.id.tv_acd_kong:
                    shareMedia = SHARE_MEDIA.QZONE;
                    shareToPlatform();
                    break;
                // The three task buttons open their activities. A rule row whose stop is 1 makes
                // its button unclickable.
                case R.id.tv_atd_share:
                    openActivity(getApplicationContext(), DistanceWebViewActivity.class);
                    break;
                case R.id.tv_atd_request:
                    openActivity(getApplicationContext(), RequestActivity.class);
                    break;
                case R.id.tv_atd_fault:
                    openActivity(getApplicationContext(), FaultActivity.class);
                    break;
                // These two IDs come from the reward dialog built in the popup branch of handler.
                // tv_share closes that dialog before opening the share popup.
                case R.id.tv_cancle:
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    break;
                case R.id.tv_share:
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    showShareDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts a reward claim for one badge. The badge is kept in selectedBadge, a progress
     * indicator is shown, and the badge level, task id and badge id go to CampaignApi with handler
     * as the reply target. Requires taskBean to be set.
     */
    public void receiveReward(TaskDetails.TaskDetailsBean.TaskDetailsBeans badge) {
        this.selectedBadge = badge;
        showProgress(getString(R.string.receiving_award));
        CampaignApi.submitTaskResult(String.valueOf(badge.getBadgeLevel()), String.valueOf(taskBean.getTaskId()), badge.getId(), handler);
    }

    /**
     * Shares a web link whose query carries the current user's id and the task template, with the
     * app name as title and a fixed description and thumbnail. Requires MyApplication.userBean,
     * taskBean and shareMedia to be set; the outcome reaches shareListener.
     */
    private void shareToPlatform() {
        UMImage image = new UMImage(getApplicationContext(), R.mipmap.ebike_about);
        UMWeb web = new UMWeb("http://a1.ride-net.example/activity/register/?invitNo=" + MyApplication.userBean.getId() + "&templateId=" + taskBean.getTemplate());
        web.setTitle(getString(R.string.app_name));
        web.setDescription(getString(R.string.I_enjoy_playing_in_the_bicycle_riding_ticket_to_win_intellectual_tasks_join_together));
        web.setThumb(image);
        new ShareAction(this).setPlatform(shareMedia).setCallback(shareListener).withMedia(web).share();
    }

    /**
     * Inflates the share layout, shows it through showPopupWindow and routes its five platform
     * buttons back to onClick. shareListener dismisses popupWindow on every share outcome.
     */
    private void showShareDialog() {
        View shareView = LayoutInflater.from(this).inflate(R.layout.share, null);
        showPopupWindow(0, 0, shareView);
        TextView wei = (TextView) shareView.findViewById(R.id.tv_acd_wei);
        TextView peng = (TextView) shareView.findViewById(R.id.tv_acd_peng);
        TextView qq = (TextView) shareView.findViewById(R.id.tv_acd_qq);
        TextView bo = (TextView) shareView.findViewById(R.id.tv_acd_bo);
        TextView kong = (TextView) shareView.findViewById(R.id.tv_acd_kong);
        wei.setOnClickListener(this);
        peng.setOnClickListener(this);
        qq.setOnClickListener(this);
        bo.setOnClickListener(this);
        kong.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK, which needs it to finish a share started through
        // ShareAction.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private static class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in the same view and returns true so the default handling does not
            // also open it.
            view.loadUrl(url);
            return true;
        }
    }

    private void loadBadgeInfo() {
        // Asks for the reward popup at the current badge level. It is called only from the
        // successful details branch, after taskDetails is set.
        CampaignApi.fetchTaskPop(taskDetails.getData().getCurrentBadgeLevel(), taskBean.getTaskId(), handler);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message code, so any reply, failure or unknown code hides the
            // progress indicator.
            dismissProgress();
            switch (msg.what) {
                // network error
                case HandlerConstant.REQUST_ERROR:
                    showLongToast(getString(R.string.http_error));
                    break;
                // task details loaded
                case HandlerConstant.GET_TASKDETAILS_SUCCESS:
                    taskDetails = (TaskDetails) msg.obj;
                    if (null != taskDetails) {
                        // A reply that fails the success check only shows its message; the views
                        // stay as they were.
                        if (taskDetails.isSussess()) {
                            scrollView.setVisibility(View.VISIBLE);
                            Glide.with(getApplicationContext()).load(taskDetails.getData().getCurrentBadgeImgUrl()).into(badgeImage);
                            levelText.setText(taskDetails.getData().getCurrentBadgeName());
                            // Template 1 shows the rules section and any other value shows the
                            // fault section, the same split as the WebView page.
                            if (1 == taskBean.getTemplate()) {
                                rulesLayout.setVisibility(View.VISIBLE);
                            } else {
                                faultLayout.setVisibility(View.VISIBLE);
                            }
                            // Each rule fills one row by task type: 1 is the share row, 5 the
                            // request row, and any other type the fault row. If two rules map to
                            // one row, the later one stays on screen. For completeNum 10 and
                            // currentNum 3, the row reads "3/10" and the bar sits at 3 of 10. A
                            // stop value of 1 makes that row's button unclickable and gray.
                            if (null != taskDetails.getData().getRuleList() && 0 != taskDetails.getData().getRuleList().size()) {
                                for (int i = 0; i < taskDetails.getData().getRuleList().size(); i++) {
                                    int taskType = taskDetails.getData().getRuleList().get(i).getTaskType();
                                    int stop = taskDetails.getData().getRuleList().get(i).getStop();
                                    if (1 == taskType) {
                                        shareProgress.setMax(taskDetails.getData().getRuleList().get(i).getCompleteNum());
                                        shareNumText.setText(taskDetails.getData().getRuleList().get(i).getCurrentNum() + "/" + taskDetails.getData().getRuleList().get(i).getCompleteNum());
                                        shareProgress.setProgress(taskDetails.getData().getRuleList().get(i).getCurrentNum());
                                        if (1 == stop) {
                                            shareButton.setClickable(false);
                                            shareButton.setBackgroundColor(getResources().getColor(R.color.qian_gray_two));
                                        }
                                    } else if (5 == taskType) {
                                        requestProgress.setMax(taskDetails.getData().getRuleList().get(i).getCompleteNum());
                                        requestNumText.setText(taskDetails.getData().getRuleList().get(i).getCurrentNum() + "/" + taskDetails.getData().getRuleList().get(i).getCompleteNum());
                                        requestProgress.setProgress(taskDetails.getData().getRuleList().get(i).getCurrentNum());
                                        if (1 == stop) {
                                            requestButton.setClickable(false);
                                            requestButton.setBackgroundColor(getResources().getColor(R.color.qian_gray_two));
                                        }
                                    } else {
                                        faultProgress.setMax(taskDetails.getData().getRuleList().get(i).getCompleteNum());
                                        faultNumText.setText(taskDetails.getData().getRuleList().get(i).getCurrentNum() + "/" + taskDetails.getData().getRuleList().get(i).getCompleteNum());
                                        faultProgress.setProgress(taskDetails.getData().getRuleList().get(i).getCurrentNum());
                                        if (1 == stop) {
                                            faultButton.setClickable(false);
                                            faultButton.setBackgroundColor(getResources().getColor(R.color.qian_gray_two));
                                        }
                                    }
                                }
                            }
                            // A fresh adapter is built on every successful reply, since onResume
                            // fetches again each time the activity returns to the front.
                            badgeList = taskDetails.getData().getBadgeList();
                            badgeAdapter = new TaskBadgeAdapter(TaskDetailsActivity.this, badgeList);
                            rewardGrid.setAdapter(badgeAdapter);
                            // Requests the reward popup only after the views are filled, because
                            // loadBadgeInfo reads taskDetails.
                            loadBadgeInfo();
                        } else {
                            showLongToast(taskDetails.getMsg());
                        }
                    }
                    break;
                // reward received
                case HandlerConstant.GET_REWARD_SUCCESS:
                    HttpBaseBean http = (HttpBaseBean) msg.obj;
                    if (null != http) {
                        if (http.isSussess()) {
                            // Marks only the first badge whose id equals the claimed one with
                            // status 1, then stops; if none matches, the list is left as is. The
                            // adapter is then rebuilt over the same list to show the change.
                            for (int i = 0; i < badgeList.size(); i++) {
                                if (badgeList.get(i).getId().equals(selectedBadge.getId())) {
                                    badgeList.get(i).setBadgeStatus(1);
                                    break;
                                }
                            }
                            badgeAdapter = new TaskBadgeAdapter(TaskDetailsActivity.this, badgeList);
                            rewardGrid.setAdapter(badgeAdapter);

                            // Both buttons only dismiss the dialog, which shows the server's
                            // message.
                            confirmDialog = new MessageDialog(TaskDetailsActivity.this, http.getMsg(), getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            });
                            confirmDialog.show();

                        } else {
                            showLongToast(http.getMsg());
                        }
                    }
                    break;
                // reward popup loaded
                case HandlerConstant.GET_TASKPOP_SUCCESS:
                    TaskPop pop = (TaskPop) msg.obj;
                    // A missing or failed popup reply shows nothing.
                    if (null != pop && pop.isSussess()) {
                        View reward = LayoutInflater.from(TaskDetailsActivity.this).inflate(R.layout.get_reward, null);
                        ImageView rewardImage = (ImageView) reward.findViewById(R.id.img_reward);
                        TextView rewardContent = (TextView) reward.findViewById(R.id.tv_dialog_content);
                        TextView rewardShare = (TextView) reward.findViewById(R.id.tv_share);
                        TextView rewardCancle = (TextView) reward.findViewById(R.id.tv_cancle);
                        // Its share and cancel buttons route to onClick under tv_share and
                        // tv_cancle, which dismiss the inherited dialog.
                        rewardShare.setOnClickListener(TaskDetailsActivity.this);
                        rewardCancle.setOnClickListener(TaskDetailsActivity.this);

                        rewardContent.setText(pop.getData().getPopupInformation());
                        showDialog(reward, true);
                        // The badge image loads into its view after the dialog is shown.
                        Glide.with(getApplicationContext()).load(pop.getData().getBadgeImgUrl()).into(rewardImage);

                    }
                    break;
                default:
                    break;
            }
        }
    };

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Each callback first dismisses the share popup, so showShareDialog must have run
            // before a share starts.
            popupWindow.dismiss();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            popupWindow.dismiss();
            // The WEIXIN_FAVORITE platform name gets the collect message instead of the share
            // message.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                showLongToast(getString(R.string.collect_success));
            } else {
                showLongToast(getString(R.string.share_success));
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            popupWindow.dismiss();
            // Only an error whose message contains "2008" gets a per-platform install prompt, for
            // the two WEIXIN platforms or for QQ and QZONE. Any other platform, a null message or
            // any other text gets the generic failure.
            if (null != t.getMessage() && t.getMessage().indexOf("2008") != -1) {
                if (platform.name().equals("WEIXIN") || platform.name().equals("WEIXIN_CIRCLE")) {
                    showLongToast(getString(R.string.share_failed_install_wechat));
                } else if (platform.name().equals("QQ") || platform.name().equals("QZONE")) {
                    showLongToast(getString(R.string.share_failed_install_qq));
                } else {
                    showLongToast(getString(R.string.share_failed));
                }
            } else {
                showLongToast(getString(R.string.share_failed));
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            popupWindow.dismiss();
            showLongToast(getString(R.string.share_canceled));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches details on every resume, including the first one after onCreate, so returning
        // from the task activities refreshes the progress rows.
        if (null != taskBean) {
            CampaignApi.fetchTaskDetails(taskBean.getTaskId(), handler);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands handler to the base class's removeHandlerCallbacks when the activity is destroyed.
        removeHandlerCallbacks(handler);
    }
}
