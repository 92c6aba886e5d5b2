/*
 * Declares the C2D_MESSAGE permission name string inside a nested permission class.
 */
package com.cyvinor.musicalyvideodownloader;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cyvinor.musicalyvideodownloader.permission.C2D_MESSAGE";
    }
}
