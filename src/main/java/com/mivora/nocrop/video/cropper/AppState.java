/*
 * Keeps static state shared across the app's screens: font asset paths with a loaded flag, a
 * placeholder bitmap, and the video list that SVideo fills and VideoListAdapter shows.
 */
package com.mivora.nocrop.video.cropper;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class AppState {

    public static Bitmap placeholderBitmap = null;
    public static Boolean fontsLoaded = false;

    public static String[] fontAssets = new String[] {
            "font/myriad_pro.ttf",
            "font/curlz.ttf",
            "font/chiller.ttf",
            "font/forte.ttf",
            "font/gigi.ttf",
            "font/harington.ttf"
    };
    public static ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();
    /**
     * Reads the size from the system resources, so it needs no Context; the result is in pixels.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
