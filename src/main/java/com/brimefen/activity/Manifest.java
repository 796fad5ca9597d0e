/*
 * Holds the app's C2D_MESSAGE permission name as a string constant in the nested permission class.
 */
package com.brimefen.activity;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.brimefen.activity.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
