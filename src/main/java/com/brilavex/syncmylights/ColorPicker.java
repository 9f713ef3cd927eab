/*
 * A view whose background is the gradient drawable. On each touch it works out where the touch
 * falls along the gradient's direction, blends the two neighbouring gradient colours, stores the
 * result and passes it to the listener. setColor stores a colour without calling the listener.
 */
package com.brilavex.syncmylights;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a gradient drawable; a touch picks the colour that the gradient shows at that point,
 * computed from the touch position and the gradient's own colours and direction.
 */
public class ColorPicker extends View {
    public interface ColorSelectedListener {
        void onColorSelected(@ColorInt int color, boolean fromUser);
    }

    /**
     * Black to white, left to right, is used until setGradientView is given a GradientDrawable
     * with colours.
     */
    private int[] colors = { Color.BLACK, Color.WHITE };
    private GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
    private int color = Color.BLACK;
    private ColorSelectedListener listener;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradientView(int drawableRes) {
        Drawable drawable = getResources().getDrawable(drawableRes);
        // Any other drawable still becomes the background, but the earlier colours and orientation
        // stay in use.
        if (drawable instanceof GradientDrawable && ((GradientDrawable) drawable).getColors() != null) {
            colors = ((GradientDrawable) drawable).getColors();
            orientation = ((GradientDrawable) drawable).getOrientation();
        }
        setBackground(drawable);
    }

    public void setColorSelectedListener(ColorSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the colour as the current one without reporting it. */
    public void setColor(long color) {
        // Alpha is forced to opaque: 0x336699 is stored as 0xFF336699.
        this.color = (int) color | 0xFF000000;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Down, move and up each report a colour with fromUser true; every touch is consumed,
        // including ones not handled here.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            color = colorAt(event.getX(), event.getY());
            if (listener != null) listener.onColorSelected(color, true);
        }
        return true;
    }

    /** The gradient's colour at the point: its colours spread evenly along its direction. */
    private int colorAt(float x, float y) {
        float fraction;
        switch (orientation) {
            // Diagonal orientations fall to the default and are measured along x only.
            case TOP_BOTTOM: fraction = y / getHeight(); break;
            case BOTTOM_TOP: fraction = 1 - y / getHeight(); break;
            case RIGHT_LEFT: fraction = 1 - x / getWidth(); break;
            default: fraction = x / getWidth(); break;
        }
        // The clamp maps touches outside the view to the ends. With three colours and fraction
        // 0.75, position is 1.5, so i = 1 and t = 0.5, halfway from colors[1] to colors[2]. With
        // fraction 1, position 2 gives i = 1 and t = 1, which is exactly colors[2].
        float position = Math.max(0f, Math.min(1f, fraction)) * (colors.length - 1);
        int i = Math.min((int) position, colors.length - 2);
        float t = position - i;
        int from = colors[i], to = colors[i + 1];
        return Color.argb(mix(Color.alpha(from), Color.alpha(to), t), mix(Color.red(from), Color.red(to), t),
                mix(Color.green(from), Color.green(to), t), mix(Color.blue(from), Color.blue(to), t));
    }

    private static int mix(int from, int to, float t) {
        // Rounds to the nearest channel value: from 0 to 255 at t = 0.5 gives 127.5, which becomes
        // 128.
        return Math.round(from + (to - from) * t);
    }
}
