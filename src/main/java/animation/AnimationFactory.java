/*
 * Maps a page-turn type to the animation that draws it, making a new animation object on each
 * call.
 */
package animation;

import org.zenvovel.widget.AnimationProvider;
import org.zenvovel.widget.AnimationType;
import org.zenvovel.widget.ReaderView;

public abstract class AnimationFactory {
    /**
     * A null type gives the animation without movement.
     */
    public static AnimationProvider create(ReaderView view, AnimationType type) {
        // This check must come before the switch, because switching on a null enum throws
        // NullPointerException.
        if (type == null) {
            return new NoneAnimation(view);
        }
        switch (type) {
            case curl:
                return new CurlAnimation(view);
            case slide:
                return new SlideAnimation(view);
            case slideOldStyle:
                return new SlideOldStyleAnimation(view);
            case shift:
                return new ShiftAnimation(view);
            // none, and any constant not listed above, fall through to the still animation.
            case none:
            default:
                return new NoneAnimation(view);
        }
    }
}
