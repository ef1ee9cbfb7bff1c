/*
 * Turns a parsed paragraph list into a flat list of text elements, splitting text into words, soft
 * breaks and space marks, and serves them as a cursor with type, text and number columns. The
 * constructor does all the work through addParagraphs, so the rows are fixed once the cursor
 * exists. getInt and getString encode each element into the columns in the same way that
 * TextDatabase.getParagraph decodes them, so the two must change together.
 */
package org.zenvovel.text;

import paragraphs.ControlEntry;
import paragraphs.ParagraphList;
import icons.Icons;
import jsonutil.JsonParser;
import socials.SocialSettings;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;

import java.util.ArrayList;

import org.zenvovel.text.TextDatabase.ControlMarkElement;
import org.zenvovel.text.TextDatabase.ExtraDataElement;
import org.zenvovel.text.TextDatabase.ImageElement;
import org.zenvovel.text.TextDatabase.IndentElement;
import org.zenvovel.text.TextDatabase.OpdsLinkElement;
import org.zenvovel.text.TextDatabase.SpacingElement;
import org.zenvovel.text.TextDatabase.StyledTextElement;
import org.zenvovel.text.TextDatabase.TextElement;
import org.zenvovel.text.TextDatabase.WordElement;
import org.zenvovel.text.provider.R;
import org.vimgadgets.linebreak.LineBreaker;

public class TextSegmentCursor extends AbstractCursor {
	private final ArrayList<TextElement> myRows = new ArrayList<TextElement>();
	private final Context myContext;
	private final LineBreaker myLineBreaker;

	TextSegmentCursor(Context context, ParagraphList model, String language) {
		myContext = context;
		// The language chooses the rules the LineBreaker uses when breakWords looks for split
		// points.
		myLineBreaker = new LineBreaker(language);
		addParagraphs(model);
	}

	private void addText(String text, int offset) {
		final char[] data = text.toCharArray();
		// Treats the whole string as one run of text that starts at the given global offset.
		breakWords(data, 0, data.length, offset);
	}

	private void addSegment(char[] data, int offset, int length, int globalOffset) {
		myRows.add(new WordElement(new String(data, offset, length), globalOffset));
	}

	/**
	 * Walks the characters with three states: 0 inside a word, 1 after ordinary whitespace, and 2
	 * after a space character that isWhitespace rejects, such as a no-break space. A whitespace
	 * run yields one SOFT_BREAK, each no-break space yields its own SPACE_MARK, and each word is
	 * emitted at globalOffset plus its start. Example: "ab cd" at offset 10 gives word "ab" at 10,
	 * a SOFT_BREAK, then word "cd" at 13.
	 */
	private void breakWords(char[] data, int offset, int length, int globalOffset) {
		if (length == 0) {
			return;
		}

		// One byte per character, filled by the line breaker. The loop splits before position cur
		// only when the byte at cur - 1 is 0 or 1.
		final byte[] breakOpportunities = new byte[length];
		myLineBreaker.setLineBreaks(data, offset, length, breakOpportunities);

		int wordStart = 0;
		int spaceState = 0;

		char cPrev0 = '\0';
		char cPrev = '\0';

		for (int cur = 0; cur < length; ++cur) {
			final char ch = data[offset + cur];
			if (Character.isWhitespace(ch)) {
				// A word is closed only if the state was inside one. At position 0 nothing comes
				// before, and further whitespace in the same run adds nothing.
				if (cur > 0 && spaceState == 0) {
					addSegment(data, offset + wordStart, cur - wordStart, globalOffset + wordStart);
				}
				spaceState = 1;
			} else if (Character.isSpaceChar(ch)) {
				if (cur > 0 && spaceState == 0) {
					addSegment(data, offset + wordStart, cur - wordStart, globalOffset + wordStart);
				}
				myRows.add(TextElement.SPACE_MARK);
				// After ordinary whitespace the state stays 1, so a SOFT_BREAK is still emitted
				// before the next word.
				if (spaceState != 1) {
					spaceState = 2;
				}
			} else {
				switch (spaceState) {
					case 0:
						if (cur > 0) {
							final byte opportunity = breakOpportunities[cur - 1];
							if (opportunity == 0 || opportunity == 1) {
								// A left double quote that opens the text or follows whitespace, a
								// space or an opening bracket stays joined to the next character,
								// so it is not split off as a segment of its own.
								final boolean inQuotesAtStart =
									cPrev == '\u201c' && // left double quotation mark
									(
										cur == 1 ||
										Character.isWhitespace(cPrev0) ||
										Character.isSpaceChar(cPrev0) ||
										cPrev0 == '(' ||
										cPrev0 == '[' ||
										cPrev0 == '{'
									);
								// no break right after a hyphen or at the word start
								if (!inQuotesAtStart && cPrev != '-' && cur != wordStart) {
									addSegment(data, offset + wordStart, cur - wordStart, globalOffset + wordStart);
									wordStart = cur;
								}
							}
						}
						spaceState = 0;
						break;
					case 1:
						// This one soft break stands for the whole whitespace run that just ended,
						// and the new word starts here.
						myRows.add(TextElement.SOFT_BREAK);
						wordStart = cur;
						spaceState = 0;
						break;
					case 2:
						wordStart = cur;
						spaceState = 0;
						break;
				}
			}
			cPrev0 = cPrev;
			cPrev = ch;
		}

		// Closes the last open piece: an unfinished word is emitted, trailing whitespace becomes
		// one SOFT_BREAK, and trailing no-break spaces were already added as they were read.
		switch (spaceState) {
			case 0:
				addSegment(data, offset + wordStart, length - wordStart, globalOffset + wordStart);
				break;
			case 1:
				myRows.add(TextElement.SOFT_BREAK);
				break;
			case 2:
				// the space mark was added when the char was read
				break;
		}
	}

	void addParagraphs(ParagraphList pl) {
		// Counts only the characters of text entries, so word offsets run across all text entries
		// of the list; text inserted for controls does not advance it.
		int offset = 0;
		for (ParagraphList.ParagraphIterator iterator = pl.iterator(); iterator.next(); ) {
			switch (iterator.getType()) {
				case 1: // text
					breakWords(iterator.getChars(), iterator.getOffset(), iterator.getLength(), offset);
					offset += iterator.getLength();
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 12: {
					// These types arrive from the iterator as ready-made elements and are added
					// unchanged. Types not listed in this switch add nothing.
					myRows.add(iterator.getElement());
					break;
				}
				case 13: { // control
					final ControlEntry c = iterator.getControl();
					switch (c.name) {
						// A social link appears only when the matching service is enabled in
						// SocialSettings: first a spacing element that carries the icon value,
						// then the localized link text split into words.
						case "twitter": {
							final SocialSettings ss = new SocialSettings(myContext);
							if (ss.twitter.isEnabled()) {
								myRows.add(new SpacingElement(Icons.TWITTER));
								addText(myContext.getString(R.string.fbreader_text_twitter_link), offset);
							}
							break;
						}
						case "goodreads": {
							final SocialSettings ss = new SocialSettings(myContext);
							if (ss.goodreads.isEnabled()) {
								myRows.add(new SpacingElement(Icons.GOODREADS));
								addText(myContext.getString(R.string.fbreader_text_goodreads_link), offset);
							}
							break;
						}
						case "encrypted":
							// Adds an encrypted element with flag 1 set, followed by the localized
							// notice text. Control names not matched by any case add nothing.
							final EncryptedTextElement element = new EncryptedTextElement(false, (short) 0);
							element.setFlag((byte)1, true);
							myRows.add(element);
							addText(myContext.getString(R.string.fbreader_text_encrypted_section), offset);
							break;
						case "opds":
							myRows.add(new OpdsLinkElement(c.value));
							break;
					}
					break;
				}
			}
		}
	}


	@Override
	public int getCount() {
		return myRows.size();
	}

	@Override
	public int getType(int column) {
		switch (column) {
			case 0: // type
				return Cursor.FIELD_TYPE_INTEGER;
			case 1: // text
				return Cursor.FIELD_TYPE_STRING;
			case 2: // number
				return Cursor.FIELD_TYPE_INTEGER;
		}
		return Cursor.FIELD_TYPE_NULL;
	}

	@Override
	public int getInt(int column) {
		// Reads the row at the AbstractCursor position. Only columns 0 and 2 carry numbers, and
		// any other column gives 0.
		final TextElement element = myRows.get(getPosition());
		switch (column) {
			case 0: // type
				return element.getType();
			case 2: // number
				switch (element.getType()) {
					case 0:
						// word offset
						return ((WordElement) element).offset;
					case 1: {
						// image kind and value
						final ImageElement ie = (ImageElement) element;
						// Packs kind into the high 16 bits and value into the low bits; e.g. kind
						// 1, value 5 gives 65541.
						return (ie.kind.code << 16) + (ie.value & 0xFFFF);
					}
					case 8:
					case 6:
						// control entry kind
						return ((ControlMarkElement)element).controlId;
					case 7:
						// text style
						return (((StyledTextElement)element).styleHigh & 0xFF) * 256 + (((StyledTextElement)element).styleLow & 0xFF);
					case 11:
						return ((SpacingElement)element).value;
					case 4:
						// indent value
						return ((IndentElement)element).amount;
					default:
						return 0;
				}
		}
		return 0;
	}

	@Override
	public String getString(int column) {
		// Only column 1 carries text, and only for the types listed. Marker, spacing, indent and
		// control elements give null.
		switch (column) {
			case 1: {
				final TextElement element = myRows.get(getPosition());
				switch (element.getType()) {
					case 12:
						return JsonParser.stringify(((ExtraDataElement)element).attributes);
					case 13:
						return JsonParser.stringify(((OpdsLinkElement)element).attributes);
					case 7:
						return ((StyledTextElement)element).text;
					case 0:
						return ((WordElement)element).text;
					case 1:
						return ((ImageElement)element).json;
					case 9:
						return ((EncryptedTextElement)element).serialize();
				}
				break;
			}
		}
		return null;
	}

	@Override
	public long getLong(int column) { return getInt(column); }

	@Override
	public short getShort(int column) { return (short) getInt(column); }

	@Override
	public double getDouble(int column) { return 0.0; }

	@Override
	public float getFloat(int column) { return 0.0f; }

	@Override
	public boolean isNull(int column) { return false; }

	@Override
	public String[] getColumnNames() {
		return new String[]{ "type", "text", "number" };
	}
}
