package com.lormevio.adapers;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child view once and keeps it in the parent's tag.
 */
public final class ViewHolder {

    @SuppressWarnings("unchecked")
    public static View get(View parent, int id) {
        SparseArray<View> views = (SparseArray<View>) parent.getTag();
        if (views == null) {
            views = new SparseArray<>();
            parent.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = parent.findViewById(id);
            views.put(id, child);
        }
        return child;
    }
}
