/*
 * A plain holder of a menu entry's data. ActionMenu reads these package-private fields each time
 * it builds the popup, so a change to enabled takes effect on the next show.
 */
package com.sylevo.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of an ActionMenu: the id passed to the listener, a title and an icon. A disabled item
 * is shown dimmed and ignores taps.
 */
public class ActionItem {
    final int actionId;
    final String title;
    final Drawable icon;
    boolean enabled = true;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
