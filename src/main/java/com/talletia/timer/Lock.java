/*
 * Keeps one wake lock and one keyguard lock in static fields, so the receiver and alert screen can
 * share them. acquireLock drops any earlier wake lock, then takes one that wakes the screen.
 * disableKeyguard creates a keyguard lock only when none is held; enableKeyguard re-enables and
 * clears it. Each release step does nothing when nothing is held, so it can repeat.
 */
package com.talletia.timer;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class Lock
{

	private static PowerManager.WakeLock sWakeLock;
	public static void acquireLock(Context context)
	{
        // Releasing first keeps at most one wake lock held.
        if ( sWakeLock != null )
            sWakeLock.release();
         
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
	                | PowerManager.ON_AFTER_RELEASE, "Timer");
        sWakeLock.acquire();
	}
	
	public static void releaseLock()
	{
       // release the wakelock if the alert had one;
        Log.i("AlarmAlertWakeLock release");
        if ( sWakeLock != null )
        {
        	sWakeLock.release();
        	sWakeLock = null;
        }
        	
	}
	private static KeyguardManager.KeyguardLock mKeyguardLock = null;
	static void enableKeyguard(){
        if ( mKeyguardLock != null ) {
            mKeyguardLock.reenableKeyguard();
            mKeyguardLock = null;
        }
	}

    private static KeyguardManager mKeyguardManager;
    static void disableKeyguard(Context context)
    {
        // Disable the keyguard
        mKeyguardManager =(KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardLock == null) {
            mKeyguardLock =mKeyguardManager.newKeyguardLock("Timer");
            mKeyguardLock.disableKeyguard();
        }
    }
}
