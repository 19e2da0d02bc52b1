/*
 * Checks how ImageEdit loads its picture. It can come from a VIEW intent's data, from an "image"
 * extra holding a Uri, or from a "bitmap" extra. The tests also check that an EXIF orientation
 * turns the picture. A file that is not a picture brings a toast, leaves jay empty and keeps the
 * activity open.
 */
package com.soldevel.zoombiefacebooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.RelativeLayout;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenPictureTest {

	private static Bitmap photo(ImageEdit activity) {
		RelativeLayout jay = activity.findViewById(R.id.jay);
		// Only the photo's SandboxView may be in jay here; its bitmap is what ImageEdit chose to
		// show.
		assertEquals(1, jay.getChildCount());
		return ((SandboxView) jay.getChildAt(0)).getBitmap();
	}

	private static int displayHeight(ImageEdit activity) {
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	@Test
	public void opensPictureFromViewIntentImageExtraAndBitmapExtra() throws Exception {
		Uri uri = Uri.fromFile(Editor.jpeg(200, 100));
		ImageEdit viewed = Editor.open(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg"));
		Bitmap shown = photo(viewed);
		int height = displayHeight(viewed);
		// The 200×100 file is scaled so its height equals the display height while its 2:1 shape
		// is kept. For example, a display 800 px high gives a 1600×800 bitmap.
		assertEquals(height, shown.getHeight());
		assertEquals(2 * height, shown.getWidth());

		assertEquals(height, photo(Editor.open(new Intent().putExtra("image", uri))).getHeight());

		Bitmap handed = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		// Bitmap equality here is by reference, so a bitmap passed in as an extra is shown as that
		// same object, unscaled.
		assertEquals(handed, photo(Editor.open(new Intent().putExtra("bitmap", handed))));
	}

	@Test
	public void exifOrientationTurnsThePicture() throws Exception {
		File file = Editor.jpeg(200, 100);
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION,
				String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		ImageEdit activity = Editor.open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
		Bitmap shown = photo(activity);
		// A 90-degree turn swaps the sides: the width now matches the display height and the
		// height is twice that.
		assertEquals(displayHeight(activity), shown.getWidth());
		assertEquals(2 * displayHeight(activity), shown.getHeight());
	}

	@Test
	public void fileThatIsNoPictureShowsToast() throws Exception {
		File file = File.createTempFile("notes", ".txt");
		ImageEdit activity = Editor.open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
		assertEquals("Problem with the selected image please select another image.",
				ShadowToast.getTextOfLatestToast());
		// The failure is reported but the activity stays open, with no photo view added.
		assertFalse(activity.isFinishing());
		assertEquals(0, ((RelativeLayout) activity.findViewById(R.id.jay)).getChildCount());
	}
}
