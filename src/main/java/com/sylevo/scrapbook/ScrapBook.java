/*
 * A single static field with no methods; callers set and read it directly.
 */
package com.sylevo.scrapbook;

import android.app.Activity;

/**
 * Holds only the screen reference that ImageViewer finishes for this feature's flow. Nothing in
 * this code starts that flow, so it stays null.
 */
public class ScrapBook {

    public static Activity activityInstance;
}
