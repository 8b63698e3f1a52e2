/*
 * Gives five priority levels, each holding an integer from -1 to 3, plus a map from that integer
 * back to its constant.
 */
package com.galnerex.android.ralvizo.data;

import java.util.HashMap;
import java.util.Map;

public enum Priority {

	NEGATIVE(-1),
	LOW(0),
	MEDIUM(1),
	HIGH(2),
	TOP(3);

	private final int value;

	private Priority(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Reverse lookup, such as get(2) giving HIGH; a value outside -1 to 3 gets null.
	 */
	public static final Map<Integer, Priority> VALUE_MAP = new HashMap<Integer, Priority>() {{
		put(-1, NEGATIVE);
		put(0, LOW);
		put(1, MEDIUM);
		put(2, HIGH);
		put(3, TOP);
	}};
}
