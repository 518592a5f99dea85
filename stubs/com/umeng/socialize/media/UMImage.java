// Stand-in for the closed Umeng share SDK (com.umeng.socialize.media.UMImage): the picture of a share. The share
// board here shows only text and link, so the bitmap is not kept.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }
}
