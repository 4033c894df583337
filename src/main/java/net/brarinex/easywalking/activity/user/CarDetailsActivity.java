/*
 * Shows the record of one bike ride and lets the user share it as an image plus a link. initViews
 * reads a serialized ride record from the launching intent, fills the statistics views, and parses
 * the ride path into start and end markers and a polyline on the Baidu map. Sharing runs in
 * stages. A channel click stores shareChannel, and captureAndShare snapshots the map and the whole
 * scroll view into shareBitmap, writes it as a JPEG to sharePath and uploads it. The handler then
 * stores the returned shareUrl and calls captureAndShare again, which now goes straight to
 * chooseShareMedia and doShare, and shareListener restores the temporary views and reports the
 * outcome.
 */
package net.brarinex.easywalking.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.api.CyclingApi;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.Distance;
import net.brarinex.easywalking.been.ShareImg;
import net.brarinex.easywalking.constant.HandlerConstant;
import net.brarinex.easywalking.utils.AnalyticsTracker;
import net.brarinex.easywalking.view.CircleImageView;

/**
 * 骑行详情
 */
public class CarDetailsActivity extends MBaseActivity implements View.OnClickListener {

    private MapView mapView;
    private BaiduMap baiduMap;
    private TextView tvDistance;
    private TextView tvDuration;
    private TextView tvCalorie;
    private TextView tvCarbon;
    private TextView tv_lock, tv_share;
    private ImageView mapImage, img_acd_share;

    private BitmapDescriptor startIcon;
    private BitmapDescriptor endIcon;
    private Bundle extras;
    /**
     * Bitmap of the full scroll content built by captureScrollView; doShare uses it as the link
     * thumbnail, and later shares reuse it unchanged, because captureAndShare skips the capture
     * once shareUrl is set.
     */
    private Bitmap shareBitmap = null;
    private ScrollView scrollView;
    /**
     * Stays empty until the upload answer arrives; whether it is empty decides in captureAndShare
     * between capturing and uploading or sharing directly.
     */
    private String shareUrl;
    private CircleImageView img_acd_pic;
    private TextView tv_acd_phone, tv_acd_minutes, tv_acd_km;
    /**
     * Fixed file at the external storage root, deleted and rewritten on every capture;
     * uploadShareImage reads it back from the same path.
     */
    private final String sharePath = Environment.getExternalStorageDirectory() + "/ebaidu_share.png";
    /**
     * Holds 1 to 5, set by onClick before captureAndShare and mapped to a platform in
     * chooseShareMedia; while it is still 0, chooseShareMedia matches no case and no share starts.
     */
    private int shareChannel;
    private SHARE_MEDIA shareMedia;
    private Distance.DistanceBean.DistanceBeans distanceBeans;
    /**
     * Receives the network results posted through CyclingApi. Every message first closes the
     * progress dialog opened by captureAndShare, whatever its what value; codes other than the two
     * cases below do nothing more.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            switch (msg.what) {
                case HandlerConstant.REQUST_ERROR:
                    showShortToast(getString(R.string.http_error));
                    break;

                case HandlerConstant.UPLOAD_SHARE_SUCCESS:
                    ShareImg shareImg = (ShareImg) msg.obj;
                    if (shareImg != null) {
                        shareUrl = shareImg.getData();
                        // shareUrl is now non-empty, so this second call skips the capture and
                        // passes the channel stored earlier on to chooseShareMedia.
                        captureAndShare();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The map SDK is initialized before the layout holding the MapView is inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_car_details);
        initViews();

    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.sc_acd);
        LinearLayout linBack = (LinearLayout) findViewById(R.id.lin_code_back);
        img_acd_pic = (CircleImageView) findViewById(R.id.img_acd_pic);          // 头像
        img_acd_share = (ImageView) findViewById(R.id.img_acd_share);         // 分享图片的logo
        tv_acd_phone = (TextView) findViewById(R.id.tv_acd_phone);           // 用户手机号
        tvDistance = (TextView) findViewById(R.id.tv_acd_qiche);
        tvDuration = (TextView) findViewById(R.id.tv_acd_yongshi);
        tvCalorie = (TextView) findViewById(R.id.tv_acd_xiaohao);
        tvCarbon = (TextView) findViewById(R.id.tv_acd_jianpai);
        tv_lock = (TextView) findViewById(R.id.tv_acd_code);
        mapImage = (ImageView) findViewById(R.id.img_acd_map);
        tv_share = (TextView) findViewById(R.id.tv_acd_share);
        tv_acd_minutes = (TextView) findViewById(R.id.tv_acd_minutes);
        tv_acd_km = (TextView) findViewById(R.id.tv_acd_km);
        linBack.setOnClickListener(this);
        tv_share.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.baiduMap_acd);
        baiduMap = mapView.getMap();
        mapView.setAnimationCacheEnabled(true);
        // Hides the zoom controls and every ImageView child that the map view holds, so only the
        // map itself shows.
        int count = mapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls || child instanceof ImageView) {
                child.setVisibility(View.INVISIBLE);
            }
        }
        mapView.showZoomControls(false);
        // Without extras, a ride record or a logged-in user, the statistics and the map stay as
        // the layout defines them.
        extras = getIntent().getExtras();
        if (extras != null) {
            distanceBeans = (Distance.DistanceBean.DistanceBeans) extras.getSerializable("distance");
            if (distanceBeans != null&&MyApplication.userBean!=null) {
                if (TextUtils.isEmpty(distanceBeans.getCyclingDataId())) {         // 骑行结束为空则不能进行分享
                    tv_share.setVisibility(View.GONE);
                }
                Glide.with(getApplicationContext()).load(MyApplication.userBean.getHead())
                        .placeholder(R.mipmap.img_photo_start).into(img_acd_pic);     // 加载头像
                String phone = MyApplication.userBean.getMobile();       // 获取手机号
                if (!TextUtils.isEmpty(phone)) {                // 加载手机号
                    // Keeps the first three and the last four characters and masks the rest, so
                    // 12345678901 shows as 123****8901.
                    tv_acd_phone.setText(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()));
                }
                tv_lock.setText(getString(R.string.bike_number) + distanceBeans.getBikeCode());
                // totalKm is handled as tenths of a meter: dividing by 10 gives meters and
                // dividing by 10000 gives kilometers.
                int dis = distanceBeans.getTotalKm();
                if (dis / 10 < 1000) {         //大于1千米的变成km
                    // Integer division drops the remainder before the cast, so 5009 shows "500.0"
                    // meters; from 10000 up, for example 25000, the else branch shows 2.5
                    // kilometers.
                    tvDistance.setText((double) (dis / 10) + "");
                    tv_acd_km.setText(getString(R.string.biking_meter));
                } else {
                    tvDistance.setText(String.valueOf(dis / 10000d));   // 获取的米转成公里
                    tv_acd_km.setText(getString(R.string.biking_kilometer));                  // 加载单位
                }

                //加载骑行时间
                if (TextUtils.isEmpty(distanceBeans.getCyclingDataId())){          // 骑行没结束为0
                    tvDuration.setText("0");
                }else{
                    // Start and end are taken as milliseconds, and abs keeps a reversed pair from
                    // giving a negative time. For 3725 seconds this gives hour 1, minute 2 and
                    // second 5.
                    Long time =Math.abs((distanceBeans.getEndDate()-distanceBeans.getStartDate())/1000);
                    Long  hour = time/3600L;   //getHour
                    Long  minute = (time-hour*3600)/60L;   //getMinute
                    Long  second = time-hour*3600-minute*60L;   //getSecond
                    // Under one minute the seconds are shown; otherwise whole minutes with the
                    // hours folded in, so 3725 seconds shows 62 minutes and the 5 seconds are
                    // dropped.
                    if(hour==0&&minute==0){  //小于一分钟
                        tvDuration.setText(String.valueOf(second));
                        tv_acd_minutes.setText(getString(R.string.second));
                    }else{
                        tvDuration.setText(String.valueOf(hour*60+minute));
                        tv_acd_minutes.setText(getString(R.string.minute_clock));
                    }
                }
                tvCalorie.setText(distanceBeans.getCalorie() + "");
                tvCarbon.setText(distanceBeans.getEmissionReduction() + "");
                String path = distanceBeans.getCyclingPath();
                // The path is read as longitude,latitude pairs joined by semicolons; a path with
                // no semicolon, such as a single point, is not drawn at all.
                if (!TextUtils.isEmpty(path) && path.contains(";") && path.contains(",")) {
                    List<LatLng> latLngList = new ArrayList<LatLng>();
                    String points[] = path.split(";");
                    for (int i = 0; i < points.length; i++) {
                        String point[] = points[i].split(",");
                        // A malformed entry ends initViews at once: markers already added stay on
                        // the map, but no polyline is drawn.
                        if (point == null || point.length < 2) {
                            return;
                        }
                        // The first field is longitude and the second is latitude, so they are
                        // swapped into the latitude-first order of LatLng.
                        LatLng latLng = new LatLng(Double.parseDouble(point[1]),
                                Double.parseDouble(point[0]));
                        // 将第一个点作为起点添加到地图上
                        if (i == 0) {
                            // 构建BitmapDescriptor对象
                            startIcon = BitmapDescriptorFactory
                                    .fromResource(R.mipmap.start_icon);
                            // 构建MarkerOption
                            OverlayOptions option = new MarkerOptions()
                                    .position(latLng).icon(startIcon);
                            // 在地图上加入起点
                            baiduMap.addOverlay(option);

                            // 构建新的地图状态，设置第一个点坐标为
                            // 位于地图中心与放大级别
                            MapStatus mapStatus = new MapStatus.Builder()
                                    .target(latLng).zoom(16.8f).build();
                            // 构建新的地图状态更新
                            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                                    .newMapStatus(mapStatus);
                            // 设置新地图状态
                            baiduMap.setMapStatus(mapStatusUpdate);
                        }
                        // 将最后一个点作为终点添加到地图上
                        if (i == (points.length - 1)) {
                            // Checked apart from the start case, so a path with a single entry,
                            // for example one ending in a lone semicolon, gets both markers on the
                            // same point; both icons are kept in fields so onDestroy can recycle
                            // them.
                            endIcon = BitmapDescriptorFactory
                                    .fromResource(R.mipmap.end_icon);
                            OverlayOptions option = new MarkerOptions()
                                    .position(latLng).icon(endIcon);
                            // 在地图上加入终点
                            baiduMap.addOverlay(option);
                        }
                        latLngList.add(latLng);
                    }
                    // 将各点描绘为折线
                    if (latLngList != null && latLngList.size() >= 2) {
                        // A line needs at least two points; zIndex 1000 draws it above overlays
                        // that have a lower zIndex.
                        OverlayOptions polyline = new PolylineOptions()
                                .points(latLngList).width(10).zIndex(1000)
                                .color(getResources().getColor(R.color.main_color));
                        // 在地图上描绘出折线
                        baiduMap.addOverlay(polyline);
                    }
                }

            }
        }

    }

    /**
     * 底部弹出分享对话框
     */
    private void showShareDialog() {
        TextView tv_wei, tv_peng, tv_qq, tv_boke, tv_kong;
        View view = LayoutInflater.from(this).inflate(R.layout.share, null);
        // The popup is shown before its buttons are looked up; all five buttons route to onClick,
        // which records a channel before starting the capture.
        showPopupWindow(0, 0, view);
        tv_wei = (TextView) view.findViewById(R.id.tv_acd_wei);
        tv_peng = (TextView) view.findViewById(R.id.tv_acd_peng);
        tv_qq = (TextView) view.findViewById(R.id.tv_acd_qq);
        tv_boke = (TextView) view.findViewById(R.id.tv_acd_bo);
        tv_kong = (TextView) view.findViewById(R.id.tv_acd_kong);
        tv_wei.setOnClickListener(this);
        tv_peng.setOnClickListener(this);
        tv_qq.setOnClickListener(this);
        tv_boke.setOnClickListener(this);
        tv_kong.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_code_back:
                finish();
                break;
            case R.id.tv_acd_share:
                showShareDialog();
                break;
            case R.id.tv_acd_wei:      // 微信好友
                shareChannel = 1;
                captureAndShare();
                break;
            case R.id.tv_acd_peng:     //微信朋友圈
                shareChannel = 2;
                captureAndShare();
                break;
            case R.id.tv_acd_qq:     //QQ
                shareChannel = 3;
                captureAndShare();
                break;
            case R.id.tv_acd_bo:     //微博
                shareChannel = 4;
                captureAndShare();
                break;
            case R.id.tv_acd_kong:     // QQ空间
                shareChannel = 5;
                captureAndShare();
                break;
        }
    }

    /*
   * 将ScrollView的内容生成图片
   */
    public void captureScrollView(ScrollView scrollView) {
        // Sums the heights of all children instead of using the view's own height, so the bitmap
        // covers the whole scrollable content, not just the visible part.
        int h = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            //设置图片背景颜色
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // RGB_565 has no alpha channel, which is why the children were given an opaque white
        // background just before.
        shareBitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(shareBitmap);
        scrollView.draw(canvas);

    }

    /**
     * 开始截屏分享
     */
    private void captureAndShare() {
        // An empty shareUrl means nothing has been uploaded from this screen yet, so capture and
        // upload run first; when the server answers, the handler calls back here and the else
        // branch shares.
        if(TextUtils.isEmpty(shareUrl)){
            showProgress(getString(R.string.sharing));
            mapImage.setVisibility(View.VISIBLE);        // 保存图片的时候先显示图片，后隐藏
            img_acd_share.setVisibility(View.VISIBLE);          // 显示分享的logo

            //先停顿200毫秒，等待截屏
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            // The snapshot arrives in a callback. The map image is filled in first so that the map
            // is an ordinary ImageView in the tree that captureScrollView draws.
            baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    // 显示地图截图
                    mapImage.setImageBitmap(bitmap);

                    captureScrollView(scrollView);                // 保存图片

                    try {
                        // Any earlier file is removed first, so the file at sharePath holds only
                        // this capture.
                        File file = new File(sharePath);
                        if (file.isFile()) {
                            file.delete();
                        }
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            //往文件里写入图片
                            if (shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                                fos.flush();
                                fos.close();
                            }
                            // uploadCyclingShare is given handler, whose UPLOAD_SHARE_SUCCESS case
                            // resumes the share with the returned link.
                            uploadShareImage();              // 上传图片
                        } catch (FileNotFoundException e) {
                            // These failure paths close the progress dialog here, because no
                            // handler message follows to close it.
                            e.printStackTrace();
                            dismissProgress();
                        } catch (IOException e) {
                            e.printStackTrace();
                            dismissProgress();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                    }

                }
            });

        }else {         // 已上传
            chooseShareMedia();         // 分享
        }

    }

    /**
     * 上传保存的图片
     */
    private void uploadShareImage(){
        // Uploads only when the capture file exists; the ride's cycling data id goes along with
        // the file.
        File file = new File(sharePath);
        if(file.isFile()){
            CyclingApi.uploadCyclingShare(distanceBeans.getCyclingDataId(),file,handler);
        }
    }
    /**
     * 选择分享平台并分享
     */
    private void chooseShareMedia() {
        // Each case stores the platform in shareMedia before doShare, because shareListener reads
        // that field, not its platform argument, for the analytics entry.
        switch (shareChannel) {
            case 1: // 微信好友
                shareMedia = SHARE_MEDIA.WEIXIN;
                doShare();
                break;
            case 2: // 朋友圈
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                doShare();
                break;
            case 3: // QQ好友
                shareMedia = SHARE_MEDIA.QQ;
                doShare();
                break;
            case 4: // 新浪微博
                shareMedia = SHARE_MEDIA.SINA;
                doShare();
                break;
            case 5: // QQ空间
                shareMedia = SHARE_MEDIA.QZONE;
                doShare();
                break;

        }
    }

    /**
     * 分享操作
     */
    private void doShare() {
        UMImage image = new UMImage(this, shareBitmap);
        // The shareUrl from the upload answer goes into the query of the shared link; the title
        // and description come from string resources and the thumbnail from shareBitmap.
        UMWeb web = new UMWeb("http://share.example/app/share.html?" + shareUrl + "?");
        web.setTitle(getString(R.string.biking_detail));                          //标题
        web.setDescription(getString(R.string.so_happy_to_biking_so_far));        //描述
        web.setThumb(image);
        // Outcomes come back to shareListener; platforms that answer through another activity also
        // depend on the onActivityResult forwarding below.
        new ShareAction(this).setPlatform(shareMedia).setCallback(shareListener).withMedia(web).share();
    }


    /**
     * 分享回调
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Each callback hides the map copy and the share logo that captureAndShare made
            // visible for the capture, so the screen gets back its normal look whatever the
            // outcome.
            mapImage.setVisibility(View.GONE);        // 保存图片的时候先显示图片，后隐藏
            img_acd_share.setVisibility(View.GONE);
        }

        /**
         * @param platform 平台类型
         * @descrption 分享成功的回调
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            mapImage.setVisibility(View.GONE);        // 保存图片的时候先显示图片，后隐藏
            img_acd_share.setVisibility(View.GONE);
            // A save to WeChat favorites gets its own toast; every other platform counts as a
            // share.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                showShortToast(getString(R.string.collect_success));
            } else {
                showShortToast(getString(R.string.share_success));
            }
            // The server is told about the share before the analytics event, using the same
            // cycling data id as the upload.
            reportShare();
            Map<String, Object> map=new HashMap<>();
            // The label comes from the shareMedia set in chooseShareMedia; a platform not listed
            // leaves the map empty but still sends the AppShareRoute event.
            if(shareMedia == SHARE_MEDIA.WEIXIN){
                map.put("share_way",getApplicationContext().getString(R.string.weixin));
            }else if(shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE){
                map.put("share_way",getApplicationContext().getString(R.string.share_peng));
            }else if(shareMedia == SHARE_MEDIA.QQ){
                map.put("share_way","QQ");
            }else if(shareMedia == SHARE_MEDIA.SINA){
                map.put("share_way",getApplicationContext().getString(R.string.micro_blog));
            }else if(shareMedia == SHARE_MEDIA.QZONE){
                map.put("share_way",getApplicationContext().getString(R.string.share_kong));

            }
            AnalyticsTracker.getInstance().track(CarDetailsActivity.this,map, "AppShareRoute");
        }

        /**
         * @param platform 平台类型
         * @param t        错误原因
         * @descrption 分享失败的回调
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            mapImage.setVisibility(View.GONE);        // 保存图片的时候先显示图片，后隐藏
            img_acd_share.setVisibility(View.GONE);
            // When the message contains "2008", a WeChat or QQ install hint is shown for the
            // matching platform instead of the generic failure toast.
            if(t.getMessage() != null && t.getMessage().indexOf("2008") != -1)
            {
                if(platform.name().equals("WEIXIN")||platform.name().equals("WEIXIN_CIRCLE"))
                {
                    showShortToast(getString(R.string.share_failed_install_wechat));
                    return;
                }
                else if(platform.name().equals("QQ")||platform.name().equals("QZONE"))
                {
                    showShortToast(getString(R.string.share_failed_install_qq));
                    return;
                }
            }
            showShortToast(getString(R.string.share_failed));
        }

        /**
         * @param platform 平台类型
         * @descrption 分享取消的回调
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            mapImage.setVisibility(View.GONE);        // 保存图片的时候先显示图片，后隐藏
            img_acd_share.setVisibility(View.GONE);
            showShortToast(getString(R.string.share_canceled));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is RESULT_CANCELED; only other results are forwarded to the share
        // SDK.
        if (resultCode != 0) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 回报服务器分享结果
     */
    private void reportShare() {
        CyclingApi.fetchCyclingData(distanceBeans.getCyclingDataId(),handler);
    }

    /**
     * Lets the automatic share dialog open only on the first resume, not each time the user comes
     * back to the screen.
     */
    private boolean firstResume = true;

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mapView.onResume();

        if (firstResume) {
            firstResume = false;

            // Posted as a Runnable, so it skips handleMessage and does not touch the progress
            // dialog; the popup opens one second after the first resume.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (extras != null) {
                        // A non-zero type extra opens the share dialog without a tap; a missing
                        // extra reads as 0 and opens nothing.
                        int flag = extras.getInt("type");
                        if (flag != 0)
                            showShareDialog();
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the share SDK, then recycles the capture bitmap and both marker icons and nulls
        // each one, so a second pass would skip them.
        UMShareAPI.get(this).release();
        /**
         * 当不需要使用BitmapDescriptor时，
         * 请通过该接口主动回收Bitmap内存，
         * 以免占用过多内存
         */
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }

        if (startIcon != null) {
            startIcon.recycle();
            startIcon = null;
        }

        if (endIcon != null) {
            endIcon.recycle();
            endIcon = null;
        }

        // The map view is destroyed before super.onDestroy, matching the onResume and onPause
        // forwarding above.
        mapView.onDestroy();
        super.onDestroy();
    }
}
