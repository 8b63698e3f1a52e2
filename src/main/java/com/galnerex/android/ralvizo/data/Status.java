/*
 * Fixed set of task statuses, each with the int the service sends and a display label. Two static
 * maps, filled once when the class loads, turn either form back into a constant.
 */
package com.galnerex.android.ralvizo.data;

import java.util.HashMap;
import java.util.Map;

public enum Status {

	NONE(0, "None"),
	NEXT_ACTION(1, "Next Action"),
	ACTIVE(2, "Active"),
	PLANNING(3, "Planning"),
	DELEGATED(4, "Delegated"),
	WAITING(5, "Waiting"),
	HOLD(6, "Hold"),
	POSTPONED(7, "Postponed"),
	SOMEDAY(8, "Someday"),
	CANCELED(9, "Canceled"),
	REFERENCE(10, "Reference");

	private final int value;
	private final String label;

	private Status(int value, String label) {
		this.value = value;
		this.label = label;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The service's own name for this status, which the task manager stores as its status text.
	 */
	@Override
	public String toString() {
		return label;
	}

	/**
	 * Looks up a Status by its stored int, or by its service name. Unknown keys return null.
	 */
	public static final Map<Integer, Status> VALUE_MAP = new HashMap<Integer, Status>();
	public static final Map<String, Status> NAME_MAP = new HashMap<String, Status>();
	static {
		// The maps are declared above this block, so they exist when it runs, and every value and
		// label is distinct, so no entry is overwritten. VALUE_MAP.get(5) gives WAITING and
		// NAME_MAP.get("Next Action") gives NEXT_ACTION; keys must match exactly, case included.
		for (Status status : values()) {
			VALUE_MAP.put(status.getValue(), status);
			NAME_MAP.put(status.toString(), status);
		}
	}
}
