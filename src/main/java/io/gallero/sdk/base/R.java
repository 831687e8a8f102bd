package io.gallero.sdk.base;

public final class R {
    private R() {}

    public static final class attr {
        public static int drawShadow = 2130969018;
        public static int finder_view_id = 2130969113;
        public static int fixed_height = 2130969117;
        public static int fixed_width = 2130969118;
        public static int max_height = 2130969468;
        public static int max_width = 2130969469;
        public static int min_padding = 2130969482;
        public static int overlay_color = 2130969562;
        public static int overlay_stroke_color = 2130969563;
        public static int polygonAutoSnapStrokeWidth = 2130969600;
        public static int polygonAutoSnappingProgressStrokeColor = 2130969601;
        public static int polygonFillColor = 2130969602;
        public static int polygonFillColorOK = 2130969603;
        public static int polygonFillDeclinedColor = 2130969604;
        public static int polygonFillHighlightedColor = 2130969605;
        public static int polygonRoundedCornersRadius = 2130969606;
        public static int polygonStrokeColor = 2130969607;
        public static int polygonStrokeColorOK = 2130969608;
        public static int polygonStrokeDeclinedColor = 2130969609;
        public static int polygonStrokeHighlightedColor = 2130969610;
        public static int polygonStrokeWidth = 2130969611;
        public static int sbsdk_corner_radius = 2130969670;
        public static int stroke_width = 2130969793;
        public static int textColor = 2130969897;
        public static int textContainerColor = 2130969900;
        public static int textContainerHighlightedColor = 2130969901;
        public static int textHighlightedColor = 2130969904;
        public static int use_bounce_interpolator = 2130970021;

        private attr() {}
    }

    public static final class color {
        public static int default_finder_overlay_color = 2131099714;
        public static int default_finder_overlay_stroke_color = 2131099715;
        public static int ui_scanning_manual_tint = 2131100530;
        public static int ui_shutterButtonColor = 2131100531;

        private color() {}
    }

    public static final class dimen {
        public static int default_finder_corner_radius = 2131165281;
        public static int default_finder_inner_threshold = 2131165282;
        public static int default_finder_outer_threshold = 2131165283;
        public static int default_finder_stroke_width = 2131165284;
        public static int default_min_finder_padding = 2131165285;
        public static int document_thumbnail_size = 2131165336;
        public static int edit_polygon_handle_size = 2131165337;
        public static int finder_view_margin = 2131165341;
        public static int magnetic_line_treshold = 2131165742;
        public static int magnifier_cross_size = 2131165743;
        public static int magnifier_cross_stroke_width = 2131165744;
        public static int magnifier_margin = 2131165745;
        public static int magnifier_raduis = 2131165746;
        public static int magnifier_stroke_width = 2131165747;
        public static int polygon_autosnap_stroke_width = 2131166002;
        public static int polygon_stroke_radius = 2131166003;
        public static int polygon_stroke_width = 2131166004;
        public static int take_picture_size = 2131166113;
        public static int touch_focus_polygon_width = 2131166122;

        private dimen() {}
    }

    public static final class id {
        public static int camera_container = 2131361938;
        public static int camera_preview_view = 2131361940;
        public static int finder_bottom_placeholder = 2131362090;
        public static int finder_center_placeholder = 2131362091;
        public static int finder_description = 2131362092;
        public static int finder_overlay = 2131362093;
        public static int finder_override = 2131362094;
        public static int finder_override_container = 2131362095;
        public static int finder_top_placeholder = 2131362096;
        public static int flashView = 2131362107;
        public static int frozen_preview_overlay_view = 2131362114;

        private id() {}
    }

    public static final class layout {
        public static int gallero_camerax_view = 2131558540;

        private layout() {}
    }

    public static final class raw {
        public static int bleep = 2131886080;

        private raw() {}
    }

    public static final class styleable {
        public static int[] FadeAnimationView = { 2130970021 };
        public static int FadeAnimationView_use_bounce_interpolator = 0;
        public static int[] FinderOverlayView = {
            2130969117, 2130969118, 2130969468, 2130969469,
            2130969482, 2130969562, 2130969563, 2130969670,
            2130969793
        };
        public static int FinderOverlayView_fixed_height = 0;
        public static int FinderOverlayView_fixed_width = 1;
        public static int FinderOverlayView_max_height = 2;
        public static int FinderOverlayView_max_width = 3;
        public static int FinderOverlayView_min_padding = 4;
        public static int FinderOverlayView_overlay_color = 5;
        public static int FinderOverlayView_overlay_stroke_color = 6;
        public static int FinderOverlayView_sbsdk_corner_radius = 7;
        public static int FinderOverlayView_stroke_width = 8;
        public static int[] IGalleroCameraView = { 2130969113 };
        public static int IGalleroCameraView_finder_view_id = 0;

        public static int[] PolygonView = {
            2130969018, 2130969600, 2130969601, 2130969602,
            2130969603, 2130969606, 2130969607, 2130969608,
            2130969611
        };
        public static int PolygonView_drawShadow = 0;
        public static int PolygonView_polygonAutoSnapStrokeWidth = 1;
        public static int PolygonView_polygonAutoSnappingProgressStrokeColor = 2;
        public static int PolygonView_polygonFillColor = 3;
        public static int PolygonView_polygonFillColorOK = 4;
        public static int PolygonView_polygonRoundedCornersRadius = 5;
        public static int PolygonView_polygonStrokeColor = 6;
        public static int PolygonView_polygonStrokeColorOK = 7;
        public static int PolygonView_polygonStrokeWidth = 8;

        private styleable() {}
    }
}
