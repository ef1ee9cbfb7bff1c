/*
 * Fixed mode constants ZERO through FOUR that wrap an int, compared by exact class and wrapped
 * value and hashed from that value.
 */
package instance;

import java.util.Arrays;

public final class Mode
{

	public static final Mode ZERO = new Mode(0);
	public static final Mode ONE = new Mode(1);
	public static final Mode TWO = new Mode(2);
	public static final Mode THREE = new Mode(3);
	public static final Mode FOUR = new Mode(4);
	private final int value;

	private Mode(int value)
	{
		super();
		this.value = value;
	}

	private int hash(Object values[])
	{
		return Arrays.hashCode(values);
	}

	public boolean equals(Object obj)
	{
		boolean result = true;
		if (this == obj)
		{
			return result;
		} else if (obj != null)
		{
			Class clazz = obj.getClass();
			// An exact class check, so only Mode objects can be equal; null and any other type
			// give false.
			if (Mode.class == clazz)
			{
				Mode other = (Mode) obj;
				if (value != other.value)
				{
					result = false;
				}
			} else
			{
				result = false;
			}
		} else
		{
			result = false;
		}
		return result;
	}

	public int hashCode()
	{
		// Hashes a one-element array of the value, so modes that are equal always hash alike.
		return hash(new Object[]{
	                Integer.valueOf(value)
	        });
	}
}
