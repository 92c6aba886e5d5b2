/*
 * Seeds the save folder with three small files, starts MainActivity and walks through the
 * gallery's selection mode. A plain tap selects nothing, a long press starts selection, later taps
 * toggle positions, and delete removes the chosen files and hides the delete bar. It then checks
 * that deselecting the only selected item also hides the bar, and that deleting the last file
 * empties the grid and shows the no-media view.
 */
package com.cyvinor.musicalyvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

    private GridView grid;

    @Test
    public void listsSelectsAndDeletesSavedVideos() throws Exception {
        // The folder has to exist before files are written into it, and the activity that would
        // create it is only built later.
        new File(Utils.savePath).mkdirs();
        MainActivityTest.emptySaveFolder();
        for (String name : new String[]{"1.mp4", "2.mp4", "3.mp4"}) {
            try (FileOutputStream out = new FileOutputStream(Utils.savePath + name)) {
                // The contents are not real videos; only the file names and whether the files
                // exist matter here.
                out.write(name.getBytes());
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = activity.findViewById(R.id.photos_grid);
        View relDelete = activity.findViewById(R.id.rel_delete);
        View noMedia = activity.findViewById(R.id.noMedia);
        assertEquals(3, grid.getCount());
        assertEquals(View.GONE, noMedia.getVisibility());

        tap(0);
        // A tap outside selection mode must not select anything.
        assertTrue(Utils.selectedPosition.isEmpty());

        longPress(0);
        tap(1);
        tap(2);
        tap(1);
        // The long press selected 0, the taps added 1 and 2, then removed 1 again, leaving [0, 2]
        // in the order of selection.
        assertEquals(Arrays.asList(0, 2), Utils.selectedPosition);
        assertEquals(View.VISIBLE, relDelete.getVisibility());
        assertEquals(0.5f, grid.getChildAt(0).getAlpha(), 0);
        assertEquals(1f, grid.getChildAt(1).getAlpha(), 0);
        // Paths are read before deleting, since positions shift once items go.
        String kept = (String) grid.getItemAtPosition(1);
        String deleted1 = (String) grid.getItemAtPosition(0), deleted2 = (String) grid.getItemAtPosition(2);

        activity.findViewById(R.id.delete_btn).performClick();
        assertFalse(new File(deleted1).exists() || new File(deleted2).exists());
        assertTrue(new File(kept).exists());
        assertEquals(1, grid.getCount());
        assertEquals(View.GONE, relDelete.getVisibility());

        longPress(0);
        tap(0);
        assertEquals(View.GONE, relDelete.getVisibility());
        longPress(0);
        activity.findViewById(R.id.delete_btn).performClick();
        // The grid's child views are only refreshed after the main looper runs the pending layout.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getChildCount());
        assertEquals(View.VISIBLE, noMedia.getVisibility());
    }

    private void tap(int position) {
        // The position is also passed as the id, matching the adapter's getItemId.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void longPress(int position) {
        // Calls the grid's long-click listener directly, skipping GridView's own long-press
        // detection.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
