package com.jaltemex.osmdroid;

public final class R {

    public static final class drawable {
        public static final int center = 2130837513;
        public static final int direction_arrow = 2130837540;
        public static final int ic_launcher = 2130837548;
        public static final int ic_menu_compass = 2130837549;
        public static final int ic_menu_mapmode = 2130837552;
        public static final int ic_menu_mylocation = 2130837553;
        public static final int ic_menu_offline = 2130837554;
        public static final int marker_default = 2130837564;
        public static final int marker_default_focused_base = 2130837565;
        public static final int navto_small = 2130837566;
        public static final int next = 2130837567;
        public static final int person = 2130837569;
        public static final int previous = 2130837572;
    }

    public static final class layout {
        public static final int main = 2130903052;
    }

    public static final class string {
        public static final int app_name = 2131230732;
        public static final int base = 2131230737;
        public static final int base_nl = 2131230738;
        public static final int bing = 2131230741;
        public static final int cloudmade_small = 2131230755;
        public static final int cloudmade_standard = 2131230756;
        public static final int cyclemap = 2131230796;
        public static final int fiets_nl = 2131230824;
        public static final int hello = 2131230842;
        public static final int hills = 2131230862;
        public static final int landscape = 2131230874;
        public static final int mapnik = 2131230886;
        public static final int mapquest_aerial = 2131230888;
        public static final int mapquest_osm = 2131230889;
        public static final int outdoors = 2131230913;
        public static final int public_transport = 2131230925;
        public static final int roads_nl = 2131230933;
        public static final int topo = 2131230967;
    }
}
