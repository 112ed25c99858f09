/*
 * Holds the app's custom permission name as a string constant.
 */
package com.o12s.musiccare;

// @formatter:off
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="com.o12s.soundcare.permission.C2D_MESSAGE";
    }
}
