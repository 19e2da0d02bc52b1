/*
 * Draws one bitmap through a Matrix and turns touches on it into drags and pinch-zooms. At the
 * start of each gesture the matrix is copied into savedMatrix, and every move rebuilds the matrix
 * from that copy plus the whole offset or scale since the start, so steps never compound. The
 * gesture mode and the pinch midpoint are static fields of ImageEdit, shared by every SandboxView.
 * A touch that begins outside the drawn bitmap returns false, so the parent layout offers it to
 * the view beneath.
 */
package com.soldevel.zoombiefacebooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

// Draws one bitmap (the photo or a sticker) that one finger drags and two fingers pinch-zoom.
public class SandboxView extends View {
	private final Bitmap bitmap;
	/**
	 * Stored as given and not used in drawing; getSelectedCategory hands it back.
	 */
	private final int selectedCategory;
	// Where the bitmap is drawn, and where it was when the gesture began.
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	/**
	 * The first finger's position at ACTION_DOWN; a drag's offset is measured from here.
	 */
	private final PointF start = new PointF();
	/**
	 * The finger spacing when the second finger landed, used as the divisor of the zoom scale.
	 */
	private float oldDist;

	public SandboxView(Context context, Bitmap bitmap, int selectedCategory) {
		super(context);
		this.bitmap = bitmap;
		this.selectedCategory = selectedCategory;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getSelectedCategory() {
		return selectedCategory;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Centred when first laid out; later the gestures move it.
		if (oldw == 0 && oldh == 0) {
			matrix.setTranslate((w - bitmap.getWidth()) / 2f,
					(h - bitmap.getHeight()) / 2f);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, matrix, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch outside the drawn bitmap is left to the views below.
			RectF drawn = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// mapRect turns the bitmap's own bounds into the on-screen box it covers after moves
			// and zooms.
			matrix.mapRect(drawn);
			if (!drawn.contains(event.getX(), event.getY())) {
				// Returning false on the down event hands the whole gesture to the next sibling
				// below in the RelativeLayout.
				return false;
			}
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			ImageEdit.mode = ImageEdit.DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			savedMatrix.set(matrix);
			// The midpoint of the first two pointers is the fixed point that the later zoom scales
			// around.
			ImageEdit.mid.set((event.getX(0) + event.getX(1)) / 2,
					(event.getY(0) + event.getY(1)) / 2);
			ImageEdit.mode = ImageEdit.ZOOM;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ImageEdit.mode == ImageEdit.DRAG) {
				matrix.set(savedMatrix);
				// The offset is measured from the starting point and applied to the saved matrix,
				// not added to the current one.
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (ImageEdit.mode == ImageEdit.ZOOM) {
				// For example, fingers that start 20 px apart and are now 80 px apart give a scale
				// of 4 around the saved midpoint.
				float scale = spacing(event) / oldDist;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, ImageEdit.mid.x, ImageEdit.mid.y);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture, so a finger left on the screen moves nothing
			// until a new ACTION_DOWN.
			ImageEdit.mode = ImageEdit.NONE;
			break;
		}
		// Every event after an accepted down is claimed, so the rest of the gesture stays with
		// this view.
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Straight-line distance between pointers 0 and 1, so the event must carry at least two
		// pointers.
		return (float) Math.sqrt(x * x + y * y);
	}
}
