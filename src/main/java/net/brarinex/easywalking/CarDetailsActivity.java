/*
 * Shows the details of one ride passed in through the intent: the user's avatar and masked phone
 * number, the bike code, distance, minutes, calorie and reduction figures, and the ride path drawn
 * on a Baidu map with start and end markers. Sharing runs in two passes through share(). On the
 * first pass share_url is empty, so the map is snapshotted, the scroll view is captured into
 * shareBitmap and written to _file, and the file is uploaded. The upload reply comes back through
 * mHandler, which stores share_url and calls share() again. That second pass, and any later one,
 * calls startShare, which maps the type chosen in onClick to a share platform and sends a web link
 * with shareBitmap as its thumbnail.
 */
package net.brarinex.easywalking;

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
import java.util.List;

import net.brarinex.easywalking.base.MBaseActivity;
import net.brarinex.easywalking.been.Distance;
import net.brarinex.easywalking.been.ShareImg;
import net.brarinex.easywalking.http.CarDetailsHttp;
import net.brarinex.easywalking.view.CircleImageView;

/**
 * record_details_account
 */
public class CarDetailsActivity extends MBaseActivity implements View.OnClickListener {

    private CircleImageView imgView;
    private TextView tvPhone, tvDistance, tvTime, tvXiaohao, tvJianpai, tvCode, tvShare;// 分享
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * The ride record read from the "distance" extra; the upload and credit requests use its
     * cycling id.
     */
    private Distance.DistanceBean.DistanceBeans distance;
    private SHARE_MEDIA share_media;
    /**
     * Set by onClick to a value from 1 to 5 before each share() call; startShare turns it into a
     * platform, and any other value shares nothing.
     */
    private int type;// 分享方式
    /**
     * Filled by shotScrollView on the first share and reused as the thumbnail for later shares;
     * recycled in onDestroy.
     */
    private Bitmap shareBitmap = null;
    private ScrollView sc;
    private ImageView imgMap, imgShare;
    /**
     * One shared path on external storage; any earlier file there is deleted before each new
     * capture is written.
     */
    private final String _file = Environment.getExternalStorageDirectory() + "/ebaidu_share.png";
    /**
     * Empty until the image upload succeeds; once set, share() skips the capture and upload and
     * goes straight to startShare.
     */
    private String share_url;
    private Bundle bundle;
    /**
     * Ensures the delayed share popup in onResume is scheduled only on the first resume, not each
     * time the activity comes back.
     */
    private boolean firstResume = true;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // clearTask runs for every message, including codes this switch does not handle.
            clearTask();
            switch (msg.what) {
                // 上传  分享用图片
                case 20002:
                    // The upload reply completes the first share pass: storing the returned data
                    // in share_url makes the second share() call take the startShare branch with
                    // the type the user already picked.
                    ShareImg shareImg = (ShareImg) msg.obj;
                    if (shareImg != null) {
                        share_url = shareImg.getData();
                        share();
                    }
                    break;
                case 10000:
                    showToastView(getString(R.string.http_error));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        // SDKInitializer must run before this line, because inflating the layout creates the
        // MapView.
        setContentView(R.layout.activity_car_details);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        sc = (ScrollView) findViewById(R.id.sc_acd);
        LinearLayout linBack = (LinearLayout) findViewById(R.id.lin_code_back);
        imgView = (CircleImageView) findViewById(R.id.img_acd_pic);
        imgShare = (ImageView) findViewById(R.id.img_acd_share);
        tvPhone = (TextView) findViewById(R.id.tv_acd_phone);
        tvDistance = (TextView) findViewById(R.id.tv_acd_qiche);
        tvTime = (TextView) findViewById(R.id.tv_acd_yongshi);
        tvXiaohao = (TextView) findViewById(R.id.tv_acd_xiaohao);
        tvJianpai = (TextView) findViewById(R.id.tv_acd_jianpai);
        tvCode = (TextView) findViewById(R.id.tv_acd_code);
        imgMap = (ImageView) findViewById(R.id.img_acd_map);
        tvShare = (TextView) findViewById(R.id.tv_acd_share);
        linBack.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.baiduMap_acd);
        mBaiduMap = mMapView.getMap();
        mMapView.setAnimationCacheEnabled(true);
        // Hides every ZoomControls or ImageView child of the map view, along with the built-in
        // zoom buttons, so only the map and the overlays added below are shown.
        int count = mMapView.getChildCount();
        //得到地图上的放大缩小控件
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls || child instanceof ImageView) {
                child.setVisibility(View.INVISIBLE);
            }
        }
        mMapView.showZoomControls(false);

        // Without extras, or without a ride or logged-in user, the screen stays with its layout
        // defaults and nothing is drawn on the map.
        bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        distance = (Distance.DistanceBean.DistanceBeans) bundle.getSerializable("distance");
        if (distance == null || MyApplication.userBean == null)
            return;
        // A ride with no cycling id hides the share button, because the upload and credit calls
        // need that id.
        if (TextUtils.isEmpty(distance.getCyclingDataId())) {
            tvShare.setVisibility(View.GONE);
        }
        Glide.with(getApplicationContext())
                .load(MyApplication.userBean.getHead())
                .error(R.mipmap.img_photo_start)
                .into(imgView);
        String phone = MyApplication.userBean.getMobile();
        if (!TextUtils.isEmpty(phone)) {
            // Keeps the first three and last four characters, e.g. "12345678901" becomes
            // "123****8901"; it needs at least four characters, since shorter strings make
            // substring throw.
            tvPhone.setText(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()));
        }
        // 单车编号
        tvCode.setText("单车编号" + distance.getBikeCode());
        // The stored total is divided by 10000, e.g. 25000 is shown as 2.5.
        tvDistance.setText(String.valueOf(distance.getTotalKm() / 10000.00));
        if (TextUtils.isEmpty(distance.getCyclingDataId())) {
            tvTime.setText("0");
        } else {
            // Converts the millisecond span to whole minutes, dropping leftover seconds: a span of
            // 5430000 ms gives 5430 s, h = 1, min = 30, and the view shows 90.
            Long l = (distance.getEndDate() - distance.getStartDate()) / 1000;
            int h = (int) (l / (60 * 60));
            int min = (int) ((l - h * 60 * 60) / 60);
            tvTime.setText(String.valueOf((h * 60 + min)));
        }
        tvXiaohao.setText(String.valueOf(distance.getCalorie()));
        tvJianpai.setText(String.valueOf(distance.getEmissionReduction()));

        // 获取路径
        String cyclingPath = distance.getCyclingPath();
        // The path is expected as "lng,lat;lng,lat;...", e.g. "116.40,39.90;116.41,39.91"; a
        // string without a semicolon, even a valid single point, draws nothing.
        if (TextUtils.isEmpty(cyclingPath) || !cyclingPath.contains(";") || !cyclingPath.contains(","))
            return;

        List<LatLng> list = new ArrayList<>();
        String[] lolaSet = cyclingPath.split(";");

        for (int i = 0; i < lolaSet.length; i++) {
            String[] lola = lolaSet[i].split(",");
            // A segment with fewer than two values stops parsing at once: markers already added
            // stay, but no polyline is drawn; non-numeric values make parseDouble throw.
            if (lola == null || lola.length < 2) {
                return;
            }
            // Index 1 is used as latitude and index 0 as longitude, matching the order in the path
            // string.
            LatLng latlng = new LatLng(Double.parseDouble(lola[1]), Double.parseDouble(lola[0]));
            // The first point gets the start marker and also centres the map at zoom 16.8, so the
            // view opens where the ride began.
            if (i == 0) {
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.qiche);
                //构建MarkerOption，用于在地图上添加Marker
                MarkerOptions option = new MarkerOptions().position(latlng).icon(bitmap);
                //在地图上添加Marker，并显示
                mBaiduMap.addOverlay(option);

                //定义地图状态
                MapStatus mMapStatus = new MapStatus.Builder().target(latlng).zoom(16.8f).build();
                //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                //改变地图状态
                mBaiduMap.setMapStatus(mMapStatusUpdate);
            }
            // When the path has one segment, i is both 0 and the last index, so both markers land
            // on the same point.
            if (i == lolaSet.length - 1) { // 结束定位图标
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.end_location);
                //构建MarkerOption，用于在地图上添加Marker
                MarkerOptions option = new MarkerOptions().position(latlng).icon(bitmap);
                //在地图上添加Marker，并显示
                mBaiduMap.addOverlay(option);
            }
            list.add(latlng);
        }

        // The line needs at least two points, so a one-point path shows only its markers.
        if (list != null && list.size() >= 2) {
            PolylineOptions mOverlayOptions = new PolylineOptions()
                    .points(list)
                    .width(15)
                    .zIndex(1000)
                    .color(getResources().getColor(R.color.main_color));
            mBaiduMap.addOverlay(mOverlayOptions);
        }
    }

    /**
     * 设置地图初始化中心
     */
    public void centerMap(LatLng lat) {
        // Centres on the given point at zoom 18, closer than the 16.8 used for the ride's start
        // point.
        MapStatus mMapStatus = new MapStatus.Builder().target(lat).zoom(18).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
    }

    /**
     * 分享窗体
     */
    private void shareWindow() {
        // Inflates the share sheet and shows it through the base class; each of its five platform
        // buttons is routed back to onClick on this activity.
        View view = LayoutInflater.from(this).inflate(R.layout.share, null);
        bottomPopupWindow(0, 0, view);

        final TextView tvWei = (TextView) view.findViewById(R.id.tv_acd_wei);
        final TextView tvPeng = (TextView) view.findViewById(R.id.tv_acd_peng);
        final TextView tvQQ = (TextView) view.findViewById(R.id.tv_acd_qq);
        final TextView tvBo = (TextView) view.findViewById(R.id.tv_acd_bo);
        final TextView tvKong = (TextView) view.findViewById(R.id.tv_acd_kong);

        tvWei.setOnClickListener(this);
        tvPeng.setOnClickListener(this);
        tvQQ.setOnClickListener(this);
        tvBo.setOnClickListener(this);
        tvKong.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back row and share button work directly; each platform button first records its type
        // so the share() call that follows, or the second pass after the upload, knows which
        // platform to use.
        switch (v.getId()) {
            case R.id.lin_code_back:
                finish();
                break;
            // 分享
            case R.id.tv_acd_share:
                shareWindow();
                break;
            case R.id.tv_acd_wei:
                type = 1;
                share();
                break;
            case R.id.tv_acd_peng:
                type = 2;
                share();
                break;
            case R.id.tv_acd_qq:
                type = 3;
                share();
                break;
            case R.id.tv_acd_bo:
                type = 4;
                share();
                break;
            case R.id.tv_acd_kong:
                type = 5;
                share();
                break;
        }
    }

    // 截屏
    public void shotScrollView(ScrollView scrollView) {
        // Sums the heights of all children so the bitmap covers the whole scrollable content, not
        // just the visible part, and paints each child white because RGB_565 has no alpha channel;
        // createBitmap throws if the width or total height is zero.
        int h = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // 创建对应大小的bitmap
        shareBitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(shareBitmap);
        scrollView.draw(canvas);
    }

    /**
     * 分享
     */
    private void share() {
        // The two image views become visible here so they appear in the capture; each share
        // listener callback hides them again.
        if (TextUtils.isEmpty(share_url)) {
            showProgress("正在分享中");
            imgMap.setVisibility(View.VISIBLE);
            imgShare.setVisibility(View.VISIBLE);
            try {
                // Blocks the calling thread for 200 ms before the map snapshot is requested.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The snapshot arrives asynchronously; it is placed into imgMap before the scroll view
            // is drawn, so the captured page shows a still image of the map.
            mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    imgMap.setImageBitmap(bitmap);
                    shotScrollView(sc);
                    try {
                        // Deleting first means the upload never picks up an image from an earlier
                        // ride.
                        File file = new File(_file);
                        if (file.isFile()) {
                            file.delete();
                        }
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            // The bitmap is written as JPEG at quality 100.
                            if (shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                out.flush();
                                out.close();
                            }

                            // Upload starts only when the stream opened; its reply arrives later
                            // as code 20002 in mHandler.
                            uploadImg();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            clearTask();
                            showToastView("分享失败");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            startShare();
        }
    }

    /**
     * 分享图片上传
     */
    private void uploadImg() {
        File file = new File(_file);
        if (file.isFile()) {
            // Nothing is sent when the file does not exist, and the second share pass then never
            // happens.
            CarDetailsHttp.imgUpload(distance.getCyclingDataId(), file, mHandler);
        }
    }

    /**
     * 分享
     */
    private void startShare() {
        // Codes 1 to 5 follow the order of the buttons in the share sheet; share_media keeps the
        // last platform used.
        switch (type) {
            case 1: // 微信
                share_media = SHARE_MEDIA.WEIXIN;
                setShare();
                break;
            case 2: // 朋友圈
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                setShare();
                break;
            case 3: // QQ
                share_media = SHARE_MEDIA.QQ;
                setShare();
                break;
            case 4: // 新浪微博
                share_media = SHARE_MEDIA.SINA;
                setShare();
                break;
            case 5: // QQ空间
                share_media = SHARE_MEDIA.QZONE;
                setShare();
                break;
        }
    }

    // 分享
    private void setShare() {
        // The link carries share_url as its query part, and the captured page becomes the
        // thumbnail.
        UMImage img = new UMImage(this, shareBitmap);
        UMWeb web = new UMWeb("http://m.bikeshare.example/app/share.html?" + share_url + "?");
        web.setTitle("骑车详情");//标题
        web.setDescription("今天骑的好开心，我竟然骑了这么远，消耗了这么多卡路里，明天我还要继续骑智享单车！");//描述
        web.setThumb(img);  //分享图片

        // Results come back to umShareListener; for platforms that hand off to another activity,
        // the SDK needs the result that onActivityResult forwards.
        new ShareAction(this).setPlatform(share_media).setCallback(umShareListener).withMedia(web).share();
    }

    /**
     * 回调提示
     */
    private UMShareListener umShareListener = new UMShareListener() {
        // Every callback hides imgMap and imgShare again, undoing what share() showed for the
        // capture.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            imgMap.setVisibility(View.GONE);
            imgShare.setVisibility(View.GONE);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            imgMap.setVisibility(View.GONE);
            imgShare.setVisibility(View.GONE);
            // A favorite result gets its own toast; every success, favorite included, then asks
            // the server for credit.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                showToastView("收藏成功");
            } else {
                showToastView("分享成功");
            }
            // The credit request reply also arrives through mHandler.
            addCredit();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            imgMap.setVisibility(View.GONE);
            imgShare.setVisibility(View.GONE);
            // A message containing "2008" gives an install hint for WeChat or QQ targets instead
            // of the generic failure toast.
            if (t.getMessage() != null && t.getMessage().indexOf("2008") != -1) {
                if (platform.name().equals("WEIXIN") || platform.name().equals("WEIXIN_CIRCLE")) {
                    showToastView("分享失败，请安装微信客户端");
                    return;
                } else if (platform.name().equals("QQ") || platform.name().equals("QZONE")) {
                    showToastView("分享失败，请安装QQ客户端");
                    return;
                }
            }
            showToastView("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            imgMap.setVisibility(View.GONE);
            imgShare.setVisibility(View.GONE);
            showToastView("分享取消");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results from the share target's activity on to the share SDK so it can call
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 增加信用值
     */
    private void addCredit() {
        // Uses the ride's cycling id; rides without one cannot be shared, because their share
        // button is hidden.
        CarDetailsHttp.addCredit(distance.getCyclingDataId(), mHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

        // The one-second delay gives the map and layout time to settle before the share sheet
        // opens.
        if (firstResume) {
            firstResume = false;
            // 首次显示时，若传入的type不为0，延时弹出分享窗体
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bundle != null) {
                        // This local shadows the field; the extra only decides whether the sheet
                        // opens, and the field is set when a platform is tapped.
                        int type = bundle.getInt("type");
                        if (type != 0) {
                            shareWindow();
                        }
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed together with the activity; the share SDK is released and the
        // captured bitmap recycled so its memory is freed.
        mMapView.onDestroy();
        UMShareAPI.get(this).release();
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        super.onDestroy();
    }
}
