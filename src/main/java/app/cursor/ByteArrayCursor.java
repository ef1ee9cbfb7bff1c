/*
 * Exposes a byte array as a one-column cursor named value, one row per element; the integer
 * getters read the byte at the current row and widen it, and the other getters return fixed
 * defaults.
 */
package app.cursor;

import android.database.AbstractCursor;
import android.database.Cursor;

public final class ByteArrayCursor extends AbstractCursor {
	/**
	 * The constructor stores this array without copying it, so later changes to it show up in the
	 * rows; an empty array gives zero rows.
	 */
	private final byte[] bytes;


	public ByteArrayCursor(byte[] bytes) {
		super();

		this.bytes = bytes;
	}

	@Override
	public String[] getColumnNames() {
		return(new String[] {"value"});
	}

	@Override
	public int getCount() {
		return(bytes.length);
	}

	@Override
	public double getDouble(int column) {
		return(0.0d);
	}

	@Override
	public float getFloat(int column) {
		return(0.0f);
	}

	@Override
	public int getInt(int column) {
		// Widening keeps the sign, so a byte of 0xFF reads as -1, not 255.
		return(bytes[getPosition()]);
	}

	@Override
	public long getLong(int column) {
		return(bytes[getPosition()]);
	}

	@Override
	public short getShort(int column) {
		return((short)bytes[getPosition()]);
	}

	@Override
	public String getString(int column) {
		return(null);
	}

	@Override
	public int getType(int column) {
		return(Cursor.FIELD_TYPE_INTEGER);
	}

	@Override
	public boolean isNull(int column) {
		return(false);
	}
}
