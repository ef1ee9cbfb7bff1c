package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows and hides views by growing or shrinking their height.
 */
public abstract class AnimationHelper {
    /**
     * Milliseconds, the same for expanding and collapsing.
     */
    private static final long DURATION = 200;

    /**
     * The view is visible at once; when animated its height grows from 0 to its measured height.
     * onEnd, if any, runs when the view has its full height.
     */
    public static void expand(final View view, boolean animate, final Runnable onEnd) {
        // Visible before the animation starts, so the growing height is seen from the first frame.
        view.setVisibility(View.VISIBLE);
        if (!animate) {
            run(onEnd);
            return;
        }
        // Measured with at most the parent's width so wrapped content gets the height it will have
        // there; without a parent view the width is unbounded.
        final int widthSpec = view.getParent() instanceof View
                ? View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Height unbounded, so getMeasuredHeight is the full content height the animation grows
        // to.
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        animateHeight(view, 0, view.getMeasuredHeight(), () -> run(onEnd));
    }

    /**
     * The view ends gone; when animated its height shrinks to 0 first. onEnd, if any, runs when it
     * is gone.
     */
    public static void collapse(final View view, boolean animate, final Runnable onEnd) {
        // A view that is not visible has nothing to shrink, so it is hidden at once.
        if (!animate || view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.GONE);
            run(onEnd);
            return;
        }
        animateHeight(view, view.getHeight(), 0, () -> {
            view.setVisibility(View.GONE);
            run(onEnd);
        });
    }

    /**
     * At the end the view's height is back to what its layout asked for.
     */
    private static void animateHeight(final View view, int from, int to, final Runnable onEnd) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Saved because every frame overwrites params.height.
        final int originalHeight = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        final ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> {
            if (view.getLayoutParams() != null) {
                view.getLayoutParams().height = (Integer) a.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (view.getLayoutParams() != null) {
                    // Restored so a later layout or the next expand does not keep the last
                    // animated height, such as the 0 a collapse ends at.
                    view.getLayoutParams().height = originalHeight;
                    view.requestLayout();
                }
                onEnd.run();
            }
        });
        animator.start();
    }

    private static void run(Runnable task) {
        if (task != null) {
            task.run();
        }
    }
}
