package net.brarinex.easywalking.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.fault.FaultActivity;
import net.brarinex.easywalking.activity.fault.ReportActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;

/**
 * 客服的弹出框: 事故上报, 车辆故障, 客服热线, 用车说明
 */
public class CustomerServiceDialog extends Dialog implements View.OnClickListener {

    private Activity context;

    public CustomerServiceDialog(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_service);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);// 底部
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        findViewById(R.id.rel_cs_report).setOnClickListener(this);
        findViewById(R.id.rel_cs_fault).setOnClickListener(this);
        findViewById(R.id.rel_cs_service).setOnClickListener(this);
        findViewById(R.id.rel_cs_make_explain).setOnClickListener(this);
        findViewById(R.id.tv_cs_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rel_cs_report:// 事故上报
                intent = new Intent(context, ReportActivity.class);
                break;
            case R.id.rel_cs_fault:// 车辆故障
                intent = new Intent(context, FaultActivity.class);
                break;
            case R.id.rel_cs_service:// 客服热线
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + context.getString(R.string.help_tel)));
                break;
            case R.id.rel_cs_make_explain:// 用车说明
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("type", 1);
                break;
        }
        dismiss();
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
