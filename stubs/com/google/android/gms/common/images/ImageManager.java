// Stand-in for Play services' ImageManager.
package com.google.android.gms.common.images;

import android.content.Context;

public class ImageManager {
    private ImageManager() {
    }

    public static ImageManager create(Context context) {
        return new ImageManager();
    }
}
