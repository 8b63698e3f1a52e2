/*
 * Gives CacheSyncProvider the goal contract's URI and columns, keeping rows in Goal_Table inside
 * Goal_Table.db.
 */
package com.galnerex.android.toodledoaddon;

/**
 * Content provider for the goal cache (GoalContract).
 */
public class RalvizoGoalSyncProvider extends CacheSyncProvider {

	public RalvizoGoalSyncProvider() {
		super(GoalContract.GoalRecord.CONTENT_URI, "Goal_Table", GoalContract.columns);
	}
}
