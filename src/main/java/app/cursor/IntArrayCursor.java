/*
 * Exposes an int array as a one-column cursor named value, one row per element; the integer
 * getters read the int at the current row, and the other getters return fixed defaults.
 */
package app.cursor;

import android.database.AbstractCursor;
import android.database.Cursor;

public final class IntArrayCursor extends AbstractCursor {
	private final int[] ints;


	public IntArrayCursor(int[] ints) {
		super();

		this.ints = ints;
	}

	@Override
	public String[] getColumnNames() {
		return(new String[] {"value"});
	}

	@Override
	public int getCount() {
		// The constructor stores the array without copying it, and an empty array gives zero rows.
		return(ints.length);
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
		return(ints[getPosition()]);
	}

	@Override
	public long getLong(int column) {
		return(ints[getPosition()]);
	}

	@Override
	public short getShort(int column) {
		// The cast keeps only the low 16 bits, so 70000 reads as 4464 (70000 minus 65536).
		return((short)ints[getPosition()]);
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
