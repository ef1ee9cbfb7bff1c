package color;

import cos.COSBase;
import cos.COSName;

/**
 * A color space which has a single name at its core.
 *
 */
public abstract class NamedColorSpace
        extends ColorSpaceBase {
    @Override
    public COSBase getCOSObject()
    {
        // The COS form is only the PDF name built from getName.
        return COSName.getPDFName(getName());
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
