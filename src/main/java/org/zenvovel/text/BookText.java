package org.zenvovel.text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import paragraphs.ControlEntry;
import paragraphs.ParagraphList;
import textposition.ModelLabel;
import textposition.TextRange;

import org.zenvovel.text.TextDatabase.ControlMarkElement;
import org.zenvovel.text.TextDatabase.ExtraDataElement;
import org.zenvovel.text.TextDatabase.ImageElement;

/**
 * A book's text as the text engine read it: models of paragraphs (the main text under the name
 * null, notes under their own names), the labels that links point to, and the table of contents.
 *
 * A paragraph has a kind (the constants below) and a ParagraphList. Styles are control marks:
 * a start mark and an end mark with one of the control ids below. A link is an extra data element
 * {"link": target} followed by the start mark of INTERNAL_LINK, FOOTNOTE or EXTERNAL_LINK; an
 * internal target is a label name. An image is an image element whose JSON names its file.
 */
public final class BookText {
	// Paragraph kinds.
	public static final byte TEXT = 0;
	public static final byte TITLE = 1;
	public static final byte EMPTY_LINE = 2;
	public static final byte END_OF_SECTION = 3;
	public static final byte END_OF_TEXT = 4;

	// Control ids.
	public static final byte EMPHASIS = 1;
	public static final byte STRONG = 2;
	public static final byte HEADING = 3;
	public static final byte SUBTITLE = 4;
	public static final byte EPIGRAPH = 5;
	public static final byte POEM = 6;
	public static final byte CITE = 7;
	public static final byte CODE = 8;
	public static final byte SUPERSCRIPT = 9;
	public static final byte SUBSCRIPT = 10;
	public static final byte STRIKETHROUGH = 11;
	public static final byte INTERNAL_LINK = 12;
	public static final byte EXTERNAL_LINK = 13;
	public static final byte FOOTNOTE = 14;

	public final String language;
	/**
	 * The main text is under the key null, which HashMap allows; the Builder creates that model
	 * first.
	 */
	final Map<String, Model> models = new HashMap<String, Model>();
	/**
	 * Label name to model and paragraph index; the first label of a name is kept.
	 */
	final Map<String, ModelLabel> labels = new HashMap<String, ModelLabel>();
	// The table of contents, one entry a line: depth, paragraph index and title, tab separated.
	final List<String> toc = new ArrayList<String>();

	BookText(String language) {
		this.language = language;
	}

	static final class Model {
		final List<Byte> kinds = new ArrayList<Byte>();
		final List<ParagraphList> paragraphs = new ArrayList<ParagraphList>();

		/**
		 * Running ends: paragraph lengths 3, 0 and 5 give [3, 3, 8], the last being the whole
		 * model's text length.
		 */
		int[] lengths() {
			final int[] lengths = new int[paragraphs.size()];
			int end = 0;
			for (int i = 0; i < lengths.length; ++i) {
				end += paragraphs.get(i).getText().length();
				lengths[i] = end;
			}
			return lengths;
		}

		/**
		 * Hits never overlap and never span two paragraphs: "aa" in "aaaa" gives starts 0 and 2.
		 * An empty pattern finds nothing.
		 */
		List<TextRange> search(String pattern, boolean ignoreCase) {
			final List<TextRange> ranges = new ArrayList<TextRange>();
			if (pattern.isEmpty()) {
				return ranges;
			}
			if (ignoreCase) {
				pattern = pattern.toLowerCase();
			}
			for (int i = 0; i < paragraphs.size(); ++i) {
				final String text = ignoreCase ? paragraphs.get(i).getText().toLowerCase() : paragraphs.get(i).getText();
				for (int at = text.indexOf(pattern); at >= 0; at = text.indexOf(pattern, at + pattern.length())) {
					// Paragraph index, start and length of the hit.
					ranges.add(new TextRange(i, at, pattern.length()));
				}
			}
			return ranges;
		}
	}

	/**
	 * What the format readers fill: paragraphs go into the current model, and a label or a table
	 * of contents entry marks the next paragraph to begin.
	 */
	public static final class Builder {
		private final BookText text;
		private String modelName;
		private Model model;
		private ParagraphList paragraph;
		private int tocDepth;

		public Builder(String language) {
			text = new BookText(language);
			// The main model exists from the start, so nextParagraph and build always find it.
			setModel(null);
		}

		public void setModel(String name) {
			// Ends the open paragraph so text never crosses models; a name used before continues
			// its model.
			endParagraph();
			modelName = name;
			model = text.models.get(name);
			if (model == null) {
				model = new Model();
				text.models.put(name, model);
			}
		}

		public void beginParagraph(byte kind) {
			endParagraph();
			paragraph = new ParagraphList();
			// kinds and paragraphs grow together, so index i names the same paragraph in both.
			model.kinds.add(kind);
			model.paragraphs.add(paragraph);
		}

		public void endParagraph() {
			paragraph = null;
		}

		public boolean inParagraph() {
			return paragraph != null;
		}

		/**
		 * Text, marks, links, images and media outside a paragraph open a TEXT paragraph.
		 */
		public void addText(String data) {
			if (paragraph == null) {
				beginParagraph(TEXT);
			}
			paragraph.addText(data);
		}

		public void addControl(byte id, boolean start) {
			if (paragraph == null) {
				beginParagraph(TEXT);
			}
			paragraph.addElement(new ControlMarkElement(id, start));
		}

		public void addLink(byte id, String target) {
			if (paragraph == null) {
				beginParagraph(TEXT);
			}
			final Map<String, Object> link = new HashMap<String, Object>();
			link.put("link", target);
			// Extra data first, then the start mark; the caller ends the link with addControl(id,
			// false).
			paragraph.addElement(new ExtraDataElement(link));
			paragraph.addElement(new ControlMarkElement(id, true));
		}

		public void addImage(String uri) {
			if (paragraph == null) {
				beginParagraph(TEXT);
			}
			paragraph.addElement(new ImageElement("{\"uri\":" + org.json.JSONObject.quote(uri) + "}", (short) 0,
					ImageElement.ImageKind.normal));
		}

		/**
		 * Audio or video for an outside player: its files' URIs with their MIME types.
		 */
		public void addMedia(Map<String, String> sources) {
			if (paragraph == null) {
				beginParagraph(TEXT);
			}
			paragraph.addControl(new ControlEntry("opds", sources));
		}

		/**
		 * The label points at the next paragraph that begins, or at the current one.
		 */
		public void addLabel(String name) {
			if (!text.labels.containsKey(name)) {
				// Index of the open paragraph, or of the next one when none is open, counted in
				// the current model.
				text.labels.put(name, new ModelLabel(modelName,
						paragraph != null ? model.paragraphs.size() - 1 : model.paragraphs.size()));
			}
		}

		/**
		 * The index the next paragraph of the main text gets.
		 */
		public int nextParagraph() {
			// Counts the main model even while a note model is current.
			return text.models.get(null).paragraphs.size();
		}

		/**
		 * An entry of the table of contents at the next paragraph of the main text; entries added
		 * before endTocEntry are its children.
		 */
		public void beginTocEntry(String title) {
			beginTocEntry(title, nextParagraph());
		}

		public void beginTocEntry(String title, int paragraph) {
			// Tabs and newlines in the title become spaces, so each entry stays one line of three
			// fields, e.g. "1\t12\tPart two".
			text.toc.add(tocDepth + "\t" + paragraph + "\t" + title.replace('\t', ' ').replace('\n', ' ').trim());
			++tocDepth;
		}

		public void endTocEntry() {
			--tocDepth;
		}

		public BookText build() {
			endParagraph();
			final Model main = text.models.get(null);
			// Only the main model gets the closing empty END_OF_TEXT paragraph.
			main.kinds.add(END_OF_TEXT);
			main.paragraphs.add(new ParagraphList());
			return text;
		}
	}
}
