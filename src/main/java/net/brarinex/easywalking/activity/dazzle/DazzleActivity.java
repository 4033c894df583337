/*
 * Shows a paged four-column grid of dazzle templates and two wheel images, and lets the user drag
 * a template onto the left or right wheel. loadDazzles asks DazzleApi.fetchHomePage for a page of
 * 20 and passes it the shared handler. The handler's callback then fills dazzleList, loads the
 * wheel images and keeps the user's templateId. startDrag sets dragging, which makes
 * dispatchTouchEvent send every touch to onTouch until release. A release within range of a wheel
 * calls dropOnWheel, which broadcasts the wheel numbers, starts a countdown ring and submits the
 * template. uploadReceiver turns upload-progress and disconnect broadcasts into updates of the two
 * progress rings.
 */
package net.brarinex.easywalking.activity.dazzle;

import android.os.Build;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.activity.MainActivity;
import net.brarinex.easywalking.adapter.DazzleRecommendAdapter;
import net.brarinex.easywalking.api.DazzleApi;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.DazzleBean;
import net.brarinex.easywalking.been.DazzleHomePageBean;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.AppConfig;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.BluetoothUtils;
import net.brarinex.easywalking.util.TickTimer;
import net.brarinex.easywalking.view.CircleImageView;
import net.brarinex.easywalking.view.DividerItemDecoration;
import net.brarinex.easywalking.view.MessageDialog;
import net.brarinex.easywalking.view.RoundProgressBar;

/**
 * The activity is its own click listener for the back, help, add and guide views. onTouch is never
 * set on a view; dispatchTouchEvent calls it by hand while a drag is in progress.
 */
public class DazzleActivity extends MBaseActivity implements View.OnClickListener, View.OnTouchListener {
    private ImageView leadImage;
    private ViewStub leadStub;
    private FloatingActionButton addButton;
    private XRecyclerView recyclerView;
    private DazzleRecommendAdapter adapter;
    private CircleImageView leftImage;
    private CircleImageView rightImage;
    private RoundProgressBar leftProgress;
    private RoundProgressBar rightProgress;
    /**
     * Wheel numbers for each side. They are first set from the home page's template detail, and
     * dropOnWheel later replaces them with the dropped template's number; both are always sent
     * together, so a drop on one side resends the other side's current value.
     */
    private String leftWheel;
    private String rightWheel;

    /**
     * Id of the user's template, taken from a home page response and passed to
     * submitDazzleTemplate; it stays null until a response carries a user template.
     */
    private String templateId;

    private MessageDialog errorDialog;
    /**
     * Countdown values for the two rings; each timer tick lowers its value by 5 from 100.
     */
    private int leftProgressValue;
    private int rightProgressValue;
    private TickTimer leftTimer;
    private TickTimer rightTimer;
    /**
     * Positions with the status bar height removed from y: start is the source image, left and
     * right are the wheel images, and drag is the floating image's current top-left corner.
     */
    int startX, startY, leftX, leftY, rightX, rightY, dragY, dragX;
    private List<View> viewList = new ArrayList<>();
    /**
     * True from startDrag until ACTION_UP; while it is true the activity's views receive no touch
     * events.
     */
    private boolean dragging = false;
    private ObjectAnimator yAnimator = null;
    private ObjectAnimator xAnimator = null;
    /**
     * Replaced on every snap; the old set is cancelled first so two animations never move the
     * floating image at the same time.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private CircleImageView dazzleImage;

    private List<DazzleBean> dazzleList = new ArrayList<DazzleBean>();

    /**
     * 1-based page index; onRefresh and onResume reset it to 1, and onLoadMore raises it before
     * the request is sent.
     */
    private int page = 1;
    /**
     * True only while a load-more request is pending, so the error branch knows that page was
     * raised and must be lowered again.
     */
    private boolean loadingMore = false;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each message handled here, including the internal 20087 guide timeout, first ends
            // the list's refresh and load-more spinners and the progress dialog.
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR:
                    // Undoes onLoadMore's increment so the next load-more retries the same page,
                    // e.g. page 3 fails, page drops back to 2, and the next onLoadMore asks for 3
                    // again; the page > 1 guard keeps page from falling below 1.
                    if (loadingMore && page > 1) {
                        page--;
                    }
                    loadingMore = false;
                    showLongToast(getString(R.string.http_error));
                    break;
                // A null bean, a failed one, or one without a template list stops further loading;
                // a good one appends its list, shows the wheel images and keeps the previous
                // templateId when no user template is present.
                case 20072: {
                    loadingMore = false;
                    DazzleHomePageBean bean = (DazzleHomePageBean) msg.obj;
                    if (bean == null) {
                        recyclerView.setNoMore(true);
                    } else {
                        if (bean.isSussess() && bean.getData() != null && bean.getData().getTemplateList() != null) {
                            appendDazzleList(bean.getData().getTemplateList());
                            showTemplateImages(bean.getData().getTemplateDeatil());
                            if (bean.getData().getUserTemplate() != null) {
                                templateId = bean.getData().getUserTemplate().getId();
                            }
                        } else {
                            recyclerView.setNoMore(true);
                        }
                    }
                }
                break;
                // A null bean is ignored; a non-null bean is shown as a toast only when it reports
                // failure, using its own message.
                case 20071: {
                    HttpBaseBean bean = (HttpBaseBean) msg.obj;
                    if (bean != null && !bean.isSussess()) {
                        showLongToast(bean.getMsg());
                    }
                }
                break;
                // Sent by showLeadGuide with a 6000 ms delay, so the guide hides itself if the
                // user never taps it.
                case 20087:
                    hideLeadGuide();
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dazzle);
        initViews();
        registerUploadReceiver();

        // Runs after initViews because showLeadGuide uses addButton.
        checkFirstOpen();
    }

    private void initViews() {
        leftImage = (CircleImageView) findViewById(R.id.img_left);
        rightImage = (CircleImageView) findViewById(R.id.img_right);
        addButton = (FloatingActionButton) findViewById(R.id.fab_add_dazzle);
        recyclerView = (XRecyclerView) findViewById(R.id.rlv_my_dazzle_list);
        dazzleImage = (CircleImageView) findViewById(R.id.img_dazzle);
        leftProgress = (RoundProgressBar) findViewById(R.id.roundProgressBar_left);
        rightProgress = (RoundProgressBar) findViewById(R.id.roundProgressBar_right);
        findViewById(R.id.rel_ad_help).setOnClickListener(this);
        findViewById(R.id.lin_back).setOnClickListener(this);
        addButton.setOnClickListener(this);

        // Four columns per row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        adapter = new DazzleRecommendAdapter(this, dazzleList);
        recyclerView.setAdapter(adapter);
        // Footer texts shown while a page is loading and once all pages are loaded.
        recyclerView.setFootViewText("加载中", "已加载全部");
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(4);
        recyclerView.setRefreshProgressStyle(4);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Starting again at page 1 makes appendDazzleList replace the list; clearing
                // no-more turns load-more back on after a short last page.
                page = 1;
                recyclerView.setNoMore(false);
                loadDazzles();
            }

            @Override
            public void onLoadMore() {
                // Raised before the request; the error branch lowers it again if the request
                // fails.
                page++;
                loadingMore = true;
                loadDazzles();
            }
        });
    }

    private void checkFirstOpen() {
        // The guide opens by itself only on the first visit; after the flag is stored, only the
        // help button opens it.
        boolean isOpened = MyApplication.prefs.getBoolean("is_open_dazzle");
        if (!isOpened) {
            MyApplication.prefs.putBoolean("is_open_dazzle", true);
            showLeadGuide();
        }
    }

    private void showLeadGuide() {
        // The ViewStub is inflated only on the first call, because a stub can be inflated only
        // once; later calls just show the existing guide image again.
        if (leadStub == null) {
            leadStub = (ViewStub) findViewById(R.id.layout_lead);
            leadImage = (ImageView) leadStub.inflate().findViewById(R.id.iv_lead);
            Glide.with(this).load(R.mipmap.gf_leader).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(leadImage);
            leadImage.setOnClickListener(this);
        } else if (leadImage != null) {
            leadImage.setVisibility(View.VISIBLE);
        }
        // Hides the add button while the guide covers the screen; the delayed 20087 message hides
        // the guide after 6 seconds.
        handler.sendEmptyMessageDelayed(20087, 6000);
        addButton.setVisibility(View.GONE);
    }

    private void hideLeadGuide() {
        // Removes any pending timeout, so a guide opened again later is not hidden early by a
        // timer left from an earlier opening.
        handler.removeMessages(20087);
        leadImage.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
    }

    private void appendDazzleList(List<DazzleBean> list) {
        // A page shorter than the page size of 20 is the last page, e.g. 13 items switch the
        // footer to its all-loaded text.
        if (list.size() < 20) {
            recyclerView.setNoMore(true);
        }
        // Page 1 replaces the list; later pages are appended to it.
        if (page == 1) {
            dazzleList.clear();
        }
        dazzleList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void showTemplateImages(List<DazzleHomePageBean.DazlleTemplateDeatil> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // A detail with wheel number 1 goes to the left wheel and any other value goes to
                // the right; a later entry for the same side overwrites an earlier one.
                if (list.get(i).getBikeWheelNum() == 1) {
                    leftWheel = list.get(i).getWheelNumber();
                    Glide.with(context).load(list.get(i).getImgUrl())
                            .placeholder(R.mipmap.xl_loding_fault).into(leftImage);

                } else {
                    rightWheel = list.get(i).getWheelNumber();
                    Glide.with(context).load(list.get(i).getImgUrl())
                            .placeholder(R.mipmap.xl_loding_fault).into(rightImage);
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, including the first resume after onCreate.
        page = 1;
        loadingMore = false;
        recyclerView.setNoMore(false);
        loadDazzles();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.rel_ad_help:
                // The help button opens the guide again, even after the first-visit flag is set.
                showLeadGuide();
                break;
            case R.id.fab_add_dazzle:
                startActivity(new Intent(this, AdditionDazzleActivity.class));
                break;
            case R.id.iv_lead:
                hideLeadGuide();
                break;
        }
    }

    public void startDrag(final ImageView image, String tag) {
        // While routeRecording is 1 or 2, the drag starts only when BluetoothUtils.enableBluetooth
        // returns true; for any other value there is no Bluetooth check.
        if ((AppConfig.routeRecording == 1 || AppConfig.routeRecording == 2) &&
                !BluetoothUtils.enableBluetooth(this, MainActivity.instance.bluetoothAdapter)) {
            return;
        }
        // One array is reused for all three lookups; subtracting the status bar height puts these
        // values on the same scale as the y that onTouch computes from raw coordinates.
        int[] location = new int[2];
        image.getLocationInWindow(location);
        startX = location[0];
        startY = location[1] - AppUtils.getStatusBarHeight(context);
        leftImage.getLocationInWindow(location);
        leftX = location[0];
        leftY = location[1] - AppUtils.getStatusBarHeight(context);
        rightImage.getLocationInWindow(location);
        rightX = location[0];
        rightY = location[1] - AppUtils.getStatusBarHeight(context);
        // The floating image is placed over the source image. dropOnWheel later matches the tag
        // against getId of the list entries.
        dazzleImage.setTranslationX(startX);
        dazzleImage.setTranslationY(startY);
        dazzleImage.setTag(tag);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dazzleImage.setImageDrawable(image.getDrawable());
            }
        }, 200);
        // Starting the drag point at the source means a release with no move counts as a drop at
        // the source; it snaps back unless the source lies within range of a wheel.
        dragX = startX;
        dragY = startY;
        dragging = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Centres the floating image under the finger; raw coordinates are screen
                // coordinates, so the status bar is removed from y to match the stored wheel
                // positions.
                dazzleImage.setX(event.getRawX() - dazzleImage.getWidth() / 2);
                dazzleImage.setY(event.getRawY() - dazzleImage.getHeight() / 2 - AppUtils.getStatusBarHeight(context));
                dragY = (int) dazzleImage.getY();
                dragX = (int) dazzleImage.getX();
                break;
            case MotionEvent.ACTION_UP:
                // a drop counts on a wheel when both axes are within a third of the view's width
                boolean dropOnLeft = false;
                boolean dropOnLeft2 = false;
                boolean dragOnRight = false;
                boolean dragOnRight2 = false;
                // Each pair of branches takes the absolute difference on one axis. The limit is a
                // third of v's width, and v is the floating image: with a width of 150, the limit
                // is 50, so dragX 420 against leftX 400 gives 20 < 50, which is in range.
                if (dragX > leftX) {
                    dropOnLeft = dragX - leftX < v.getWidth() / 3;
                } else {
                    dropOnLeft = leftX - dragX < v.getWidth() / 3;
                }
                if (dragY > leftY) {
                    dropOnLeft2 = dragY - leftY < v.getWidth() / 3;
                } else {
                    dropOnLeft2 = leftY - dragY < v.getWidth() / 3;
                }
                if (dragX > rightX) {
                    dragOnRight = dragX - rightX < v.getWidth() / 3;
                } else {
                    dragOnRight = rightX - dragX < v.getWidth() / 3;
                }
                if (dragY > rightY) {
                    dragOnRight2 = dragY - rightY < v.getWidth() / 3;
                } else {
                    dragOnRight2 = rightY - dragY < v.getWidth() / 3;
                }

                // Left is tested first, so when both wheels are in range the left one wins; a miss
                // snaps back to the source.
                if (dropOnLeft && dropOnLeft2) {
                    yAnimator = ObjectAnimator.ofFloat(dazzleImage, "y", dragY, leftY);
                    xAnimator = ObjectAnimator.ofFloat(dazzleImage, "x", dragX, leftX);
                } else if (dragOnRight && dragOnRight2) {
                    yAnimator = ObjectAnimator.ofFloat(dazzleImage, "y", dragY, rightY);
                    xAnimator = ObjectAnimator.ofFloat(dazzleImage, "x", dragX, rightX);
                } else {
                    yAnimator = ObjectAnimator.ofFloat(dazzleImage, "y", dragY, startY);
                    xAnimator = ObjectAnimator.ofFloat(dazzleImage, "x", dragX, startX);
                }
                animatorSet.cancel();
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(xAnimator, yAnimator);
                animatorSet.setDuration(200);
                animatorSet.start();
                // Cleared before the drop is handled, so later events go through normal dispatch
                // again.
                dragging = false;
                // On a wheel hit, dropOnWheel at once cancels the 200 ms snap just started and
                // jumps the image back to the source. On a miss, the image animates back and its
                // drawable is cleared after 200 ms, when that animation ends.
                if (dropOnLeft && dropOnLeft2) {
                    leftImage.setImageDrawable(dazzleImage.getDrawable());
                    dropOnWheel(1);
                } else {
                    if (dragOnRight && dragOnRight2) {
                        rightImage.setImageDrawable(dazzleImage.getDrawable());
                        dropOnWheel(2);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dazzleImage.setImageDrawable(null);
                            }
                        }, 200);
                    }
                }
                break;
        }
        // While dragging, this false is what dispatchTouchEvent returns, and the event is never
        // passed to the activity's views.
        return false;
    }

    private void dropOnWheel(int wheelType) {
        // With zero duration the floating image jumps straight back to the source point and is
        // emptied, leaving the copy on the wheel image.
        yAnimator = ObjectAnimator.ofFloat(dazzleImage, "y", dragY, startY);
        xAnimator = ObjectAnimator.ofFloat(dazzleImage, "x", dragX, startX);
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(xAnimator, yAnimator);
        animatorSet.setDuration(0);
        animatorSet.start();
        dazzleImage.setImageDrawable(null);
        // With no tag, nothing is broadcast or submitted.
        if (dazzleImage.getTag() != null) {
            String tag = dazzleImage.getTag().toString();
            // The matching template sets that wheel's number, and its duration goes out with both
            // wheel numbers. If no entry matches, nothing is broadcast, but the countdown ring
            // still starts.
            if (AppConfig.routeRecording == 1 || AppConfig.routeRecording == 2) {
                int count = dazzleList.size();
                for (int i = 0; i < count; i++) {
                    if (tag.equals(dazzleList.get(i).getId())) {
                        String duration = dazzleList.get(i).getDuration();
                        if (wheelType == 1) {
                            leftWheel = dazzleList.get(i).getNumber();
                        } else {
                            rightWheel = dazzleList.get(i).getNumber();
                        }
                        sendDiyBroadcast(leftWheel, rightWheel, duration);
                        break;
                    }
                }
                if (wheelType == 1) {
                    startLeftProgress();
                } else {
                    startRightProgress();
                }
            }
            // Submitted whatever routeRecording is; templateId may still be null if no home page
            // response carried a user template.
            DazzleApi.submitDazzleTemplate(templateId, tag, wheelType, handler);
        }
    }

    private void sendDiyBroadcast(String left, String right, String duration) {
        // Carries both wheel numbers, so the wheel not dropped on is resent with its current
        // value.
        Intent intent = new Intent("net.brarinex.adminapp.ACTION_SEND_DIY_DATA");
        intent.putExtra("leftWheel", left);
        intent.putExtra("rightWheel", right);
        intent.putExtra("duration", duration);
        sendBroadcast(intent);
    }

    private void startLeftProgress() {
        // The old timer is stopped first, so two timers never count down the same value. From 100,
        // twenty ticks reach 0, and the twenty-first hides the ring and stops its timer.
        stopLeftProgress();
        leftProgressValue = 100;
        leftProgress.setVisibility(View.VISIBLE);
        leftTimer = new TickTimer(Long.MAX_VALUE, 400, new TickTimer.TickListener() {
            @Override
            public void onTick2() {
                if (leftProgressValue > 0) {
                    leftProgressValue -= 5;
                    leftProgress.setProgress(leftProgressValue);
                } else {
                    leftProgress.setVisibility(View.GONE);
                    stopLeftProgress();
                }
            }
        });
        leftTimer.start();
    }

    private void startRightProgress() {
        stopRightProgress();
        rightProgressValue = 100;
        rightProgress.setVisibility(View.VISIBLE);
        rightTimer = new TickTimer(Long.MAX_VALUE, 400, new TickTimer.TickListener() {
            @Override
            public void onTick2() {
                if (rightProgressValue > 0) {
                    rightProgressValue -= 5;
                    rightProgress.setProgress(rightProgressValue);
                } else {
                    rightProgress.setVisibility(View.GONE);
                    stopRightProgress();
                }
            }
        });
        rightTimer.start();
    }

    private void onUploadResult(int isSuccess, final int type, int progress, String imgUrl) {
        // Only an is_success of 83 takes the progress branch. There, a progress of 0 is ignored,
        // 100 resets and hides the ring, and any other value shows it. A type of 1 means the left
        // ring, and any other type means the right one.
        if (isSuccess == 83) {
            if (progress != 0) {
                if (type == 1) {
                    if (progress == 100) {
                        leftProgress.setProgress(0);
                        leftProgress.setVisibility(View.GONE);
                    } else {
                        leftProgress.setVisibility(View.VISIBLE);
                        leftProgress.setProgress(progress);
                    }
                } else {
                    if (progress == 100) {
                        rightProgress.setProgress(0);
                        rightProgress.setVisibility(View.GONE);
                    } else {
                        rightProgress.setVisibility(View.VISIBLE);
                        rightProgress.setProgress(progress);
                    }
                }
            }
        } else {

            // Any open error dialog is closed first, so only one is on screen; confirming hides
            // the ring for the reported side.
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
            errorDialog = new MessageDialog(context, getString(R.string.The_image_failed_to_load_Please_try_again),
                    getString(R.string.confirm), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                    if (type == 1) {
                        leftProgress.setProgress(0);
                        leftProgress.setVisibility(View.GONE);
                    } else {
                        rightProgress.setProgress(0);
                        rightProgress.setVisibility(View.GONE);
                    }
                }
            }, null);
            errorDialog.show();
        }
    }

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions are the two added in registerUploadReceiver.
            switch (action) {
                case "action.upload.img.data":
                    // A missing extra reads as 0, so a missing is_success takes the error branch
                    // and a missing dazzle_type updates the right ring.
                    int isSuccess = intent.getIntExtra("is_success", 0);
                    int dazzleType = intent.getIntExtra("dazzle_type", 0);
                    int uploadData = intent.getIntExtra("upload_data", 0);
                    String imgUrl = intent.getStringExtra("image_id");
                    onUploadResult(isSuccess, dazzleType, uploadData, imgUrl);
                    break;
                case "net.brarinex.adminapp.ACTION_GATT_DISCONNECTED":
                    // A disconnect hides both rings and shows a toast.
                    leftProgress.setVisibility(View.GONE);
                    rightProgress.setVisibility(View.GONE);
                    showLongToast(getString(R.string.bluetooth_disconnected_please_try_again));
                    break;
            }
        }
    };

    private void registerUploadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.upload.img.data");
        intentFilter.addAction("net.brarinex.adminapp.ACTION_GATT_DISCONNECTED");
        // The flag form exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps from delivering
        // to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uploadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadReceiver, intentFilter);
        }
    }

    private void loadDazzles() {
        // The handler dismisses this dialog when the reply, success or error, arrives.
        showProgress(getString(R.string.data_loading));
        // Asks for pages of 20, the size that appendDazzleList compares against to detect the last
        // page.
        DazzleApi.fetchHomePage(handler, page, 20);
    }

    // while an image is being dragged, all touches go to the floating image
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragging) {
            return onTouch(dazzleImage, ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    private void stopLeftProgress() {
        if (leftTimer != null) {
            leftTimer.stop();
        }

    }

    private void stopRightProgress() {
        if (rightTimer != null) {
            rightTimer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in onCreate.
        unregisterReceiver(uploadReceiver);
        // Stops any running countdown timers, so their ticks no longer touch the rings.
        if (leftTimer != null) {
            leftTimer.stop();
        }
        if (rightTimer != null) {
            rightTimer.stop();
        }

        removeHandlerCallbacks(handler);
    }
}
