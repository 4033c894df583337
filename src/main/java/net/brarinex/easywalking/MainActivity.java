/*
 * Runs the main map screen of a bike-rental app, tying a map panel, a reservation panel and a
 * riding panel to a bound Bluetooth service that talks to the bike's lock. Button clicks and map
 * callbacks start HTTP requests through MainHttp, and their replies come back to mHandler as
 * message codes, while Bluetooth events come back as broadcasts to mBroadcastReceiver. Lock
 * commands go out through sendBleDataByState, which records the current step in ABSTATE. If the
 * link is down, the command is saved as hex under "ble_cmd", a scan starts, and the command is
 * replayed on "QUALFICATION_SUCCESS". Lock replies go to lockResult, which picks the next step and
 * HTTP call from the static Constant.type mode, and the current order is kept across recreation
 * through the instance state.
 */
package net.brarinex.easywalking;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.zbar.lib.CaptureActivity;

import java.math.BigDecimal;
import java.util.List;

import net.brarinex.easywalking.base.MBaseActivity;
import net.brarinex.easywalking.been.BaseOrder;
import net.brarinex.easywalking.been.BikeInfo;
import net.brarinex.easywalking.been.CycleEnd;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.fragment.BespokeFragment;
import net.brarinex.easywalking.fragment.CyclingFragment;
import net.brarinex.easywalking.fragment.MapFragment;
import net.brarinex.easywalking.http.MainHttp;
import net.brarinex.easywalking.service.BleService;
import net.brarinex.easywalking.task.LockUpdateTask;
import net.brarinex.easywalking.task.ParseBleDataTask;
import net.brarinex.easywalking.task.SendBleDataManager;
import net.brarinex.easywalking.utils.BleUtils;
import net.brarinex.easywalking.utils.BtLockTalk;
import net.brarinex.easywalking.utils.ByteStringHexUtil;
import net.brarinex.easywalking.utils.Constant;
import net.brarinex.easywalking.utils.GetLocation;
import net.brarinex.easywalking.utils.JsonUtils;
import net.brarinex.easywalking.utils.LogUtils;
import net.brarinex.easywalking.utils.MainUtils;
import net.brarinex.easywalking.utils.MapCallBack;
import net.brarinex.easywalking.utils.Util;
import net.brarinex.easywalking.view.DialogView;
import net.brarinex.easywalking.view.HelpDialog;

import org.json.JSONObject;

/**
 * Implements OnClickListener, so every button wired in initView is handled by the single onClick
 * switch.
 */
public class MainActivity extends MBaseActivity implements View.OnClickListener {

    private ImageView imgRefresh, imgScan, imgBespoke;
    public MapFragment mapFragment;
    public BespokeFragment bespokeFragment;
    private CyclingFragment cyclingFragment;
    /**
     * Current reservation or ride, or null when there is none. The command builders in
     * sendBleDataByState read its IMEI, and the HTTP calls read its codes and ids.
     */
    public BaseOrder order;
    public DrawerLayout mDrawerLayout;
    private TextView tv_am_explain;
    /**
     * Stays null until onServiceConnected runs, because binding is asynchronous. It goes back to
     * null if the service disconnects.
     */
    public BleService mService = null;
    public BluetoothAdapter mBtAdapter = null;
    /**
     * Last step passed to sendBleDataByState, with 0 meaning idle. The broadcast receiver,
     * scanRing and vibrator read it to decide what a Bluetooth event means.
     */
    private int ABSTATE = 0;
    private Animation animation;
    public DialogView dialogView;
    /**
     * Created lazily by updateLock and then reused, so lock version and update replies (results 9
     * and 11) go to the same task.
     */
    private LockUpdateTask lockUpdateTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the order written by onSaveInstanceState, so a recreated activity keeps the
        // ongoing reservation or ride.
        if (savedInstanceState != null && savedInstanceState.getSerializable("order") != null) {
            order = (BaseOrder) savedInstanceState.getSerializable("order");
        }
        // requestWindowFeature must run before setContentView, or the framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The map SDK is initialised before the layout and the MapFragment are created.
        SDKInitializer.initialize(getApplicationContext());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // Order matters: initUtils sets mContext for later dialogs, and initMap needs the inflated
        // layout. initService only starts the bind, so mService is not usable yet when onCreate
        // returns.
        initUtils();
        initView();
        initMap();
        initService();
        registerBoradcastReceiver();//注册广播
        MainUtils.getInstance().searchVersion(this); //版本更新
    }


    /**
     * mContext is used by the dialogs built in closeLockFailure and in the broadcast receiver. The
     * loaded animation spins the refresh icon.
     */
    private void initUtils() {
        mContext = this;
        animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
    }


    /**
     * BIND_AUTO_CREATE creates the service if needed. The binder arrives later in
     * mServiceConnection.
     */
    private void initService() {
        Intent bindIntent = new Intent(this, BleService.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initView() {
        LinearLayout linUser = (LinearLayout) findViewById(R.id.lin_user);
        LinearLayout linCamplingn = (LinearLayout) findViewById(R.id.lin_campaign);
        ImageView imgPhone = (ImageView) findViewById(R.id.img_main_phone);
        imgRefresh = (ImageView) findViewById(R.id.img_main_refresh);
        ImageView imgLocation = (ImageView) findViewById(R.id.img_main_location);
        imgScan = (ImageView) findViewById(R.id.img_mian_scan);
        imgBespoke = (ImageView) findViewById(R.id.img_mian_bespoke);
        tv_am_explain = (TextView) findViewById(R.id.tv_am_explain);
        // Shows the notice with the age part coloured through an HTML font tag.
        tv_am_explain.setText(Html.fromHtml("未满<font color='#00AD66'> 12周岁</font>请勿骑行   车载太阳能板请勿带人"));

        findViewById(R.id.tv_close_am_explain).setOnClickListener(this);
        imgScan.setOnClickListener(this);
        linUser.setOnClickListener(this);
        imgPhone.setOnClickListener(this);
        imgRefresh.setOnClickListener(this);
        imgLocation.setOnClickListener(this);
        imgBespoke.setOnClickListener(this);
        linCamplingn.setOnClickListener(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawerLayout);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        // The drawer starts locked closed, so a swipe cannot open it. Only a logged-in click on
        // lin_user opens and unlocks it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Announces the drawer opening as a broadcast so that other receivers can react to
                // it.
                sendBroadcast(new Intent("OPEN_DrawerLayout"));
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * Creates the three panels once. Only the map is attached here; the reservation and riding
     * panels are attached and detached later through showFragment.
     */
    private void initMap() {
        mapFragment = new MapFragment();
        bespokeFragment = new BespokeFragment();
        cyclingFragment = new CyclingFragment();
        ShowMapFragment();
        // The callback lets map events (location, reserving a bike, cancelling) come back into
        // this activity.
        mapFragment.setCallBack(mapCallBack);
    }

    /**
     * Every action listed here is handled in mBroadcastReceiver. The receiver is unregistered in
     * onDestroy.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("LOGIN_SUCCESS");
        myIntentFilter.addAction("QUALFICATION_SUCCESS");
        myIntentFilter.addAction("net.brarinex.adminapp.ACTION_GATT_CONNECTED");
        myIntentFilter.addAction("net.brarinex.adminapp.ACTION_GATT_DISCONNECTED");
        myIntentFilter.addAction("net.brarinex.adminapp.ACTION_DATA_AVAILABLE");
        myIntentFilter.addAction("net.brarinex.adminapp.ACTION_NO_DISCOVERY_BLE");
        myIntentFilter.addAction("net.brarinex.adminapp.ACTION_INTERACTION_TIMEOUT");
        myIntentFilter.addAction("net.brarinex.adminapp.ACTION_CLOSE_BLE");
        myIntentFilter.addAction("net.brarinex.adminapp.ACTION_OPEN_BLE");
        myIntentFilter.addAction("net.brarinex.adminapp.enablenotificationsucces");
        this.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Acts only in reservation mode (type 2), with no step in progress and the link down. After 3
     * s it sends a find-lock command for the order, and because the link is down, sigleSendMessage
     * stores it and scans first.
     */
    private void scanRing() {
        if (Constant.type == 2 && ABSTATE == 0 && mService.connectionState == BluetoothProfile.STATE_DISCONNECTED) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (order != null) {
                        sigleSendMessage(BtLockTalk.findLock(order.getImei(), 0), true);
                    }
                }
            }, 3000);
        }
    }

    /**
     * Only in home mode (type 3) with an order does this ask MainUtils to cancel the reservation
     * for that bike code.
     */
    private void cancleReserve() {
        if (Constant.type == 3 && order != null) {
            MainUtils.getInstance().cancleReserve(order.getBikeCode());
        }
    }

    /**
     * Reports to the server that the bike's Bluetooth could not be found. It is gated the same way
     * as cancleReserve.
     */
    private void notScanBle() {
        if (Constant.type == 3 && order != null) {
            MainHttp.notScanBle(order.getBikeNumber(), "", mHandler);
        }
    }

    /**
     * The pattern {1000, 2000} with repeat -1 waits 1 s, vibrates for 2 s, and does not repeat. A
     * tip dialog is shown alongside.
     */
    private void vibrator() {
        if (Constant.type == 2 && ABSTATE == 0) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {1000, 2000};
            vibrator.vibrate(pattern, -1);
            DialogView dialogView = new DialogView(this,
                    getString(R.string.ble_tip), getString(R.string.confirm), null);
            dialogView.show();
        }
    }

    /**
     * Starts a scan-and-connect by bike number. Does nothing without an order.
     */
    private void scanBle() {
        if (order != null) {
            mService.connectScan(order.getBikeNumber());
        }
    }

    /**
     * Only when there is no network, this sends step 23, which goes out as the same close-lock
     * command as step 4.
     */
    private void activeLock() {
        if (!Util.isNetworkAvailable(getApplicationContext())) {
            sendBleDataByState(23);
        }
    }

    //result 为锁应答的解析结果
    protected void lockResult(int result, byte[] datas) {
        LogUtils.e("result=" + result);
        switch (result) {
            case 0:
                sendBleDataByState(2);
                switch (Constant.type) {
                    case 2:
                        activeLock();
                        showProgress("获取骑行订单中");
                        MainHttp.bespokeOplock(order.getResserveId(), mHandler);
                        break;
                    case 3:
                        activeLock();
                        showProgress("获取骑行订单中");
                        MainHttp.scanOplock(order.getBikeCode(), mHandler);
                        updateLock();
                        break;
                    default:
                        useBikeShow(1);
                        MainHttp.tempOpenLock(order.getBikeNumber(), mHandler);
                        break;
                }
                break;
            case 1:
                sendBleDataByState(3);
                break;
            // Closing in mode 1 or 4 (a ride) is a temporary lock, so the icons switch to mode 4
            // and the server is told.
            case 2:
                sendBleDataByState(5);
                if (Constant.type != 2 && Constant.type != 3) {
                    useBikeShow(4);
                    MainHttp.tempLock(order.getBikeNumber(), mHandler);
                }
                break;
            case 3:
                sendBleDataByState(6);
                break;
            case 4:
                sendBleDataByState(17);
                showProgress("结算中...");
                // Distance is rounded away from zero to a whole number and multiplied by 10. For
                // example, 3.2 becomes 4 and is sent as "40".
                BigDecimal bg = new BigDecimal(cyclingFragment.distance).setScale(0, BigDecimal.ROUND_UP);
                MainHttp.balance(order.getCyclingId(), String.valueOf(bg.intValue() * 10), mHandler);
                break;
            case 5:
                sendBleDataByState(18);
                break;
            // sendBleDataByState has no branch for 14, so only ABSTATE changes here. clearTask
            // then ends the wait.
            case 7:
                sendBleDataByState(14);
                clearTask();
                break;
            case 8:
                sendBleDataByState(15);
                clearTask();
                break;
            case 9:
                // Version and update replies are passed on only when updateLock has already
                // created the task; otherwise they are dropped.
                if (lockUpdateTask != null) {
                    lockUpdateTask.parseVersion(datas);
                }
                break;
            case 11:
                if (lockUpdateTask != null) {
                    lockUpdateTask.parseUpdate(datas);
                }
                break;
        }
    }

    /**
     * An empty access_token counts as logged out. In that case it opens LoginActivity and returns
     * false, so the caller skips its action.
     */
    private boolean isLogin() {
        boolean z = true;
        if (TextUtils.isEmpty(MyApplication.spUtil.getString("access_token"))) {
            setClass(getApplicationContext(), LoginActivity.class);
            z = false;
        }
        return z;
    }

    /**
     * Uses the map's current location data as the centre of the random reservation.
     * mapFragment.type is cleared before the request is sent.
     */
    private void randomBespoke() {
        showProgress("预约中");
        mapFragment.type = false;
        MainHttp.rendomBespoke(String.valueOf(mapFragment.mBaiduMap.getLocationData().latitude)
                , String.valueOf(mapFragment.mBaiduMap.getLocationData().longitude), mHandler);
    }

    @Override
    public void onClick(View v) {
        // The intent is used only by the QR-scan branch.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.lin_user:
                if (isLogin()) {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
                }
                break;
            case R.id.lin_campaign:
                if (isLogin()) {
                    setClass(getApplicationContext(), NewsActivity.class);
                }
                break;
            case R.id.tv_am_explain:
                tv_am_explain.setVisibility(View.GONE);
                break;
            case R.id.tv_close_am_explain:
                findViewById(R.id.ll_am_explain).setVisibility(View.GONE);
                break;
            case R.id.img_main_phone:
                if (isLogin()) {
                    HelpDialog helpDialog = new HelpDialog(this);
                    helpDialog.show();
                }
                break;
            case R.id.img_main_refresh:
                // When the map is following the user, refresh re-locates. Otherwise the icon
                // spins, and after 1.8 s home mode reloads bikes around finishLng, while other
                // modes just stop the spin. In home mode the spin stops when the bike-list reply
                // (20018) arrives.
                if (mapFragment.isFis) {
                    mapFragment.location();
                } else {
                    imgRefresh.startAnimation(animation);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Constant.type == 3) {
                                getLocationBike(mapFragment.finishLng.latitude, mapFragment.finishLng.longitude);
                            } else {
                                imgRefresh.clearAnimation();
                            }
                        }
                    }, 1800);
                }
                break;
            case R.id.img_main_location:
                // isFis is set before location() so the map follows the user again.
                mapFragment.isFis = true;
                mapFragment.location();
                break;
            case R.id.img_mian_scan:
                if (isLogin()) {
                    // The scan button depends on mode. In riding mode 1 it sends close step 23. In
                    // home mode 3 it opens the QR scanner with request code 1. In temp-locked mode
                    // 4 it sends reopen step 20. Steps 23 and 20 are also saved as "ABSTATE", so
                    // the 20019 reply after a restart can show the temp-locked state.
                    switch (Constant.type) {
                        case 1:
                            sendBleDataByState(23);
                            MyApplication.spUtil.addInt("ABSTATE", 23);
                            break;
                        case 3:
                            if (BleUtils.isEnabled(MainActivity.this, mBtAdapter)) {
                                intent.setClass(getApplicationContext(), CaptureActivity.class);
                                startActivityForResult(intent, 1);
                            }
                            break;
                        case 4:
                            sendBleDataByState(20);
                            MyApplication.spUtil.addInt("ABSTATE", 20);
                            break;
                    }
                }
                break;
            case R.id.img_mian_bespoke:
                if (isLogin()) {
                    // The second button also depends on mode. In reservation mode 2 it unlocks
                    // with step 1, but only with a network. In home mode 3 it makes a random
                    // reservation if Bluetooth is enabled. Any other mode (riding or temp-locked)
                    // sends the settle command, step 16.
                    switch (Constant.type) {
                        case 2:
                            if (!Util.isNetworkAvailable(getApplicationContext())) {
                                MainUtils.getInstance().setNetWork(getApplicationContext());
                            } else {
                                sendBleDataByState(1);
                            }
                            break;
                        case 3:
                            if (BleUtils.isEnabled(MainActivity.this, mBtAdapter)) {
                                randomBespoke();
                            }
                            break;
                        default:
                            sendBleDataByState(16);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Optionally shows a progress dialog, then runs the given step through sendBleDataByState.
     */
    public void bleLight(int state, boolean isshowProgress) {
        if (isshowProgress) {
            showProgress("请稍后..");
        }
        sendBleDataByState(state);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes back from the QR scanner. A "baseOrder" extra drops any existing link
        // and starts unlock step 1, while a result with no extras makes a random reservation.
        // Request 2 comes back from BalanceActivity and resets to home mode 3 with no step in
        // progress.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        order = (BaseOrder) bundle.getSerializable("baseOrder");
                        if (order != null) {
                            if (mService.connectionState == BluetoothProfile.STATE_CONNECTED) {
                                mService.disconnect();
                            }
                            sendBleDataByState(1);
                        }
                    } else {
                        randomBespoke();
                    }
                    break;
                case 2:
                    dialogClose();
                    ABSTATE = 0;
                    Constant.type = 3;
                    mapFragment.drawBikeToMap();
                    break;
            }
        }
    }

    /**
     * Asks the server for bikes near the given point. Coordinates are sent as their String.valueOf
     * text.
     */
    public void getLocationBike(Double latitude, Double longtitude) {
        MainHttp.getCarList(String.valueOf(latitude), String.valueOf(longtitude), mHandler);
    }

    /**
     * Looks up an existing order only when an access token is stored.
     */
    public void searchOrder() {
        if (!TextUtils.isEmpty(MyApplication.spUtil.getString("access_token"))) {
            MainHttp.isOrder(mHandler);
        }
    }

    /**
     * Runs 200 ms later in a single transaction. Adding an added panel or removing a detached one
     * does nothing, so repeated calls are harmless. commitAllowingStateLoss avoids an exception if
     * the state has already been saved.
     */
    private void showFragment(final Fragment fragment, final boolean add) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (add) {
                    if (!fragment.isAdded()) {// 先判断是否被add过
                        fragmentTransaction.add(R.id.fragment_content, fragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                } else {
                    if (fragment.isAdded()) {
                        fragmentTransaction.remove(fragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            }
        }, 200);
    }


    /**
     * First removes every fragment the manager holds, such as ones restored after recreation, then
     * attaches the map panel to fragment_map.
     */
    private void ShowMapFragment() {
        clearFragmentManagerInsideFragments(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!mapFragment.isAdded()) {// 先判断是否被add过
            fragmentTransaction.add(R.id.fragment_map, mapFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Commits one removal transaction per fragment. A null list from the manager is skipped.
     */
    public void clearFragmentManagerInsideFragments(Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            List<Fragment> list = manager.getFragments();
            if (list != null) {
                for (Fragment fragment : list) {
                    manager.beginTransaction().remove(fragment).commit();
                }
            }
        }
    }

    /**
     * Sets the static mode and swaps the two button icons. The modes are 1 riding, 2 reserved, 3
     * home and 4 temp-locked, and any other value changes nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void useBikeShow(int type) {
        switch (type) {
            case 1://骑行中
                Constant.type = type;
                imgScan.setImageDrawable(getResources().getDrawable(R.mipmap.linlock_car));
                imgBespoke.setImageDrawable(getResources().getDrawable(R.mipmap.balance_car));
                break;
            case 2://预约中
                Constant.type = type;
                imgScan.setImageDrawable(getResources().getDrawable(R.mipmap.scan_car_gray));
                imgBespoke.setImageDrawable(getResources().getDrawable(R.mipmap.openlock_car));
                break;
            case 3://首页
                Constant.type = type;
                imgScan.setImageDrawable(getResources().getDrawable(R.mipmap.scan_car));
                imgBespoke.setImageDrawable(getResources().getDrawable(R.mipmap.bespeak_car));
                break;
            case 4://暂时锁车
                Constant.type = type;
                imgScan.setImageDrawable(getResources().getDrawable(R.mipmap.icon_continue));
                imgBespoke.setImageDrawable(getResources().getDrawable(R.mipmap.balance_car));
                break;
        }
    }

    /**
     * Needs a non-null order. The task keeps the bike code and IMEI of the order it was first
     * built with and is reused on later calls.
     */
    private void updateLock() {
        if (lockUpdateTask == null) {
            lockUpdateTask = new LockUpdateTask(this, order.getBikeCode(), order.getImei());
        }
        lockUpdateTask.checkVersion();
    }


    //按蓝牙交互状态发送指令或结束任务
    public void sendBleDataByState(int state) {
        ABSTATE = state;
        switch (ABSTATE) {
            case 1:
            case 20:
                showProgress("开锁中");
                sigleSendMessage(BtLockTalk.openLock(order.getImei()), true);
                break;
            case 2:
                clearTask();
                break;
            case 3:
                clearTask();
                showToastView("开锁失败");
                break;
            case 4:
            case 23:
                showProgress("关锁中");
                sigleSendMessage(BtLockTalk.closeLock(order.getImei()), true);
                break;
            case 5:
                clearTask();
                break;
            case 6:
                clearTask();
                closeLockFailure(4);
                break;
            case 7:
                sigleSendMessage(BtLockTalk.checkLock(order.getImei()), false);
                break;
            case 10:
                showProgress("请稍后");
                sigleSendMessage(BtLockTalk.findLock(order.getImei(), 0), true);
                break;
            case 12:
                clearTask();
                showToastView("闪灯失败");
                break;
            case 13:
                showProgress("请稍后");
                sigleSendMessage(BtLockTalk.findLock(order.getImei(), 0), true);
                break;
            case 15:
                clearTask();
                showToastView("响铃失败");
                break;
            case 16:
                showProgress("结算中");
                sigleSendMessage(BtLockTalk.balanceCar(order.getImei()), true);
                break;
            case 17:
                clearTask();
                break;
            case 18:
                clearTask();
                closeLockFailure(16);
                break;
            case 19:
                clearTask();
                showToastView("操作失败，请重试");
                break;
        }
    }

    /**
     * There are three paths. With Bluetooth off it just clears progress. With the link down it
     * stores the command and scans. When connected it sends through SendBleDataManager, with
     * enable passed through.
     */
    public void sigleSendMessage(byte[] cmd, boolean enable) {
        if (!BleUtils.isEnabled(this, mBtAdapter)) {
            clearTask();
        } else if (mService.connectionState != BluetoothProfile.STATE_CONNECTED) {
            // Stored as hex so the "QUALFICATION_SUCCESS" broadcast can replay the command once
            // the link is ready.
            MyApplication.spUtil.addString("ble_cmd", ByteStringHexUtil.bytesToHexString(cmd));
            scanBle();//先走连接
        } else {
            SendBleDataManager.getInstance().sendData(cmd, enable, true);
        }
    }

    private void closeLockFailure(final int state) {
        // The retry button dismisses the dialog and re-runs the given step. For example, step 6
        // passes 4, so the close command is sent again.
        dialogView = new DialogView(mContext, "关锁失败，请联系客服!", "重新尝试", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogView.dismiss();
                        sendBleDataByState(state);
                    }
                }, null);
        dialogView.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here and read back in onCreate.
        outState.putSerializable("order", order);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the user info on every return to the screen while logged in.
        if (!TextUtils.isEmpty(MyApplication.spUtil.getString("access_token"))) {
            getUserInfo(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mService.disconnect();
        GetLocation.getInstance().stopLocation();
        // Constant.type is static and outlives the activity, so it is reset to home mode 3 for the
        // next launch.
        Constant.type = 3;
        unregisterReceiver(mBroadcastReceiver);
        unbindService(mServiceConnection);
    }

    private void dialogClose() {
        if (dialogView != null) {
            dialogView.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int A_KeyCode, KeyEvent A_Event) {
        // Two back presses within 2000 ms finish the activity. For example, a press at t shows the
        // toast, a press at t+1500 finishes, and a press at t+2500 shows the toast again.
        // Returning true consumes the key.
        if ((A_KeyCode == KeyEvent.KEYCODE_BACK) && (A_Event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                DisplayToast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(A_KeyCode, A_Event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends any pending progress when the screen leaves the foreground.
        clearTask();
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and shows the
     * toast.
     */
    protected long exitTime = 0;//再按一次退出程序
    /**
     * Receives HTTP replies by message code. clearTask runs first for every message, so each reply
     * ends the progress dialog before it is handled.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            clearTask();
            switch (msg.what) {
                case 10000:
                    MainActivity.this.showToastView(MainActivity.this.getString(R.string.http_error));
                    break;
                // Scan-to-unlock reply. On 200 with an order, the reservation panel is removed if
                // it came from reservation mode, then the riding panel is shown in mode 1. Codes
                // 300–499 toast the server message, and other codes are silent.
                case 20016://扫码开锁
                    try {
                        String message = (String) msg.obj;
                        JSONObject json = new JSONObject(message);
                        if (json.getInt("code") == 200) {
                            order = JsonUtils.getOrder(json.getString("data"));
                            if (order != null) {
                                if (Constant.type == 2) {
                                    showFragment(bespokeFragment, false);
                                }
                                cyclingFragment.setOrder(order);
                                showFragment(cyclingFragment, true);
                                useBikeShow(1);
                                mapFragment.drawBikeToMap();
                            }
                        } else if (json.getInt("code") >= 300 && json.getInt("code") <= 499) {
                            showToastView(json.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Reservation reply. isCycling sees every code before the branch. On 200 it
                // switches to reservation mode 2, plans the route and arms scanRing. Code 436 is
                // the only failure shown without a toast.
                case 20017: //预约车辆
                    try {
                        String message = (String) msg.obj;
                        JSONObject json = new JSONObject(message);
                        int code = json.getInt("code");
                        isCycling(code, json.getString("data"), 1);
                        if (code == 200) {
                            order = JsonUtils.getOrder(json.getString("data"));
                            if (order != null) {
                                useBikeShow(2);
                                bespokeFragment.setOrder(order);
                                bespokeFragment.setCallBack(mapCallBack);
                                showFragment(bespokeFragment, true);
                                mapFragment.getRoutePlan(order);
                                scanRing();
                            }
                        } else if (code != 436) {
                            MainActivity.this.showToastView(json.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Existing-order reply. An order with an empty cycling id is a reservation;
                // otherwise it is a ride, shown as temp-locked when the saved "ABSTATE" is 23. Any
                // non-200 code calls uploadDistance.
                case 20019:
                    try {
                        String message = (String) msg.obj;
                        JSONObject json = new JSONObject(message);
                        if (json.getInt("code") == 200) {
                            order = JsonUtils.getOrder(json.getString("data"));
                            if (order != null) {
                                if (TextUtils.isEmpty(order.getCyclingId())) {
                                    useBikeShow(2);
                                    bespokeFragment.setOrder(order);
                                    bespokeFragment.setCallBack(mapCallBack);
                                    showFragment(bespokeFragment, true);
                                    mapFragment.getRoutePlan(order);
                                    scanRing();
                                } else {
                                    cyclingFragment.setOrder(order);
                                    showFragment(cyclingFragment, true);
                                    useBikeShow(1);
                                    if (MyApplication.spUtil.getInteger("ABSTATE") == 23) {
                                        useBikeShow(4);
                                    }
                                    mapFragment.drawBikeToMap();
                                }
                            }
                        } else {
                            MainUtils.getInstance().uploadDistance();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 20018:
                    // The refresh spin stops for this reply even when it carries no data.
                    imgRefresh.clearAnimation();
                    BikeInfo bikeInfo = (BikeInfo) msg.obj;
                    if (bikeInfo != null) {
                        if (bikeInfo.isSussess()) {
                            mapFragment.setListBike(bikeInfo.getData());
                            mapFragment.drawBikeToMap();
                        } else {
                            MainActivity.this.showToastView(bikeInfo.getMsg());
                        }
                    }
                    break;
                // Cancel-reservation reply. A success resets the screen through cancleUpdate, and
                // a failure toasts the server message.
                case 20020: //取消预约刷新
                    HttpBaseBean httpBaseBean = (HttpBaseBean) msg.obj;
                    if (httpBaseBean != null) {
                        if (httpBaseBean.isSussess()) {
                            cancleUpdate();
                        } else {
                            MainActivity.this.showToastView(httpBaseBean.getMsg());
                        }
                    }
                    break;
                //结算成功
                case 20021:
                    CycleEnd cycleEnd = (CycleEnd) msg.obj;
                    if (cycleEnd != null) {
                        if (cycleEnd.isSussess()) {
                            balance(cycleEnd.getData());
                        } else {
                            MainActivity.this.showToastView(cycleEnd.getMsg());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Clears the order, returns the icons to home mode, drops the link and removes the riding
     * panel. It then opens BalanceActivity with request 2, whose OK result finishes the reset in
     * onActivityResult.
     */
    public void balance(CycleEnd.CycleEndBean cycleEnd) {
        order = null;
        useBikeShow(3);
        mService.disconnect();
        showFragment(cyclingFragment, false);
        Bundle bundle = new Bundle();
        bundle.putSerializable("cycleEnd", cycleEnd);
        Intent intent = new Intent(getApplicationContext(), BalanceActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);
    }

    /**
     * Clears the order and returns to home mode with no step in progress. It redraws the bikes,
     * zooms the map to 16.8 over 1000 ms and refreshes the user info.
     */
    private void cancleUpdate() {
        order = null;
        useBikeShow(3);
        mService.disconnect();
        showFragment(bespokeFragment, false);
        mapFragment.drawBikeToMap();
        mapFragment.mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.8f), 1000);
        MainUtils.getInstance().getUserInfo(this);
        ABSTATE = 0;
        showToastView("预约已取消!");
    }

    /**
     * Once bound, it keeps the service, builds the adapter through it, and hands it to
     * SendBleDataManager, which sigleSendMessage uses for sending.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((BleService.LocalBinder) rawBinder).getService();
            mBtAdapter = mService.createBluetoothAdapter();
            SendBleDataManager.getInstance().init(mService);
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };
    /**
     * Allows one reconnect per pending command. The first disconnect with a stored "ble_cmd"
     * reconnects and sets this flag, the next disconnect clears it and falls through, and the
     * notification-ready broadcast also clears it.
     */
    private boolean scans = false;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Each broadcast first dismisses the current dialog. The actions are tested with separate
        // ifs, and some branches return early.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            dialogClose();
            // Losing Bluetooth while at unlock step 1 asks the server to verify through HTTP. This
            // reads the order's bike code.
            if (action.equals("net.brarinex.adminapp.ACTION_CLOSE_BLE") && ABSTATE == 1) {
                MainHttp.setVerify(order.getBikeCode(), mHandler);
            }
            if (action.equals("LOGIN_SUCCESS")) {
                searchOrder();
            }
            // If the bike cannot be found during settle step 16, it settles over HTTP with the
            // same distance rounding and returns. Otherwise, with an order and an active step, it
            // resets and shows a dialog. The three calls that follow each check the mode and order
            // themselves.
            if (action.equals("net.brarinex.adminapp.ACTION_NO_DISCOVERY_BLE")) {//搜索不到该蓝牙
                clearTask();
                if (ABSTATE == 16) { //结算
                    showProgress("结算中...");
                    BigDecimal bg = new BigDecimal(cyclingFragment.distance).setScale(0, BigDecimal.ROUND_UP);
                    MainHttp.remotebalance(order.getCyclingId(), String.valueOf(bg.intValue() * 10), mHandler);
                    return;
                } else if (order != null && ABSTATE != 0) {//扫一扫 找不到锁
                    ABSTATE = 0;
                    dialogView = new DialogView(mContext, "扫描不到蓝牙，请您靠近车辆重新尝试，如无法解决，请联系客服!", "知道了", null, null, null);
                    dialogView.show();
                }
                notScanBle();//通知判客服断信号
                cancleReserve();
                scanRing();//重扫是否随机预约
            }
            // With a command still pending, the first disconnect reconnects to the stored
            // "device_mac" and returns. A second one, or a disconnect with nothing pending, clears
            // progress and may cancel the reservation.
            if (action.equals("net.brarinex.adminapp.ACTION_GATT_DISCONNECTED")) {//不能通信了  重连一次
                if (!TextUtils.isEmpty(MyApplication.spUtil.getString("ble_cmd"))) {
                    if (!scans) {
                        scans = true;
                        LogUtils.e("再连接一次蓝牙");
                        String mac = MyApplication.spUtil.getString("device_mac");
                        mService.connect(mac);
                        return;
                    } else {
                        scans = false;
                    }
                }
                clearTask();
                cancleReserve();
                if (order != null) {
                    showToastView("蓝牙连接断开");
                }
            }
            // The lock did not answer in time, so step 19 shows a retry toast and a home-mode
            // reservation may be cancelled.
            if (action.equals("net.brarinex.adminapp.ACTION_INTERACTION_TIMEOUT")) {//与 蓝牙‘交互 ’不上
                sendBleDataByState(19);
                cancleReserve();
            }
            if (action.equals("net.brarinex.adminapp.ACTION_DATA_AVAILABLE")) {
                byte[] txValue = intent.getByteArrayExtra("net.brarinex.adminapp.EXTRA_DATA");
                // Lock data is parsed against the order's bike code and then dispatched. It is
                // ignored when there is no order.
                if (order != null) {
                    int result = ParseBleDataTask.parse(txValue, MainActivity.this, order.getBikeCode());
                    lockResult(result, txValue);
                }
            }
            // The notification channel is ready, so the reconnect flag is cleared. With an order,
            // it may vibrate in reservation mode and then sends the check-lock step 7.
            if (action.equals("net.brarinex.adminapp.enablenotificationsucces")) {
                scans = false;
                LogUtils.e("蓝牙初始化通信通道成功");
                if (order == null) {
                    return;
                }
                vibrator();
                sendBleDataByState(7);
            }
            // Replays the command stored by sigleSendMessage, then deletes it so it is sent only
            // once.
            if (action.equals("QUALFICATION_SUCCESS")) {//资质成功。。。。
                String ble_cmd = MyApplication.spUtil.getString("ble_cmd");
                if (!TextUtils.isEmpty(ble_cmd)) {
                    byte[] b = ByteStringHexUtil.hexStringToByte(ble_cmd);
                    sigleSendMessage(b, true);
                    MyApplication.spUtil.removeMessage("ble_cmd");
                }
            }
        }

    };

    /**
     * Shared by the map panel and, through setCallBack, the reservation panel.
     */
    private MapCallBack mapCallBack = new MapCallBack() {

        // Only the first location fix with a network triggers the order lookup, 500 ms later.
        // Later fixes only reload the bike list.
        private boolean isSearchOrder = true;

        @Override
        public void setBespoke(final BikeInfo.BikeInfoBean bikeInfo) {
            // Needs login and Bluetooth enabled. The confirm button reserves the bike by its code
            // after a confirmation dialog.
            if (isLogin() && BleUtils.isEnabled(MainActivity.this, mBtAdapter)) {
                dialogView = new DialogView(MainActivity.this, Html.fromHtml("您确定预约编号为<font color='#00AD66'>" + bikeInfo.getBikecode() + "</font>的单车吗？"), "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogView.dismiss();
                        showProgress("预约中");
                        MainHttp.besopkeByCode(bikeInfo.getBikecode(), mHandler);
                    }
                }, null);
                dialogView.show();
            }
        }

        @Override
        public void location(Double latitude, Double longtitude) {
            if (Util.isNetworkAvailable(getApplicationContext())) {
                getLocationBike(latitude, longtitude);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isSearchOrder) {
                            isSearchOrder = false;
                            searchOrder();
                        }
                    }
                }, 500);
            }
        }

        @Override
        public void cancleBespoke(String resserveId) {
            // An empty id resets the screen locally. Otherwise the cancel request sends the
            // current order's reservation id, and the argument only decides whether a request is
            // made.
            if (TextUtils.isEmpty(resserveId)) {
                cancleUpdate();
            } else {
                showProgress("取消预约中");
                MainHttp.calanceBespoke(order.getResserveId(), mHandler);
            }
        }
    };
}
