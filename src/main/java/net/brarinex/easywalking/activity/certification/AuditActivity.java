/*
 * Shows the pending-review screen for campus certification. It sets the header to the
 * certification title and makes the back row finish the activity. It also looks up the school
 * image and the school, name, student ID and type text views.
 */
package net.brarinex.easywalking.activity.certification;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.view.CircleImageView;

/**
 * 待审核、
 */
public class AuditActivity extends MBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_audit);
        initViews();
    }

    private void initViews() {
        ((TextView)findViewById(R.id.tv_head)).setText(R.string.Campus_certification);

        CircleImageView imagView = (CircleImageView)findViewById(R.id.img_school);
        TextView schoolText = (TextView)findViewById(R.id.tv_aa_school);
        TextView nameText = (TextView)findViewById(R.id.tv_aa_name);
        TextView stuIdText = (TextView)findViewById(R.id.tv_aa_stuId);
        TextView typeText = (TextView)findViewById(R.id.tv_aa_type);

        // Closing the screen is the only action wired here.
        findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }


}
