package app.selection;

import java.util.ArrayList;
import java.util.List;

/**
 * The link a word belongs to: its target and the control kind that opened it (internal link,
 * footnote or external link, see BookText).
 */
public final class LinkInfo {
	public final String target;
	/**
	 * One of BookText's INTERNAL_LINK, EXTERNAL_LINK or FOOTNOTE, as breakParagraph sets it.
	 */
	public final byte kind;
	// The indexes of the paragraph's elements the link covers, as they are laid out.
	final List<Integer> positions = new ArrayList<>();

	public LinkInfo(String target, byte kind) {
		this.target = target;
		this.kind = kind;
	}

	/**
	 * Returns the live list, not a copy; breakParagraph appends to it during layout.
	 */
	public List<Integer> getPositions() {
		return positions;
	}
}
