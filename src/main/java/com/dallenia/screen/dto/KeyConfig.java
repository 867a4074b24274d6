/*
 * ORMLite-mapped row of the KeyConfig table. Besides the image paths and font colour, each key
 * stores the four edges of the crop window its image was cut with. These are the same four values
 * CropOverlayView.drawPreviousPosition takes, in the order left, right, top, bottom, to put the
 * window back.
 */
package com.dallenia.screen.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One keypad key: its number, its images, its font colour and the crop window it was cut with.
 * The row with key number "13" is not a key: it holds the lock screen background path.
 */
@DatabaseTable(tableName = "KeyConfig")
public class KeyConfig implements Serializable {

	/**
	 * Fixed version for Java serialization, so a serialized instance reads back while the class
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database when the row is created; no method here sets it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "key_number")
	private String key_number;
	/**
	 * The three paths default to empty rather than null, so a new key can be saved and compared
	 * before any image is chosen.
	 */
	@DatabaseField
	private String key_circular_image_path = "";
	@DatabaseField
	private String key_original_image_path = "";
	@DatabaseField
	private String key_background_image_path = "";
	/**
	 * -2 means no colour chosen, shown as black.
	 */
	@DatabaseField
	private int key_font_color = -2;
	/**
	 * Stored crop edges; 0 until a crop is saved.
	 */
	@DatabaseField
	private float left_cordinate;
	@DatabaseField
	private float right_cordinate;
	@DatabaseField
	private float top_cordinate;
	@DatabaseField
	private float bottom_cordinate;

	/**
	 * No-argument constructor that ORMLite uses to build objects from rows.
	 */
	public KeyConfig() {
	}

	public KeyConfig(String key_number) {
		this.key_number = key_number;
	}

	public String getKey_number() {
		return key_number;
	}

	public void setKey_number(String key_number) {
		this.key_number = key_number;
	}

	public String getKey_circular_image_path() {
		return key_circular_image_path;
	}

	public void setKey_circular_image_path(String key_circular_image_path) {
		this.key_circular_image_path = key_circular_image_path;
	}

	public String getKey_original_image_path() {
		return key_original_image_path;
	}

	public void setKey_original_image_path(String key_original_image_path) {
		this.key_original_image_path = key_original_image_path;
	}

	public String getKey_background_image_path() {
		return key_background_image_path;
	}

	public void setKey_background_path(String key_background_image_path) {
		this.key_background_image_path = key_background_image_path;
	}

	public int getKey_font_color() {
		return key_font_color;
	}

	public void setKey_font_color(int key_font_color) {
		this.key_font_color = key_font_color;
	}

	public float getLeft_cordinate() {
		return left_cordinate;
	}

	public void setLeft_cordinate(float left_cordinate) {
		this.left_cordinate = left_cordinate;
	}

	public float getRight_cordinate() {
		return right_cordinate;
	}

	public void setRight_cordinate(float right_cordinate) {
		this.right_cordinate = right_cordinate;
	}

	public float getTop_cordinate() {
		return top_cordinate;
	}

	public void setTop_cordinate(float top_cordinate) {
		this.top_cordinate = top_cordinate;
	}

	public float getBottom_cordinate() {
		return bottom_cordinate;
	}

	public void setBottom_cordinate(float bottom_cordinate) {
		this.bottom_cordinate = bottom_cordinate;
	}
}
