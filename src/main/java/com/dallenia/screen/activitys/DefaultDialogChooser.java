/*
 * Shows a full-screen dialog that asks the user to make this app the default home screen. After
 * the layout is inflated, it checks who currently holds the home default and picks one of two
 * layouts: a plain panel with an "OK" button, or an instruction image with a "Fix This Issue"
 * button. The button click checks the same condition again. It then either enables the home
 * component and requests the default, or opens the settings page of the app that now holds the
 * default, and it always dismisses the dialog.
 */
package com.dallenia.screen.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallenia.R;
import com.dallenia.screen.lock_utility.CommonLockUtility;

public class DefaultDialogChooser extends Dialog{

	private Button set_default_btn;
	/**
	 * Host activity used for display metrics, the home-default checks and starting settings
	 * screens; the click handler sets it to null before dismissing.
	 */
	private	Activity activity;
	private RelativeLayout rl_parent, rl_root;
	private ImageView instruction_image;
	
	public DefaultDialogChooser(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
	}

	public DefaultDialogChooser(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_NOT_TOUCH_MODAL lets touches that land outside this window go to the windows behind
        // it instead of being swallowed by the dialog.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        Display display = activity.getWindowManager().getDefaultDisplay();
        int stageWidth = display.getWidth();
        int stageHeight = display.getHeight();
		// setvalues must run first because it calls setContentView and looks up the views that
		// checkDesfault, clickListner and the sizing lines below use; requestWindowFeature above
		// must come before it, since Android rejects that call once content has been added.
		setvalues();
		checkDesfault();
		clickListner();
		// Stretches the root layout to the raw display size read above, so the content fills the
		// screen even where the dialog theme would otherwise wrap it.
		rl_parent.getLayoutParams().height = stageHeight;
		rl_parent.getLayoutParams().width = stageWidth;
	}
	
	private void setvalues() {
		setContentView(R.layout.instruction_dialog);
		set_default_btn	=	(Button) findViewById(R.id.set_default_btn);
		rl_parent	=	(RelativeLayout) findViewById(R.id.rl_parent);
		instruction_image	=	(ImageView) findViewById(R.id.instruction_image);
		rl_root	=	(RelativeLayout) findViewById(R.id.rl_root);
	}
	
	private void checkDesfault() {
		// The first branch is taken when this app is already the home default, or when the
		// resolved home entry belongs to the package named "android"; any other owner of the
		// default gets the instruction-image branch.
		if(CommonLockUtility.isDefaultActivitSetAsHome(activity) || 
CommonLockUtility.getDefaultActivitSetAsHome(activity).activityInfo.applicationInfo.packageName.equalsIgnoreCase("android")) {
		    rl_root.setVisibility(View.VISIBLE);
		    instruction_image.setVisibility(View.GONE);
		    set_default_btn.setText("OK");
		}else{
			rl_root.setVisibility(View.GONE);
			instruction_image.setVisibility(View.VISIBLE);
			instruction_image.setBackgroundResource(R.drawable.clear_default);
			set_default_btn.setText("Fix This Issue");
		}
	}
	
	private void clickListner() {
		set_default_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("-----------    setDefaultLauncher    --------------");
				// The same condition is evaluated again at click time, so the action matches the
				// current state even if it changed while the dialog was open.
				if(CommonLockUtility.isDefaultActivitSetAsHome(activity) || 
CommonLockUtility.getDefaultActivitSetAsHome(activity).activityInfo.applicationInfo.packageName.equalsIgnoreCase("android")) {
				   CommonLockUtility.enableOrDisableHomeLuncher(activity, true);
				   CommonLockUtility.setDefaultLauncher(activity);
				}else{
					// The ResolveInfo of the app holding the home default supplies the package
					// whose details page is opened below.
					ResolveInfo resolveInfo	=	CommonLockUtility.getDefaultActivitSetAsHome(activity);
					CommonLockUtility.enableOrDisableHomeLuncher(activity, true);
					System.out.println("resolveInfo.activityInfo.applicationInfo.packageName "+resolveInfo.activityInfo.applicationInfo.packageName);
					try{
						// Opens the per-app details screen through a "package:" URI, where the
						// user can clear that app's defaults.
						Intent i	=	new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
						i.setData(Uri.parse("package:"+resolveInfo.activityInfo.applicationInfo.packageName));
						activity.startActivity(i);
					}catch(ActivityNotFoundException e){
						// Fallback when no activity handles the details action: opens the general
						// list of installed applications instead.
						Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
						activity.startActivity(intent);
					}
				}
				// Clears the activity reference before dismissing, so the listener keeps no
				// reference to the host once the dialog closes.
				activity = null;
				dismiss();
			}
		});
	}
}
