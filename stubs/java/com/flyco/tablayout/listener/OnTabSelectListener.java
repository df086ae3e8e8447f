// Stand-in for FlycoTabLayout (not served by any registry): tab tap callbacks.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
