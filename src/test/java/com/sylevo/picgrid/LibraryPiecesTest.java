/*
 * Robolectric tests of three small pieces: the logger that LoggerFactory hands out,
 * NetworkUtils.isOnline, and the child oval that RevealColorView sizes on measure.
 * LoggerFactory.enabled is a static flag that every test shares, so tearDown sets it back to true
 * after each test.
 */
package com.sylevo.picgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import com.sylevo.photoeditor.vignette.logging.LoggerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @After
    public void tearDown() {
        // The logger test turns logging off, and without this reset later tests could run with
        // logging still off.
        LoggerFactory.enabled = true;
    }

    @Test
    public void loggerWritesWhileEnabledAndDiscardsWhenDisabled() {
        // Clearing first makes the count of 1 below refer only to this one debug call.
        ShadowLog.clear();
        // The message is a format string: %d takes 50 and %% gives a literal percent sign, so the
        // logged text is "50% done".
        LoggerFactory.getLogger("pieces").debug("%d%% done", 50);
        assertEquals(1, ShadowLog.getLogsForTag("pieces").size());
        assertEquals("50% done", ShadowLog.getLogsForTag("pieces").get(0).msg);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("pieces").get(0).type);

        LoggerFactory.enabled = false;
        LoggerFactory.getLogger("muted").info("dropped");
        assertTrue(ShadowLog.getLogsForTag("muted").isEmpty());
    }

    @Test
    public void isOnlineFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network at all, isOnline must report false.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isOnline(context));

        // A connected Wi-Fi NetworkInfo set as the active network is enough for isOnline to turn
        // true.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isOnline(context));
    }

    @Test
    public void revealViewIsAQuarterOfTheDiagonal() {
        RevealColorView view = new RevealColorView(RuntimeEnvironment.getApplication());
        // Exactly 300 by 400 px: the diagonal is sqrt(300² + 400²) = 500, and a quarter of that is
        // 125, which the oval takes as both its width and its height.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        View oval = view.getChildAt(0);
        assertEquals(125, oval.getMeasuredWidth());
        assertEquals(125, oval.getMeasuredHeight());
        // Measuring does not show the oval; it stays INVISIBLE.
        assertEquals(View.INVISIBLE, oval.getVisibility());
    }
}
