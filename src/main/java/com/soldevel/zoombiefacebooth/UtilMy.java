package com.soldevel.zoombiefacebooth;

/**
 * Grid position i adds the sticker at index i here; the tests expect red, green, blue in that
 * order.
 */
public class UtilMy {
	// The stickers offered in category 1.
	public static Integer[] gyms_large = { R.drawable.sticker_red,
			R.drawable.sticker_green, R.drawable.sticker_blue };
}
