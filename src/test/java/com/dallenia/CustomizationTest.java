/*
 * Exercises background and key-image customization end to end under Robolectric. A gallery app is
 * registered with the package manager for the pick intent, and the Media provider answers the
 * picked file's path. Images are written to the DalleNia folder on mounted external storage.
 * Results are read back from the activities, the key table and the files. setUp clears static
 * state (the cropped bitmap, the current activity, the Edge coordinates) because statics outlive
 * each test. The helpers at the end click and idle the main looper, and until polls for background
 * work to finish.
 */
package com.dallenia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallenia.screen.activitys.*;
import com.dallenia.screen.base.LockScreenApplication;
import com.dallenia.screen.dto.KeyConfig;
import com.dallenia.screen.lock_utility.TableManager.KeyConfigTableManager;
import com.dallenia.screen.lock_utility.lock_adapter.LockKeyAdapter;
import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CustomizationTest {
	/**
	 * AUTH is the authority Media is registered under and that the test content URIs use; TOAST is
	 * the exact text expected when a save is refused.
	 */
	static final String AUTH = "test.media", TOAST = "Cannot save changes. Please change crop position.";
	/**
	 * picker registers resolvers for this intent, so it has to equal the intent the screens query
	 * for pickers.
	 */
	static final Intent PICK = new Intent(Intent.ACTION_PICK).setType("image/*");
	/**
	 * Read by Media at query time, so a test sets it before delivering the pick result.
	 */
	static String picked;

	/** The media store part of the gallery: answers the DATA column of a picked image. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, projection and selection; every query gets one row holding the current
		 * picked path.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picked });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		// Without this a bitmap left by an earlier test would break the assertSame checks against
		// crop_bitmap.
		ButtonCustomization.crop_bitmap = null;
		LockScreenApplication.currentActivity = null;
		// Edge coordinates live on enum constants, so they carry over between tests unless reset.
		for (Edge e : Edge.values())
			e.setCoordinate(0);
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The default picker's package contains "gallery", which pick() asserts and the
		// last-but-one test relies on.
		picker("com.test.gallery");
		// Registers Media under AUTH so content URIs with that authority reach it.
		Robolectric.buildContentProvider(Media.class).create(AUTH);
	}

	/** Installs an app that picks images. */
	static void picker(String pkg) {
		// A bare ResolveInfo with package and activity name is all the package manager needs to
		// report an app for PICK.
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Pick";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(PICK, ri);
	}

	@Test
	public void backgroundPickedSavedAndShownOnEveryScreen() throws Exception {
		BackgroundCustomization bg = Robolectric.buildActivity(BackgroundCustomization.class).setup().get();
		click(bg, R.id.btn_change);
		// The screen starts a chooser for result; pick() unwraps it to the gallery intent.
		Intent chooser = shadowOf(bg).getNextStartedActivityForResult().intent;
		Intent pick = pick(chooser);
		// The screen names the output file through EXTRA_OUTPUT; the test writes the image there
		// as a gallery would.
		File out = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(dir(), "_background_image.JPEG"), out);
		// Written at 1600 pixels; the width check below expects the screen to have rewritten the
		// file at 800.
		image(out, Color.RED, 1600);
		// The result carries no data URI, so the image reaches the screen only through the output
		// file.
		shadowOf(bg).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		ImageView iv = bg.findViewById(R.id.iv_background);
		// Loading is asynchronous, so the test polls until the view shows a red bitmap.
		until(() -> near(bmp(iv.getDrawable()), Color.RED));
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(out.getPath(), o);
		assertEquals(800, o.outWidth);
		click(bg, R.id.btn_done);
		assertTrue(bg.isFinishing());
		// Key row "13" holds the background path, relative to external storage.
		assertEquals("DalleNia/_background_image.JPEG", key(bg, "13").getKey_background_image_path());

		Activity s = Robolectric.buildActivity(LockScreenSettings.class).setup().get();
		assertTrue(near(bmp(s.findViewById(R.id.rl_background).getBackground()), Color.RED));
		// The preview is opened with the extra "check" set to 1 before its background is checked.
		Activity p = Robolectric.buildActivity(LockScreenPreview.class,
				new Intent().putExtra("check", 1)).setup().get();
		assertTrue(near(bmp(p.findViewById(R.id.rl_background).getBackground()), Color.RED));
		Activity m = Robolectric.buildActivity(LockScreenMain.class).setup().get();
		assertTrue(near(bmp(((ImageView) m.findViewById(R.id.iv_Lock_BG)).getDrawable()), Color.RED));
	}

	@Test
	public void keyImagePickedMovedCroppedSavedAndShownOnGrid() throws Exception {
		ActivityController<LockScreenSettings> sc = Robolectric.buildActivity(LockScreenSettings.class).setup();
		// Grid position 4 is the fifth key, "5".
		ButtonCustomization bc = openKey(sc.get(), 4);
		// Settings is paused and stopped as if covered by the key screen, then restarted near the
		// end to check that it refreshes.
		sc.pause().stop();
		assertEquals("5", ((TextView) bc.findViewById(R.id.tv_FontText)).getText().toString());
		click(bc, R.id.btn_ImagePicker);
		Intent chooser = shadowOf(bc).getNextStartedActivityForResult().intent;
		// Called only for its assertions; this screen gets the image through the result's data
		// URI, not EXTRA_OUTPUT.
		pick(chooser);
		// Set after the chooser starts but before the result arrives, which is when Media is
		// queried.
		picked = image(new File(dir(), "picked.jpg"), Color.BLUE, 300).getPath();
		// The bytes are kept to prove the picked photo is not modified.
		byte[] photo = Files.readAllBytes(new File(picked).toPath());
		shadowOf(bc).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://" + AUTH + "/1")));
		CropImageView cropper = bc.findViewById(R.id.iv_Croper);
		until(() -> near(cropper.getCroppedCircleImage(), Color.BLUE));
		assertArrayEquals("the picked photo is left as it is", photo, Files.readAllBytes(new File(picked).toPath()));

		View overlay = cropper.getCropOverlayView();
		// The centre of the crop window; a drag that starts inside the window moves the whole
		// window.
		float left = Edge.LEFT.getCoordinate(), x = (left + Edge.RIGHT.getCoordinate()) / 2,
				y = (Edge.TOP.getCoordinate() + Edge.BOTTOM.getCoordinate()) / 2;
		touch(overlay, MotionEvent.ACTION_DOWN, x, y);
		// Dragging by (-8, -8) should shift LEFT by exactly 8, e.g. 50 to 42.
		touch(overlay, MotionEvent.ACTION_MOVE, x - 8, y - 8);
		touch(overlay, MotionEvent.ACTION_UP, x - 8, y - 8);
		assertEquals(left - 8, Edge.LEFT.getCoordinate(), 0.01f);

		// radio2 picks the font colour 0xFFE74C3C, checked on the label and later in the stored
		// row.
		click(bc, R.id.radio2);
		TextView label = bc.findViewById(R.id.tv_FontText);
		assertEquals(0xFFE74C3C, label.getCurrentTextColor());
		click(bc, R.id.btn_CropImage);
		// After cropping, the key preview shows the very bitmap kept in the static crop_bitmap.
		assertSame(ButtonCustomization.crop_bitmap, bmp(((ImageView) bc.findViewById(R.id.iv_Button)).getDrawable()));
		KeyConfig k = key(bc, "5");
		// Saved image paths are bare file names in the DalleNia folder, prefixed with the key
		// number.
		assertEquals("5_circular_image.png", k.getKey_circular_image_path());
		assertEquals("5_original_image.JPEG", k.getKey_original_image_path());
		assertEquals(0xFFE74C3C, k.getKey_font_color());
		// The stored crop window equals the shared Edge coordinates after the drag.
		assertArrayEquals(new float[] { Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(),
				Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate() }, new float[] { k.getLeft_cordinate(),
				k.getTop_cordinate(), k.getRight_cordinate(), k.getBottom_cordinate() }, 0.01f);
		assertTrue(near(BitmapFactory.decodeFile(new File(dir(), "5_circular_image.png").getPath()), Color.BLUE));
		assertTrue(near(BitmapFactory.decodeFile(new File(dir(), "5_original_image.JPEG").getPath()), Color.BLUE));

		sc.restart().start().resume();
		GridView grid = sc.get().findViewById(R.id.gv_NumberPanel);
		// Grid children exist only after layout, and images load in the background, so the test
		// waits for cell 4's image and colour together.
		until(() -> grid.getChildCount() > 4
				&& near(bmp(((ImageView) grid.getChildAt(4).findViewById(R.id.iv_Button)).getDrawable()), Color.BLUE)
				&& ((TextView) grid.getChildAt(4).findViewById(R.id.tv_FontText)).getCurrentTextColor() == 0xFFE74C3C);
	}

	@Test
	public void pickersWithoutGalleryInTheirNameAreNotOffered() {
		// Leaves only a picker whose package lacks "gallery"; neither screen should then start a
		// pick.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(PICK, "com.test.gallery");
		picker("com.test.photos");
		BackgroundCustomization bg = Robolectric.buildActivity(BackgroundCustomization.class).setup().get();
		click(bg, R.id.btn_change);
		assertNull(shadowOf(bg).getNextStartedActivityForResult());
		ButtonCustomization bc = openKey(Robolectric.buildActivity(LockScreenSettings.class).setup().get(), 4);
		click(bc, R.id.btn_ImagePicker);
		assertNull(shadowOf(bc).getNextStartedActivityForResult());
	}

	@Test
	public void unreadablePickedImageIsLeftAsItIs() throws Exception {
		ButtonCustomization bc = openKey(Robolectric.buildActivity(LockScreenSettings.class).setup().get(), 4);
		File photo = new File(dir(), "picked.heic");
		photo.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(photo)) {
			// The text is 24 bytes long, which the final length check compares against.
			o.write("not a known image format".getBytes());
		}
		picked = photo.getPath();
		click(bc, R.id.btn_ImagePicker);
		Intent chooser = shadowOf(bc).getNextStartedActivityForResult().intent;
		shadowOf(bc).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://" + AUTH + "/1")));
		// Assumes the screen showed a dialog; getLatestDialog would otherwise be null and the
		// lambda would throw.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// An unchanged length shows the unreadable file was not rewritten.
		assertEquals(24, photo.length());
	}

	@Test
	public void previewShowsChangeAndItsSaveSavesThenBackCloses() throws Exception {
		ButtonCustomization bc = openKey(Robolectric.buildActivity(LockScreenSettings.class).setup().get(), 4);
		// radio3 picks the font colour 0xFF2ECC71.
		click(bc, R.id.radio3);
		click(bc, R.id.btn_ApplyChage_btn);
		Intent started = shadowOf(bc).getNextStartedActivityForResult().intent;
		assertEquals(LockScreenPreview.class.getName(), started.getComponent().getClassName());
		// The preview is built from the intent the key screen started, so it gets the same extras.
		LockScreenPreview p = Robolectric.buildActivity(LockScreenPreview.class, started).setup().get();
		GridView grid = p.findViewById(R.id.gv_NumberPanel);
		View cell = grid.getChildAt(4);
		// The preview shows the unsaved crop and colour on cell 4.
		assertSame(ButtonCustomization.crop_bitmap, bmp(((ImageView) cell.findViewById(R.id.iv_Button)).getDrawable()));
		assertEquals(0xFF2ECC71, ((TextView) cell.findViewById(R.id.tv_FontText)).getCurrentTextColor());
		// The stored colour is still -2, so applying alone saved nothing.
		assertEquals(-2, key(bc, "5").getKey_font_color());
		click(p, R.id.btn_confirm_done);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertTrue(p.isFinishing());
		// The test hands the preview's result back to the key screen itself; only then is the
		// change saved.
		shadowOf(bc).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		KeyConfig k = key(bc, "5");
		assertEquals(0xFF2ECC71, k.getKey_font_color());
		assertEquals("5_circular_image.png", k.getKey_circular_image_path());
		click(bc, R.id.btn_back);
		assertTrue(bc.isFinishing());
	}

	@Test
	public void applyToAllSavesEveryKey() throws Exception {
		// Position 0 is key "1"; with apply-to-all checked, the saved values go to every key.
		ButtonCustomization bc = openKey(Robolectric.buildActivity(LockScreenSettings.class).setup().get(), 0);
		CheckBox all = bc.findViewById(R.id.chk_isApplyForAll);
		all.performClick();
		assertTrue(all.isChecked());
		click(bc, R.id.radio4);
		click(bc, R.id.btn_CropImage);
		// Counts rows with the shared image name, the colour from radio4 and the current left
		// edge; 12 is the number of seeded keypad rows.
		until(() -> {
			int n = 0;
			for (KeyConfig k : KeyConfigTableManager.getConfigKeys(bc, db(bc)))
				if ("circular_image_common.png".equals(k.getKey_circular_image_path()) && k.getKey_font_color() == 0xFF3498DB
						&& k.getLeft_cordinate() == Edge.LEFT.getCoordinate())
					n++;
			return n == 12;
		});
		assertTrue(new File(dir(), "circular_image_common.png").length() > 0);
	}

	@Test
	public void cropIsCircleInsideImageAndWindowOffImageRefusesSave() throws Exception {
		ButtonCustomization bc = openKey(Robolectric.buildActivity(LockScreenSettings.class).setup().get(), 4);
		CropImageView cropper = bc.findViewById(R.id.iv_Croper);
		// A 200x120 image is not square, yet the crop must come out square.
		Bitmap green = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		cropper.setImageBitmap(green);
		Bitmap c = cropper.getCroppedCircleImage();
		assertEquals(c.getWidth(), c.getHeight());
		// Transparent corners and an opaque green centre show the crop is a circle inside the
		// square.
		assertEquals(0, Color.alpha(c.getPixel(0, 0)));
		assertEquals(0, Color.alpha(c.getPixel(c.getWidth() - 1, c.getHeight() - 1)));
		assertEquals(Color.GREEN, c.getPixel(c.getWidth() / 2, c.getHeight() / 2));

		// Places the crop window at negative coordinates, off the image, so no crop can be made.
		cropper.getCropOverlayView().drawPreviousPosition(-100, -10, -100, -10);
		assertNull(cropper.getCroppedCircleImage());
		click(bc, R.id.btn_CropImage);
		assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
		// The key keeps its empty image path because the save was refused.
		assertEquals("", key(bc, "5").getKey_circular_image_path());
		click(bc, R.id.btn_ApplyChage_btn);
		// Crop and apply each show the refusal toast, and no preview is started.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(bc).getNextStartedActivityForResult());
	}

	@Test
	public void adapterPicksEachKeyImage() throws Exception {
		Activity a = Robolectric.buildActivity(LockScreenSettings.class).setup().get();
		KeyConfig k1 = new KeyConfig("1"), k2 = new KeyConfig("2"), k3 = new KeyConfig("3");
		image(new File(dir(), "3.png"), Color.BLUE, 100);
		k3.setKey_circular_image_path("3.png");
		Bitmap crop = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		GridView parent = new GridView(a);

		// Without a crop bitmap, each key shows either its stored image or the round resource.
		LockKeyAdapter plain = new LockKeyAdapter(a, Arrays.asList(k1, k2, k3), null, null, false);
		Drawable round = ((ImageView) plain.getView(0, null, parent).findViewById(R.id.iv_Button)).getDrawable();
		assertEquals(R.drawable.round, shadowOf(round).getCreatedFromResId());
		ImageView stored = plain.getView(2, null, parent).findViewById(R.id.iv_Button);
		until(() -> near(bmp(stored.getDrawable()), Color.BLUE));

		// With a crop and the key number "2", only that key's cell gets the crop; the others get
		// the round resource.
		LockKeyAdapter one = new LockKeyAdapter(a, Arrays.asList(k1, k2, k3), crop, "2", false);
		assertSame(crop, img(one, 1, parent));
		Bitmap other = img(one, 0, parent);
		assertNotSame(crop, other);
		assertTrue(other.sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.round)));
		assertSame(crop, img(new LockKeyAdapter(a, Arrays.asList(k1, k2, k3), crop, "3", false), 2, parent));

		// The true flag puts the crop on every cell whatever the key number.
		LockKeyAdapter all = new LockKeyAdapter(a, Arrays.asList(k1, k2, k3), crop, null, true);
		for (int i = 0; i < 3; i++)
			assertSame(crop, img(all, i, parent));
	}

	/** The gallery's pick intent inside the chooser(s) started for result. */
	static Intent pick(Intent i) {
		// A chooser can wrap another chooser, so this unwraps until it reaches a non-chooser
		// intent.
		while (Intent.ACTION_CHOOSER.equals(i.getAction()))
			i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, i.getAction());
		assertEquals("com.test.gallery", i.getPackage());
		return i;
	}

	static Bitmap img(LockKeyAdapter ad, int pos, GridView parent) {
		return bmp(((ImageView) ad.getView(pos, null, parent).findViewById(R.id.iv_Button)).getDrawable());
	}

	static ButtonCustomization openKey(LockScreenSettings s, int pos) {
		GridView grid = s.findViewById(R.id.gv_NumberPanel);
		// Simulates a tap on the cell; the started intent is then consumed so later
		// started-activity checks see only new intents.
		grid.performItemClick(grid.getChildAt(pos), pos, grid.getItemIdAtPosition(pos));
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(ButtonCustomization.class.getName(), i.getComponent().getClassName());
		shadowOf(s).clearNextStartedActivities();
		return Robolectric.buildActivity(ButtonCustomization.class, i).setup().get();
	}

	static com.utility.orm_utility.DatabaseManager db(Activity a) {
		return ((LockScreenApplication) a.getApplication()).databaseManager;
	}

	static KeyConfig key(Activity a, String n) {
		return KeyConfigTableManager.getObjectConfigKeys(db(a), a, n);
	}

	static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so this also proves the view
		// is wired.
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time equals event time and meta state is 0; each event is recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static File dir() {
		return new File(Environment.getExternalStorageDirectory(), "DalleNia");
	}

	/**
	 * Saves a square image of one colour as JPEG at quality 90, which shifts colours slightly;
	 * hence near().
	 */
	static File image(File f, int color, int size) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return f;
	}

	static Bitmap bmp(Drawable d) {
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** The centre pixel is opaque and close to the colour (JPEG shifts it a little). */
	static boolean near(Bitmap b, int c) {
		if (b == null)
			return false;
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// Each channel may differ by up to 23, e.g. pure red read back as (250, 3, 2) still
		// matches.
		return Color.alpha(p) == 255 && Math.abs(Color.red(p) - Color.red(c)) < 24
				&& Math.abs(Color.green(p) - Color.green(c)) < 24 && Math.abs(Color.blue(p) - Color.blue(c)) < 24;
	}

	static void until(Callable<Boolean> done) throws Exception {
		// Up to 100 tries, each sleeping 50 ms of real time and advancing the main looper by 20
		// ms; the final assert reports a timeout as a failure.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.call());
	}
}
