/*
 * Gives CacheSyncProvider the context contract's URI and columns, keeping rows in Context_Table
 * inside Context_Table.db.
 */
package com.galnerex.android.toodledoaddon;

/**
 * Content provider for the context cache (ContextContract).
 */
public class RalvizoContextSyncProvider extends CacheSyncProvider {

	public RalvizoContextSyncProvider() {
		super(ContextContract.RecordColumns.CONTENT_URI, "Context_Table", ContextContract.columns);
	}
}
