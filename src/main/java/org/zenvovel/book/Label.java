/*
 * Named label with a uuid. Two labels are equal when their names match, whatever their uuids, and
 * hashCode uses the name to agree with that. Neither field may be null, and the one-argument
 * constructor generates a random uuid.
 */
package org.zenvovel.book;

import java.util.UUID;

public class Label {
	final public String uuid;
	final public String name;
	public Label(String uuid, String name) {
		if (uuid == null || name == null)
			throw new IllegalArgumentException("Label(" + uuid + "," + name + ")");
		this.uuid = uuid;
		this.name = name;
	}

	@Override public boolean equals(Object other) {
		if (!(other instanceof Label))
			return false;
		return name.equals(((Label)other).name);
	}
	@Override public int hashCode() {
		return name.hashCode();
	}
	@Override public String toString() {
		return name + '[' + uuid + ']';
	}
	Label(String name) {
		this(UUID.randomUUID().toString(), name);
	}
}
