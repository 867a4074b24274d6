/*
 * Each start arms a repeating alarm that broadcasts to CheckLockScreenReceiver every minute; the
 * service itself does no other work.
 */
package com.dallenia.screen.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.dallenia.screen.receivers.CheckLockScreenReceiver;

/**
 * Watchdog: a repeating alarm reaches CheckLockScreenReceiver, which restarts LockScreenService
 * when it has stopped.
 */
public class CheckLockScreenService extends Service {

	private static final long CHECK_INTERVAL = 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Same request code and target each time, so restarting the service replaces the existing
		// alarm rather than adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				new Intent(this, CheckLockScreenReceiver.class), PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Counts from boot and wakes the device; the first check comes one interval after the
		// start.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + CHECK_INTERVAL, CHECK_INTERVAL, pendingIntent);
		return START_STICKY;
	}
}
