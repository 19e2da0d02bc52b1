/*
 * Drives stickers on the jay layout through the a1 sticker dialog, touch gestures, undo, redo and
 * delete, and checks the results by the colour of drawn pixels. The photo is child 0 of jay, and
 * each added sticker is a SandboxView appended on top at the centre. So the centre pixel (cx, cy)
 * shows the top sticker. Touches are sent to jay itself, which hands them to the topmost child
 * whose drawn bitmap holds the down point.
 */
package com.soldevel.zoombiefacebooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
	private Editor editor;
	private RelativeLayout jay;
	/**
	 * The centre of jay, read after the first layout.
	 */
	private int cx, cy;

	@Before
	public void openPhoto() throws Exception {
		editor = new Editor();
		jay = editor.jay;
		cx = jay.getWidth() / 2;
		cy = jay.getHeight() / 2;
	}

	private void touch(int action, float... xy) {
		// Each (x, y) pair becomes one pointer, with ids 0, 1 and so on in order.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The fixed arguments give time 0, no meta or button state, a precision of 1, device 0 and
		// a touchscreen source.
		jay.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1,
				1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	@Test
	public void addsStickersFromTheCategoryDialog() {
		GridView grid = editor.openGrid(R.id.a1);
		// The grid has one cell for each entry of UtilMy.gyms_large.
		assertEquals(UtilMy.gyms_large.length, grid.getChildCount());
		ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
		// Closing the dialog without a pick leaves only the photo.
		assertEquals(1, jay.getChildCount());

		editor.addSticker(0);
		// Picking a sticker also closes its dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		editor.addSticker(1);
		assertEquals(3, jay.getChildCount());
		assertEquals(1, ((SandboxView) jay.getChildAt(2)).getSelectedCategory());
		// Cell 1 is the green sticker in UtilMy's order, now on top at the centre.
		assertEquals(Color.GREEN, editor.pixel(cx, cy));
	}

	@Test
	public void dragsAndPinchesASticker() {
		editor.addSticker(0);
		// Moves the red sticker 60 px right, so it covers cx+60 and no longer the centre.
		drag(cx, cy, cx + 60, cy);
		assertEquals(Color.RED, editor.pixel(cx + 60, cy));
		assertFalse(Color.RED == editor.pixel(cx, cy));

		touch(MotionEvent.ACTION_DOWN, cx + 50, cy);
		// Pointer index 1 in the action's index bits marks the second pointer as the one going
		// down.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				cx + 50, cy, cx + 70, cy);
		// The fingers start 20 px apart around cx+60 and end 80 px apart around it, a scale of 4.
		// So cx-40, 100 px left of the midpoint, now shows what lay 25 px left of it before.
		touch(MotionEvent.ACTION_MOVE, cx + 20, cy, cx + 100, cy);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				cx + 20, cy, cx + 100, cy);
		touch(MotionEvent.ACTION_UP, cx + 20, cy);
		assertEquals(Color.RED, editor.pixel(cx - 40, cy));
		// Lifting the fingers leaves the shared mode at NONE.
		assertEquals(ImageEdit.NONE, ImageEdit.mode);
	}

	@Test
	public void dragOutsideTheTopStickerMovesTheOneBelow() {
		editor.addSticker(0);
		drag(cx, cy, cx, cy + 100);
		editor.addSticker(1);
		// The red sticker was moved down 100 px. This drag starts below the green one, which
		// refuses it, so the red sticker beneath moves right while green stays at the centre.
		drag(cx, cy + 100, cx + 100, cy + 100);
		assertEquals(Color.RED, editor.pixel(cx + 100, cy + 100));
		assertEquals(Color.GREEN, editor.pixel(cx, cy));
	}

	@Test
	public void undoAndRedoTheTopSticker() {
		editor.activity.findViewById(R.id.undo).performClick();
		// Undo with no sticker added leaves the photo alone.
		assertEquals(1, jay.getChildCount());

		editor.addSticker(0);
		editor.addSticker(1);
		View top = jay.getChildAt(2);
		editor.activity.findViewById(R.id.undo).performClick();
		assertEquals(2, jay.getChildCount());
		assertEquals(Color.RED, editor.pixel(cx, cy));
		editor.activity.findViewById(R.id.redo).performClick();
		// Redo puts back the very view that undo removed, again on top.
		assertSame(top, jay.getChildAt(2));
		assertEquals(Color.GREEN, editor.pixel(cx, cy));
	}

	@Test
	public void deletesOneOfSeveralThroughTheDialogAndALoneOneDirectly() {
		editor.addSticker(0);
		editor.addSticker(1);
		editor.addSticker(2);
		View first = jay.getChildAt(1), last = jay.getChildAt(3);
		GridView grid = editor.openGrid(R.id.delete);
		assertEquals(3, grid.getChildCount());
		// Cell 1 stands for the middle sticker; removing it keeps the other two in their order.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals(3, jay.getChildCount());
		assertSame(first, jay.getChildAt(1));
		assertSame(last, jay.getChildAt(2));

		editor.activity.findViewById(R.id.undo).performClick();
		editor.activity.findViewById(R.id.delete).performClick();
		// Undo removes the top sticker, and with one sticker left, delete removes it at once
		// without a dialog.
		assertEquals(1, jay.getChildCount());
	}
}
