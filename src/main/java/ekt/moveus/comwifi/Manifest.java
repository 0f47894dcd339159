/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package ekt.moveus.comwifi;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "ekt.moveus.comwifi.permission.C2D_MESSAGE";
    }
}
