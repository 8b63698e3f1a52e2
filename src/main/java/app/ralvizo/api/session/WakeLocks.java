/*
 * Holds one process-wide partial CPU wake lock in a static field. Null means no lock is held, so
 * acquiring twice or releasing twice only logs.
 */
package app.ralvizo.api.session;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLocks {
	
	public static void releaseCpuLock() {
		
		try {
			if (wakeLock != null) {
				Log.v("WakeLockUtility", "Releasing cpu wake lock.");
				wakeLock.release();
				wakeLock = null;
			}
			else {
				Log.v("WakeLockUtility", "Wake lock already released.");
			}
		} catch (Exception e) {
			Log.e("WakeLockUtility", "releaseCpuLock: Error:" + e);
			// A lock that its timeout already dropped throws here; it is let go all the same.
			wakeLock = null;
		}
		
	}
	
	
	public static void acquireCpuLock(Context ctx) {
		
		try {
			if (wakeLock == null) {
				Log.v("WakeLockUtility", "Acquiring cpu wake lock.");
				PowerManager pwrMgr = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
				wakeLock = pwrMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLockUtility");
				// The timeout is 7 * 60 * 1000 = 420000 ms, so the system drops the lock after
				// seven minutes even if it is never released.
				wakeLock.acquire(7 * 60 * 1000);
			}
			else {
				Log.v("WakeLockUtility", "Wake lock already acquired.");
			}
		} catch (Exception e) {
			Log.e("WakeLockUtility", "acquireCpuWakeLock: Error:" + e);
		}

	}


    /**
     * Shared by both methods. It is set when the lock is acquired and cleared on release, even
     * when release throws.
     */
    private static PowerManager.WakeLock wakeLock;

}
