/*
 * Declares the package's cloud-to-device messaging permission name as a constant.
 */
package com.pelnodor.neo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pelnodor.neo.permission.C2D_MESSAGE";
    }
}
