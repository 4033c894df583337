/*
 * Shows the panel for a found or reserved bike. The host calls bindBikeInfo, and optionally
 * setOrder, before the view is created, because onCreateView reads them to fill the address, code
 * and red-envelope tip and to start the clock. Without an order, route distance and walking time
 * arrive through showDistanceAndTime, and the confirm button hands booking to the CyclingView.
 * With an order, a per-tick counter shows free or charged time, uploads the track every seventh
 * tick and feeds replies back through the shared handler. onDestroy stops the timer and drops the
 * order.
 */
package net.brarinex.easywalking.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.BikeApi;
import net.brarinex.easywalking.activity.webview.WebViewActivity;
import net.brarinex.easywalking.been.BaseOrder;
import net.brarinex.easywalking.been.BikeInfo;
import net.brarinex.easywalking.been.CyclingUpload;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.ResponseParser;
import net.brarinex.easywalking.util.CyclingView;
import net.brarinex.easywalking.util.RepeatTimer;
import net.brarinex.easywalking.view.ClickImageView;
import net.brarinex.easywalking.view.ClickTextView;
import net.brarinex.easywalking.view.TypeFaceTv;
import net.brarinex.easywalking.view.MessageDialog;

/*
预定界面
*/
public class BespokeFragment extends BaseFragment implements View.OnClickListener {

    private TypeFaceTv timeText, distanceText;//时间,距离
    private TextView timeDescText, addressText, timeDesText, accountingView;// 时间描述,地址
    private double latitude, longitude;//经纬度
    private String bikeCode;//车辆编号
    private RepeatTimer timer;//计时器
    private ClickTextView cancelButton, confirmButton;//取消预定,确定预定
    private ClickImageView lightButton, bellButton;//车灯 喇叭
    private RelativeLayout bespokeLayout;//显示用布局
    public View rootView;//根视图
    private BaseOrder order;
    private MessageDialog dialog;
    private CyclingView manager;
    /**
     * Starts at -1 so the first tick makes it 0, which triggers a track upload at once; later
     * uploads follow on every seventh tick.
     */
    private int tickCount = -1;
    private TextView rp_content;
    private LinearLayout linearLayout;
    /**
     * 0 means an ordinary bike; any non-zero value shows the tip row and restyles the confirm
     * button, and only 1 or 2 block booking in onClick.
     */
    private int redBikeType;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only entering slides in from the bottom; leaving keeps the default animation.
        if (enter) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fragment_in_bottom);
            return animation;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Message 20022 carries the track upload reply. Message 20073 carries the current-ride reply
     * requested by the cancel button; 10000, a failed request, only closes its progress.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerConstant.CYCLING_UPLOAD_SUCCESS:
                    CyclingUpload ridePathInfo = (CyclingUpload) msg.obj;
                    if (ridePathInfo != null) {
                        // Only codes 202 and 417 carry a cost, and only while the fragment is
                        // attached. A positive elapsed cost replaces the reserve cost, truncated,
                        // so 150.7 becomes 150 and the clock then shows the charged form.
                        if (isAdded() && (ridePathInfo.getCode() == 202 || ridePathInfo.getCode() == 417)) {
                            if (ridePathInfo.getData().getElapsedCost() > 0.00) {
                                order.setReserveCost((int) ridePathInfo.getData().getElapsedCost());
                            }
                        }
                    }
                    break;
                case 20073:

                    dismissProgress();
                    // On success a dialog shows the server text, and its confirm button passes the
                    // reservation id to the CyclingView; the dialog's cancel side has no listener.
                    HttpBaseBean httpBaseBean = ResponseParser.parseHttpBase((String) msg.obj);
                    if (httpBaseBean != null) {
                        if (httpBaseBean.isSussess()) {
                            dialog = new MessageDialog(context, httpBaseBean.getContent(), getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    manager.showToast(order.getResserveId());

                                }
                            }, null);
                            dialog.show();

                        } else {
                            showToast(httpBaseBean.getMsg());
                        }
                    } else {
                        // An unparsable reply returns here and skips the super call below.
                        return;
                    }
                    break;
                case HandlerConstant.REQUST_ERROR:
                    dismissProgress();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bespoke, container, false);
        timeText = (TypeFaceTv) rootView.findViewById(R.id.tv_fb_time);
        distanceText = (TypeFaceTv) rootView.findViewById(R.id.tv_fb_distance);
        timeDescText = (TextView) rootView.findViewById(R.id.tv_fb_time_des);
        addressText = (TextView) rootView.findViewById(R.id.tv_main_address);
        cancelButton = (ClickTextView) rootView.findViewById(R.id.tv_main_cancel_bespoke);
        confirmButton = (ClickTextView) rootView.findViewById(R.id.tv_confirm_bespoke);
        lightButton = (ClickImageView) rootView.findViewById(R.id.img_main_light);
        bellButton = (ClickImageView) rootView.findViewById(R.id.img_main_bell);
        bespokeLayout = (RelativeLayout) rootView.findViewById(R.id.rel_bespoke);
        timeDesText = (TextView) rootView.findViewById(R.id.tv_fb_timeDes);
        codeText = (TypeFaceTv) rootView.findViewById(R.id.tv_fb_code);
        accountingView = (TextView) rootView.findViewById(R.id.tv_main_accounting);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.lin_rp);
        rp_content = (TextView) rootView.findViewById(R.id.tv_rp_content);

        accountingView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        bellButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        // The placeholder stays until loadAddress resolves the bike position set by bindBikeInfo;
        // without that call, both coordinates are 0.
        addressText.setText(getString(R.string.finding_address));

        loadAddress(addressText, new LatLng(latitude, longitude));
        codeText.setText(bikeCode);
        showRedEnvelopeTip();
        // Does nothing unless setOrder has already supplied an order.
        startCountdown();
        return rootView;
    }

    private TypeFaceTv codeText;

    /**
     * Type 1 gets the parking-spot text and any other non-zero type gets the operating text; in
     * both cases the confirm button becomes a greyed red-envelope label.
     */
    private void showRedEnvelopeTip() {
        if (redBikeType != 0) {
            linearLayout.setVisibility(View.VISIBLE);
            if (redBikeType == 1) {
                rp_content.setText(getString(R.string.You_can_get_a_red_envelope_when_you_return_the_car_to_the_parking_spot));
            } else {
                rp_content.setText(getString(R.string.When_operating_the_red_envelope_car));
            }
            confirmButton.setBackgroundResource(R.drawable.bg_redbike_bespoke);
            confirmButton.setText(getString(R.string.The_red_envelope_car_comes_first));
            confirmButton.setTextColor(getResources().getColor(R.color.color_aaaaaa));
        }
    }

    @Override
    public void onClick(View v) {
        // AppUtils filters rapid repeat clicks before any action runs.
        if (!AppUtils.isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_main_accounting:

                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);

                break;
            case R.id.img_main_bell:
                manager.showError(8);
                break;
            case R.id.tv_main_cancel_bespoke:
                // The handler closes this progress on message 20073 or 10000.
                showProgress(getString(R.string.data_loading));
                BikeApi.getCurrentRide(handler);
                break;
            case R.id.tv_confirm_bespoke:
                // Types 1 and 2 only show a toast; any other type, including 0, hands the code to
                // the CyclingView to book.
                if (redBikeType == 1 || redBikeType == 2) {
                    showToast(getString(R.string.Red_envelope_car_is_not_available_first_come_first_served));
                } else {
                    manager.showMessage(bikeCode);
                }
                break;

            default:
                break;
        }
    }


    /**
     * These hold the seconds left in the free period and the seconds charged since it ended.
     * startCountdown leaves at most one of them non-zero, and the fields below hold the split of
     * whichever one advanced last.
     */
    private int freeSecond;
    private int timeSecond;
    private int hours;
    private int minutes;
    private int seconds;

    /**
     * Hides the walking-time text and confirm button and shows the reservation panel, so it needs
     * the views from onCreateView. It can be called again, because any earlier timer is stopped
     * before the new one replaces it.
     */
    public void startCountdown() {
        if (order != null) {
            timeDescText.setVisibility(View.GONE);
            accountingView.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            bespokeLayout.setVisibility(View.VISIBLE);
            //免费时长
            freeSecond = order.getFreeTime();
            //预约后已过去的时间
            Long dateTime = order.getDateTime() - order.getReserveDate();
            // Elapsed time and free time are compared raw and then divided by 1000 into seconds.
            // Free 900000 and elapsed 300000 give 600 free seconds left, while elapsed 960000
            // gives 60 charged seconds.
            if (dateTime < freeSecond) {
                freeSecond = Long.valueOf((freeSecond - dateTime) / 1000).intValue();
                timeSecond = 0;
            } else {
                timeSecond = Long.valueOf((dateTime - freeSecond) / 1000).intValue();
                freeSecond = 0;
            }

            if (timer != null) {
                timer.stop();
            }
            timer = new RepeatTimer(0, 1000, new RepeatTimer.TimerCallback() {
                @Override
                public void onTick() {
                    updateCountdown();
                }
            });
            timer.start();
        }
    }

    private void updateCountdown() {

        tickCount++;

        // Counts free seconds down, decrementing before splitting, so 600 becomes 599 and shows as
        // 09:59. Once the value reaches 0, the charged counter counts up instead. Hours are
        // computed but not shown, so 3725 seconds display as 02:05.
        if (freeSecond > 0) {
            freeSecond--;
            hours = freeSecond / 3600;
            minutes = (freeSecond - hours * 3600) / 60;
            seconds = freeSecond - hours * 3600 - minutes * 60;

        } else {
            timeSecond++;

            hours = timeSecond / 3600;
            minutes = (timeSecond - hours * 3600) / 60;
            seconds = timeSecond - hours * 3600 - minutes * 60;

        }
        // UI work is posted to the fragment's handler and skipped once the fragment is detached.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    // A reserve cost of 0 shows the clock as free time. Otherwise the clock moves
                    // into the description and the main text shows cost/100 truncated, so 250
                    // shows as 2.
                    if (order.getReserveCost() == 0) {
                        timeDesText.setText(getString(R.string.free_money));
                        timeText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                    } else {
                        timeDesText.setText(getString(R.string.charging) + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                        timeText.setText((int) (order.getReserveCost() / 100.0) + getString(R.string.primary));
                    }
                    // The upload reply returns as CYCLING_UPLOAD_SUCCESS, and no upload is made
                    // while offline.
                    if (tickCount % 7 == 0 && AppUtils.isNetworkAvailable()) {
                        BikeApi.uploadRideTrack("0", "1", handler);
                    }
                    if (order != null) {
                        // Orders with free time alert the CyclingView once hours*60+minutes
                        // reaches 30, and orders without free time at 45. The call repeats on
                        // every tick while the value stays at or above the limit.
                        if (order.getFreeTime() != 0) {
                            if (hours * 60 + minutes >= 30) {
                                manager.showToast(null);
                            }
                        } else {
                            if (hours * 60 + minutes >= 45) {
                                manager.showToast(null);
                            }
                        }
                    } else {
                        manager.showToast(null);
                    }

                }
            }
        });
    }

    /**
     * If this comes after onCreateView, startCountdown must be called separately to start the
     * clock.
     */
    public void setOrder(BaseOrder order) {
        this.order = order;
    }

    /**
     * Must precede onCreateView, which reads the position, code and red type; the CyclingView then
     * receives booking, bell and time-limit calls.
     */
    public void bindBikeInfo(BikeInfo.BikeInfoBean bikeInfo, CyclingView manager) {
        this.latitude = bikeInfo.getLatitude();
        this.longitude = bikeInfo.getLongitude();
        this.bikeCode = bikeInfo.getBikecode();
        this.redBikeType = bikeInfo.getRedBike();
        this.manager = manager;
    }

    /**
     * Distance is always written, but duration is shown only before a reservation: under 60 as
     * seconds, otherwise as whole minutes, so 125 shows 2.
     */
    public void showDistanceAndTime(int distance, int duration) {
        if (isAdded()) {
            distanceText.setText("" + distance);
            if (order == null) {
                if (duration < 60) {
                    timeText.setText("" + duration);
                    timeDescText.setText(getString(R.string.second));
                } else {
                    timeText.setText("" + (duration / 60));
                    timeDescText.setText(getString(R.string.minute_clock));
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        // Dropping the order and stopping the timer end the per-second updates; the handler is
        // then passed to removeHandler.
        order = null;
        if (timer != null) {
            timer.stop();
        }
        removeHandler(handler);
        super.onDestroy();
    }
}
