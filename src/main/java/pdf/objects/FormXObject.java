/*
 * Wraps a PDF stream as an XObject with Subtype Form.
 */
package pdf.objects;

import pdf.PdfName;
import pdf.PdfStream;

/**
 * Form XObject.
 */
public class FormXObject extends XObject {

    public FormXObject(PdfStream forms) {
        super(forms, PdfName.FORM);
    }

}
