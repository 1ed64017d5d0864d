/*
 * Robolectric tests of TextTabActivity: a ViewPager of eight pages of template thumbnails, plus
 * ratio buttons that resize the thumbnails and save the choice in the "Ratios" preferences.
 * Clicking a thumbnail starts CollageActivity with the page and position. The last test checks,
 * for every template that ImageCounts.perPage lists, that the layout named by
 * CollageActivity.layoutResourceName and its thumbnail drawable both exist, and that the cells in
 * the layout have the expected structure.
 */
package com.sylevo.picgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylevo.mixgramcollage.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextTabActivityTest {

    @Test
    public void ratioKeepsPageAndThumbnailOpensItsTemplate() {
        TextTabActivity activity = Robolectric.buildActivity(TextTabActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Page 2 is chosen before the ratio changes, to show that changing the ratio keeps the
        // current page.
        pager.setCurrentItem(2);

        TextView ratio3 = activity.findViewById(R.id.ratio3Btn);
        ratio3.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The third button stores 3 under Ratio_What in the "Ratios" preferences and is shown in
        // bold and coloured.
        assertEquals(3, activity.getSharedPreferences("Ratios", 0).getInt("Ratio_What", 0));
        assertEquals(Typeface.BOLD, ratio3.getTypeface().getStyle());
        assertEquals(activity.getResources().getColor(R.color.material_blue_700),
                ratio3.getCurrentTextColor());
        assertEquals(2, pager.getCurrentItem());

        // Each page tags its GridView with the page index written as a string.
        GridView grid = (GridView) pager.findViewWithTag("2");
        View cell = grid.getChildAt(1);
        View thumb = cell.findViewById(R.id.PagerImageView);
        // 2:3 thumbnails are taller than wide.
        assertTrue(thumb.getLayoutParams().width < thumb.getLayoutParams().height);
        grid.performItemClick(cell, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), started.getComponent().getClassName());
        // position is the grid index that was clicked (1), and page is the pager page (2).
        assertEquals(1, started.getIntExtra("position", -1));
        assertEquals(2, started.getIntExtra("page", -1));
    }

    /** Each button's words (w:h) describe the thumbnail shape its ratio gives. */
    @Test
    public void selectRatioSizesMatchTheButtonWords() {
        // Ratio 4 is stored before the activity is created, and commit writes it at once, so the
        // activity starts with the fourth button in bold.
        RuntimeEnvironment.getApplication().getSharedPreferences("Ratios", 0).edit()
                .putInt("Ratio_What", 4).commit();
        TextTabActivity activity = Robolectric.buildActivity(TextTabActivity.class).setup().get();
        TextView[] buttons = activity.ratioButtons;
        assertEquals(Typeface.BOLD, buttons[3].getTypeface().getStyle());
        int base = activity.baseWidth;
        // Expected cell sizes for ratios 1 to 4 are at index ratio-1. With base 300, ratio 2 gives
        // 300 by (int)(300/1.4) = 214, and ratio 4 gives (int)(300/1.6) = 187 by 214.
        int[][] sizes = {{base, base}, {base, (int) (base / 1.4)}, {(int) (base / 1.4), base},
                {(int) (base / 1.6), (int) (base / 1.4)}};
        // Counting down from 4 means the first pass checks the ratio restored from preferences
        // before selectRatio is ever called.
        for (int ratio = 4; ratio >= 1; ratio--) {
            if (ratio < 4) activity.selectRatio(ratio);
            assertEquals(sizes[ratio - 1][0], activity.cellWidth);
            assertEquals(sizes[ratio - 1][1], activity.cellHeight);
            String[] words = buttons[ratio - 1].getText().toString().split(":");
            float named = Float.parseFloat(words[0]) / Float.parseFloat(words[1]);
            // The 0.11 tolerance absorbs the int truncation and the 1.4 and 1.6 factors, which
            // only approximate the shapes named on the buttons.
            assertEquals(named, activity.cellWidth / (float) activity.cellHeight, 0.11f);
        }
    }

    @Test
    public void everyOfferedTemplateHasLinearLayoutCellsUsingAllNine() {
        Application app = RuntimeEnvironment.getApplication();
        // Created with new rather than through Robolectric, and used only for layoutResourceName,
        // so no lifecycle method runs.
        CollageActivity collage = new CollageActivity();
        int[] cellIds = {R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4, R.id.ll5, R.id.ll6, R.id.ll7,
                R.id.ll8, R.id.ll9};
        Set<Integer> used = new HashSet<Integer>();
        assertEquals(8, ImageCounts.perPage.length);
        for (int p = 0; p < 8; p++) {
            // Each page must list more than one template.
            assertTrue(ImageCounts.perPage[p] > 1);
            for (int n = 0; n < ImageCounts.perPage[p]; n++) {
                // Template n of page p must name a layout. A thumbnail drawable named p, page, p,
                // template, both counted from 1, must also exist, so page 0 template 2 needs p1p3.
                String name = collage.layoutResourceName(n, p);
                int layout = app.getResources().getIdentifier(name, "layout", app.getPackageName());
                assertNotEquals(name, 0, layout);
                assertNotEquals(0, app.getResources().getIdentifier("p" + (p + 1) + "p" + (n + 1),
                        "drawable", app.getPackageName()));
                View root = LayoutInflater.from(app).inflate(layout, null);
                for (int c = 0; c < cellIds.length; c++) {
                    View cell = root.findViewById(cellIds[c]);
                    // A template uses only some of the nine cells, and the absent ones are
                    // skipped.
                    if (cell == null) continue;
                    assertTrue(name, cell instanceof LinearLayout
                            && cell.getParent() instanceof LinearLayout);
                    // The cast holds because the line above checked that the cell's parent is a
                    // LinearLayout, and each cell must have a top margin above zero.
                    assertTrue(name, ((LinearLayout.LayoutParams) cell.getLayoutParams()).topMargin > 0);
                    used.add(c);
                }
            }
        }
        // Across all templates, each of ll1 to ll9 must appear at least once.
        assertEquals(9, used.size());
    }
}
