/*
 * Holds one static partial wake lock that keeps the CPU running while the brochure job works;
 * acquire releases any lock still held before taking a new one, and WakeBrosurrelease frees it and
 * clears the field.
 */
package ixtalix.lazyload;

import android.content.Context;
import android.os.PowerManager;

public class WakeBrosur {
	   	private static PowerManager.WakeLock bwakeLock;
		
	    @SuppressWarnings("deprecation")
		public static void acquire(Context ctx) {
	        if (bwakeLock != null) bwakeLock.release();
	        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
			bwakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BrosurKontrol");
			bwakeLock.acquire();
	    }
		     
		public static void WakeBrosurrelease() {
	        if (bwakeLock != null) bwakeLock.release();
	        bwakeLock = null;
	    }
}
