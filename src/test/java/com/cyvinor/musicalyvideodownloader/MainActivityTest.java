/*
 * Checks that a fresh MainActivity started with an empty save folder shows the URL field, the
 * download button and the grid, with the no-media view visible. Its emptySaveFolder helper is
 * shared with the other test classes so each can start from an empty folder.
 */
package com.cyvinor.musicalyvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // the save folder's path is static, so files left by an earlier test stay in it
    static void emptySaveFolder() {
        File[] files = new File(Utils.savePath).listFiles();
        // listFiles gives null when the folder doesn't exist yet, which is treated as an empty
        // folder.
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
    }

    @Test
    public void startShowsDownloadFormAndEmptyGallery() {
        emptySaveFolder();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.postUrl));
        assertNotNull(activity.findViewById(R.id.btnDownload));
        assertNotNull(activity.findViewById(R.id.photos_grid));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noMedia).getVisibility());
    }
}
