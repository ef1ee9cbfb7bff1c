package color;

import android.graphics.ColorSpace;
import android.os.Build;

import cos.COSBase;

/**
 * Represents an embedded color space from a JPX image.
 *
 */
public final class JpxColorSpace
        extends ColorSpaceBase
{
    private final ColorSpace colorSpace;

    public JpxColorSpace(ColorSpace colorSpace)
    {
        this.colorSpace = colorSpace;
    }

    @Override
    public int getComponentCount()
    {
        // Below API level 26, which brought ColorSpace, this reports zero components, so
        // PDColor.getComponents returns an empty array there.
        if(Build.VERSION.SDK_INT >= 26)
            return colorSpace.getComponentCount();
        else
            return 0;

    }

    @Override
    public String getName()
    {
        // getName and getCOSObject always throw, so this space cannot be written out by name.
        throw new UnsupportedOperationException("JPX color spaces don't have names");
    }

    @Override
    public COSBase getCOSObject()
    {
        throw new UnsupportedOperationException("JPX color spaces don't have COS objects");
    }
}
