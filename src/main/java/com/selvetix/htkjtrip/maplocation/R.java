package com.selvetix.htkjtrip.maplocation;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }
        public static int oncall_arrow      = 0x7f070143;
        public static int oncall_icon_car   = 0x7f070145;
        public static int oncall_icon_end   = 0x7f070146;
        public static int oncall_icon_start = 0x7f070149;
    }

    public static final class string {
        private string() {
        }
        public static int amap_route_overlay_info_road_condition_deep_red = 0x7f0c0023;
        public static int amap_route_overlay_info_road_condition_green    = 0x7f0c0024;
        public static int amap_route_overlay_info_road_condition_red      = 0x7f0c0025;
        public static int amap_route_overlay_info_road_condition_yellow   = 0x7f0c0026;
        public static int app_name                                        = 0x7f0c0028;
        public static int locate_amap                                     = 0x7f0c00ab;
        public static int locate_bmap                                     = 0x7f0c00ac;
        public static int locate_failed                                   = 0x7f0c00ad;
        public static int locate_gmap                                     = 0x7f0c00ae;
    }
}
