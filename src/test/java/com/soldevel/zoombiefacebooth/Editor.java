/*
 * Opens ImageEdit under Robolectric on a 200×100 yellow JPEG and acts as a user would. It clicks a
 * button to open a dialog's grid, picks a sticker from the a1 grid, and reads back a pixel of the
 * jay layout as drawn. After each click it runs the main looper's queued work, so that dialogs and
 * posted tasks have finished before a test looks.
 */
package com.soldevel.zoombiefacebooth;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RelativeLayout;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** ImageEdit as Robolectric starts it on a yellow photo, and the steps a user takes in it. */
class Editor {
	final ImageEdit activity;
	final RelativeLayout jay;

	Editor() throws Exception {
		activity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(jpeg(200, 100))));
		jay = activity.findViewById(R.id.jay);
	}

	static File jpeg(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.YELLOW);
		// JPEG is lossy, so the decoded pixels may differ slightly from pure yellow; the temporary
		// file is left in place.
		File file = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static ImageEdit open(Intent intent) {
		// setup() takes the activity through creation to resumed and visible, so its views are
		// laid out and sized before tests read them.
		return Robolectric.buildActivity(ImageEdit.class, intent).setup().get();
	}

	GridView openGrid(int button) {
		activity.findViewById(button).performClick();
		idle();
		// This is the grid of whichever dialog was shown last, so the clicked button must have
		// opened one.
		return ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
	}

	void addSticker(int index) {
		GridView grid = openGrid(R.id.a1);
		// The index must name a child the grid has already laid out, since getChildAt covers only
		// those.
		grid.performItemClick(grid.getChildAt(index), index, 0);
		idle();
	}

	int pixel(int x, int y) {
		// The offscreen bitmap has jay's size, so x and y are in jay's coordinates and must lie
		// inside it.
		Bitmap drawn = Bitmap.createBitmap(jay.getWidth(), jay.getHeight(), Bitmap.Config.ARGB_8888);
		jay.draw(new Canvas(drawn));
		return drawn.getPixel(x, y);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
