/*
 * Shows a photo passed in the intent under a foreground frame, lets the user drag, pinch, zoom and
 * rotate it, pick one of five types, then composes, saves and uploads the result. initViews
 * decodes and compresses the bitmap from the Uri. The touch listener and the buttons move, scale
 * and rotate editImageView through ViewAnimations, and keep the running scale, rotation and drag
 * anchor in fields. On upload, BitmapUtils composes a copy of the bitmap using the view, the
 * rotation and the foreground, and the saved file is sent with dazzleType. uploadHandler reports
 * the result, and onDestroy recycles the bitmap.
 */
package net.brarinex.easywalking.activity.dazzle;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.DazzleApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.util.ViewAnimations;
import net.brarinex.easywalking.util.BitmapUtils;
import net.brarinex.easywalking.view.ClickImageView;
import net.brarinex.easywalking.view.EditForeground;

/**
 * Function: 编辑照片
 */
public class EditPictureActivity extends MBaseActivity implements View.OnClickListener {

    private ImageView editImageView;
    private TextView defaultTypeView;
    private TextView couplesTypeView;
    private TextView summerTypeView;
    private TextView mapleTypeView;
    private TextView snowTypeView;
    private EditForeground foregroundView;
    private ClickImageView rotateButton;
    private ClickImageView amplifyButton;
    private ClickImageView zoomButton;

    private Uri imageUri;
    /**
     * Decoded once in initViews and owned by this activity; the upload only ever passes a copy of
     * it, and onDestroy recycles it.
     */
    private Bitmap bitmap;


    // 照片的缩放，旋转，拖动
    private float scale = 1;
    /**
     * Degrees the view has been turned so far. Each rotate tap lowers it by 90 and it is never
     * wrapped, so four taps give -360. It is also passed to fitBitmapToView so the composed image
     * matches the screen.
     */
    private float rotation = 0;
    /**
     * Anchor of a one-finger drag, in the view's own coordinates as MotionEvent.getX/getY report
     * them. Each accepted move is measured from here.
     */
    private float lastX = 0;
    private float lastY = 0;
    /**
     * Two-finger spacing from the previous event. Pinching only compares against it, so only the
     * direction of change matters.
     */
    private float lastDistance = 1;

    // 照片的类型
    private String dazzleType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_picture);
        initViews();
        bindListeners();
    }

    private void initViews() {
        editImageView = (ImageView) findViewById(R.id.iv_un_edit);
        defaultTypeView = (TextView) findViewById(R.id.tv_dazzle_type_default);
        // Preselected to match the starting value "0" of dazzleType.
        defaultTypeView.setSelected(true);
        couplesTypeView = (TextView) findViewById(R.id.tv_couples_outing);
        summerTypeView = (TextView) findViewById(R.id.tv_enjoy＿visit_summer);
        mapleTypeView = (TextView) findViewById(R.id.tv_tread_maple_leaves_fall);
        snowTypeView = (TextView) findViewById(R.id.tv_snow_ice_riding_fate);
        foregroundView = (EditForeground) findViewById(R.id.ef_fore);
        rotateButton = (ClickImageView) findViewById(R.id.iv_rotate);
        amplifyButton = (ClickImageView) findViewById(R.id.iv_amplification);
        zoomButton = (ClickImageView) findViewById(R.id.iv_zoom);

        //拿到传入的照片
        imageUri = (Uri) getIntent().getParcelableExtra("editImage");

        //获得位图
        try {
            // The full image is decoded from the content resolver and then compressed. An
            // IOException is only logged, which leaves bitmap null.
            bitmap = BitmapUtils.compressBitmap((MediaStore.Images.Media.getBitmap(
                    context.getContentResolver(), imageUri)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        editImageView.setImageBitmap(bitmap);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.edit_photo));

    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        //返回
        findViewById(R.id.iv_back).setOnClickListener(this);

        // 选择类型
        defaultTypeView.setOnClickListener(this);
        couplesTypeView.setOnClickListener(this);
        summerTypeView.setOnClickListener(this);
        mapleTypeView.setOnClickListener(this);
        snowTypeView.setOnClickListener(this);
        // 触屏平移与缩放
        editImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked strips the pointer index bits, so a second finger's down and up
                // events match ACTION_POINTER_DOWN/UP.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (event.getPointerCount() == 2) {
                            lastDistance = fingerDistance(event);
                            // Two fingers at the same point give a distance of 0, which is stored
                            // as 1, the field's starting value.
                            if (lastDistance == 0) {
                                lastDistance = 1;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() == 1) {
                            // The anchor moves only when the drag is accepted. A rejected move is
                            // measured again from the old anchor on the next event.
                            if (isInsideForeground(event)) {
                                ViewAnimations.translateView(editImageView,
                                        event.getX(0) - lastX, event.getY(0) - lastY);
                                lastX = event.getX();
                                lastY = event.getY();
                            }
                        } else if (event.getPointerCount() == 2) {
                            float distance = fingerDistance(event);
                            // Each move event is at most one 0.1 zoom step, whatever the size of
                            // the change. Spreading the fingers gives zoomIn and anything else
                            // gives zoomOut.
                            if (distance > lastDistance) {
                                zoomIn();
                            } else {
                                zoomOut();
                            }
                            lastDistance = distance;
                        }
                        break;

                    // Re-anchor to a finger that stays down so the next one-finger drag is measured
                    // from here, not from the earlier ACTION_DOWN point.
                    case MotionEvent.ACTION_POINTER_UP:
                        int remaining = event.getActionIndex() == 0 ? 1 : 0;
                        lastX = event.getX(remaining);
                        lastY = event.getY(remaining);
                        break;

                    default:
                        break;
                }
                // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture
                // coming to this listener.
                return true;
            }
        });
        // 操作按钮
        rotateButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        amplifyButton.setOnClickListener(this);
        // 编辑完成
        findViewById(R.id.tv_start_upload).setOnClickListener(this);
    }

    /**
     * Accepts a drag only if the image, moved by the current delta, would still cover the whole
     * foreground on all four sides. Width and height are the view's own, unscaled by any scale
     * animation. Example: foreground left 100, image x 80. A dx of +10 puts the left edge at 90,
     * which passes. A dx of +30 puts it at 110, which fails.
     */
    private boolean isInsideForeground(MotionEvent event) {
        return !(foregroundView.getLeftCoordinates() <
                editImageView.getX() + event.getX(0) - lastX) &&
                !(foregroundView.getRightCoordinates() >
                        editImageView.getWidth() + editImageView.getX() +
                                event.getX(0) - lastX) &&
                !(foregroundView.getTopCoordinates() <
                        editImageView.getY() + event.getY(0) - lastY) &&
                !(foregroundView.getBottomCoordinates() >
                        editImageView.getY() + editImageView.getHeight() +
                                event.getY(0) - lastY);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_dazzle_type_default:
                selectType(0);
                break;

            case R.id.tv_couples_outing:
                selectType(1);
                break;

            case R.id.tv_enjoy＿visit_summer:
                selectType(2);
                break;

            case R.id.tv_tread_maple_leaves_fall:
                selectType(3);
                break;

            case R.id.tv_snow_ice_riding_fate:
                selectType(4);
                break;

            case R.id.iv_rotate:
                // Animates from the current angle to 90 degrees less, then stores the new angle so
                // the next tap continues from it, for example 0 to -90 to -180.
                ViewAnimations.rotateView(editImageView, rotation, rotation - 90);
                rotation -= 90;
                break;

            case R.id.iv_zoom://缩小
                zoomOut();
                break;

            case R.id.iv_amplification:
                zoomIn();
                break;

            case R.id.tv_start_upload:
                showProgress("上传中...");
                DisplayMetrics displayMetrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // 通过调用工具类方法合成并保存编辑后的照片
                // fitBitmapToView recycles what it is given, so it gets a copy and the shown
                // picture stays whole for a retry.
                Bitmap composed = BitmapUtils.fitBitmapToView(bitmap.copy(Bitmap.Config.ARGB_8888, false),
                        editImageView, rotation, foregroundView);

                // saveBitmap writes the composed image and returns its path. That file is uploaded
                // with the selected dazzleType, and the reply is delivered to uploadHandler.
                String imagePath = BitmapUtils.saveBitmap(composed);
                DazzleApi.uploadDazzleFile("/user/upload/wheel/template", new File(imagePath)
                        , dazzleType, uploadHandler);


                break;

            default:
                break;

        }
    }



    /**
     * Clears the selection on all five type views first, so only one stays selected. dazzleType is
     * the index as a string. An index outside 0 to 4 leaves every view deselected and keeps the
     * previous dazzleType.
     */
    private void selectType(int type) {
        defaultTypeView.setSelected(false);
        couplesTypeView.setSelected(false);
        summerTypeView.setSelected(false);
        mapleTypeView.setSelected(false);
        snowTypeView.setSelected(false);

        switch (type) {
            case 0:
                defaultTypeView.setSelected(true);
                dazzleType = "0";
                break;

            case 1:
                dazzleType = "1";
                couplesTypeView.setSelected(true);
                break;

            case 2:
                dazzleType = "2";
                summerTypeView.setSelected(true);
                break;

            case 3:
                dazzleType = "3";
                mapleTypeView.setSelected(true);
                break;

            case 4:
                dazzleType = "4";
                snowTypeView.setSelected(true);
                break;

            default:
                break;
        }
    }

    /**
     * Closes the progress shown at upload for any reply. On REQUST_ERROR the activity stays open
     * so the user can retry. On 20091 it shows success and closes.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR:
                    showShortToast("上传失败，请稍后重试");
                    break;

                case 20091:
                    showShortToast("上传成功");
                    finish();
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    // 在一定范围内执行的缩放
    private void zoomIn() {
        // Steps by 0.1 up to a limit of 1.5 and animates from the old scale to the new one, for
        // example 1.0 to 1.1. Past the limit, scale is clamped and only a toast appears, with no
        // animation.
        scale += 0.1f;
        if (scale > 1.5) {
            scale = 1.5f;
            showShortToast("放大到最大");
        } else {
            ViewAnimations.scaleView(editImageView, scale - 0.1f, scale);
        }
    }

    /**
     * Mirror of zoomIn with a lower limit of 0.5. For example 1.0 goes to 0.9, animated from 1.0.
     */
    private void zoomOut() {
        scale -= 0.1f;
        if (scale < 0.5) {
            scale = 0.5f;
            showShortToast("已经缩放到最小");
        } else {
            ViewAnimations.scaleView(editImageView, scale + 0.1f, scale);
        }
    }

    // 计算两指滑动时两只手指之间的距离
    private float fingerDistance(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1, so it must only be called with at least two
        // pointers down. For example (0,0) and (30,40) give 50.
        float x = event.getX();
        float x2 = event.getX(1);
        float y = event.getY();
        float y2 = event.getY(1);
        return (float) Math.sqrt(Math.pow((x - x2), 2) + Math.pow((y - y2), 2));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

}
