package com.miguelcatalan.materialsearchview.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Class that provide animation method for the materialsearchview.
 */

public class AnimationUtil {
    public static int ANIMATION_DURATION_SHORT = 150;
    public static int ANIMATION_DURATION_MEDIUM = 400;
    public static int ANIMATION_DURATION_LONG = 800;
    /**
     * Shows the {@link View} by fading it in.
     * @param view the {@link View} to show.
     * @param duration time in milliseconds to complete the animation.
     * @param filter decides whether the drawing cache is toggled during the animation; may be null.
     */

    public static void fadeInView(final View view, int duration,
                                final AnimationListener filter) {
        // Made visible at zero alpha before animating, so the fade starts from fully transparent
        // rather than from whatever alpha the view last had.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0.0f);

        //only use listener when filter is not null
        ViewPropertyAnimatorListener listener = null;
        // With no filter, no listener is attached and the drawing cache is never touched.
        if(filter != null) {
            listener = new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View v) {
                    //Enable drawing cache unless the filter skips it
                    if(!filter.onAnimationStart(v)) {
                        v.setDrawingCacheEnabled(true);
                    }
                }

                @Override
                public void onAnimationEnd(View v) {
                    //Disable drawing cache unless the filter skips it
                    if(!filter.onAnimationEnd(v)) {
                        v.setDrawingCacheEnabled(false);
                    }
                }

                @Override
                public void onAnimationCancel(View v) {
                }
            };
        }
        // The duration is in milliseconds; the fade always ends at alpha 1.
        ViewCompat.animate(view).alpha(1.0f).setDuration(duration).setListener(listener);
    }

    /**
     * Shows the {@link View} using reveal effect.
     * @param view the {@link View} to show.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void reveal(final View view,final AnimationListener filter) {
        // The reveal centre is 24dp in from the right edge, at mid-height. For example, a
        // 1080px-wide view at density 3 gives 1080 - 72 = 1008. The radius grows from 0 to the
        // larger of width and height.
        int x = (view.getWidth() - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, view.getResources().getDisplayMetrics())) ;
        int y = view.getHeight() / 2;
        // Width and height are read here, so the view must already be laid out. At zero size the
        // centre and radius collapse.
        Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, x ,y,0, Math.max(view.getWidth(),view.getHeight()));

        // Made visible only after the animator exists and before it starts.
        view.setVisibility(View.VISIBLE);
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The filter is called unconditionally on this path, so it must not be null here.
                // Its return values are ignored.
                filter.onAnimationEnd(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                filter.onAnimationCancel(view);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                filter.onAnimationStart(view);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        revealAnimator.start();
    }

    /**
     * Callbacks for the start, end and cancel of an animation; the fade animation
     * skips toggling the drawing cache when they return true.
     */
    public interface AnimationListener {
        /**
         * Only the fade checks the results: a true result skips toggling the drawing cache.
         */
        boolean onAnimationStart(View view);
        boolean onAnimationEnd(View view);
        boolean onAnimationCancel(View view);
    }

}
