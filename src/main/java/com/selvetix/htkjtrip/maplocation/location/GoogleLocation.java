package com.selvetix.htkjtrip.maplocation.location;

/**
 * A position from the platform location manager, as LocationManager stores it.
 */
public class GoogleLocation extends MapLocation {
}
