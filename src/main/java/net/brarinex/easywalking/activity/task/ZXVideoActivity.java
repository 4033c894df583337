/*
 * Plays a remote video chosen by an index from the launching intent and runs repeated
 * tap-for-coins rounds over it. onCreate wires the views, sets the video source and loads the tap
 * sound; once the player is prepared, a view count is reported, a round starts and playback
 * begins, pausing behind a dialog when Wi-Fi is not connected. One Handler carries all timing and
 * results: 20095 ticks the round progress bar down every 300 ms until the coin frame hides, 20096
 * starts a new round, and 20093 delivers the coin exchange result. onDestroy drops pending
 * messages and releases the sound pool.
 */
package net.brarinex.easywalking.activity.task;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Random;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.api.RewardApi;
import net.brarinex.easywalking.been.ExchangeTiketBean;
import net.brarinex.easywalking.view.MessageDialog;
import net.brarinex.easywalking.view.RoundProgressBar;

public class ZXVideoActivity extends MBaseActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {

    private RoundProgressBar progressBar;
    private VideoView videoView;
    private TextView addCoinButton;
    private ImageView addCoinAnim;


    // 视频ID，根据ID拼接视频地址
    private int videoIndex;
    /**
     * Container for the tap button; each round gives it random margins and shows it, and the
     * countdown hides it again when the bar reaches 1.
     */
    private FrameLayout coinFrame;
    private SoundPool soundPool;
    /**
     * Sample id returned by SoundPool.load and passed to play on every tap.
     */
    private int soundId;
    /**
     * Holds whichever MessageDialog is on screen, the Wi-Fi prompt or the exchange-result dialog;
     * the anonymous listeners dismiss through this field.
     */
    private MessageDialog noWifiDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxvideo);
        progressBar = findViewById(R.id.rpb);
        addCoinAnim = findViewById(R.id.add_coin_anim);
        findViewById(R.id.iv_close).setOnClickListener(this);
        addCoinButton = findViewById(R.id.tv_add_zx_coin);
        addCoinButton.setOnClickListener(this);
        coinFrame = findViewById(R.id.coin_fram);
        videoView = findViewById(R.id.video);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        // Defaults to 0 when the extra is absent, so video 0 is requested.
        videoIndex = getIntent().getIntExtra("currentVideo", 0);
        videoView.setVideoURI(Uri.parse("http://video.example/app/" + videoIndex + ".mp4"));
        // The loading indicator stays up until onPrepared dismisses it; on a playback error
        // onError closes the screen instead.
        showProgress("加载中...");
        initSoundPool();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // 更新视频点击统计
        RewardApi.updateAdCount(handler, videoIndex);
        dismissProgress();
        // 开始倒计时
        startCountdown();

        // Besides the round started just above, two more are queued: one at half the duration and
        // one 5 s before the end, only for videos longer than 5 s. For 60000 ms that is 30000 and
        // 55000 ms after preparation. The delays run on the clock, not on playback position, so a
        // pause behind the Wi-Fi dialog does not postpone them.
        if (videoView.getDuration() - 5 * 1000 > 0) {
            handler.sendEmptyMessageDelayed(20096, videoView.getDuration() - 5 * 1000);
            handler.sendEmptyMessageDelayed(20096, videoView.getDuration() / 2);
        }
        videoView.start();
        // Called after start, so without Wi-Fi playback begins and is paused at once.
        showNoWifiDialog();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        showShortToast("已无更多视频");
        finish();
        return false;
    }


    /**
     * 提示wifi连接
     */
    private void showNoWifiDialog() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks for the Wi-Fi network itself rather than the active one, so a connected mobile
        // network still brings up the prompt.
        NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!activeNetInfo.isConnected()) {
            videoView.pause();
            // The first button resumes playback, the second closes the screen.
            noWifiDialog = new MessageDialog(this, getString(R.string.zxvideo_nowifi_prompt), getString(R.string.continue_play),
                    getString(R.string.pause_play), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noWifiDialog.dismiss();
                    videoView.start();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noWifiDialog.dismiss();
                    finish();
                }
            });
            noWifiDialog.show();
        }
    }

    private void initSoundPool() {
        // At most 5 streams at once on the music stream; quality 0 is the default.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this, R.raw.fall, 1);
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Each round starts at 10 and loses 1 per 300 ms tick; the tenth tick finds 1 and hides
        // the frame, so a round lasts about 10 × 300 = 3000 ms.
        progressBar.setProgress(10);
        // Re-enables the button disabled by the last tap, allowing one tap per round.
        addCoinButton.setEnabled(true);
        randomizeCoinPosition();
        coinFrame.setVisibility(View.VISIBLE);
        // Clearing pending ticks first keeps a single countdown chain when a 20096 round starts
        // while another is still running.
        handler.removeMessages(20095);
        handler.sendEmptyMessageDelayed(20095, 300);
    }

    private void hideCoinFrame() {
        // Margins go back to 10 px while the frame is hidden. The next round computes new ones.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) coinFrame.getLayoutParams();
        params.leftMargin = 10;
        params.topMargin = 10;
        coinFrame.setVisibility(View.GONE);
    }

    /**
     * 随机金币位置
     */
    private void randomizeCoinPosition() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) coinFrame.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Size-0 UNSPECIFIED specs let the frame report its natural size even while it is GONE and
        // has not been laid out.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        coinFrame.measure(w, h);
        int height = coinFrame.getMeasuredHeight();
        int width = coinFrame.getMeasuredWidth();
        Random random = new Random();
        // The free space is divided by a random 1..10 and used as the margin. For
        // example, screen 1080, frame 200 and rl 4 give 880 / 4 = 220 px.
        int rl = random.nextInt(10) + 1;
        int rr = random.nextInt(10) + 1;
        // A divisor of 1 puts the frame flush against the right or bottom edge; 10 keeps it near
        // the left or top.
        params.leftMargin = (screenWidth - width) / rl;
        params.topMargin = (screenHeight - height) / rr;
        coinFrame.setLayoutParams(params);
    }

    /**
     * Created while the activity is constructed on the main thread, so every case below runs on
     * the UI thread and may touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 20095:
                    // The countdown stops at 1, not 0; that last tick hides the frame.
                    if (progressBar.getProgress() > 1) {
                        progressBar.setProgress(progressBar.getProgress() - 1);
                        // 间隔0.3秒刷新进度
                        handler.sendEmptyMessageDelayed(20095, 300);
                    } else {
                        hideCoinFrame();
                    }
                    break;
                case 20096:
                    // 开始倒计时
                    startCountdown();
                    break;
                // 兑换金币结果
                case 20093:
                    // A null result counts as code 0. Code 460 shows the server message in a
                    // dialog whose only button closes the screen. This dialog reuses the
                    // noWifiDialog field, so its handler dismisses whatever the field holds. Only
                    // a success shows the toast; another failure shows the server message.
                    ExchangeTiketBean exchangeTiketBean = (ExchangeTiketBean) msg.obj;
                    int code = 0;
                    if (exchangeTiketBean != null) {
                        code = exchangeTiketBean.getCode();
                    }
                    if (code == 460) {
                        String message = exchangeTiketBean.getMsg();
                        noWifiDialog = new MessageDialog(ZXVideoActivity.this, message,
                                getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noWifiDialog.dismiss();
                                finish();
                            }
                        });
                        noWifiDialog.show();
                    } else if (exchangeTiketBean != null && exchangeTiketBean.isSussess()) {
                        showShortToast("金币添加成功");
                    } else if (exchangeTiketBean != null) {
                        showShortToast(exchangeTiketBean.getMsg());
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run too, which does nothing in the base
            // class.
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_add_zx_coin:
                // 禁用控件，等待定时器重新点亮
                addCoinButton.setEnabled(false);
                playCoinAnimation();
                playCoinSound();
                // Each tap requests 5 coins tagged with this name and passes handler to receive
                // the result.
                RewardApi.exchangeCoinForActivity(handler, 5, "智享视频");
                break;
            default:
                break;
        }
    }

    // 播放动画
    private void playCoinAnimation() {
        addCoinAnim.setVisibility(View.VISIBLE);
        // Moves the coin up by 20% of the parent's height while the scale doubles it around its
        // top-left corner (the default pivot), both over 2000 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -0.20f);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,2.0f,1.0f,2.0f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillBefore(true);
        animationSet.setDuration(2000);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fillAfter the view would jump back to its start, so it is hidden when
                // the animation ends.
                addCoinAnim.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        addCoinAnim.startAnimation(animationSet);
    }

    // 播放声音
    private void playCoinSound() {
        // Left volume 0.1, right 0.5, priority 0, no loop, normal rate.
        soundPool.play(soundId, 0.1f, 0.5f, 0, 0, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null token removes every pending tick and round message so none reach views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        soundPool.release();
    }
}
