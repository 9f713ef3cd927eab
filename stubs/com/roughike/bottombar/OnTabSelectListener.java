/*
 * Small working replacement of the BottomBar library, which no registry serves: only the members
 * this app calls. The tabs are the views the bar holds in its layout.
 */
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnTabSelectListener {
    void onTabSelected(@IdRes int tabId);
}
