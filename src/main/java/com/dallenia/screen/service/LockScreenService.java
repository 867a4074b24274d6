/*
 * The receiver's lifetime follows the service: it is created and registered in onCreate and
 * unregistered in onDestroy.
 */
package com.dallenia.screen.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dallenia.screen.receivers.LockScrennReceiver;

/**
 * Listens for the screen turning off and on while it runs; these broadcasts can only be
 * registered at run time.
 */
public class LockScreenService extends Service {

	private LockScrennReceiver lockScrennReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		lockScrennReceiver = new LockScrennReceiver();
		// Done in onCreate, which runs once per service instance, so repeated starts never
		// register a second receiver.
		registerReceiver(lockScrennReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it, which registers
		// the receiver again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(lockScrennReceiver);
		super.onDestroy();
	}
}
