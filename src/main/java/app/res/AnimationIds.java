/*
 * Maps each page animation, page indicator and two-column option to the string resource that names
 * it, so code that shows these options can look up their labels; every field holds an R.string id,
 * not the text itself.
 */
package app.res;

import org.zenvovel.R;

// Titles of the page animation, two-column and page indicator choices.
public abstract class AnimationIds {
    /**
     * A Context resolves each id to the shown title, e.g. through getString.
     */
    public static int animationNone = R.string.animation_none;
    public static int animationCurl = R.string.animation_curl;
    public static int animationSlide = R.string.animation_slide;
    public static int animationSlideOldStyle = R.string.animation_slide_old_style;
    public static int animationShift = R.string.animation_shift;
    /**
     * The old-style footer is its own choice, listed beside the footer.
     */
    public static int indicatorFooter = R.string.indicator_footer;
    public static int indicatorFooterOldStyle = R.string.indicator_footer_old_style;
    public static int indicatorNone = R.string.indicator_none;
    public static int indicatorScroller = R.string.indicator_scroller;
    public static int indicatorScrollerAsProgress = R.string.indicator_scroller_as_progress;
    public static int twoColumnBoth = R.string.two_column_both;
    public static int twoColumnHorizontal = R.string.two_column_horizontal;
    public static int twoColumnNone = R.string.two_column_none;
    public static int twoColumnVertical = R.string.two_column_vertical;
}
