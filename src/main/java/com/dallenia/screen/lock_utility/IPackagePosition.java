/*
 * Single callback carrying the chosen home app's package name and label.
 */
package com.dallenia.screen.lock_utility;

/**
 * Receives the home app picked in LauncherChooserDialog.
 */
public interface IPackagePosition {
	public void onPackageSelected(String package_name, String app_name);
}
