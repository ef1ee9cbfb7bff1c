/*
 * Highlighting style record holding an index, background and foreground values, a deleted flag, a
 * timestamp and an optional name. getName reports an empty name as null, so callers see a single
 * "no name" value.
 */
package org.zenvovel.book;

public class HighlightingStyle {
	public final int styleIndex;
	public long background;
	public long foreground;
	public boolean deleted;

	public final long timestamp;
	private String name;
	public String getName() { return "".equals(name) ? null : name; }
	/**
	 * Package-private: StyleNames.setDisplayName calls it and stores null when the name equals the
	 * default text.
	 */
	void setName(String name) { this.name = name; }

	public HighlightingStyle(int styleIndex, long timestamp, String name,
			long background, long foreground, boolean deleted) {
		this.styleIndex = styleIndex;
		this.timestamp = timestamp;
		this.name = name;
		this.background = background;
		this.foreground = foreground;
		this.deleted = deleted;
	}

	@Override public String toString() {
		return "HighlightingStyle[" + styleIndex + "; name:" + name
				+ "; bg:" + background + "; fg:" + foreground
				+ "; deleted: " + deleted + "; ts: " + timestamp +"]";
	}
}
