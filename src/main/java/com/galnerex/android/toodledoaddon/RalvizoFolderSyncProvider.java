/*
 * Gives CacheSyncProvider the folder contract's URI and columns, keeping rows in Folder_Table
 * inside Folder_Table.db.
 */
package com.galnerex.android.toodledoaddon;

/**
 * Content provider for the folder cache (FolderContract).
 */
public class RalvizoFolderSyncProvider extends CacheSyncProvider {

	public RalvizoFolderSyncProvider() {
		super(FolderContract.FolderRecord.CONTENT_URI, "Folder_Table", FolderContract.columns);
	}
}
