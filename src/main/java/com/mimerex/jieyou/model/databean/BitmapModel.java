/*
 * Plain holder pairing a Bitmap with integer output sizes and string media sizes.
 */
package com.mimerex.jieyou.model.databean;

import android.graphics.Bitmap;

public class BitmapModel {

    public int outWidth;
    public int outHeight;
    public String mediaWidth;
    public String mediaHeight;
    public Bitmap bitmap;

}
