/*
 * One Robolectric test of an ActionMenu shown as a popup at an anchor view. Clicking a disabled
 * item neither calls the listener nor closes the popup. Clicking an enabled item reports its
 * position and action id, then dismisses the popup.
 */
package com.sylevo.quickaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionMenuTest {
    @Test
    public void enabledItemReportsItsIdAndDisabledItemDoesNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        // Making the anchor the content view attaches it to a window, which a popup anchored on it
        // needs.
        activity.setContentView(anchor);
        final List<Integer> calls = new ArrayList<Integer>();
        ActionMenu menu = new ActionMenu(activity, 0);
        ActionItem off = new ActionItem(22, "Off", null);
        off.setEnabled(false);
        menu.add(new ActionItem(11, "On", null));
        menu.add(off);
        menu.setActionListener(new ActionMenu.ActionListener() {
            @Override
            public void onAction(ActionMenu source, int pos, int actionId) {
                calls.add(pos);
                calls.add(actionId);
            }
        });
        menu.show(anchor);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content is the row of items in the order they were added: index 0 is "On"
        // (id 11) and index 1 is "Off" (id 22).
        ViewGroup row = (ViewGroup) window.getContentView();
        row.getChildAt(1).performClick();
        assertTrue(calls.isEmpty());
        assertTrue(window.isShowing());
        row.getChildAt(0).performClick();
        // calls records pos and then actionId, so a click on the first item gives position 0 and
        // id 11.
        assertEquals(Arrays.asList(0, 11), calls);
        assertFalse(window.isShowing());
    }
}
