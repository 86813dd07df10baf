/*
 * Serves the "ressources" sheet as 24 tiles: 4 columns, 6 rows.
 */
package com.renvirex.strategy.view;

import android.content.Context;

public class ResourceImages extends ObjectImages {
	public ResourceImages(Context context) {
		super(context, "ressources", 512, 512, 85);
	}
}
