/*
 * Shows a ride in progress. Once an order arrives through setOrderAndListener or a
 * GET_ISORDER_SUCCESS reply, refreshOrder seeds the elapsed time from the order's timestamps and
 * starts a RepeatTimer whose tick redraws the clock and, every seventh tick, uploads the stored
 * distance. Upload replies come back to the same handler, which updates cost and calories, raises
 * a one-time low-balance alert with looping vibration, or passes the ride end to the CyclingView
 * listener. A receiver registered in onCreate and removed in onDestroy sets needRefresh on
 * screen-off or the home key, and the next resume or connectivity change then asks for the ride
 * data again.
 */
package net.brarinex.easywalking.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.BikeApi;
import net.brarinex.easywalking.activity.wallet.RechargeActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.BaseOrder;
import net.brarinex.easywalking.been.CyclingUpload;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.ResponseParser;
import net.brarinex.easywalking.util.CyclingView;
import net.brarinex.easywalking.util.RepeatTimer;
import net.brarinex.easywalking.view.TypeFaceTv;
import net.brarinex.easywalking.view.MessageDialog;

public class CyclingFragment extends BaseFragment {

    private TypeFaceTv bikeTypeText, distanceText, cardText;
    private TextView moneyText, bikeCodeText,redPacketText;
    /**
     * Set before the view exists through setOrderAndListener, or replaced by a parsed
     * GET_ISORDER_SUCCESS reply; refreshOrder and showRedPacketTip do nothing while it is null.
     */
    private BaseOrder order;

    private MessageDialog dialog;
    /**
     * Receives showCycleEnd and onFinish from upload replies, so setOrderAndListener must run
     * before the first upload answer arrives.
     */
    private CyclingView endListener;
    /**
     * elapsedSeconds counts whole seconds since the ride start and grows by one on each tick;
     * distance mirrors the "distance" pref and is the value uploadDistance sends.
     */
    private int distance, elapsedSeconds;

    private RepeatTimer timer;
    /**
     * Set by the receiver on screen-off or the home key, and cleared once cancelUpload has been
     * called, so each such event leads to one request.
     */
    private boolean needRefresh = false;
    private LinearLayout redPacketLayout;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerConstant.GET_ISORDER_SUCCESS:
                    // This reply arrives as a raw string; a null parse ends handling without
                    // touching the order.
                    HttpBaseBean bean = ResponseParser.parseHttpBase((String) msg.obj);
                    if (bean == null) return;
                    if (bean.isSussess()) {
                        order = ResponseParser.parseBaseOrder(bean.getContent());
                        // Restarts the timer with the elapsed time recomputed from the new order.
                        refreshOrder();
                    }
                    break;
                case HandlerConstant.CYCLING_UPLOAD_SUCCESS:
                    // Here msg.obj carries an already parsed CyclingUpload, unlike the raw string
                    // of the case above.
                    CyclingUpload upload = (CyclingUpload) msg.obj;
                    if (upload != null && isAdded()) {
                        // State 0 with end info is checked before any code: the end screen is
                        // shown and nothing else is updated.
                        if (upload.getData().getState() == 0 && upload.getData().getCycleEndInfo() != null) {
                            endListener.showCycleEnd(upload.getData().getCycleEndInfo());
                            return;
                        }

                        if (upload.getCode() == 202 || upload.getCode() == 417) {

                            // Cost comes in hundredths, so 250 is shown as formatNumber(2.5)
                            // followed by R.string.primary.
                            moneyText.setText(AppUtils.formatNumber(upload.getData().getElapsedCost() / 100.0) + getString(R.string.primary));
                            cardText.setText(upload.getData().getCalorie() + "");

                            // The "isVibrator" pref works as a once-only latch: it is set to 1
                            // before alerting, so later 417 replies with state 2 show nothing
                            // until the pref is 0 again.
                            if (upload.getCode() == 417 && upload.getData().getState() == 2
                                    && MyApplication.prefs.getInt("isVibrator") == 0) {
                                MyApplication.prefs.put("isVibrator", 1);
                                final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                // Repeat index 0 loops the pattern without end. The dialog's
                                // confirm button or onDestroy cancels it.
                                vibrator.vibrate(new long[]{1000, 1400}, 0);
                                // The confirm button dismisses the dialog, stops the vibration and
                                // opens RechargeActivity; the dialog is kept in a field so
                                // onDestroy can close it.
                                dialog = new MessageDialog(context, getString(R.string.your_account_money_is_lacking_please_charge), getString(R.string.confirm), null, new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        vibrator.cancel();
                                        Intent intent = new Intent(context, RechargeActivity.class);
                                        startActivity(intent);
                                    }
                                }, null);
                                dialog.show();
                            }
                        } else if (upload.getCode() == 418) {
                            // For code 418, only state 2 ends the ride through the listener; other
                            // states are ignored.
                            if (upload.getData().getState() == 2) {
                                endListener.onFinish();
                            }
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Starts at -1 so the first tick raises it to 0, and 0 % 7 == 0 makes that first tick upload;
     * later uploads follow on ticks 7, 14 and so on.
     */
    private int tickCount = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceivers();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only entering uses the bottom slide-in; exiting keeps the default animation.
        Animation animation = null;
        if (enter) {
            animation = AnimationUtils.loadAnimation(context, R.anim.fragment_in_bottom);
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cycling, container, false);
        bikeTypeText = (TypeFaceTv) rootView.findViewById(R.id.tv_am_qiche);
        distanceText = (TypeFaceTv) rootView.findViewById(R.id.tv_am_distance);
        cardText = (TypeFaceTv) rootView.findViewById(R.id.tv_fc_ka);
        moneyText = (TextView) rootView.findViewById(R.id.tv_am_money);
        bikeCodeText = (TextView) rootView.findViewById(R.id.tv_fc_bikeCode);
        redPacketLayout=(LinearLayout)rootView.findViewById(R.id.lin_rp);
        redPacketText=(TextView)rootView.findViewById(R.id.tv_rp_content);
        // Both calls read order, so they only have an effect when setOrderAndListener ran before
        // the view was created.
        showRedPacketTip();
        refreshOrder();
        return rootView;
    }

    private void showRedPacketTip(){
        // redBike 0 leaves the layout as inflated; 1 shows the parking-spot message and any other
        // non-zero value shows the other message.
        if(order!=null&&order.getRedBike()!=0){
            redPacketLayout.setVisibility(View.VISIBLE);
            if(order.getRedBike()==1){
                redPacketText.setText(getString(R.string.You_can_get_a_red_envelope_when_you_return_the_car_to_the_parking_spot));
            }else{
                redPacketText.setText(getString(R.string.When_operating_the_red_envelope_car));
            }
        }
    }

    public void refreshOrder() {
        if (order != null) {
            // Stores the current ride id in prefs, where it stays after this fragment is gone.
            MyApplication.prefs.put("cyclingId", order.getCyclingId());
            bikeCodeText.setText(order.getBikeCode());
            // A zero cost leaves the money text unchanged instead of showing zero.
            if (order.getCyclingCost() != 0) {
                moneyText.setText(AppUtils.formatNumber(order.getCyclingCost() / 100.0) + getString(R.string.primary));
            }
            // A missing order time falls back to now, so the clock starts at now minus the ride
            // start.
            if (order.getDateTime() == 0) {
                order.setDateTime(System.currentTimeMillis());
            }

            // Milliseconds to seconds: a start of T and a dateTime of T + 90500 give 90, and the
            // first tick then shows 01:31.
            elapsedSeconds = Long.valueOf((order.getDateTime() - order.getCyclingStartDate()) / 1000).intValue();
            distance = MyApplication.prefs.getInt("distance");
            // Cancelling the old timer keeps one timer running, so repeated refreshes do not make
            // the clock count twice per second.
            if (timer != null)
                timer.cancel();
            timer = new RepeatTimer(0, 1000, new RepeatTimer.TimerCallback() {
                @Override
                public void onTick() {
                    tick();
                }
            });
            timer.start();
        }
    }

    private void tick() {
        elapsedSeconds++;
        tickCount++;

        // Splits the total into clock fields: 3725 seconds gives hours 1, minutes (3725 - 3600) /
        // 60 = 2 and seconds 5, shown as 01:02:05; 125 seconds shows 02:05 because a zero hour is
        // left out.
        final int hours = elapsedSeconds / 3600;
        final int minutes = (elapsedSeconds - hours * 3600) / 60;
        final int seconds = elapsedSeconds - hours * 3600 - minutes * 60;

        // View updates are posted to handler's looper, and isAdded skips a tick that lands after
        // the fragment is detached.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (hours == 0)
                        bikeTypeText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                    else
                        bikeTypeText.setText(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));

                    // every seventh tick: upload and refresh the distance
                    if (tickCount % 7 == 0) {
                        // Without a network the upload is skipped, but the distance text is still
                        // refreshed from prefs.
                        if (AppUtils.isNetworkAvailable()) {
                            uploadDistance();
                        }
                        distance = MyApplication.prefs.getInt("distance");
                        distanceText.setText(distance + "");
                    }
                }
            }
        });

    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra, which the receiver checks for the
        // home key.
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(screenReceiver, filter);
    }

    public void cancelUpload() {
        // Asks for the ride data again through BikeApi.getRideHistory, with handler as the reply
        // target.
        BikeApi.getRideHistory(handler);
    }


    public void uploadDistance() {
        // Sends the stored distance times ten as a string, so 35 goes out as "350", along with a
        // fixed "1".
        BikeApi.uploadRideTrack(String.valueOf(distance * 10), "1", handler);
    }


    public void setOrderAndListener(BaseOrder order, CyclingView endListener) {
        this.order = order;
        this.endListener = endListener;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Carries out a refresh that was held back by screen-off or the home key.
        if (needRefresh) {
            cancelUpload();
            needRefresh = false;
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null)
            timer.cancel();
        // A dialog only exists after the looping vibration has started, so the vibrator is
        // cancelled along with it.
        if (dialog != null) {
            dialog.dismiss();
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        }
        // Paired with registerReceivers in onCreate.
        context.unregisterReceiver(screenReceiver);
        removeHandlerCallbacks(handler);
        super.onDestroy();
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    needRefresh = true;
                    break;
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    String reason = intent.getStringExtra("reason");
                    if (TextUtils.equals(reason, "homekey")) {
                        needRefresh = true;
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // A connectivity change only makes the request when a screen-off or home-key
                    // event is pending.
                    if (needRefresh) {
                        cancelUpload();
                        needRefresh = false;
                    }
                    break;
            }

        }
    };

}
