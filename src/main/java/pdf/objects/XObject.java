/*
 * Wraps a PDF stream as an XObject and maps a parsed stream to the matching XObject subclass. Both
 * constructors write the stream's Type and Subtype names, so each instance starts out with Type
 * XObject and the subtype its class passes in. parse reads Subtype to choose an image, form,
 * transparency group or PostScript object, and toPdfObject hands back the underlying stream.
 */
package pdf.objects;

import pdfdoc.PdfDocument;

import pdfmodel.PdfContentStream;
import pdfmodel.PdfObjectable;

import java.io.IOException;

import pdf.PdfBase;
import pdf.PdfDictionary;
import pdf.PdfName;
import pdf.PdfStream;

import pdfform.PostScriptXObject;
import pdfform.TransparencyGroup;

import pdfimage.ImageXObject;

/**
 * Abstract XObject: common base of image, form and PostScript XObjects.
 */
public abstract class XObject implements PdfObjectable {
    private final PdfContentStream content;

    /**
     * Writes Type and Subtype into the stream held by an existing content stream.
     */
    protected XObject(PdfContentStream content, PdfName type) {
        this.content = content;
        content.toPdfObject().setName(PdfName.TYPE, PdfName.XOBJECT.getName());
        content.toPdfObject().setName(PdfName.SUBTYPE, type.getName());
    }

    /**
     * Wraps the stream in a new PdfContentStream, then writes Type and Subtype into the stream
     * itself.
     */
    protected XObject(PdfStream dictionary, PdfName type) {
        this.content = new PdfContentStream(dictionary);
        dictionary.setName(PdfName.TYPE, PdfName.XOBJECT.getName());
        dictionary.setName(PdfName.SUBTYPE, type.getName());
    }

    /**
     * Returns null for null input. A stream with an unrecognised Subtype, or any object that is
     * not a stream, raises an IOException naming what was found.
     */
    public static XObject parse(PdfBase data, PdfDocument document) throws IOException {
        if (data == null)
            return null;

        if (data instanceof PdfStream) {
            PdfStream dictionary = (PdfStream) data;
            String subtype = dictionary.getNameAsString(PdfName.SUBTYPE);
            if (PdfName.IMAGE.getName().equals(subtype))
                return new ImageXObject(new PdfContentStream(dictionary), document);
            else if (PdfName.FORM.getName().equals(subtype)) {
                // A Form whose Group dictionary has S set to Transparency becomes a
                // TransparencyGroup. Any other Form becomes a FormXObject.
                PdfDictionary group = dictionary.getDictionary(PdfName.GROUP);
                if (group != null && PdfName.TRANSPARENCY.equals(group.getNameItem(PdfName.S)))
                    return new TransparencyGroup(dictionary, null);
                else
                    return new FormXObject(dictionary);
            } else if (PdfName.PS.getName().equals(subtype))
                return new PostScriptXObject(dictionary, null);
            else
                throw new IOException("Invalid XObject Subtype: " + subtype);
        } else
            throw new IOException("Unexpected object type: " + data.getClass().getName());
    }

    /**
     * Declared final, so every subclass returns the same underlying stream.
     */
    @Override
    public final PdfStream toPdfObject() {
        return content.toPdfObject();
    }
}
