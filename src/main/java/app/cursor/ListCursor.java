/*
 * Presents a list as a one-column string cursor named value, one row per element. Only getString
 * reads the data, at the current row, while the numeric getters return zero.
 */
package app.cursor;

import android.database.AbstractCursor;
import android.database.Cursor;

import java.util.List;

public final class ListCursor extends AbstractCursor {
	private final List items;


	public ListCursor(List items) {
		super();

		this.items = items;
	}

	@Override
	public String[] getColumnNames() {
		return(new String[] {"value"});
	}

	@Override
	public int getCount() {
		// Rows are counted live from the list, so adding items changes the cursor.
		return(items.size());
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
		return(0);
	}

	@Override
	public long getLong(int column) {
		return(0);
	}

	@Override
	public short getShort(int column) {
		return(0);
	}

	@Override
	public String getString(int column) {
		// Each element must be a String or null; any other type makes this cast throw
		// ClassCastException.
		return((String)items.get(getPosition()));
	}

	@Override
	public int getType(int column) {
		return(Cursor.FIELD_TYPE_STRING);
	}

	@Override
	public boolean isNull(int column) {
		return(false);
	}
}
