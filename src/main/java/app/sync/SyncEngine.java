package app.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.ralvizo.api.exception.ApiException;
import app.ralvizo.api.session.AppLog;
import com.galnerex.android.ralvizo.data.RalvizoEntity;
import com.galnerex.android.ralvizo.data.RalvizoItem;
import com.galnerex.android.toodledoaddon.R;

import java.util.Iterator;
import java.util.List;

/**
 * Base for syncing one kind of entity. Subclasses supply the URIs, columns, entity factory and
 * remote fetches. A sync pushes new local names, then merges the remote list, then deletes cached
 * rows older than the sync start.
 */
public abstract class SyncEngine {
	
	private String parentId = null;
	private String fieldName = "field";
	private String fieldsName = "fields";
	private long lastSyncTime = 0;
	private boolean syncFailed = false;

	/**
	 * @param lastSyncTime (Time of the last sync, or 0 if none)
	 */
	void setLastSyncTime(long lastSyncTime) {
		// 0 means no earlier sync. In that case the expiry check in sync() is bypassed and a full
		// merge always runs.
		this.lastSyncTime = lastSyncTime;
	}

	/**
	 * @param fieldName (Singular name of the objects for log messages)
	 */
	void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @param fieldsName (Plural name of the objects for log messages.) 
	 */
	void setFieldsName(String fieldsName) {
		this.fieldsName = fieldsName;
	}

	/**
	 * @param parentId (ID of parent object, or null if top level)  
	 */
	void setParentId(String parentId) {
		// This value is written as the Ralvizo user id of every entity that is pushed or merged.
		this.parentId = parentId;
	}

	/**
	 * General-purpose routine to fetch a list of remote entity items
	 * and sync them with the cached copy on the local device.
	 * 
	 * @param context 
	 * @throws ApiException
	 */
	void sync(Context context) throws ApiException {

		// Reset sync failed flag at start of new sync event
		syncFailed = false;

		// Push any locally created items to Ralvizo
		pushNewItems(context);

		// Save the current time stamp here.  This assumes that all the entities
		// will be in the past as compared to this time.
		long timestamp = System.currentTimeMillis();

		// Last sync check.
		if (!syncFailed && lastSyncTime != 0) {
			// This early return skips both the merge and the deletion of old rows. It only applies
			// when pushing left syncFailed false, which a code 5 error in syncByName changes.
			if (lastSyncTime < AppConfig.getExpiryTime()) {
				AppLog.logDebug(context, String.format(context.getString(R.string.syn200), fieldsName));
				return;
			}
		}

		// Fetch merge from Ralvizo servers
		mergeRemote(context);

		// Remove old entries in local cache
		deleteOlderThan(context, timestamp);	
	}

	/**
	 * Push new local items to the Ralvizo server.
	 * 
	 * @param context
	 */
	private void pushNewItems(Context context) {
		// If any error is counted here, AppConfig.onSyncFailed is called at the end.
		int uploads = 0;
		int errors = 0;
		String itemName = null;
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			String cols[] = { getIdColumn() };
			// Only the id column is read, so column 0 of each row holds the item name.
			cursor = resolver.query(getListUri(), cols, null, null, getIdColumn());
			if (cursor == null) {
				AppLog.logError(context, "Error, cursor is null!");
			} else {
				if (cursor.moveToFirst()) {
					// Check to see if the table is too large
					pruneCache(context, cursor.getCount());

					// iterate through the items in the table
					RalvizoEntity entity = createItem();
					// A single entity object is reused for every row.
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						itemName = null;
						try {
							// see if entry can be found, or if list is empty
							itemName = cursor.getString(0);
							if (itemName != null) {
								itemName = itemName.trim();
								// Blank and whitespace-only names are skipped. A name is pushed
								// only when the entity's local lookup by name returns a negative
								// result.
								if (!itemName.equals("") && entity.syncByName(context, itemName) < 0) {
									// if not, create it.
									entity.setName(itemName);
									entity.setRalvizoUserId(parentId);
									boolean success = syncByName(context, entity);
									if (success) {
										uploads++;
									} else {
										errors++;
									}
								}
							}
						} catch (ApiException e) {
							// Catch catastrophic failures here, and skip the rest of the loop
							AppLog.logError(context, context.getString(R.string.err520) + e.getMessage());
							// Setting i past the count ends the loop, so the remaining rows are
							// not pushed. This failure is not added to errors.
							i = cursor.getCount() + 999;
						} catch (Exception e) {
							errors++;
							AppLog.logErrorDetail(context, String.format(context.getString(R.string.err660), itemName), e, AppConfig.debug);
						}    		                	              
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			errors++;
			AppLog.logErrorDetail(context, String.format(context.getString(R.string.err510), fieldName), e, AppConfig.debug);
		}
		// The summary is logged only when at least one upload or error happened.
		if (uploads + errors != 0) {
			AppLog.logSection(context, String.format(context.getString(R.string.syn600), uploads, errors, fieldsName));
		}	
		// If any errors were detected, report the failed sync
		if (errors > 0) {
			AppConfig.onSyncFailed(context);
		}
	}

	/**
	 * Check that the number of items in the cache is not too big.
	 * 
	 * @param context
	 * @param numEntries
	 */
	private void pruneCache(Context context, int numEntries) {
		// Check to see if the table is too large		
		if (numEntries > 50) {
			Cursor cursor = null;
			try {
				// Check the current size of the full cached item list
				int numEntriesFull = 0;
				ContentResolver resolver = context.getContentResolver();
				String[] cols = { "_id" }; 
				cursor = resolver.query(getContentUri(), 
						cols, null, null, null); 
				// A null cursor leaves the full count at 0, so any list with more than 50 entries
				// triggers a merge.
				if (cursor != null) {
					numEntriesFull = cursor.getCount();
					cursor.close();
				}
				// Run the merge now if the list is sufficiently larger than the full cache.
				if (numEntries > numEntriesFull + 50) {
					// The merge runs when the list exceeds the full cache by more than 50. For
					// example, 120 list rows against 60 cached rows gives 120 > 110, so it merges.
					// Any exception here is logged and not rethrown.
					mergeRemote(context);
				}
			} catch (Exception e) {
				AppLog.logException(context, context.getString(R.string.err805), e);
			} 
		}
	}

	/**
	 * See if remote item matches local item or not.
	 * @param context
	 * @param entity
	 * @return true if success, false if an error has occurred.
	 * @throws ApiException
	 */
	private boolean syncByName(Context context, RalvizoEntity entity) throws ApiException {
		// See if there is a match on the server
		try {    						
			List<?> server  = fetchItemsByName(entity.getName());
			// Only the first server result is compared with the local entity.
			if (server != null && server.size() != 0) {
				// If remote item found, and matches local entry, then set the user id
				if (entity.matches((RalvizoItem)server.get(0))) {
					entity.setRalvizoUserId(parentId);
					if (entity.syncAll(context) > 0) {
						return true;
					} else {
						AppLog.logDebug(context, String.format(context.getString(R.string.err660), entity.getName()));
					}
				} else {
					AppLog.logDebug(context, String.format(context.getString(R.string.err600), entity.getName(), fieldName));
				}
			} else {
				// Remote item not found.
				AppLog.logDebug(context, String.format(context.getString(R.string.err600), entity.getName(), fieldName));
			}
		} catch (ApiException e) {
			// Codes 1, 2 and 500 propagate to pushNewItems, which stops pushing. Code 5 forces a
			// full merge in sync(). All other codes count as a failed upload.
			switch(e.errorCode) {
			case 1:
			case 2:
			case 500:
				// Pass it on to the caller.
				throw new ApiException(e.errorCode, e.getMessage());
			case 5:
				syncFailed = true;
				AppLog.logErrorDetail(context, context.getString(R.string.err802), e, AppConfig.debug);
				break;
			default:
				AppLog.logErrorDetail(context, context.getString(R.string.err802), e, AppConfig.debug);
			}
		} catch (Exception e) {
			AppLog.logErrorDetail(context, context.getString(R.string.err802), e, AppConfig.debug);
		}
		return false;
	}

	/**
	 * Fetch remote items using Ralvizo API and merge in local cache.
	 * 
	 * @param context
	 * @throws ApiException
	 */
	private void mergeRemote(Context context) throws ApiException {
		int total = 0;
		int additions = 0;
		int updates = 0;
		int failures = 0;

		AppLog.logSection(context, String.format(context.getString(R.string.syn210), fieldsName));
		try {
			List<?> items = fetchRemoteItems();
			if (items != null)
			{
				total = items.size();
				RalvizoEntity entity = createItem();
				for (Iterator<?> item = items.iterator(); item.hasNext();) {
					// syncItem only returns -1, 1 or 2, so total equals failures plus additions
					// plus updates unless an exception stops the loop.
					switch (syncItem(context, entity, (RalvizoItem)item.next())) {
					case -1: failures++; break;
					case 1:  additions++; break;
					case 2:  updates++; break;
					}
				}
			}				
		} catch (ApiException e) {
			// Observers are notified of the partial merge before the rethrow. The rethrow makes
			// sync() return before deleteOlderThan runs.
			notifyChanged(context);
			AppLog.logException(context, context.getString(R.string.err805), e);
			throw new ApiException(e.errorCode, e.getMessage());
		} catch (Exception e) {
			// Other exceptions are swallowed, so sync() still goes on to delete rows older than
			// the timestamp.
			notifyChanged(context);
			AppLog.logException(context, context.getString(R.string.err805), e);
		}
		// total is the size of the remote list, even if merging stopped partway.
		AppLog.logLine(context, String.format(context.getString(R.string.syn220), total));
		if (additions > 0) {
			AppLog.logLine(context, String.format(context.getString(R.string.syn221), additions, fieldName));
		}
		if (updates > 0) {
			AppLog.logLine(context, String.format(context.getString(R.string.syn222), updates, fieldName));
		}
		if (failures > 0) {
			AppLog.logLine(context, String.format(context.getString(R.string.syn223), failures));
		}    
		if (failures > 0) {
			// Refresh if any item failed to merge.
			notifyChanged(context);
		}
	}

	/**
	 * Merge one remote item into the local cache.
	 * 
	 * @param context
	 * @param entity
	 * @param remote
	 * @return -1=error, 1=add, 2=update
	 */
	private int syncItem(Context context, RalvizoEntity entity, RalvizoItem remote) {
		try {		
			// The lookup is by remote id first, then by name. A positive id means a cached row
			// exists; 0 or below means the item is added.
			entity.syncById(context, remote.getId()); 
			// Fall back to a lookup by name
			if (entity.getId() < 0) {
				entity.syncByName(context, remote.getName());
			}
			if (entity.getId() > 0) {
				// Entry found, update local cached entry.				
				if (! entity.getName().equals(remote.getName())) {
					AppLog.logDebug(context, String.format(context.getString(R.string.err670), remote.getName(), entity.getName()));
				}
				entity.setName(remote.getName());
				entity.setRalvizoId(remote.getId());
				entity.setRalvizoUserId(parentId);
				if (entity.syncAll(context) > 0) {
					return 2;
				} else {
					AppLog.logMessage(context, String.format(context.getString(R.string.err680), remote.getName()), AppConfig.debug);    		    		
				}	    	
			} else {
				// Not found, add the local cached entry.
				entity.setName(remote.getName());
				entity.setRalvizoId(remote.getId());
				entity.setRalvizoUserId(parentId);
				if (entity.syncAll(context) > 0) {
					return 1;
				} else {
					AppLog.logMessage(context, String.format(context.getString(R.string.err690), remote.getName()), AppConfig.debug);
				}
			} 
		} catch (Exception e) {
			// Unexpected errors, report what has happened?
			AppLog.logException(context, context.getString(R.string.err805), e);
		} 
		return -1;
	}

	/**
	 * Delete before the current sync time stamp.
	 * 
	 * @param context
	 * @param timestamp
	 */
	private void deleteOlderThan(Context context, long timestamp) {
		int count = 0;
		try {
			// The timestamp is inlined as a number. Only rows whose timestamp column is strictly
			// less than it are deleted.
			String where = "(" + getTimestampColumn() + "<" + timestamp +")";
			ContentResolver resolver = context.getContentResolver();
			count = resolver.delete(getContentUri(), where, null);
		} catch (Exception e) {
			notifyChanged(context);
			AppLog.logException(context, context.getString(R.string.err805), e);
		}
		// If the delete failed, count is still 0 here.
		AppLog.logLine(context, String.format(context.getString(R.string.syn225), count, fieldName));
	}	



	/**
	 * getContentUri is the full cache. getListUri is the table whose names are pushed to the
	 * server.
	 */
	protected abstract Uri getContentUri();
	protected abstract Uri getListUri();
	protected abstract String getIdColumn();
	protected abstract String getTimestampColumn();
	protected abstract RalvizoEntity createItem();

	protected abstract List<?> fetchItemsByName(String name) throws ApiException;
	protected abstract List<?> fetchRemoteItems() throws ApiException;

	protected abstract void notifyChanged(Context context);

	public SyncEngine() {
		super();
	}

}
