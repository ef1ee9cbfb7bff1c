package color;

import common.COSObjectable;

/**
 * This class represents the color space that is used by a certain image or graphics object.
 *
 */
public abstract class ColorSpaceBase
        implements COSObjectable {
    public abstract String getName();

    /**
     * The number of float components a color in this space carries.
     */
    public abstract int getComponentCount();
}
