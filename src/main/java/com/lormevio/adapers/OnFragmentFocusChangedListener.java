package com.lormevio.adapers;

/**
 * A page that wants to know when it is selected.
 */
public interface OnFragmentFocusChangedListener {
    void onFocusChanged(int position);
}
