/*
 * Lists school names read from the school_list string array, one per row. getItem returns the name
 * String itself, so callers can cast the clicked item straight to String.
 */
package net.brarinex.easywalking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.brarinex.easywalking.R;

/**
 * The schools a student can certify with (R.array.school_list), one name per row in tv_si.
 */
public class SchoolListAdapter extends BaseAdapter {
    private Context context;
    private String[] schools;

    public SchoolListAdapter(Context context) {
        this.context = context;
        // The array is read once here. getCount relies on it being non-null, since getStringArray
        // returns an array or throws.
        this.schools = context.getResources().getStringArray(R.array.school_list);
    }

    @Override
    public int getCount() {
        return schools.length;
    }

    @Override
    public Object getItem(int position) {
        // This returns the school name String, not a wrapper object.
        return schools[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Recycled rows are reused, and only their single text is replaced.
            view = LayoutInflater.from(context).inflate(R.layout.school_item, null);
        }
        ((TextView) view.findViewById(R.id.tv_si)).setText(schools[position]);
        return view;
    }
}
