/*
 * ORMLite-mapped settings row. The fields are plain column values with no logic, so what each flag
 * means is decided by the screens that read and write them.
 */
package com.dallenia.screen.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The app's settings, kept as one row: the password, the lock state, the ad purchase and the home
 * app chosen to follow this one.
 */
@DatabaseTable(tableName = "LockSettings")
public class LockSettings {

	/**
	 * Generated by the database on insert; setId lets a caller give an object the id of a row
	 * already stored.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Empty while no password is set.
	 */
	@DatabaseField
	private String password = "";
	/**
	 * unlocked and ispasswordSet start false, and isPurchased and the home app names start null,
	 * until something writes them.
	 */
	@DatabaseField
	private boolean unlocked;
	@DatabaseField
	private boolean ispasswordSet;
	/**
	 * "Y" once the ad removal is bought.
	 */
	@DatabaseField
	private String isPurchased;
	@DatabaseField
	private String next_default_home_packege_name;
	@DatabaseField
	private String next_defaut_app_name;

	public void setId(int id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	public void setIspasswordSet(boolean ispasswordSet) {
		this.ispasswordSet = ispasswordSet;
	}

	public String getIsPurchased() {
		return isPurchased;
	}

	public void setIsPurchased(String isPurchased) {
		this.isPurchased = isPurchased;
	}

	public void setNext_default_home_packege_name(String next_default_home_packege_name) {
		this.next_default_home_packege_name = next_default_home_packege_name;
	}

	public void setNext_defaut_app_name(String next_defaut_app_name) {
		this.next_defaut_app_name = next_defaut_app_name;
	}
}
