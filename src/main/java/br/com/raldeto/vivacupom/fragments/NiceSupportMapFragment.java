package br.com.raldeto.vivacupom.fragments;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment the layouts hold (the map strip of ProximosActivity, the addresses map of
 * StoreActivity); the screens cast to it and use what SupportMapFragment gives.
 */
public class NiceSupportMapFragment extends SupportMapFragment {
}
