/*
 * Shows the videos saved under Utils.savePath in a grid and lets the user select and delete them.
 * fetchingMediaFromDirectory refills the static results list that the grid adapter shows;
 * DownloadFragment also calls it through the static fields after each download. A long press
 * starts selection mode with one position in Utils.selectedPosition, later taps toggle positions,
 * and selection mode ends when the set becomes empty. Delete removes the selected files and
 * rescans the folder. An interstitial ad is requested each time the view is created and shown as
 * soon as it loads.
 */
package com.cyvinor.musicalyvideodownloader;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GalleryFragment extends Fragment {

    /**
     * File paths shown by the grid, cleared and refilled on every rescan.
     */
    public static ArrayList<String> results = new ArrayList<>();
    private static Activity activity;
    /**
     * Static selection-mode flag, so it is reset on every new view.
     */
    private static boolean setMultipleSelection = false;
    public static GalleryAdapter galleryAdapter;
    public static GridView photos_grid;
    View rootview;
    private InterstitialAd interstitial;
    public static ImageView delete_btn;
    public static RelativeLayout rel_delete, noMedia;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.downloaded, container, false);
        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            interstitial = new InterstitialAd(getActivity());
            interstitial.setAdUnitId(Constant.INTRESTITIAL_AD_PUB_ID);
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitial.isLoaded()) {
                        // Shows the ad immediately once it has loaded.
                        interstitial.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

            });
        } catch (Exception e) {
        }
        // Any failure while setting up the ad is ignored, and the rest of the view setup still
        // runs.
        activity = getActivity();
        setMultipleSelection = false;
        rel_delete = rootview.findViewById(R.id.rel_delete);
        noMedia = rootview.findViewById(R.id.noMedia);
        delete_btn = rootview.findViewById(R.id.delete_btn);
        photos_grid = rootview.findViewById(R.id.photos_grid);
        // The adapter gets the static results list that later rescans refill before calling
        // notifyDataSetChanged.
        galleryAdapter = new GalleryAdapter(activity, results);
        photos_grid.setAdapter(galleryAdapter);

        fetchingMediaFromDirectory();

        photos_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press throws away any earlier selection and starts a new one holding only
                // this position.
                Utils.selectedPosition.clear();
                setMultipleSelection = true;
                Utils.selectedPosition.add(position);
                rel_delete.setVisibility(View.VISIBLE);
                return true;
            }
        });

        photos_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (setMultipleSelection) {
                    // Toggles the tapped position. Example: with [2, 5] selected, tapping 5 finds
                    // index 1 and removes it, leaving [2]; tapping 7 adds it, giving [2, 7].
                    int localIndex = Utils.selectedPosition.indexOf(position);
                    if (localIndex == -1) {
                        Utils.selectedPosition.add(position);
                    } else {
                        // Removes by the list index found above, not by the grid position.
                        Utils.selectedPosition.remove(localIndex);

                    }
                    // Deselecting the last item leaves selection mode and hides the delete bar.
                    if (Utils.selectedPosition.size() <= 0) {
                        setMultipleSelection = false;
                        rel_delete.setVisibility(View.GONE);
                        Utils.selectedPosition.clear();
                    }
                    galleryAdapter.notifyDataSetChanged();
                }
            }
        });
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMultipleSelection = false;
                rel_delete.setVisibility(View.GONE);
                deleteFiles();
            }
        });
        return rootview;
    }

    private void deleteFiles() {
        // Takes the first selected position, maps it to a path, then drops it from the selection.
        // results is not changed until the rescan below, so each position still points at the same
        // path throughout the loop.
        while (Utils.selectedPosition.size() > 0) {
            File videoFile = new File(results.get(Utils.selectedPosition.get(0)));
            Utils.selectedPosition.remove(0);
            if (videoFile.exists()) {
                videoFile.delete();
            }
        }
        // Rescans so that the grid no longer shows the deleted files.
        fetchingMediaFromDirectory();
    }

    public static void fetchingMediaFromDirectory() {
        results.clear();
        // listFiles returns null when the folder is missing or cannot be read; that case leaves
        // results empty.
        File[] VideoFiles = new File(Utils.savePath).listFiles();
        if (VideoFiles != null) {
            for (File file : VideoFiles) {
                if (file.isFile()) {
                    // The path is savePath joined directly to the file name, so savePath must end
                    // with a separator for the path to resolve. Only regular files are listed.
                    results.add(Utils.savePath + file.getName());
                }
            }
        }
        if (results.size() == 0) {
            // An empty folder shows the empty-state view instead of a grid.
            noMedia.setVisibility(View.VISIBLE);
        } else {
            Collections.sort(results.subList(1, results.size()));
            noMedia.setVisibility(View.GONE);
            galleryAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
