/*
 * Checks saving and sharing the edited picture, and the save prompt on back. Each test opens the
 * yellow photo with the red sticker from cell 0 on top, and files are expected in "Zombie Photo
 * Booth" under external storage. Saves are named ZombiePhotoBooth plus the first unused number,
 * while share writes ZombiePhotoBooth.png and sends it with ACTION_SEND. The tests that register
 * MediaProvider under the "media" authority expect the success toast; the one that does not
 * register it sees no such toast.
 */
package com.soldevel.zoombiefacebooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
	/** Accepts MediaStore inserts that name a file's path, as a device does for apps targeting SDK 22. */
	static class MediaProvider extends ContentProvider {
		/**
		 * Keeps each insert's values in call order, so a test can read the path the app stored.
		 */
		final List<ContentValues> inserted = new ArrayList<>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(values);
			// Appends the running count, so the second insert returns the given Uri plus "/2" and
			// never returns null.
			return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final MediaProvider media = new MediaProvider();
	private Editor editor;
	private File folder;

	@Before
	public void openPhotoWithSticker() throws Exception {
		editor = new Editor();
		editor.addSticker(0);
		folder = new File(Environment.getExternalStorageDirectory(), "Zombie Photo Booth");
	}

	private void assertShowsPhotoAndSticker(File file) {
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// A saved file has jay's size. Its centre shows the centred red sticker and its corner
		// shows the photo.
		assertEquals(editor.jay.getWidth(), saved.getWidth());
		assertEquals(editor.jay.getHeight(), saved.getHeight());
		assertNear(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
		assertNear(Color.YELLOW, saved.getPixel(5, 5));
	}

	private static void assertNear(int expected, int actual) {
		// Compares the blue, green and red bytes (shifts 0, 8 and 16) with a tolerance of 39, and
		// leaves alpha out. For example, 0xFFF01010 passes as RED: the differences are 16, 16 and
		// 15.
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 40);
		}
	}

	@Test
	public void savesUnderTheFirstFreeNumber() {
		ShadowContentResolver.registerProviderInternal("media", media);
		editor.activity.findViewById(R.id.save).performClick();
		File first = new File(folder, "ZombiePhotoBooth0.png");
		assertShowsPhotoAndSticker(first);
		// The MediaStore row names the file by its absolute path in the DATA column.
		assertEquals(first.getAbsolutePath(), media.inserted.get(0).getAsString(MediaStore.Images.Media.DATA));
		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());

		// A second save takes the next free number and leaves the first file in place.
		editor.activity.findViewById(R.id.save).performClick();
		assertTrue(new File(folder, "ZombiePhotoBooth1.png").exists());
		assertTrue(first.exists());
	}

	@Test
	public void failedSavesShowNoSuccessToast() throws Exception {
		editor.activity.findViewById(R.id.save).performClick();
		// With no provider registered for "media", no success toast appears, although the resolver
		// still reports one stored image.
		assertNull(ShadowToast.getTextOfLatestToast());
		try (Cursor stored = editor.activity.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertEquals(1, stored.getCount());
		}

		// Pointing external storage at a folder that does not exist makes the write fail, and
		// again no toast appears.
		ShadowEnvironment.setExternalStorageDirectory(
				new File(folder, "missing").toPath());
		editor.activity.findViewById(R.id.save).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesThePictureAsAPng() {
		editor.activity.findViewById(R.id.share).performClick();
		// Share always uses this fixed name, and its centre pixel is compared exactly, with no
		// tolerance.
		File file = new File(folder, "ZombiePhotoBooth.png");
		Bitmap shared = BitmapFactory.decodeFile(file.getPath());
		assertEquals(Color.RED, shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2));
		Intent sent = shadowOf(editor.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/*", sent.getType());
		assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backAsksToSaveChanges() {
		ShadowContentResolver.registerProviderInternal("media", media);
		editor.activity.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save changes?", shadowOf(ask).getMessage());
		// Choosing yes saves under the first free number, shows the toast and then closes the
		// activity.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Editor.idle();
		assertShowsPhotoAndSticker(new File(folder, "ZombiePhotoBooth0.png"));
		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.activity.isFinishing());
	}

	@Test
	public void backWithoutSavingWritesNothing() throws Exception {
		editor.activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Editor.idle();
		assertTrue(editor.activity.isFinishing());
		// Choosing no closes the activity without even creating the folder.
		assertFalse(folder.exists());

		Editor plain = new Editor();
		// With no sticker added, back closes the activity at once, without asking.
		plain.activity.onBackPressed();
		assertTrue(plain.activity.isFinishing());
	}
}
