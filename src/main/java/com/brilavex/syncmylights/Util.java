/*
 * Static helpers that animate a view's layout height. expand grows a hidden view from 1 pixel to
 * its natural height, and collapse shrinks it to zero and then hides it. bump briefly stretches a
 * view 50 pixels taller, then bumpDown eases it back. Each frame writes a new height into the
 * view's layout params and requests layout, and every animation reports that it changes bounds.
 * All of them need layout params, and expand and bump also need the view to have a parent.
 */
package com.brilavex.syncmylights;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Util {

    // Prevent instantiation
    private Util(){}

    public static void expand(final View v, int duration) {
        // Measures at the parent's exact width with unbounded height to learn the height the
        // content needs when fully open.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Starts at 1 pixel, and applyTransformation then scales the measured height: a target of
        // 200 at interpolatedTime 0.5 gives 100.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame the height switches to WRAP_CONTENT, so later content changes
                // still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(duration);
        v.startAnimation(a);
    }

    public static void bump(final View v){
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Grows from the measured height by up to 50 pixels over 125 ms, then hands off to
        // bumpDown at the last frame.
        v.getLayoutParams().height = targetHeight;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1) {
                    bumpDown(v, targetHeight);
                }
                else {
                    v.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight + (50 * interpolatedTime));
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(125L);
        v.startAnimation(a);
    }

    private static void bumpDown(final View v, final int targetHeight){
        // Takes the measured height at the moment the bump ends as the start height; diff is how
        // far that lies above the target. The view shrinks linearly by diff and then settles on
        // WRAP_CONTENT.
        final int initialHeight = v.getMeasuredHeight();
        final int diff          = initialHeight - targetHeight;
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1)
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                else
                    v.getLayoutParams().height = initialHeight - (int)(diff * interpolatedTime);

                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(125L);
        v.startAnimation(a);
    }

    public static void collapse(final View v, int duration) {
        // Shrinks linearly from the current measured height: 200 at interpolatedTime 0.25 gives
        // 150. At the last frame the view becomes GONE and its layout height keeps the last value
        // written; expand overwrites it on the next open. A duration of 0 hides the view at once.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(duration);
        v.startAnimation(a);
    }
}
