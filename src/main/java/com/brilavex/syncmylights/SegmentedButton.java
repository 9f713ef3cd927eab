/*
 * Each tap on a button, and each call to setPushedButtonIndex, setBackgroundColor or addButtons,
 * repaints every button from pushedIndex and the colour. addButtons numbers buttons in the order
 * they are added, and clearButtons resets the row to empty with index 0.
 */
package com.brilavex.syncmylights;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of buttons of which one shows pushed, in the colour given to setBackgroundColor. A tap
 * pushes a button and reports its index; setPushedButtonIndex only shows it.
 */
public class SegmentedButton extends LinearLayout {
    public interface OnClickListenerSegmentedButton {
        void onClick(int index);
    }

    private int color = Color.DKGRAY;
    /**
     * Kept even while there are no buttons, so addButtons and setBackgroundColor can apply it
     * again.
     */
    private int pushedIndex = 0;
    private OnClickListenerSegmentedButton listener;

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** The colour of the pushed button, and of the others' text. */
    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        // Repaints the existing buttons in the new colour; super is not called, so the layout's
        // own background is left unchanged.
        setPushedButtonIndex(pushedIndex);
    }

    public void clearButtons() {
        removeAllViews();
        // After clearing, the next addButtons shows button 0 as pushed.
        pushedIndex = 0;
    }

    public void addButtons(String... titles) {
        for (String title : titles) {
            // Numbering continues across calls: two buttons and then one more get indexes 0, 1 and
            // 2.
            final int index = getChildCount();
            TextView button = new TextView(getContext());
            button.setText(title);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, 24, 0, 24);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPushedButtonIndex(index);
                    if (listener != null) listener.onClick(index);
                }
            });
            // Zero width with weight 1 gives every button the same share of the row.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setPushedButtonIndex(pushedIndex);
    }

    public void setOnClickListener(OnClickListenerSegmentedButton listener) {
        this.listener = listener;
    }

    /**
     * An index with no button stores that index and shows none as pushed.
     */
    public void setPushedButtonIndex(int index) {
        pushedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView button = (TextView) getChildAt(i);
            boolean pushed = i == index;
            button.setSelected(pushed);
            // The pushed button has a coloured background and white text; the others have a white
            // background and coloured text.
            button.setBackgroundColor(pushed ? color : Color.WHITE);
            button.setTextColor(pushed ? Color.WHITE : color);
        }
    }
}
