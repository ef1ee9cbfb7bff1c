/*
 * Packs a single row of named values into a cursor, used to return either a result or an error
 * description. The two factory methods build error rows from a message or from a throwable. The
 * typed getters cast the stored object and fall back to zero when the cast fails or the column is
 * out of range.
 */
package app.cursor;

import android.database.AbstractCursor;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ResultCursor extends AbstractCursor {
	private final String[] names;
	private final Object[] values;


	public ResultCursor(String[] names, Object[] values) {
		super();

		// Names and values must pair one to one, since column i reads values[i] under names[i]; a
		// mismatch fails here rather than on a later read.
		if(names.length != values.length) throw(new IllegalArgumentException("Names size = " + names.length + "; values size = " + values.length));
		this.names = names;
		this.values = values;
	}

	public static ResultCursor errorResult(String message) {
		return(new ResultCursor(new String[] {"error", "message"}, new Object[] {Exception.class.getSimpleName(), message}));
	}

	public static ResultCursor fromThrowable(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		// The stacktrace column holds the full printed trace of t, including any causes.
		return(new ResultCursor(new String[] {"error", "message", "stacktrace"}, new Object[] {t.getClass().getSimpleName(), t.getMessage(), sw.toString()}));
	}

	@Override
	public String[] getColumnNames() {
		return(names);
	}

	@Override
	public int getCount() {
		return(1);
	}

	@Override
	public double getDouble(int column) {
		try {
			// Only an exact Double works: a stored Integer fails the cast and returns 0.0, as do a
			// null value and an out-of-range column.
			return((Double)values[column]);
		} catch(Throwable t) {
			return(0.0d);
		}
	}

	@Override
	public float getFloat(int column) {
		try {
			return((Float)values[column]);
		} catch(Throwable t) {
			return(0.0f);
		}
	}

	@Override
	public int getInt(int column) {
		try {
			return((Integer)values[column]);
		} catch(Throwable t) {
			return(0);
		}
	}

	@Override
	public long getLong(int column) {
		try {
			return((Long)values[column]);
		} catch(Throwable t) {
			return(0);
		}
	}

	@Override
	public short getShort(int column) {
		try {
			return((Short)values[column]);
		} catch(Throwable t) {
			return(0);
		}
	}

	@Override
	public String getString(int column) {
		// Unlike the numeric getters, this catches nothing, so an out-of-range column throws; any
		// non-null object becomes text, so an Integer 5 reads as "5".
		Object value = values[column];
		if(value == null) return(null);
		return(String.valueOf(value));
	}

	@Override
	public boolean isNull(int column) {
		return(values[column] == null);
	}
}
