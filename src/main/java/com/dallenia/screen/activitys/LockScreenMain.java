/*
 * Runs the full-screen lock screen activity: a numeric keypad, a live clock and date, an optional
 * background image and an ad. onCreate restarts LockScreenService and reads the launch intent,
 * which may finish the activity at once. It then builds the views, starts a one-second Timer that
 * posts clock updates through a Handler, and attaches the keypad adapter. The isUnlocking flag is
 * set only by the unlock paths. While it is false, losing focus or stopping sends the
 * "com.lockscreen.LockIntent" broadcast, and losing focus also starts a loop that keeps collapsing
 * the status bar. The loop runs until focus returns or onPause sets isPaused.
 */
package com.dallenia.screen.activitys;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.asyn_image_loading.ImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dallenia.R;
import com.dallenia.screen.base.LockScreenApplication;
import com.dallenia.screen.base.LockScreenBaseActivity;
import com.dallenia.screen.dto.KeyConfig;
import com.dallenia.screen.lock_utility.CommonLockUtility;
import com.dallenia.screen.lock_utility.TableManager.KeyConfigTableManager;
import com.dallenia.screen.lock_utility.TableManager.SettingsTableManager;
import com.dallenia.screen.lock_utility.lock_adapter.LockKeyAdapter;
import com.dallenia.screen.service.LockScreenService;
import com.utility.CommonUtility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LockScreenMain extends LockScreenBaseActivity{
  
	private GridView gv_NumberPanel;
	private EditText edt_Pass;
	private RelativeLayout rl_background;
	private TextView tv_time,tv_date;
	private LockKeyAdapter lockKeyAdapter;
	private Timer timer;
    private Handler handler;
    private Handler collapseNotificationHandler;
    private ImageView iv_Lock_BG;
	private ImageLoader imaegLoader;
	/**
	 * Stays false while the screen is locked; onWindowFocusChanged and onStop send the lock
	 * broadcast only while it is false, and unlockScreen sets it before finishing.
	 */
	private boolean isUnlocking = false;
	private AdView adView;
	/**
	 * Set in onPause and cleared in onResume; together with currentFocus it decides whether the
	 * status-bar collapse loop keeps running.
	 */
	boolean isPaused;
	boolean currentFocus;
    private int currentApiVersion;
	/**
	 * Immersive sticky mode hides both the status and navigation bars, and the layout flags keep
	 * the content laid out as if the bars were absent.
	 */
	private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("****************oncreate***************");
		try {
			hideNavigation();  
			stopService(new Intent(LockScreenMain.this, LockScreenService.class));
			// Stopping the service and then starting it makes LockScreenService begin again from a
			// fresh start each time this activity is created.
			startService(new Intent(LockScreenMain.this, LockScreenService.class));
			startService();
			// Timer and handler are created before checkStartFrom and setDateTime, because the
			// clock task is scheduled on the timer and posts its updates through the handler.
			timer	= new Timer();
			handler	=	new Handler();
			checkStartFrom();
			setContentView(R.layout.lock_screen_main_layout);
			initView();
			setDateTime();
			initBackgroundImage();
			setLockKeyView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override  
    public void onAttachedToWindow() {  
        super.onAttachedToWindow();  
        // FLAG_SHOW_WHEN_LOCKED draws this activity above the system keyguard, and
        // FLAG_DISMISS_KEYGUARD asks the system to dismiss a keyguard that has no security.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); 
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }  
	
	private void checkStartFrom() {
		Intent i	=	getIntent();
		// Starts from the stored unlocked state; a "start_from" extra of "my_activity" or
		// "receiver" then overrides it and the new value is written back through setLockFlag.
		isUnlocking	=	lockSettings.isUnlocked();
		System.out.println("   intent "+i);
		if(i != null){
			String start_from	=	i.getStringExtra("start_from");
			System.out.println("loackscreenMain start_from  "+start_from);
			if(start_from != null && "my_activity".equals(start_from)){
				isUnlocking	=	true;
				setLockFlag(isUnlocking);
				finish();
			}else if(start_from != null && "receiver".equals(start_from)){
				// A "receiver" launch while LockScreenApplication.isInComming is true turns the
				// lock off, finishes and stops the service; otherwise it marks the screen locked
				// and stays open.
				if(LockScreenApplication.isInComming){
					 CommonLockUtility.enableOrDisableLock(this, false);
					 finish();
					 stopService(new Intent(LockScreenMain.this, LockScreenService.class));
				}else{
				   isUnlocking	=	false;
				   setLockFlag(isUnlocking);
				}
			}else if(isUnlocking){
				System.out.println("LockScreenMain "+isUnlocking);
				CommonLockUtility.enableOrDisableLock(this, false);
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("***************destroy****************");
		// Cancelling the timer stops the one-second clock task so it does not keep posting after
		// the activity is gone.
		if(timer != null)
			timer.cancel();
		if(iv_Lock_BG != null){
			// Both the background and the image drawable are cleared so the view no longer holds
			// the decoded background bitmap.
			iv_Lock_BG.setBackgroundResource(0);
			iv_Lock_BG.setImageDrawable(null);
		}
		if(lockKeyAdapter != null){
			lockKeyAdapter.cleareCache();
			lockKeyAdapter = null;
		}
		if(gv_NumberPanel != null){
			gv_NumberPanel.setAdapter(null);
			gv_NumberPanel	=	null;
		}
		iv_Lock_BG	=	null;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void hideNavigation() {
		currentApiVersion = Build.VERSION.SDK_INT;
		if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
		    final View decorView = getWindow().getDecorView();
			// Whenever the fullscreen bit drops out of the visibility flags, for example after a
			// swipe brings the bars back, the immersive flags are applied again.
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
		        @Override
		        public void onSystemUiVisibilityChange(int visibility) {
		            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
		                decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
		            }
		        }
		    });
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.currentFocus = hasFocus;
		// Regaining focus resets the immersive flags, because the bars may have been shown while
		// another window had focus.
		if(currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1 && hasFocus) {
		    getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
		}
		if(!hasFocus){
			CommonLockUtility.getWasScreenOn(this);
			// A focus loss while still locked, such as from a dialog or the notification shade,
			// sends the lock broadcast.
			if(!isUnlocking){
				System.out.println("***************onWindowFocusChanged *****");
				Intent intent = new Intent();
				intent.setAction("com.lockscreen.LockIntent");
				sendBroadcast(intent);
			}
			collapseNow();
		}
	}

	private void collapseNow() {
		if(collapseNotificationHandler == null)
			collapseNotificationHandler = new Handler();
		// Posting starts only while the window lacks focus and the activity is not paused; the
		// runnable checks the same two flags again before it reposts itself.
		if (!this.currentFocus && !this.isPaused) {
			collapseNotificationHandler.postDelayed(new Runnable() {
				public void run() {
					// The status bar manager is not public API, so the service object is fetched
					// by the name "statusbar" and its collapse method is found by reflection.
					Object statusBarService = getSystemService("statusbar");
					Class<?> statusBarManager = null;
					try {
						statusBarManager = Class.forName("android.app.StatusBarManager");
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
					Method collapseStatusBar = null;
					try {
						// The method is called "collapsePanels" on SDK levels above JELLY_BEAN and
						// "collapse" on older ones.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
							collapseStatusBar = statusBarManager.getMethod("collapsePanels");
						} else {
							collapseStatusBar = statusBarManager.getMethod("collapse");
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					collapseStatusBar.setAccessible(true);
					try {
						collapseStatusBar.invoke(statusBarService);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					if (!LockScreenMain.this.currentFocus && !LockScreenMain.this.isPaused) {
						// Reposts itself every millisecond, so the shade keeps closing until
						// currentFocus or isPaused changes.
						LockScreenMain.this.collapseNotificationHandler.postDelayed(this, 1L);
					}
				}
			}, 1L);
		}
	}
    
	private String getCurrentRunningApplication() {
		// Asks ActivityManager for one running task and returns the package of its top activity;
		// onStop uses it to tell whether another app came to the front.
		ComponentName componentName =  ((ActivityManager)
		getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;

		 return componentName.getPackageName();
	}
	
	private void setLockFlag(boolean isUnlocked) {
		// Updates the shared lockSettings object and then saves it, so the unlocked state survives
		// into the next launch's checkStartFrom.
		lockSettings.setUnlocked(isUnlocked);
		SettingsTableManager.insertLockSettings(LockScreenMain.this, lockSettings, databaseManager);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A fade is used when the existing instance is brought back with a new intent.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("***************On Resume: .....called ");
		// Clearing isPaused lets a later focus loss start the collapse loop again.
		isPaused = false;
		// Ads are hidden for purchased settings ("Y") and requested again on every resume
		// otherwise.
		if ("Y".equals(lockSettings.getIsPurchased())) {
			if (adView != null)
				adView.setVisibility(View.GONE);
		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	private void initView() {
		edt_Pass	=	(EditText) findViewById(R.id.edt_Pass);
		gv_NumberPanel	=	(GridView) findViewById(R.id.gv_NumberPanel);
		rl_background	=	(RelativeLayout) findViewById(R.id.rl_background);
		tv_time			=	(TextView) findViewById(R.id.tv_time);
		tv_date			=	(TextView) findViewById(R.id.tv_date);
		iv_Lock_BG		=	(ImageView) findViewById(R.id.iv_Lock_BG);
		adView = (AdView) findViewById(R.id.ad_view);
		
		if(imaegLoader == null)
			imaegLoader	=	new ImageLoader(this);
		if(gv_NumberPanel != null){
			gv_NumberPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parrent, View view, int position, long id) {
					// Maps the grid position to a key number: positions 0-8 give 1-9 and are
					// appended, position 10 (i = 11) appends "0", and position 9 (i = 10) restores
					// the text unchanged. Position 11 (i = 12) leaves the field empty, so with
					// "12" typed, position 10 gives "120" and position 11 gives "".
					int i	=	position+1;
					String previous_text	=	edt_Pass.getText().toString();
					edt_Pass.setText("");
					System.out.println("Lock "+i);
					if(i == 11){
						edt_Pass.setText(previous_text+"0");
					}else if(i == 10){
						edt_Pass.setText(previous_text);
					}else if(i != 12){
						edt_Pass.setText(previous_text+i);
					}
				}
			});
		}
	}
	
	private void setDateTime() {
		if(timer != null)
		 timer.schedule(new TimerTask() {
              public void run() {
                  // Read once: unlockScreen may null the field while this runs.
                  Handler handler = LockScreenMain.this.handler;
                  if(handler != null)
                   handler.post(new Runnable() {
                     public void run() {
                    	  Time t	=	new Time();
                    	  t.setToNow();
                    	  // The null check matters because unlockScreen sets tv_time and tv_date
                    	  // to null while ticks may still be arriving.
                    	  if(tv_time != null)
                    	      tv_time.setText(updateTime(t.hour, t.minute));
                    	  showData();
                      }
                  });
              }
          }, 0, 1000 );
	}
	
	private void showData() {
		Date now			=	new Date();
		// Uses the default locale, giving a short weekday, a short month and a two-digit day of
		// the month.
		SimpleDateFormat df =	new SimpleDateFormat("EEE, MMM dd");
		if(tv_date != null)
		  tv_date.setText(df.format(now));
	}
	
    /**
     * Converts a 24-hour hour to 12-hour form with AM/PM and zero-pads only the minutes: (0, 5)
     * gives "12:05 AM", (12, 30) gives "12:30 PM", (13, 7) gives "1:07 PM" and (9, 45) gives "9:45
     * AM".
     */
    public String updateTime(int hours , int mins){
    	String timeSet = "";
  	  if (hours > 12) {
  	    hours -= 12;
  	    timeSet = "PM";
  	  } else if (hours == 0) {
  	    hours += 12;
  	    timeSet = "AM";
  	  } else if (hours == 12)
  	    timeSet = "PM"; 
  	  else
  	    timeSet = "AM";
  	  
  	  String minutes = "";
  	  if (mins < 10)
  	    minutes = "0" + mins;
  	  else
  	    minutes = String.valueOf(mins);
  	  
  	  // Append in a StringBuilder
  	  String aTime = new StringBuilder().append(hours).append(':')
  	    .append(minutes).append(" ").append(timeSet).toString();
  	  
  	  return aTime;
    }
	
	private void setLockKeyView() {
		// The adapter is built only once and fed the key list held by the base activity, so it is
		// not replaced on later calls.
		if(lockKeyAdapter == null){
			lockKeyAdapter	=	new LockKeyAdapter(LockScreenMain.this, lockScreenKeyList, null, null, false);
			gv_NumberPanel.setAdapter(lockKeyAdapter);
		}
	}
	
	public void onUnlockClick(View v) {
		System.out.println("onUnlockClick "+CommonLockUtility.getPreference(this));
		// When CommonLockUtility.getPreference returns false, no password is checked and any press
		// unlocks; otherwise the typed text must match the stored password, ignoring case.
		if(!CommonLockUtility.getPreference(LockScreenMain.this)){
			unlockScreen();
		}else {
			if(lockSettings.getPassword().equalsIgnoreCase(edt_Pass.getText().toString())) {
				
				unlockScreen();
				 
			}else{
				Toast.makeText(this, "Incorrect Password", Toast.LENGTH_SHORT).show();
				if(edt_Pass != null)
				   edt_Pass.setText("");
			}
		}
	}
	
	public void unlockScreen() {
		try {
			// isUnlocking is set first so that the focus-loss and onStop callbacks fired by
			// finish() do not send the lock broadcast.
			isUnlocking	=	true;
			CommonLockUtility.enableOrDisableLock(this, false);
			CommonLockUtility.enableOrDisableHomeLuncher(this, false);
			setLockFlag(isUnlocking);
			if(timer != null)
				timer.cancel();
			// Setting the handler to null makes any timer tick that is already running skip its
			// post, and the view fields are set to null so queued updates are skipped.
			handler		=	null;
			tv_date		=	null;
			tv_time		=	null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// finish() sits outside the try block, so the activity closes even if one of the steps
		// above throws.
		finish();
	}
	
	@Override
	protected void onStop() {
		System.out.println("**********onStop*************");
		boolean wasScreenOn	=	CommonLockUtility.getWasScreenOn(this);
		System.out.println("On onStop : "+isUnlocking+" LockScrennReceiver.wasScreenOn "+wasScreenOn);
		// A stop while still locked, and with isInComming false, sends the lock broadcast only
		// when another package's activity is on top; a stop caused by this app's own screens sends
		// nothing.
		if(!isUnlocking && !LockScreenApplication.isInComming){
			System.out.println("**********onStop**********  "+getCurrentRunningApplication()+"     "+getApplication().getPackageName());
			String packageName	=	getCurrentRunningApplication();
			if(packageName != null && packageName.length() > 1 && !packageName.equalsIgnoreCase(getApplication().getPackageName())){
				Intent intent = new Intent();
				intent.setAction("com.lockscreen.LockIntent");
				sendBroadcast(intent);
			}
		}
		super.onStop();
		
	}
	
	private void initBackgroundImage() {
		// Background settings are read from the key configuration row keyed "13"; an empty image
		// path leaves the layout's default background in place.
		KeyConfig keyConfig	=	KeyConfigTableManager.getObjectConfigKeys(databaseManager, this, "13");
		if(keyConfig != null && !keyConfig.getKey_background_image_path().equals("")){
			try {
				// Decodes the file under BASE_FILE with 650 and 650 passed as the size arguments.
				// Throwable is caught so that a failed decode, including running out of memory,
				// leaves the default background instead of crashing onCreate.
				Bitmap bitmap	=	CommonUtility.decodeFile(650, 650, BASE_FILE+keyConfig.getKey_background_image_path());
				iv_Lock_BG.setImageBitmap(bitmap);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("***************onpause ******************");
		// Setting isPaused stops the status-bar collapse loop at its next check.
		isPaused = true;
	}

	@Override
	public void onBackPressed() { }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// KEYCODE_HOME is reported as consumed; every other key returns false and never reaches
		// the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
	        return true;
	    }
		return false;
	}
}
