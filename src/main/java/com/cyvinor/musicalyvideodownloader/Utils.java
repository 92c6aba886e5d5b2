/*
 * Holds state shared across the app: the external-storage folder where videos are saved and the
 * grid positions currently selected, which the gallery adapter reads to dim items; it also offers
 * a network check.
 */
package com.cyvinor.musicalyvideodownloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.util.ArrayList;

public class Utils {

    public static String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicalyVideoDownloader/";
    public static ArrayList<Integer> selectedPosition = new ArrayList<>();

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A device with no active network gives null here, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
