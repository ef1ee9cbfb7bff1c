/*
 * Singleton three-component RGB color space named by COSName.D3, with a normalize step that falls
 * back to black.
 */
package color;

import cos.COSName;

/**
 * RGB color space with three components.
 *
 */
public final class RGB
        extends NamedColorSpace {

    /**
     * The singleton instance of this class.
     */
    public static final RGB INSTANCE = new RGB();
    private final PDColor defaultColor;

    private RGB()
    {
        super();
        defaultColor = new PDColor(new float[]{0, 0, 0}, this);
    }

    @Override
    public String getName()
    {
        return COSName.D3.z();
    }

    @Override
    public int getComponentCount()
    {
        return 3;
    }

    public float[] normalize(float[] values)
    {
        if (values.length == 3)
        {
            return values;
        }
        // Any length but three, empty included, yields a fresh {0, 0, 0} copy; a three-element
        // input comes back as the same array.
        return defaultColor.getComponents();
    }

}
