/*
 * A View that adds a selectedCategory getter; nothing here sets the field, so it reads 0.
 */
package com.soldevel.zoombiefacebooth;

import android.content.Context;
import android.view.View;

public class SignatureView extends View {
	private int selectedCategory;

	public SignatureView(Context context) {
		super(context);
	}

	public int getSelectedCategory() {
		return selectedCategory;
	}
}
