/*
 * Backs a list of city branches, one row per GjjLocData, showing its name, address, phone and
 * distance as plain text. The caller fills or extends the rows through updateData. getView reuses
 * recycled rows and looks up their text views through ViewHolder, which caches them in each row's
 * tag.
 */
package com.lormevio.adapers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormevio.data.GjjLocData;
import com.lormevio.funds.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the city branch list.
 */
public class GjjCityBranchAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Owned by the adapter: updateData copies the given items into this list instead of keeping
     * the caller's list.
     */
    private final List<GjjLocData> mData = new ArrayList<>();

    public GjjCityBranchAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    /** Replaces the rows, or adds to them when append is set. */
    public void updateData(List<GjjLocData> data, boolean append) {
        // Without append the old rows are dropped first, so the list shows only the new items.
        // With append, for example 10 rows plus 5 more gives 15.
        if (!append) {
            mData.clear();
        }
        mData.addAll(data);
        // Redraws the list; the ListView does not notice changes to mData without this call.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public GjjLocData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when the rows are replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.city_branch_item, parent, false);
        }
        GjjLocData data = getItem(position);
        ((TextView) ViewHolder.get(convertView, R.id.branch_name)).setText(data.getName());
        ((TextView) ViewHolder.get(convertView, R.id.branch_address)).setText(data.getAddress());
        ((TextView) ViewHolder.get(convertView, R.id.branch_phone)).setText(data.getPhone());
        ((TextView) ViewHolder.get(convertView, R.id.branch_distance)).setText(data.getDistance());
        return convertView;
    }
}
