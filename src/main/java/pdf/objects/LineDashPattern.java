package pdf.objects;

import java.util.Arrays;

import pdf.PdfArray;
import pdf.PdfBase;
import pdf.PdfInteger;

import pdfmodel.PdfObjectable;

/**
 * Line dash pattern: a dash array and a dash phase.
 */
public final class LineDashPattern implements PdfObjectable {
    /**
     * The line dash pattern's dash array.
     */
    private final float[] dashArray;
    /**
     * The line dash pattern's dash phase. Specifies the distance into the dash
     * pattern at which to start the dash.
     */
    private final int phase;


    /**
     * Creates a line dash pattern.
     *
     * @param dashArray dash array
     * @param phase     dash phase
     */
    public LineDashPattern(PdfArray dashArray, int phase) {
        // Only the float values of the array are kept, so this object does not hold the PdfArray
        // it was built from.
        this.dashArray = dashArray.toFloatArray();
        this.phase = phase;
    }

    @Override
    public PdfBase toPdfObject() {
        // The output is a two-element array: the dash lengths first, then the phase as an integer,
        // as in the PDF form [array phase].
        PdfArray array = new PdfArray(); // [dash array, phase]
        PdfArray dashIntArray = new PdfArray();
        dashIntArray.setFloatArray(dashArray);
        array.add(dashIntArray);
        array.add(PdfInteger.get(phase));
        return array;
    }

    @Override
    public String toString() {
        return "PDLineDashPattern{" + "array=" + Arrays.toString(dashArray) + ", phase=" + phase + '}';
    }
}
