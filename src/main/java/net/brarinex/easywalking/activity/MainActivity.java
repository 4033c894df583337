/*
 * Runs the main map screen of a bike rental and moves one order through the bottom-bar states
 * stored in AppConfig.routeRecording: 0 idle, 1 riding, 2 parked, 3 reserved, 4 bike selected.
 * Taps and the orderCallback hooks call sendStateCommand, which records pendingAction and builds a
 * lock frame for sendBleCommand. When no link is up, sendBleCommand stores the frame in prefs
 * under "ble_cmd" and starts a scan, and bleReceiver replays it once the service broadcasts
 * qualification success. Lock replies come back as broadcasts, are reduced to result codes by
 * BleFrameParser, and handleBleResult turns them into BikeApi requests. Their answers reach
 * handler, which updates order, fragments and bottom bar.
 */
package net.brarinex.easywalking.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.zbar.lib.CaptureActivity;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.news.NewsActivity;
import net.brarinex.easywalking.activity.user.BalanceActivity;
import net.brarinex.easywalking.api.BikeApi;
import net.brarinex.easywalking.api.GeneralApi;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.AbvertVideo;
import net.brarinex.easywalking.been.BaseOrder;
import net.brarinex.easywalking.been.BespokeBikeInfo;
import net.brarinex.easywalking.been.BikeInfo;
import net.brarinex.easywalking.been.CycleEnd;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.command.BleCommandSender;
import net.brarinex.easywalking.command.BleFrameParser;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.fragment.BespokeFragment;
import net.brarinex.easywalking.fragment.CyclingFragment;
import net.brarinex.easywalking.fragment.MapFragment;
import net.brarinex.easywalking.service.BleService;
import net.brarinex.easywalking.util.ActivityStackManager;
import net.brarinex.easywalking.util.AppConfig;
import net.brarinex.easywalking.util.AppUpdater;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.BleCommandFrames;
import net.brarinex.easywalking.util.BluetoothUtils;
import net.brarinex.easywalking.util.BytesUtil;
import net.brarinex.easywalking.util.HexUtil;
import net.brarinex.easywalking.util.Logger;
import net.brarinex.easywalking.util.CyclingView;
import net.brarinex.easywalking.util.PopupManager;
import net.brarinex.easywalking.util.ResponseParser;
import net.brarinex.easywalking.util.ViewAnimations;
import net.brarinex.easywalking.util.WakeLockManager;
import net.brarinex.easywalking.view.ClickRelative;
import net.brarinex.easywalking.view.CustomTextView;
import net.brarinex.easywalking.view.MessageDialog;

/**
 * Shared state lives in instance fields read by the handler, the receiver and the click paths, so
 * all of them expect to run on the main thread.
 */
public class MainActivity extends MBaseActivity implements OnClickListener {

    /**
     * Current reservation or ride from the server, null when there is none. sendStateCommand
     * ignores every state and sendBleCommand sends nothing while it is null; resetToHome and
     * showSettlement clear it.
     */
    public BaseOrder order;
    /**
     * Assigned to this activity in onCreate so other classes can reach the running screen
     * statically.
     */
    public static MainActivity instance;
    /**
     * Filled by playAdAudio just before state 35, whose frame builder embeds it.
     */
    private String audioUrl;
    /**
     * Stays null until the binding started in bindBleService reports back through bleConnection.
     */
    public BleService bleService = null;
    public ImageView imgNew;
    /**
     * Inputs for the state 19 frame. ACTION_SEND_DIY_DATA sets all three; loadAdPictures sets only
     * the two wheel values and leaves duration as it was.
     */
    private String leftWheel, rightWheel, duration;
    public CustomTextView tvText;
    private LinearLayout bottomLayout;
    private ImageView imgAmBtn;
    public ClickRelative amBgLayout;
    private ImageView imgAmBottom;
    private TextView tvAmBtn;
    private ClickRelative amBtnLayout;
    private TextView tvAmBottom;
    /**
     * Time of the last back press, used for the two-second double-press exit in onKeyDown.
     */
    protected long lastBackTime = 0;
    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * Last state given to sendStateCommand while an order existed. It is recorded even when the
     * frame is only stored for later. The missing-bike broadcast checks it for 11, and
     * reportRideStatus fires only for 22. resetToHome and ACTION_BALANCE_BACK reset it to 0.
     */
    private int pendingAction = 0;
    public MessageDialog messageDialog;
    /**
     * Sent with parkBikeNotify, moveBikeNotify and endRide. User taps set it to 1; network error
     * 10000, message 20042 and settlement put it back to 0.
     */
    private int requestType = 0;
    /**
     * Sent with endRide. It is 1 by default, 10 after confirming a ban-area dialog (types 0 and
     * 1), and 14 after an outside-area dialog (types 2 and 3). Settlement and error 10000 reset it
     * to 1.
     */
    private int requestSource = 1;
    public MapFragment mapFragment;
    public BespokeFragment bespokeFragment;
    private CyclingFragment cyclingFragment;
    public DrawerLayout drawerLayout;
    /**
     * Receives BikeApi results. msg.what picks the request; some messages carry a raw response
     * string parsed here, others an already parsed bean. Returning false lets Handler continue to
     * its own empty handleMessage.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every reply closes the spinner its request opened, whether it succeeded or failed.
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.OPEN_LOCK_SUCCESS:
                    HttpBaseBean detailsBase = ResponseParser.parseHttpBase((String) msg.obj);
                    if (detailsBase != null) {
                        // On success the order is parsed and the ride view shown, then the ad
                        // pictures are pushed to the bike.
                        if (detailsBase.isSussess()) {
                            order = ResponseParser.parseBaseOrder(detailsBase.getContent());
                            if (order != null) {
                                showCyclingFragment();
                                loadAdPictures();
                            }
                        } else {
                            // When the server rejects the request, state 11 sends the close-lock
                            // frame and the server message is shown.
                            sendStateCommand(11);
                            showLongToast(detailsBase.getMsg());
                        }
                    }
                    break;
                case HandlerConstant.RENDOM_BESPOKE_SUCCESS:
                    HttpBaseBean reserveBike = ResponseParser.parseHttpBase((String) msg.obj);
                    // The base activity's handleResponse looks at the reply first; the body is
                    // examined here only when it returns false.
                    if (reserveBike != null && !handleResponse(reserveBike)) {
                        if (reserveBike.isSussess()) {
                            order = ResponseParser.parseBaseOrder(reserveBike.getContent());
                            if (order != null) {
                                // For a scenic order the price dialog comes first. The early
                                // return skips showBespokeFragment, which the dialog's confirm
                                // button calls instead.
                                if (order.isScenic()) {
                                    showScenicDialog();
                                    return false;
                                }
                                showBespokeFragment();
                            }
                        } else {
                            showLongToast(reserveBike.getMsg());
                        }
                    }
                    break;
                case HandlerConstant.BALANCE_SUCCESS:
                    CycleEnd cycleEnd = (CycleEnd) msg.obj;
                    if (cycleEnd != null) {
                        // Settlement result codes: 440 opens the ban-area dialog as type 1, 441
                        // the outside-area dialog as type 3, and 200 opens the settlement screen.
                        // Any other code just shows its message.
                        switch (cycleEnd.getCode()) {
                            case 440:
                                showMandatoryCloseDialog(1);
                                break;
                            case 200:
                                showSettlement(cycleEnd.getData());
                                break;
                            case 441:
                                showMandatoryCloseDialog(3);
                                break;
                            default:
                                showLongToast(cycleEnd.getMsg());
                                break;
                        }
                    }
                    break;
                case 20020:
                    // Unlike the string cases, this message already carries a parsed bean. On
                    // success the order is dropped and the screen returns to idle.
                    HttpBaseBean finishRide = (HttpBaseBean) msg.obj;
                    if (finishRide != null) {
                        if (finishRide.isSussess()) {
                            resetToHome();
                        } else
                            showLongToast(finishRide.getMsg());
                    }
                    break;
                case 20019:
                    // Restores an existing order. An empty cycling id means only a reservation
                    // exists, so the reservation view is shown. Otherwise the order is a ride, and
                    // lock status 1 switches the bar to parked.
                    HttpBaseBean baseBean = ResponseParser.parseHttpBase((String) msg.obj);
                    if (baseBean != null) {
                        if (baseBean.isSussess()) {
                            order = ResponseParser.parseBaseOrder(baseBean.getContent());
                            if (order != null) {
                                if (TextUtils.isEmpty(order.getCyclingId()))
                                    showBespokeFragment();
                                else {
                                    showCyclingFragment();
                                    if (order.getLockStatus() == 1) {
                                        updateBottomBar(2);
                                    }
                                }
                            }
                        } else {
                            PopupManager.getInstance().submitRide();
                        }
                    }
                    break;
                case 20069:
                    // Bike details for one bike code. The detail panel is built from its
                    // coordinates and code.
                    BespokeBikeInfo bikeInfo = (BespokeBikeInfo) msg.obj;

                    if (bikeInfo != null) {
                        if (bikeInfo.isSussess()) {
                            if (bikeInfo.getData() != null)
                                showBikeFragment(new BikeInfo.BikeInfoBean(bikeInfo.getData().getLatitude(), bikeInfo.getData().getLongitude(), bikeInfo.getData().getBikecode()));
                        } else {
                            showLongToast(bikeInfo.getMsg());
                        }
                    }
                    break;
                case 10000:
                    // A network error puts requestType and requestSource back to their defaults so
                    // the next settlement does not reuse them.
                    requestType = 0;
                    requestSource = 1;
                    showLongToast(getString(R.string.http_error));
                    break;
                case 20042:
                    requestType = 0;
                    break;
                case 200162:
                    // Also sends state 11, the close-lock frame, before reporting the error.
                    sendStateCommand(11);
                    showLongToast(getString(R.string.http_error));
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Handles broadcasts from the BLE service and from other screens. It is registered in
     * registerReceivers and unregistered in releaseAll.
     */
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "net.brarinex.adminapp.ACTION_QUALFICATION_SUCCESS":
                    // Replays the frame that sendBleCommand stored while disconnected, then
                    // removes it so it goes out only once. With nothing stored, it only closes the
                    // spinner.
                    String cmd = MyApplication.prefs.get("ble_cmd");
                    if (!TextUtils.isEmpty(cmd)) {
                        byte[] frame = HexUtil.hexToBytes(cmd);
                        sendBleCommand(frame);
                        MyApplication.prefs.remove("ble_cmd");
                    } else {
                        dismissProgress();
                    }
                    break;

                case "net.brarinex.adminapp.ACTION_START_SCAN_MARK":
                    // Mark scanning runs in three steps: start sends state 16, failure sends 18,
                    // and success sends 17, which carries the stored mark MAC.
                    showProgress(getString(R.string.start_scan_mark));
                    bleService.restartMarkScan();
                    sendStateCommand(16);
                    break;

                case "net.brarinex.adminapp.ACTION_SCAN_MARK_FAILURE":
                    sendStateCommand(18);
                    showProgress(getString(R.string.scan_failed));
                    break;

                case "net.brarinex.adminapp.ACTION_SCAN_MARK_SUCCESS":
                    sendStateCommand(17);
                    showProgress(getString(R.string.scan_mark_success));
                    break;

                case "net.brarinex.adminapp.ACTION_SEND_DIY_DATA":
                    // Extras replace both wheel values and the duration, then state 19 sends them
                    // in one frame.
                    duration = intent.getStringExtra("duration");
                    leftWheel = intent.getStringExtra("leftWheel");
                    rightWheel = intent.getStringExtra("rightWheel");
                    sendStateCommand(19);
                    break;

                case "net.brarinex.adminapp.ACTION_DATA_AVAILABLE":
                    byte[] data = intent.getByteArrayExtra("net.brarinex.adminapp.EXTRA_DATA");
                    // Replies are ignored while no order is held. The parser turns the raw bytes
                    // into one int state for handleBleResult.
                    if (order != null && data != null) {
                        int state = BleFrameParser.handleResponse(data, MainActivity.this);
                        handleBleResult(state);
                    }
                    break;

                case "net.brarinex.adminapp.ACTION_GATT_DISCONNECTED":
                    // One automatic reconnect is allowed while a stored frame is waiting and the
                    // disconnect status is non-zero. With reconnecting true, the flag flips to
                    // false, device_mac is reconnected after 500 ms, and break skips the cleanup.
                    // A second such disconnect finds it false, sets it back to true and falls
                    // through to the cleanup.
                    int status = intent.getIntExtra("status", 0);
                    String isFromA4 = MyApplication.prefs.get("ble_cmd");
                    if (!TextUtils.isEmpty(isFromA4) && status != 0) {
                        if (reconnecting) {
                            Logger.log("重新连接一次蓝牙!");
                            reconnecting = false;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bleService.connectDevice(MyApplication.prefs.get("device_mac"));
                                }
                            }, 500);
                            break;
                        } else {
                            reconnecting = true;
                        }
                    }
                    // Cleanup: release the bike if still idle, report ride status type 1, and show
                    // a toast only when status is non-zero.
                    dismissProgress();
                    releaseBike();
                    reportRideStatus(1);
                    if (status != 0)
                        showLongToast(getString(R.string.bluetooth_disconnected_please_try_again));
                    break;

                case "net.brarinex.adminapp.enablenotificationsucces":
                    Logger.log("蓝牙初始化通信通道成功");
                    // The notification channel is ready, so the reconnect allowance is restored
                    // and state 7 sends the first frame.
                    reconnecting = true;
                    sendStateCommand(7);
                    break;

                case "net.brarinex.adminapp.ACTION_INTERACTION_TIMEOUT":
                    dismissProgress();
                    // Status type 2 is reported only while the service still counts as connected
                    // (connectionState 2); the link is then closed.
                    if (bleService.connectionState == 2)
                        reportRideStatus(2);
                    disconnectBle();
                    showLongToast(getString(R.string.operation_failed_please_try_again));
                    break;

                case "net.brarinex.adminapp.ACTION_NEWS_BACK":
                    PopupManager.getInstance().bindRedNewsHandler(MainActivity.this);
                    break;

                case "net.brarinex.adminapp.ACTION_BALANCE_BACK":
                    // Back from the settlement screen: the pending action is cleared and the map
                    // recentred.
                    pendingAction = 0;
                    mapFragment.relocate();
                    break;

                case "net.brarinex.adminapp.ACTION_CAPTURE_BACK":
                    Bundle extras = intent.getExtras();
                    // With extras, the scanner returns the order and playAdAudio starts the
                    // unlock. Without them, the reserved bike is queried instead.
                    if (extras != null) {
                        order = (BaseOrder) extras.getSerializable("baseOrder");
                        playAdAudio();
                    } else {
                        queryOrder();
                    }
                    break;

                case "net.brarinex.adminapp.ACTION_NO_DISCOVERY_BLE":
                    // If the bike cannot be found while the last action was 11, the close-lock
                    // command, the ride is finished on the server through refundOrder. Otherwise a
                    // dialog explains it and the bike is released.
                    if (pendingAction == 11) {
                        refundOrder();
                    } else {
                        messageDialog = new MessageDialog(messageDialog, MainActivity.this.context,
                                getString(R.string.can_not_find_bluttooth_please_close_bike_and_connect_custom_service),
                                getString(R.string.known), null, null, null);
                        messageDialog.show();
                        dismissProgress();
                        releaseBike();
                    }
                    break;

                case "net.brarinex.adminapp.ACTION_LOGIN_SUCCESS":
                    PopupManager.getInstance().bindNoticeHandler(MainActivity.this);
                    PopupManager.getInstance().requestAd(getApplicationContext());
                    break;

                case Intent.ACTION_LOCALE_CHANGED:
                    // A language change tears down the receiver, service binding and callbacks,
                    // then exits the whole app.
                    releaseAll();
                    ActivityStackManager.getInstance().exitApp();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Allows one automatic reconnect per run of failed disconnects; see the disconnect case in
     * bleReceiver.
     */
    private boolean reconnecting = true;
    /**
     * Once bound, the service's adapter is set up and the service is shared with the
     * BleCommandSender singleton. onServiceDisconnected leaves these fields as they were.
     */
    private ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            bleService = ((BleService.BleBinder) service)
                    .getService();
            bluetoothAdapter = bleService.initBluetoothAdapter();
            BleCommandSender.getInstance().setBleService(bleService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Needs a non-null order. Its price and unit are appended in green to the dialog text. Close
     * and cancel both cancel the reservation; confirm continues to the reservation view.
     */
    public void showScenicDialog() {
        View view = View
                .inflate(context, R.layout.dialog_scenic_car, null);
        Dialog dialog = showDialog(view, false);
        TextView tvScenicContent = (TextView) view.findViewById(R.id.tv_scenic_content);
        tvScenicContent.setText(Html.fromHtml(getString(R.string.scenic_content)
                + "<font color='#00AD66'>" + order.getPriceAndUnit() + "</font>"));
        view.findViewById(R.id.tv_scenic_dialog_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        cancelAppointment(order.getResserveId());
                    }
                });
        view.findViewById(R.id.tv_scenic_dialog_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        cancelAppointment(order.getResserveId());
                    }
                });
        view.findViewById(R.id.tv_scenic_dialog_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showBespokeFragment();
                    }
                });
    }

    private void showCyclingFragment() {
        // This check must come before updateBottomBar, which overwrites routeRecording. When
        // leaving the reserved state the reservation panel is removed first.
        if (AppConfig.routeRecording == 3) {
            switchFragment(bespokeFragment, false, 0);
        }
        updateBottomBar(1);
        cyclingFragment.setOrderAndListener(order, orderCallback);
        // The cycling fragment gets the order and orderCallback before it is added, and the map's
        // bike markers are cleared.
        switchFragment(cyclingFragment, true, R.id.fragment_content);
        mapFragment.clearBikeMarkers();
    }

    private void showBespokeFragment() {
        bespokeFragment.setOrder(order);
        // showBikeFragment returns true only when the panel was already on screen. In that case
        // the countdown is started here; a freshly added panel does not start it on this path.
        if (showBikeFragment(new BikeInfo.BikeInfoBean(order.getLatitude(), order.getLongitude(), order.getBikeCode()))) {
            bespokeFragment.startCountdown();
        }
        updateBottomBar(3);
    }

    /**
     * Returns to idle: the order and pending action are cleared, the reservation panel is removed,
     * the map zooms to level 18 over 500 ms, and the lock link is closed.
     */
    private void resetToHome() {
        order = null;
        updateBottomBar(0);
        switchFragment(bespokeFragment, false, 0);
        mapFragment.baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18.0f), 500);
        pendingAction = 0;
        disconnectBle();
    }

    /**
     * Clears the order and resets requestType and requestSource so the next ride starts clean. It
     * then removes the ride view, clears the map, disconnects, and opens BalanceActivity with the
     * bean under "cycleEnd".
     */
    public void showSettlement(CycleEnd.CycleEndBean cycleEndBean) {
        order = null;
        requestType = 0;
        requestSource = 1;
        Logger.log("结算成功了");
        updateBottomBar(0);
        switchFragment(cyclingFragment, false, 0);
        mapFragment.clearMap();
        disconnectBle();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cycleEnd", cycleEndBean);
        Intent intent = new Intent(getApplicationContext(), BalanceActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Needs setContentView to have run. Both bottom views send clicks to onClick, which tells them
     * apart by id.
     */
    private void bindViews() {
        amBtnLayout = (ClickRelative) findViewById(R.id.rel_am_btn);
        imgAmBtn = (ImageView) findViewById(R.id.img_am_btn);
        tvAmBtn = (TextView) findViewById(R.id.tv_am_btn);
        bottomLayout = (LinearLayout) findViewById(R.id.lin_bottom);
        amBgLayout = (ClickRelative) findViewById(R.id.rel_am_bg);
        imgAmBottom = (ImageView) findViewById(R.id.img_am_bottom);
        tvAmBottom = (TextView) findViewById(R.id.tv_am_bottom);
        bottomLayout.setOnClickListener(this);
        amBgLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        amBtnLayout.setOnClickListener(this);
    }

    /**
     * Puts bottomLayout back into amBgLayout under a single new rule. removeAllViews detaches it
     * first when it sits there, because a view that still has a parent cannot be added again.
     */
    private void setBottomRule(int verb) {
        RelativeLayout.LayoutParams relLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relLp.addRule(verb);
        amBgLayout.removeAllViews();
        amBgLayout.addView(bottomLayout, relLp);
    }

    /**
     * 0：显示“扫码、预约”按钮 1：行程中，显示“”按钮 2：停车中，显示“使用车辆”、“结算还车”按钮 3：预约中，显示“解锁”按钮
     * 4: 选中车辆，显示“预约车辆”按钮
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateBottomBar(int updateType) {
        // The global state is written first so any code that reads AppConfig.routeRecording
        // afterwards sees the new value. All shared views are then reset to visible with default
        // colour and background, so each case below only changes what differs.
        AppConfig.routeRecording = updateType;
        bottomLayout.setClickable(true);
        imgAmBtn.setVisibility(View.VISIBLE);
        imgAmBottom.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        amBtnLayout.setVisibility(View.VISIBLE);
        amBgLayout.setVisibility(View.VISIBLE);
        tvAmBottom.setTextColor(getResources().getColor(R.color.main_color));
        amBgLayout.setBackground(getResources().getDrawable(R.drawable.bg_main_bottom));
        switch (updateType) {
            case 0:
                setBottomRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                imgAmBtn.setImageDrawable(getResources().getDrawable(R.mipmap.scan_icon_pre));
                tvAmBtn.setText(getString(R.string.scan_code));
                imgAmBottom.setImageDrawable(getResources().getDrawable(R.mipmap.bespoke_icon_nor));
                tvAmBottom.setText(getString(R.string.appointment));
                ViewAnimations.slideIn(context, amBtnLayout, amBgLayout, false);
                mapFragment.onParkingRefresh();
                break;
            case 1:                                    //行程中
                // Case 1 needs a non-null order. Bike type 2 hides both bottom controls; other
                // types show a temporary-stop button and a settle label on the right.
                if (order.getBiketype() == 2) {
                    amBgLayout.setVisibility(View.GONE);
                    amBtnLayout.setVisibility(View.GONE);
                } else {
                    ViewAnimations.slideIn(context, amBtnLayout, amBgLayout, false);
                    imgAmBottom.setVisibility(View.GONE);
                    imgAmBtn.setVisibility(View.GONE);
                    tvAmBtn.setText(getString(R.string.temporary_appointment));
                    tvAmBottom.setText(getString(R.string.settlement_in_car));
                    setBottomRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    mapFragment.onBikeRefresh();
                }
                break;

            case 2:
                // Parked keeps the previous layout rule and only hides the icons and relabels both
                // controls.
                imgAmBottom.setVisibility(View.GONE);
                imgAmBtn.setVisibility(View.GONE);
                tvAmBtn.setText(getString(R.string.continue_to_use_bike));
                tvAmBottom.setText(getString(R.string.settlement_in_car));
                break;
            case 3:
                // Reserved shows one centred white unlock label. bottomLayout stops taking clicks,
                // so a tap reaches rel_am_bg, whose onClick case calls playAdAudio.
                amBtnLayout.setVisibility(View.GONE);
                bottomLayout.setClickable(false);
                setBottomRule(RelativeLayout.CENTER_IN_PARENT);
                imgAmBottom.setImageDrawable(getResources().getDrawable(R.mipmap.open_lock_icon));
                tvAmBottom.setText(getString(R.string.unlock_the_car));
                tvAmBottom.setTextColor(getResources().getColor(android.R.color.white));
                amBgLayout.setBackground(getResources().getDrawable(R.drawable.bg_main_bottom2));
                break;
            case 4:
                // Bike selected mirrors idle: aligned left, bottom label scan and button label
                // appointment, with slideIn called with true instead of false.
                imgAmBottom.setImageDrawable(getResources().getDrawable(R.mipmap.scan_icon_nor));
                imgAmBtn.setImageDrawable(getResources().getDrawable(R.mipmap.bespoke_icon_pre));
                tvAmBottom.setText(getString(R.string.scan_code));
                tvAmBtn.setText(getString(R.string.appointment));
                setBottomRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ViewAnimations.slideIn(context, amBtnLayout, amBgLayout, true);
                break;
            default:
                break;
        }
    }

    /**
     * Passed to the map, reservation and cycling fragments. Each method is read here by what its
     * body does, not by its name.
     */
    private CyclingView orderCallback = new CyclingView() {
        @Override
        public void showBikeInfo(BikeInfo.BikeInfoBean bikeInfoBean) {
            // Shows the bike panel only for a logged-in user.
            if (PopupManager.getInstance().isLoggedIn(context))
                showBikeFragment(bikeInfoBean);
        }

        @Override
        public void showProgress() {
            queryCurrentOrder();
        }

        @Override
        public void showMessage(String bikeCode) {
            // Only when Bluetooth can be enabled: shows a spinner and asks the server for the
            // bike's status.
            if (BluetoothUtils.enableBluetooth(MainActivity.this, bluetoothAdapter)) {
                MainActivity.this.showProgress(getString(R.string.ording));
                BikeApi.getBikeStatus(bikeCode, handler);
            }
        }

        @Override
        public void showToast(String reserveId) {
            // An empty reservation id just returns to idle; otherwise that reservation is
            // cancelled on the server.
            if (TextUtils.isEmpty(reserveId)) {
                resetToHome();
            } else
                cancelAppointment(reserveId);
        }

        @Override
        public void showError(int result) {
            // The given int is used directly as a sendStateCommand state.
            if (BluetoothUtils.enableBluetooth(MainActivity.this, bluetoothAdapter)) {
                sendStateCommand(result);
            }
        }

        @Override
        public void hideProgress() {
            // Returns to idle only while the reservation panel is attached.
            if (bespokeFragment != null && bespokeFragment.isAdded()) {
                resetToHome();
            }
        }

        @Override
        public void showCycleEnd(CycleEnd.CycleEndBean cycleEndBean) {
            showSettlement(cycleEndBean);
        }

        @Override
        public void onFinish() {
            // Sends the close-lock state only when an adapter exists and is enabled.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                sendStateCommand(11);
            }
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Order matters here. Fragments are created before the views are bound, and bindViews must
        // run before anything calls updateBottomBar.
        instance = this;
        initSdk();
        initFragments();
        initViews();
        bindViews();
        bindBleService();
        registerReceivers();
        // Startup popups, the update check and the wake lock run one second later, and only on
        // devices with Bluetooth LE. On other devices checkBleSupport shows a dialog that finishes
        // the activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (checkBleSupport()) {
                    loadConfig();
                    new AppUpdater().checkUpdate(context);
                    PopupManager.getInstance().bindNoticeHandler(context);
                    PopupManager.getInstance().requestAd(getApplicationContext());
                    PopupManager.getInstance().showNoParkingPop(context, 0);
                    PopupManager.getInstance().bindRedNewsHandler(context);
                    WakeLockManager.getInstance().acquire(context);
                }
            }
        }, 1000);
    }

    private void initSdk() {
        fsa.wes.ddt.a_2.a(this).a("YOUR_APP_ID", "YOUR_APP_SECRET", false);
        // The user id is handed over only when a user bean is already loaded; otherwise that call
        // is skipped.
        if (MyApplication.userBean != null) {
            fsa.wes.ddt.b.b_2.a(this).a(MyApplication.userBean.getId());
        }
        fsa.wes.ddt.b.b_2.a(this).a();
        // 设置拖动角标显示文字和背景颜色
        fsa.wes.ddt.b.a_2.a(this).a("任务");
        fsa.wes.ddt.b.a_2.a(this).a(ContextCompat.getColor(this, R.color.shen_gray));
        fsa.wes.ddt.b.a_2.a(this).a(false);
    }

    private void bindBleService() {
        Intent gattServiceIntent = new Intent(this, BleService.class);
        // BIND_AUTO_CREATE starts the service if needed. bleService is filled later,
        // asynchronously, in bleConnection.
        bindService(gattServiceIntent, bleConnection, BIND_AUTO_CREATE);
    }

    private void initViews() {

        imgNew = (ImageView) findViewById(R.id.img_isnew);
        tvText = (CustomTextView) findViewById(R.id.tv_text);
        tvText.setText(getString(R.string.age_under_12_do_not_ride));
        findViewById(R.id.img_am_logo).setOnClickListener(this);
        findViewById(R.id.lin_news).setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawerLayout);
        // A transparent scrim keeps the map undimmed. The drawer stays locked closed until the
        // logo tap opens it and unlocks the left side.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);   // 禁用菜单手滑操作
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            /*
             * 当drawerLayout状态发生变化的时候回调
             */
            @Override
            public void onDrawerStateChanged(int newState) {
                switch (newState) {
                    case DrawerLayout.STATE_SETTLING:
                        // STATE_SETTLING is entered whenever the drawer animates toward open or
                        // closed, so the broadcast can fire on both.
                        sendBroadcast(new Intent("open_leftMenu"));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
    }

    private void loadConfig() {
        PopupManager.getInstance().checkFirstRun(this);
    }

    /**
     * 初始化fragment 并设置默认显示
     */
    private void initFragments() {
        // Only the map is added at start. The reservation and ride fragments are added later into
        // fragment_content by switchFragment.
        mapFragment = new MapFragment();
        bespokeFragment = new BespokeFragment();
        cyclingFragment = new CyclingFragment();
        mapFragment.setBikeSelector(orderCallback);
        switchFragment(mapFragment, true, R.id.fragment_map);
    }

    public void registerReceivers() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("net.brarinex.adminapp.ACTION_LOGIN_SUCCESS");
        filter.addAction("net.brarinex.adminapp.ACTION_QUALFICATION_SUCCESS");
        filter.addAction("net.brarinex.adminapp.ACTION_GATT_CONNECTED");
        filter.addAction("net.brarinex.adminapp.ACTION_GATT_DISCONNECTED");
        filter.addAction("net.brarinex.adminapp.ACTION_DATA_AVAILABLE");
        filter.addAction("net.brarinex.adminapp.ACTION_NO_DISCOVERY_BLE");
        filter.addAction("net.brarinex.adminapp.ACTION_INTERACTION_TIMEOUT");
        filter.addAction("net.brarinex.adminapp.enablenotificationsucces");
        filter.addAction("net.brarinex.adminapp.ACTION_SCAN_MARK_SUCCESS");
        filter.addAction("net.brarinex.adminapp.ACTION_SCAN_MARK_FAILURE");
        filter.addAction("net.brarinex.adminapp.ACTION_START_SCAN_MARK");
        filter.addAction("net.brarinex.adminapp.ACTION_SEND_DIY_DATA");
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction("net.brarinex.adminapp.ACTION_NEWS_BACK");
        filter.addAction("net.brarinex.adminapp.ACTION_BALANCE_BACK");
        filter.addAction("net.brarinex.adminapp.ACTION_CAPTURE_BACK");
        // On API 33 and above a runtime receiver must state whether it is exported.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app; older versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bleReceiver, filter);
        }
    }

    public void sendBleCommand(byte[] frame) {
        // Without an order, a frame or a bound service nothing is sent, and the spinner is closed
        // so it does not hang.
        if (order != null && frame != null && bleService != null) {
            // Any connection state other than 2 counts as not connected. The frame is stored as
            // hex under "ble_cmd" and a scan for the bike number begins; the receiver replays it
            // after qualification succeeds.
            if (bleService.connectionState != 2) {
                MyApplication.prefs.put("ble_cmd", HexUtil.bytesToHex(frame));
                bleService.startScan(order.getBikeNumber());
            } else {
                // The byte at index 2 is read as the command code. For example, if it reads 154
                // the frame is sent with false, then state 1 sends a further frame. Codes 142, 152
                // and 146 are also sent with false; every other code is sent with true.
                int command = BytesUtil.byteToInt(frame[2]);
                if (command == 142 || command == 152
                        || command == 146 || command == 154) {
                    BleCommandSender.getInstance().sendCommand(frame, false);
                } else {
                    BleCommandSender.getInstance().sendCommand(frame, true);
                }
                if (command == 154) {
                    sendStateCommand(1);
                }
                // While idle or reserved, sending code 129 is followed by state 22.
                if (AppConfig.routeRecording == 0 || AppConfig.routeRecording == 3) {
                    if (command == 129) {
                        sendStateCommand(22);
                    }
                }
            }
        } else {
            dismissProgress();
        }
    }

    /**
     * Reacts to result codes from BleFrameParser. The receiver calls it only while order is
     * non-null, which the cases below rely on.
     */
    protected void handleBleResult(int data) {
        switch (data) {
            case 2:
            case 23:
                Logger.log("ABSTATE=" + pendingAction);
                // Idle or reserved means the server order must be fetched next. In any other state
                // the bar goes to riding and the park notification is sent with the current
                // requestType.
                switch (AppConfig.routeRecording) {
                    case 0:
                    case 3:
                        fetchRidingOrder();
                        break;
                    default:
                        dismissProgress();
                        updateBottomBar(1);
                        BikeApi.parkBikeNotify(order.getBikeNumber(), requestType, handler);
                        break;
                }
                break;
            case 3:
            // The unlock failed, so the bike is released if still idle and the failure is shown.
            case 24:
                dismissProgress();
                releaseBike();
                showLongToast(getString(R.string.open_lock_failed));
                break;
            case 5:
                // The bar switches to parked and the move notification is sent.
                dismissProgress();
                updateBottomBar(2);
                BikeApi.moveBikeNotify(order.getBikeNumber(), requestType, handler);
                break;
            case 6:
                dismissProgress();
                // The retry button of the lock-failed dialog resends the given state: 4 here, 11
                // for code 13 and 32 for code 34.
                showLockFailedDialog(4);
                break;
            case 9:
                dismissProgress();
                break;
            case 10:
                dismissProgress();
                showLongToast(getString(R.string.ring_failed));
                break;
            case 12:
            case 33:
                // Codes 12 and 33 both settle the ride; settleOrder itself checks for a cycling
                // id.
                settleOrder();
                break;
            case 25:
                // Only while reserved does this result start the open-lock state.
                if (AppConfig.routeRecording == 3) {
                    sendStateCommand(1);
                }
                break;
            case 13:
                dismissProgress();
                showLockFailedDialog(11);
                break;
            case 20:
            case 21:
                dismissProgress();
                break;

            case 29:
                dismissProgress();
                messageDialog = new MessageDialog(messageDialog, context, getString(R.string.current_bike_is_busying_please_waiting),
                        getString(R.string.known), null, null, null);
                messageDialog.show();
                break;
            case 31:
                // BLE-reported area problems use dialog types 0 (ban area) and 2 (outside area).
                // Confirming these sends state 32 rather than settling at once.
                showMandatoryCloseDialog(0);
                break;

            case 34:
                dismissProgress();
                showLockFailedDialog(32);
                break;
            case 38:
                showMandatoryCloseDialog(2);
                break;
            case 27:
                dismissProgress();
                // Closes any open dialog, then offers a route to the nearest parking spot.
                dismissDialog();
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_routeplan, null);
                Dialog dialog = showDialog(view, false);
                view.findViewById(R.id.img_dr_close).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.tv_dr_confirm).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        mapFragment.routeToNearestParking();
                    }
                });
                view.findViewById(R.id.tv_dr_cancle).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both the click throttle and the login check must pass, so rapid or logged-out taps are
        // dropped.
        if (AppUtils.isClickAllowed() && PopupManager.getInstance().isLoggedIn(context)) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.rel_am_bg:
                    playAdAudio();
                    break;
                case R.id.img_am_logo:
                    drawerLayout.openDrawer(Gravity.LEFT);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
                    break;
                case R.id.lin_bottom:
                    if (!AppUtils.isLoggedIn()) {
                        AppUtils.goToLogin(this);
                        return;
                    }
                    // Bottom area by state: idle fetches the reserved bike. Riding or parked
                    // starts settlement with requestType 1 and requestSource 1 through the
                    // close-lock state 11, and bike-selected returns to idle.
                    switch (AppConfig.routeRecording) {
                        case 0:
                            queryOrder();
                            break;
                        case 1:// 骑行状态
                        case 2:
                            if (BluetoothUtils.enableBluetooth(MainActivity.this, bluetoothAdapter)) {
                                requestType = 1;
                                requestSource = 1;
                                sendStateCommand(11);
                            }
                            break;
                        case 4:
                            resetToHome();
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.rel_am_btn:
                    // Main button by state, only when Bluetooth can be enabled: riding sends state
                    // 15, idle opens the scanner, and parked sends state 1 to reopen the lock.
                    if (BluetoothUtils.enableBluetooth(MainActivity.this, bluetoothAdapter)) {
                        switch (AppConfig.routeRecording) {
                            case 1:
                                requestType = 1;
                                sendStateCommand(15);
                                break;
                            case 0:
                                intent.setClass(getApplicationContext(), CaptureActivity.class);
                                startActivity(intent);
                                break;
                            case 2:
                                requestType = 1;
                                sendStateCommand(1);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case R.id.lin_news:
                    intent.setClass(getApplicationContext(), NewsActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts only while idle with an order. Passing a null handler means no reply reaches this
     * screen.
     */
    private void releaseBike() {
        if (order != null && AppConfig.routeRecording == 0) {
            GeneralApi.getBikeInfo(order.getBikeCode(), null);
        }
    }

    // 显示详情
    private boolean showBikeFragment(BikeInfo.BikeInfoBean bikeInfoBean) {
        boolean isShown = true;
        if (!bespokeFragment.isAdded()) {
            bespokeFragment.bindBikeInfo(bikeInfoBean, orderCallback);
            switchFragment(bespokeFragment, true, R.id.fragment_content);
            mapFragment.routeToBike(bikeInfoBean);
            if (order == null) {
                updateBottomBar(4);
            }
            isShown = false;
        }
        return isShown;
    }

    public void queryCurrentOrder() {
        // Asks only when an auth token is stored.
        if (!TextUtils.isEmpty(MyApplication.prefs.get("auth_token"))) {
            BikeApi.getRideHistory(handler);
        }
    }

    private void queryOrder() {
        showProgress(getString(R.string.loading));
        // The flag on the map fragment is cleared before the reserved-bike request goes out.
        mapFragment.useCurrentLocation = false;
        BikeApi.getBespokeBike(handler);
    }

    private void cancelAppointment(String reserveId) {
        showProgress(getString(R.string.canceling_appointmenting));
        BikeApi.cancelBespoke(reserveId, handler);
    }

    private void settleOrder() {
        // Without a ride id there is nothing to settle on the server, so only the spinner and the
        // link are closed.
        if (order == null || TextUtils.isEmpty(order.getCyclingId())) {
            dismissProgress();
            disconnectBle();
            return;
        }
        String markMac = MyApplication.prefs.get("mark_mac");
        showProgress(getString(R.string.closing_account));
        Logger.log("结算的requestSource=" + requestSource);
        // Distance is sent as its integer part times ten; for example 3.7 becomes "30". The stored
        // mark MAC, requestType and requestSource go with it.
        BikeApi.endRide(order.getCyclingId(), String.valueOf(
                PopupManager.getInstance().getDistance().intValue() * 10),
                requestType, requestSource, markMac, handler);
    }

    private void refundOrder() {
        // Uses the same distance rule as settleOrder but shows no spinner and needs only a
        // non-null order.
        if (order != null) {
            BikeApi.finishRide(order.getCyclingId(), String.valueOf(
                    PopupManager.getInstance().getDistance().intValue() * 10), handler);
        }
    }

    /**
     * Types 0 and 1 show the ban-area fine from getPunishAmount; types 2 and 3 show the
     * outside-area fee from getRideFenceAmount. BLE results use 0 and 2, server codes use 1 and 3.
     */
    private void showMandatoryCloseDialog(final int watchType) {
        dismissProgress();
        dismissDialog();
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_mandatory_close, null);
        TextView tvMoney = (TextView) view.findViewById(R.id.tv_dmc_money);
        if (watchType == 0 || watchType == 1) {
            tvMoney.setText(getString(R.string.your_are_in_ban_area_cannot_stop_car2) + order.getPunishAmount()
                    + getString(R.string.your_are_in_ban_area_cannot_stop_car3));
        } else {
            tvMoney.setText(getString(R.string.You_are_currently_outside_the_operation_area_and_cannot_return_the_car2) + order.getRideFenceAmount()
                    + getString(R.string.You_are_currently_outside_the_operation_area_and_cannot_return_the_car3));
        }
        final Dialog dialog = showDialog(view, false);
        view.findViewById(R.id.img_dm_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_dm_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check runs before dismiss, so a logged-out user leaves the dialog
                // open.
                if (!AppUtils.isLoggedIn()) {
                    AppUtils.goToLogin(MainActivity.this);
                    return;
                }
                dialog.dismiss();
                if (watchType == 0 || watchType == 1) {
                    requestSource = 10;
                } else {
                    requestSource = 14;
                }
                // BLE-detected cases (0, 2) send state 32 and let the bike report back.
                // Server-detected cases (1, 3) settle directly with the new requestSource.
                if (watchType == 0 || watchType == 2) {
                    sendStateCommand(32);
                } else {
                    settleOrder();
                }
            }
        });
        view.findViewById(R.id.tv_dm_cancle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the ban-area case detected over BLE offers the route to the nearest parking
                // spot on cancel.
                if (watchType == 0) {
                    mapFragment.routeToNearestParking();
                }
            }
        });
    }

    private void playAdAudio() {
        // With a material for slot (1, 0) that has an audio URL, the unlock uses state 35, which
        // carries the audio. With no material or an empty URL it uses the plain open-lock state 1.
        AbvertVideo.AbvertVideoBean.MaterialBean materialBean = PopupManager.getInstance().getMaterial2(1, 0);
        if (materialBean == null) {
            sendStateCommand(1);
        } else {
            audioUrl = materialBean.getAudio();
            if (!TextUtils.isEmpty(audioUrl)) {
                sendStateCommand(35);
            } else {
                sendStateCommand(1);
            }
        }
    }

    private void loadAdPictures() {
        AbvertVideo.AbvertVideoBean.MaterialBean bean1 = PopupManager.getInstance().getMaterial2(20, 1);
        AbvertVideo.AbvertVideoBean.MaterialBean bean2 = PopupManager.getInstance().getMaterial2(21, 1);
        // both wheel pictures are needed for the frame
        if (bean1 != null && bean2 != null) {
            leftWheel = bean1.getPicNo();
            rightWheel = bean2.getPicNo();
            sendStateCommand(19);
        }
    }

    /**
     * With flag true the fragment is added to container unless it is already added; with flag
     * false it is removed if added, and container is ignored. Repeat calls change nothing.
     * commitAllowingStateLoss lets this run after the state is saved, at the cost of the change
     * being lost on restore.
     */
    private void switchFragment(Fragment fragment, boolean flag, int container) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (flag) {
            if (!fragment.isAdded()) {
                transaction.add(container, fragment);
                transaction.commitAllowingStateLoss();
            }
        } else {
            if (fragment.isAdded()) {
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    public void sendStateCommand(int state) {
        // With no order every state is ignored and pendingAction keeps its old value.
        if (order != null) {
            pendingAction = state;
            switch (pendingAction) {
                case 16:
                    sendBleCommand(BleCommandFrames
                            .buildConstantFrame01());
                    break;

                case 17:
                    // The stored mark MAC is used with its colons removed, for example "AA:BB"
                    // becomes "AABB".
                    String markMac = MyApplication.prefs.get(
                            "mark_mac").replace(":", "".replace(" ", ""));
                    sendBleCommand(BleCommandFrames
                            .buildFrameWithKey(markMac));
                    break;

                case 18:
                    sendBleCommand(BleCommandFrames
                            .buildKeyFrame46());
                    break;

                case 11:
                    showProgress(getString(R.string.closing_lock));
                    sendBleCommand(BleCommandFrames
                            .buildFrameType8B(order.getImei()));
                    break;

                case 1:
                    showProgress(getString(R.string.opening_lock));
                    sendBleCommand(BleCommandFrames
                            .buildFrameType81(order.getImei()));
                    break;

                case 19:
                    sendBleCommand(BleCommandFrames
                            .buildTripleFrame(leftWheel, rightWheel, duration));
                    break;
                case 4:
                case 15:
                    showProgress(getString(R.string.closing_lock));
                    sendBleCommand(BleCommandFrames
                            .buildFrameType82(order.getImei()));
                    break;
                case 8:
                    showProgress(getString(R.string.waitting_please));
                    sendBleCommand(BleCommandFrames
                            .buildFrameWithTail(order.getImei(), 0));
                    break;
                case 7:
                    sendBleCommand(BleCommandFrames
                            .buildFrameType80(order.getImei()));
                    break;
                case 22:
                    // The user's mobile number replaces the IMEI for bike version 3 with lock
                    // version at least 317, and for bike version 4 with lock version at least 420.
                    // For example, version 4 with lock 419 still uses the IMEI.
                    String balanceImei = order.getImei();
                    if (order.getBikeversion() == 3 && order.getLockversion() >= 317) {
                        balanceImei = MyApplication.userBean.getMobile();
                    }
                    int bikeType = order.getBikeversion();
                    int lockVer = order.getLockversion();
                    if (bikeType == 4 && lockVer >= 420) {
                        balanceImei = MyApplication.userBean.getMobile();
                    }
                    sendBleCommand(BleCommandFrames.buildFrameType8C(balanceImei));
                    break;
                case 32:
                    showProgress(getString(R.string.closing_account));
                    sendBleCommand(BleCommandFrames
                            .buildFrameType8F(order.getImei()));
                    break;

                case 35:
                    showProgress(getString(R.string.opening_lock));
                    sendBleCommand(BleCommandFrames
                            .buildFrameWithNumber(order.getImei(), audioUrl));
                    break;
                default:
                    break;
            }
        }
    }

    private void fetchRidingOrder() {
        // Idle asks for bike details by bike code; any other state asks for the reservation by
        // reservation id.
        showProgress(getString(R.string.getting_riding_order));
        if (AppConfig.routeRecording == 0)
            BikeApi.getBikeDetail(order.getBikeCode(), handler);
        else
            BikeApi.getReservationInfo(order.getResserveId(), handler);
    }

    private void showLockFailedDialog(final int watchType) {
        // A new dialog replaces messageDialog. The retry button resends the given state, and
        // cancel only closes.
        messageDialog = new MessageDialog(messageDialog, context,
                getString(R.string.closing_lock_failed_please_connect_custom_service),
                getString(R.string.try_again), getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                sendStateCommand(watchType);
            }
        }, null);
        messageDialog.show();
    }

    private boolean checkBleSupport() {
        boolean isSupported = true;
        // Checks for Bluetooth LE, not classic Bluetooth. Without it the only button finishes the
        // activity, and false stops the delayed startup tasks.
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            messageDialog = new MessageDialog(context, getString(R.string.The_device_does_not_support_bluetooth),
                    getString(R.string.known), null, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    finish();
                }
            }, null);
            messageDialog.show();
            isSupported = false;
        }
        return isSupported;
    }

    private void reportRideStatus(int type) {
        // Reports only for an order that has no ride id yet, while idle or reserved, when the last
        // action was 22. Type 1 comes from a disconnect and type 2 from a timeout.
        if (order != null
                && (AppConfig.routeRecording == 0 || AppConfig.routeRecording == 3)
                && TextUtils.isEmpty(order.getCyclingId())
                && pendingAction == 22) {
            PopupManager.getInstance()
                    .requestWithParams(order.getBikeCode(), type);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the current one whenever it returns to the foreground.
        setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the spinner so it is not left showing while the screen is in the background.
        dismissProgress();
    }

    @Override
    protected void onDestroy() {
        fsa.wes.ddt.b.b_2.a(this).b();
        super.onDestroy();
        // Runs after super.onDestroy and closes the link, receiver, service binding and pending
        // handler callbacks.
        releaseAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within two seconds exit. For example, presses at 0 s and 1.5 s
            // exit, while presses at 0 s and 2.5 s show the hint again and restart the window.
            // Returning true consumes the key.
            if ((System.currentTimeMillis() - lastBackTime) > 2 * 1000) {
                showLongToast(getString(R.string.press_one_more_time_to_exit_app));
                lastBackTime = System.currentTimeMillis();
            } else {
                releaseAll();
                ActivityStackManager.getInstance().exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void disconnectBle() {
        // bleService is still null if the binding has not completed.
        if (bleService != null) {
            bleService.disconnect();
        }
    }

    private void releaseAll() {
        // The link is closed before the service is unbound. Removing the handler callbacks drops
        // queued work such as the delayed reconnect.
        disconnectBle();
        unregisterReceiver(bleReceiver);
        unbindService(bleConnection);
        removeHandlerCallbacks(handler);
    }
}
