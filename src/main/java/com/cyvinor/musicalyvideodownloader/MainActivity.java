/*
 * Makes sure the save folder exists, then adds the download form and the gallery only on a first
 * launch; after recreation the fragment manager restores the fragments it already holds, so adding
 * them again would duplicate them.
 */
package com.cyvinor.musicalyvideodownloader;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.io.File;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        new File(Utils.savePath).mkdirs();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.download_container, new DownloadFragment())
                    .add(R.id.gallery_container, new GalleryFragment())
                    .commit();
        }
    }
}
