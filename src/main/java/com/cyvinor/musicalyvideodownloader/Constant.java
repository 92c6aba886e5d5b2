/*
 * Holds app-wide static strings: the interstitial ad unit ID and a page address.
 */
package com.cyvinor.musicalyvideodownloader;

public class Constant {
    public static String INTRESTITIAL_AD_PUB_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String ad_main = "http://downloader.example//game_guide/first_game_guide.php";
}
