package com.selvetix.htkjtrip.maplocation.location;

/**
 * A position from AMap location, as LocationManager stores it.
 */
public class NaviMapLocation extends MapLocation {
}
