/*
 * Shows a bottom-aligned, full-width dialog with help options. Each click on a row dismisses the
 * dialog. It then either starts the report, fault or web-view activity, or calls the help number.
 * onCreate inflates the layout, sizes the window and then wires the views. That order matters
 * because the lookups need mContentView and the listeners need the views.
 */
package net.brarinex.easywalking.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brarinex.easywalking.activity.fault.FaultActivity;
import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.fault.ReportActivity;
import net.brarinex.easywalking.activity.webview.WebViewActivity;

/**
 * 客服电话的弹出框
 */

public class HelpDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout rel_cs_report;// 事故上报（提交故障）
    private RelativeLayout rel_cs_fault;// 车辆故障
    private RelativeLayout rel_cs_service;// 客服热线
    private RelativeLayout rel_cs_make_explain;// 回单说明
    private MessageDialog dialogView;
    private TextView tv_cs_cancle;
    private View mContentView;
    /**
     * Kept as an Activity because the code needs getWindow and startActivity from it. The
     * constructor sets it before onCreate reads it.
     */
    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent, so the width is set on the window attributes
        // below.
        mContentView = LayoutInflater.from(context).inflate(R.layout.custom_service, null);
        setContentView(mContentView);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);// 底部
        dialogWindow.setWindowAnimations(R.style.animation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sets the width to the full screen width in pixels, for example 1080 on a display that is
        // 1080 pixels wide.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;

        // Must run before initListener, which calls methods on the fields this fills. In the
        // reverse order those calls throw NullPointerException.
        initView();
        initListener();
    }

    public HelpDialog(Activity context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
    }

    private void initView() {
        rel_cs_report = (RelativeLayout) mContentView.findViewById(R.id.rel_cs_report);
        rel_cs_fault = (RelativeLayout) mContentView.findViewById(R.id.rel_cs_fault);
        rel_cs_service = (RelativeLayout) mContentView.findViewById(R.id.rel_cs_service);
        rel_cs_make_explain = (RelativeLayout) mContentView.findViewById(R.id.rel_cs_make_explain);
        tv_cs_cancle = (TextView) mContentView.findViewById(R.id.tv_cs_cancle);
    }

    private void initListener() {
        rel_cs_report.setOnClickListener(this);
        rel_cs_fault.setOnClickListener(this);
        rel_cs_service.setOnClickListener(this);
        rel_cs_make_explain.setOnClickListener(this);
        tv_cs_cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent stays null for the service row and the cancel text. Those clicks only dismiss
        // the dialog, and the service row also opens the phone.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rel_cs_report:// 事故上报
                intent = new Intent(context, ReportActivity.class);
                break;
            case R.id.rel_cs_fault:// 车辆故障
                intent = new Intent(context, FaultActivity.class);
                break;
            case R.id.rel_cs_service:// 客服热线
                showTelDialog();
                break;
            case R.id.rel_cs_make_explain:// 回单说明
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("type", 1);
                break;

        }
        // Runs for every click, including cancel, before any activity starts.
        dismiss();
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    private void windowAlpha(float alpha) {
        Window window = context.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = 1.0F;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(wl);
    }

    /**
     * 呼叫客服电话
     */
    private void showTelDialog() {
        // ACTION_CALL dials at once without user confirmation and needs the CALL_PHONE permission;
        // without it the dialer opens with the number instead.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + context.getString(R.string.help_tel)));
        try {
            context.startActivity(intent);
        } catch (SecurityException e) {
            // Reuses the tel: URI from the first intent, so both paths target the same number.
            context.startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
        }
    }

    /**
     * Starts cls from ctx with an explicit intent that has no extras.
     */
    protected void setClass(Context ctx, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(ctx, cls);
        ctx.startActivity(intent);
    }
}
