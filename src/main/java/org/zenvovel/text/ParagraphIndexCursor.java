/*
 * Serves a fixed list of text ranges as a read-only cursor with three integer columns, para,
 * offset and length, one row per range. The list is copied when the cursor is built, so later
 * changes to the caller's list do not show in the rows.
 */
package org.zenvovel.text;

import textposition.TextRange;

import android.database.AbstractCursor;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

final class ParagraphIndexCursor extends AbstractCursor {
	private final ArrayList<TextRange> rows;

	ParagraphIndexCursor(List<TextRange> rows) {
		this.rows = new ArrayList<TextRange>(rows);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public int getType(int column) {
		return Cursor.FIELD_TYPE_INTEGER;
	}

	@Override
	public int getInt(int column) {
		// Reads the row at the current cursor position. Column 1 gives the offset and column 2 the
		// length, while column 0 or any other column number gives the paragraph.
		switch (column) {
			default: // paragraph index
				return rows.get(getPosition()).paragraph;
			case 1: // offset
				return rows.get(getPosition()).offset;
			case 2: // length
				return rows.get(getPosition()).length;
		}
	}

	@Override
	public String getString(int column) {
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
		return new String[]{ "para", "offset", "length" };
	}
}
