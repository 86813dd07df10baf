/*
 * ObjectImages for "genobjects", passing the fixed sizes 512, 512 and 128.
 */
package com.renvirex.strategy.view;

import android.content.Context;

public class GenObjectImages extends ObjectImages {
    public GenObjectImages(Context context) {
        super(context, "genobjects", 512, 512, 128);
    }
}
