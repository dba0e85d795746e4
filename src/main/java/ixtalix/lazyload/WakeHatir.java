/*
 * Holds one static partial wake lock that keeps the CPU running during the reminder job; acquire
 * releases any lock still held before taking a new one, and WakeHatirrelease frees it and clears
 * the field.
 */
package ixtalix.lazyload;

import android.content.Context;
import android.os.PowerManager;

public class WakeHatir {
	   	private static PowerManager.WakeLock hwakeLock;
		
	    @SuppressWarnings("deprecation")
	    public static void acquire(Context ctx) {
	        if (hwakeLock != null) hwakeLock.release();
	        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
			hwakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HatirKontrol");
			hwakeLock.acquire();
	    }
		     
		public static void WakeHatirrelease() {
	        if (hwakeLock != null) hwakeLock.release();
	        hwakeLock = null;
	    }
}
