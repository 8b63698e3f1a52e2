package com.galnerex.android.ralvizo.data;

import java.util.HashMap;
import java.util.Map;

public enum Status {

	NONE(0),
	NEXT_ACTION(1),
	ACTIVE(2),
	PLANNING(3),
	DELEGATED(4),
	WAITING(5),
	HOLD(6),
	POSTPONED(7),
	SOMEDAY(8),
	CANCELED(9),
	REFERENCE(10);

	private final int value;

	private Status(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Looks up a Status by its stored int, or by its name. Unknown keys return null.
	 */
	public static final Map<Integer, Status> VALUE_MAP = new HashMap<Integer, Status>();
	public static final Map<String, Status> NAME_MAP = new HashMap<String, Status>();
	static {
		for (Status status : values()) {
			VALUE_MAP.put(status.getValue(), status);
			NAME_MAP.put(status.toString(), status);
		}
	}
}
