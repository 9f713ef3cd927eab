/*
 * Small working replacement of the BottomBar library, which no registry serves: only the members
 * this app calls. The tabs are the views the bar holds in its layout.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of tabs; a tap selects a tab and reports its id, the selected one shows in colour. */
public class BottomBar extends LinearLayout {
    private int activeTabColor = Color.BLACK;
    private int inactiveTabColor = Color.GRAY;
    private int selectedPosition = -1;
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            View tab = getChildAt(i);
            if (tab instanceof TextView) {
                inactiveTabColor = ((TextView) tab).getCurrentTextColor();
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(position);
                    if (listener != null) {
                        listener.onTabSelected(v.getId());
                    }
                }
            });
        }
    }

    public void setActiveTabColor(int color) {
        activeTabColor = color;
        selectTabAtPosition(selectedPosition);
    }

    public void selectTabAtPosition(int position) {
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == position ? activeTabColor : inactiveTabColor);
            }
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
