package org.zenvovel.text;

import org.zenvovel.text.TextDatabase.TextElement;

/**
 * Marks text the reader cannot show because it is encrypted: whether the whole paragraph is,
 * how many chars are hidden, and flag bits (bit 0: the section is encrypted).
 */
public final class EncryptedTextElement implements TextElement {
	private final boolean wholeParagraph;
	private final short length;
	private byte flags;

	public EncryptedTextElement(boolean wholeParagraph, short length) {
		this.wholeParagraph = wholeParagraph;
		this.length = length;
	}

	public void setFlag(byte bit, boolean value) {
		// bit may hold several bits. With flags 0, setFlag(1, true) gives 1, and setFlag(1, false)
		// gives 0 again.
		flags = (byte) (value ? flags | bit : flags & ~bit);
	}

	public boolean hasFlag(byte bit) {
		return (flags & bit) != 0;
	}

	@Override
	public int getType() {
		return 9;
	}

	// "whole:length:flags", e.g. "0:0:1".
	public String serialize() {
		// A whole hidden paragraph of 120 chars with bit 0 set gives "1:120:1".
		return (wholeParagraph ? 1 : 0) + ":" + length + ":" + flags;
	}

	/**
	 * Null for a string serialize did not make.
	 */
	public static EncryptedTextElement parse(String data) {
		// Null data, fewer than three parts or a bad number all end in a RuntimeException and give
		// null; parts after the third are ignored.
		try {
			final String[] parts = data.split(":");
			final EncryptedTextElement element = new EncryptedTextElement("1".equals(parts[0]), Short.parseShort(parts[1]));
			element.flags = Byte.parseByte(parts[2]);
			return element;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
