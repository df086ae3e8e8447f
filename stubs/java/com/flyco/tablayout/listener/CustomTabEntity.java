// Stand-in for FlycoTabLayout (not served by any registry): what one tab shows.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
