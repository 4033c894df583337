/*
 * Shows a fixed list of named server base URLs and lets the user switch the app's API endpoint.
 * setupViews fills the shared ips list, and IpListAdapter renders it row by row. Tapping a row
 * resets the client, stores the chosen URL in ApiClient.baseUrl and in preferences under "IP",
 * then closes the screen. The header line shows the URL that was active when the screen opened.
 */
package net.brarinex.easywalking.activity.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.net.ApiClient;
import net.brarinex.easywalking.activity.MBaseActivity;
import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.been.Ip;

public class SetIpActivity extends MBaseActivity {

    /**
     * Backing data for both the adapter and the item click listener. A row's position indexes
     * straight into this list, so both see the same entries in the same order.
     */
    public List<Ip> ips = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_ip);
        setupViews();
    }

    /**
     * Wires the header, back button and list. The entries are added before the adapter is
     * attached, so the first layout pass already counts all of them.
     */
    private void setupViews() {
        ((TextView) findViewById(R.id.tv_head)).setText("设置域名");
        ((TextView) findViewById(R.id.tv_ip)).setText("当前是：" + ApiClient.baseUrl);
        ((LinearLayout) findViewById(R.id.lin_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ips.add(new Ip("测试：", "http://ui.test-server.example/"));
        ips.add(new Ip("正式1：", "http://ui.prod-server.example/"));
        ips.add(new Ip("正式2：", "http://k8sui.prod-backup.example/"));
        ips.add(new Ip("小明：", "http://192.168.30.24:8081/"));
        ips.add(new Ip("小红：", "http://192.168.30.20:8080/"));
        ips.add(new Ip("小刚：", "http://192.168.20.27:8091/"));
        ips.add(new Ip("小华：", "http://192.168.60.8:8080/"));
        ips.add(new Ip("沙箱：", "http://ui.sandbox-server.example/"));
        ips.add(new Ip("新加坡：", "http://ui.sg-server.example/"));
        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(new IpListAdapter());
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The client is reset before the new base URL is assigned. The URL is also written
                // to preferences so the choice persists, and finish returns to the previous
                // screen.
                ApiClient.resetRetrofit();
                ApiClient.baseUrl = ips.get(position).getIp();
                MyApplication.prefs.putString("IP", ips.get(position).getIp());
                finish();
            }
        });
    }

    public class IpListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows when the list is null instead of throwing.
            return ips == null ? 0 : ips.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IpViewHolder holder;
            // Standard view-holder recycling: a fresh row inflates set_ip and caches its two
            // TextViews in the tag, while a recycled row reuses them and only rebinds the text for
            // the new position.
            if (convertView == null) {
                holder = new IpViewHolder();
                convertView = LayoutInflater.from(SetIpActivity.this).inflate(R.layout.set_ip, null);
                holder.nameText = ((TextView) convertView.findViewById(R.id.tvName));
                holder.ipText = ((TextView) convertView.findViewById(R.id.tvIp));
                convertView.setTag(holder);
            } else {
                holder = (IpViewHolder) convertView.getTag();
            }

            holder.nameText.setText(ips.get(position).getName());
            holder.ipText.setText(ips.get(position).getIp());
            return convertView;
        }

        private class IpViewHolder {
            private TextView nameText;
            private TextView ipText;

        }

    }

}
