/*
 * Holds one permission name constant, read as Manifest.permission.MAPS_RECEIVE.
 */
package br.com.raldeto.vivacupom;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE=".permission.MAPS_RECEIVE";
    }
}
