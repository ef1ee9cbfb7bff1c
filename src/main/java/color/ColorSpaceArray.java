package color;

import common.COSObjectable;

import cos.COSArray;
import cos.COSBase;

/**
 * This class represents an array that contains a color space.
 *
 */
public final class ColorSpaceArray implements COSObjectable {

    /**
     * Stored without copying; getArray and getCOSObject both return this same instance, so changes
     * made through either one show in both.
     */
    private final COSArray array;

    /**
     * Creates a new array based on the provided array.
     *
     * @param array the underlying PDFBox array
     */
    public ColorSpaceArray(COSArray array)
    {
        this.array = array;
    }

    /**
     * Returns the array data for this color space.
     *
     * @return the array data
     */
    public COSArray getArray()
    {
        return array;
    }

    @Override
    public COSBase getCOSObject()
    {
        return array;
    }
}
