/*
 * Robolectric tests of `TextDatabase`. Each test copies or writes a book file into the app's files
 * directory, registers it with `ProviderLibrary`, calls `setBook`, then `loadModel(null)`, and
 * inspects the resulting `TextModel`. The FB2 and EPUB tests check paragraph kinds, words, control
 * marks, images, labels, the table of contents, search and cumulative lengths. Two tests check the
 * exceptions for a malformed FB2 and for an EPUB with an LCP licence entry. The last test checks
 * that `TextSegmentCursor` packs signed byte and short values into integer columns without losing
 * their bits.
 */
package org.zenvovel.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenvovel.book.Book;
import org.zenvovel.format.BookException;
import org.zenvovel.format.BookFormatException;
import org.zenvovel.format.BookOpeningException;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.text.TextDatabase.ControlMarkElement;
import org.zenvovel.text.TextDatabase.ImageElement;
import org.zenvovel.text.TextDatabase.TextElement;
import org.zenvovel.text.TextDatabase.TextModel;
import org.zenvovel.text.TextDatabase.WordElement;
import toc.TextSpan;

@RunWith(RobolectricTestRunner.class)
public class TextDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so each test gets its own `TextDatabase` and no
     * book is left over from another test.
     */
    private final TextDatabase database = new TextDatabase(context);

    @Before
    public void startLibrary() throws Exception {
        org.zenvovel.TestState.reset(context);
    }

    private File copy(String resource, String name) throws IOException {
        final File file = new File(context.getFilesDir(), name);
        try (InputStream in = getClass().getResourceAsStream("/books/" + resource);
             FileOutputStream out = new FileOutputStream(file)) {
            final byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until `read` returns −1 at the end of the stream.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    private TextModel open(File file) throws BookException {
        final Book book = ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(file));
        // `setBook` must come first, since `loadModel`, `getLabel`, `findModel` and `getToc` all
        // act on the book set here.
        database.setBook(book);
        return database.loadModel(null);
    }

    /**
     * Builds a paragraph's visible text: word elements are joined and each `SOFT_BREAK` becomes
     * one space, while control marks and images add nothing. For example, Word "Chapter",
     * `SOFT_BREAK`, Word "One" gives "Chapter One".
     */
    private static String words(List<TextElement> paragraph) {
        final StringBuilder text = new StringBuilder();
        for (TextElement element : paragraph) {
            if (element instanceof WordElement) {
                text.append(((WordElement) element).text);
            } else if (element == TextElement.SOFT_BREAK) {
                text.append(' ');
            }
        }
        return text.toString();
    }

    @Test
    public void anFb2BookIsServedParagraphByParagraph() throws Exception {
        final TextModel model = open(copy("tales.fb2", "tales.fb2"));
        assertEquals(8, model.size);
        assertEquals(BookText.TITLE, model.getKind(1));
        assertEquals("Chapter One", words(model.getParagraph(1)));
        // "came1." has no space before the 1: the footnote reference's text follows the word
        // directly, with no soft break between them.
        assertEquals("The cold wind came1.", words(model.getParagraph(2)));

        // Control marks are collected in paragraph order. The expected list shows that each styled
        // span is a pair of marks with the same id, one opening and one closing it.
        final List<Byte> marks = new ArrayList<>();
        for (TextElement element : model.getParagraph(2)) {
            if (element instanceof ControlMarkElement) {
                marks.add(((ControlMarkElement) element).controlId);
            }
        }
        assertEquals(List.of(BookText.EMPHASIS, BookText.EMPHASIS, BookText.FOOTNOTE, BookText.FOOTNOTE), marks);

        final ImageElement image = (ImageElement) model.getParagraph(3).get(0);
        assertTrue(image.loadImage(context).file.exists());

        // Footnote label "n1" points into a separate model named "notes", while "two" points to
        // paragraph 4 of the main text.
        assertEquals("notes", database.getLabel("n1").model);
        assertEquals(4, database.getLabel("two").paragraph);
        assertEquals("A note on wind.", words(database.findModel("notes").getParagraph(1)));

        final List<String> toc = new ArrayList<>();
        for (TextSpan span : database.getToc().spans) {
            toc.add(span.title + "@" + span.id);
        }
        // Each entry is a title joined to the paragraph index it points at.
        assertEquals(List.of("Chapter One@1", "Chapter Two@5"), toc);

        // The boolean changes how the query matches. With true, the upper-case "QUIET" still finds
        // one hit, and with false, the first hit of "quiet" is paragraph 6.
        assertEquals(1, model.search("QUIET", true).size());
        assertEquals(6, model.search("quiet", false).get(0).paragraph);
        // `getLength` is cumulative through a paragraph, so the difference between 6 and 5 is
        // paragraph 6's own length. For example, "Snow fell on the quiet town." has 28 characters,
        // each soft break counting as one.
        assertEquals("Snow fell on the quiet town.".length(), model.getLength(6) - model.getLength(5));
    }

    @Test
    public void anEpubBookIsServedParagraphByParagraph() throws Exception {
        final TextModel model = open(copy("harbour.epub", "harbour.epub"));
        assertEquals(7, model.size);
        assertEquals(BookText.TITLE, model.getKind(0));
        assertEquals("The Quay", words(model.getParagraph(0)));
        // The comma and the word after it join without a space, so only the soft breaks produce
        // spaces here.
        assertEquals("Boats rocked in the grey water, until the storm.", words(model.getParagraph(1)));
        assertEquals(BookText.END_OF_SECTION, model.getKind(3));
        assertTrue(((ImageElement) model.getParagraph(2).get(0)).loadImage(context).file.exists());
        // EPUB labels are the file's path inside the archive plus the fragment id, mapped to a
        // paragraph of the single combined model.
        assertEquals(4, database.getLabel("OEBPS/ch2.xhtml#storm").paragraph);

        final List<String> toc = new ArrayList<>();
        for (TextSpan span : database.getToc().spans) {
            toc.add(span.title + "@" + span.id);
        }
        assertEquals(List.of("The Quay@0", "The Storm@4"), toc);
        assertEquals(5, model.search("harbour", false).get(0).paragraph);
    }

    @Test
    public void aBrokenBookGivesAFormatError() throws Exception {
        // The file is an unterminated XML fragment, so parsing has to fail.
        final File file = new File(context.getFilesDir(), "broken.fb2");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("<FictionBook><body><p>never closed".getBytes("utf-8"));
        }
        // The `Book` is built directly from the file URI rather than through the library, so the
        // failure can only come from `loadModel`.
        final Book book = new Book(7, "Broken", null, null, null, null, List.of(Uri.fromFile(file)), null, null, null, null);
        database.setBook(book);
        try {
            database.loadModel(null);
            fail();
        } catch (BookFormatException e) {
            assertNotNull(e.getMessage());
        }
    }

    @Test
    public void anLcpBookIsRefused() throws Exception {
        final File file = new File(context.getFilesDir(), "locked.epub");
        // The archive holds nothing but a `META-INF/license.lcpl` entry. Its presence alone must
        // make loading refuse the book, so no other EPUB content is needed.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/license.lcpl"));
            zip.write("{}".getBytes("utf-8"));
        }
        final Book book = new Book(8, "Locked", null, null, null, null, List.of(Uri.fromFile(file)), null, null, null, null);
        database.setBook(book);
        try {
            database.loadModel(null);
            fail();
        } catch (BookOpeningException e) {
            // The refusal carries error code 2 and the book's title as its extra text.
            assertEquals(2, e.error.code);
            assertEquals("Locked", e.error.extra);
        }
    }

    @Test
    public void signedStyleAndImageValuesSurviveTheCursor() {
        final paragraphs.ParagraphList paragraph = new paragraphs.ParagraphList();
        // 0x81 and 0xF0 are negative as signed bytes. If either were sign-extended into the packed
        // value, it would overwrite the other byte and the assertions below would fail.
        paragraph.addElement(new TextDatabase.StyledTextElement((byte) 0x81, (byte) 0xF0, "x"));
        paragraph.addElement(new ImageElement("{}", (short) -2, ImageElement.ImageKind.cover));
        final TextSegmentCursor cursor = new TextSegmentCursor(context, paragraph, "en");
        // The cursor starts before the first row, so one `moveToNext` is needed to reach the
        // styled text element.
        cursor.moveToNext();
        final int style = cursor.getInt(2);
        // The first byte sits in bits 8–15 and the second in bits 0–7. Casting each back to `byte`
        // recovers 0x81 and 0xF0 exactly, provided the low byte was masked when packed.
        assertEquals((byte) 0x81, (byte) (style >> 8));
        assertEquals((byte) 0xF0, (byte) (style & 0xFF));
        cursor.moveToNext();
        final int value = cursor.getInt(2);
        // The image's short value is in the low 16 bits: casting to `short` gives back −2. The
        // kind code is in bits 16–23, and `fromCode` turns it back into `cover`.
        assertEquals(-2, (short) value);
        assertEquals(ImageElement.ImageKind.cover, ImageElement.ImageKind.fromCode((byte) (value >> 16)));
    }
}
