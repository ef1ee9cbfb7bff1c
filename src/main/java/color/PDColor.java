package color;

import java.util.Arrays;

import cos.COSArray;
import cos.COSName;

public final class PDColor {

    private final float[] components;
    private final COSName pattern;
    private final ColorSpaceBase colorSpace;

    /**
     * Creates a new color in the given color space with the given components.
     * @param components color components
     * @param colorSpace the color space
     */
    public PDColor(float[] components, ColorSpaceBase colorSpace)
    {
        // Cloned so later changes to the caller's array do not alter this color.
        this.components = components.clone();
        // This constructor always leaves pattern null, so toPdfArray then writes only the
        // components.
        this.pattern = null;
        this.colorSpace = colorSpace;
    }

    /**
     * Returns the color's components.
     *
     * @return an array which contains the values of the components. An empty array is returned
     * if the color has no components.
     */
    public float[] getComponents()
    {
        // With no color space, a copy of every stored component is returned.
        if (colorSpace == null)
        {
            return components.clone();
        }
        // Truncates or zero-pads to the space's count; two stored values in a three-component
        // space give [a, b, 0].
        return Arrays.copyOf(components, colorSpace.getComponentCount());
    }

    /**
     * Returns the array which corresponds to this color, suitable for writing as a COS parameter.
     * @return A {@link COSArray} with the components and, if set, the pattern.
     */
    public COSArray toPdfArray()
    {
        COSArray array = new COSArray();
        // Writes all stored components, not trimmed to the color space count.
        array.setFloatArray(components);
        if (pattern != null)
        {
            array.G(pattern);
        }
        return array;
    }

    @Override
    public String toString()
    {
        return "PDColor{" +
                "components=" + Arrays.toString(components) +
                ", patternName=" + pattern +
                '}';
    }
}
