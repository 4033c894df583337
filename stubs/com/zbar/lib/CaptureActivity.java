/*
 * Stand-in for the ZBar QR scanner screen (com.zbar.lib), a camera device that can't be had here:
 * instead of reading a QR code through the camera it shows a field where the code is typed, and
 * hands that code back as the extra "code" of its result, as the scanner does. Opened to ride (not
 * for a result, as the main screen's scan button does), it looks the bike up through BikeApi
 * (user/use/bike) and hands it to the main screen as its BaseOrder (ACTION_CAPTURE_BACK).
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.brarinex.easywalking.api.BikeApi;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.util.ResponseParser;

public class CaptureActivity extends Activity {
    public EditText codeField;
    public Button scanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeField = new EditText(this);
        codeField.setHint("code");
        scanButton = new Button(this);
        scanButton.setText("OK");
        scanButton.setOnClickListener(v -> scanned(codeField.getText().toString().trim()));
        layout.addView(codeField);
        layout.addView(scanButton);
        setContentView(layout);
    }

    /** A code was read: it goes back to the screen that opened the scanner. */
    protected void scanned(String code) {
        if (getCallingActivity() == null) {
            BikeApi.getBikeFault(code, bikeLookup);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("code", code));
        finish();
    }

    private final Handler bikeLookup = new Handler(Looper.getMainLooper(), msg -> {
        HttpBaseBean reply = msg.what == 20026 ? ResponseParser.parseHttpBase((String) msg.obj) : null;
        if (reply != null && reply.isSussess()) {
            Intent back = new Intent("net.brarinex.adminapp.ACTION_CAPTURE_BACK");
            back.putExtra("baseOrder", ResponseParser.parseBaseOrder(reply.getContent()));
            sendBroadcast(back);
            finish();
        } else {
            Toast.makeText(this, reply != null ? reply.getMsg() : "network error", Toast.LENGTH_SHORT).show();
        }
        return true;
    });
}
