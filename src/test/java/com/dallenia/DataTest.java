/*
 * Checks database seeding and persistence through the settings screen. Each test opens
 * LockScreenSettings and reads the keypad from the grid adapter. Values are written through the
 * table managers and Orm_SQLManager, and a second screen shows that stored values are read back.
 */
package com.dallenia;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dallenia.screen.activitys.LockScreenSettings;
import com.dallenia.screen.base.LockScreenApplication;
import com.dallenia.screen.dto.KeyConfig;
import com.dallenia.screen.dto.LockSettings;
import com.dallenia.screen.lock_utility.TableManager.KeyConfigTableManager;
import com.dallenia.screen.lock_utility.TableManager.SettingsTableManager;
import com.utility.orm_utility.DatabaseManager;
import com.utility.orm_utility.Orm_SQLManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private static LockScreenSettings open() {
		return Robolectric.buildActivity(LockScreenSettings.class).setup().get();
	}

	/**
	 * Joins key numbers, each followed by a space, so expected strings end in a space.
	 */
	private static String keys(LockScreenSettings a) {
		ListAdapter adapter = ((GridView) a.findViewById(R.id.gv_NumberPanel)).getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			b.append(((KeyConfig) adapter.getItem(i)).getKey_number()).append(' ');
		}
		return b.toString();
	}

	@Test
	public void freshInstallHasTheTwelveKeysInGridOrder() {
		// The order has to match the KEYPAD array seeded by DatabaseHelper.onCreate.
		assertEquals("1 2 3 4 5 6 7 8 9 [ 0 \u2190 ", keys(open()));
	}

	@Test
	public void savedPasswordKeyAndBackgroundSurviveANewScreen() throws Exception {
		LockScreenSettings a = open();
		DatabaseManager db = ((LockScreenApplication) a.getApplication()).databaseManager;
		LockSettings settings = SettingsTableManager.getSettings(a, db);
		// Once a password is stored, the new screen's password button reads "Reset Password".
		settings.setPassword("4711");
		SettingsTableManager.insertLockSettings(a, settings, db);
		KeyConfig five = KeyConfigTableManager.getObjectConfigKeys(db, a, "5");
		five.setKey_font_color(0xFF00FF00);
		KeyConfigTableManager.insertKeyConfig(a, five, db);
		// A real JPEG is written so the new screen can decode it as the background.
		File image = new File(Environment.getExternalStorageDirectory(), "DalleNia/_background_image.JPEG");
		image.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Row 13 holds only the background path; the grid must still list just the twelve keypad
		// keys.
		KeyConfig background = new KeyConfig("13");
		background.setKey_background_path("DalleNia/_background_image.JPEG");
		KeyConfigTableManager.insertKeyConfig(a, background, db);

		LockScreenSettings b = open();
		assertEquals("Reset Password", ((Button) b.findViewById(R.id.btn_set_password)).getText().toString());
		assertEquals("row 13 stays out of the keypad", "1 2 3 4 5 6 7 8 9 [ 0 \u2190 ", keys(b));
		GridView grid = b.findViewById(R.id.gv_NumberPanel);
		// Adapter position 4 is key "5", so the colour saved above must come back there.
		assertEquals(0xFF00FF00, ((KeyConfig) grid.getAdapter().getItem(4)).getKey_font_color());
		assertTrue(b.findViewById(R.id.rl_background).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void missingSettingsAndCreateOrUpdate() {
		LockScreenSettings a = open();
		DatabaseManager db = ((LockScreenApplication) a.getApplication()).databaseManager;
		// With no settings row, getSettings returns an unsaved object whose password is empty, as
		// the zero-row count shows.
		LockSettings fresh = SettingsTableManager.getSettings(a, db);
		assertEquals("", fresh.getPassword());
		assertEquals(0, Orm_SQLManager.getAllTableObjects(LockSettings.class, a, db).size());

		fresh.setPassword("1");
		// The same object stored twice keeps one row, and the second password wins.
		Orm_SQLManager.insertIntoTable(LockSettings.class, fresh, a, db);
		fresh.setPassword("2");
		Orm_SQLManager.insertIntoTable(LockSettings.class, fresh, a, db);
		assertEquals(1, Orm_SQLManager.getAllTableObjects(LockSettings.class, a, db).size());
		assertEquals("2", SettingsTableManager.getSettings(a, db).getPassword());
	}
}
