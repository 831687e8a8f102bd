package io.gallero.sdk.barcode;

public final class R {
    private R() {}

    public static final class attr {
        public static int drawShadow = 2130969018;
        public static int polygonAutoSnapStrokeWidth = 2130969600;
        public static int polygonAutoSnappingProgressStrokeColor = 2130969601;
        public static int polygonFillColor = 2130969602;
        public static int polygonFillDeclinedColor = 2130969604;
        public static int polygonFillHighlightedColor = 2130969605;
        public static int polygonRoundedCornersRadius = 2130969606;
        public static int polygonStrokeColor = 2130969607;
        public static int polygonStrokeDeclinedColor = 2130969609;
        public static int polygonStrokeHighlightedColor = 2130969610;
        public static int polygonStrokeWidth = 2130969611;
        public static int textColor = 2130969897;
        public static int textContainerColor = 2130969900;
        public static int textContainerHighlightedColor = 2130969901;
        public static int textHighlightedColor = 2130969904;

        private attr() {}
    }

    public static final class dimen {
        public static int barcode_polygon_text_max_width = 2131165266;

        private dimen() {}
    }

    public static final class drawable {
        public static int ic_gallero_checkmark = 2131230972;
        public static int gallero_arrow_forward_widget = 2131231065;

        private drawable() {}
    }

    public static final class id {
        public static int barcodes_polygon_view = 2131361898;
        public static int finder_overlay = 2131362093;
        public static int gallero_camera_view = 2131362349;

        private id() {}
    }

    public static final class layout {
        public static int gallero_sdk_barcode_scan_count_view = 2131558542;
        public static int gallero_sdk_barcode_scanner_view = 2131558543;

        private layout() {}
    }

    public static final class styleable {
        public static int BarcodePolygonsStaticView_drawShadow = 0;
        public static int BarcodePolygonsStaticView_polygonAutoSnapStrokeWidth = 1;
        public static int BarcodePolygonsStaticView_polygonAutoSnappingProgressStrokeColor = 2;
        public static int BarcodePolygonsStaticView_polygonFillColor = 3;
        public static int BarcodePolygonsStaticView_polygonFillDeclinedColor = 4;
        public static int BarcodePolygonsStaticView_polygonRoundedCornersRadius = 5;
        public static int BarcodePolygonsStaticView_polygonStrokeColor = 6;
        public static int BarcodePolygonsStaticView_polygonStrokeDeclinedColor = 7;
        public static int BarcodePolygonsStaticView_polygonStrokeWidth = 8;
        public static int BarcodePolygonsView_drawShadow = 0;
        public static int BarcodePolygonsView_polygonAutoSnapStrokeWidth = 1;
        public static int BarcodePolygonsView_polygonAutoSnappingProgressStrokeColor = 2;
        public static int BarcodePolygonsView_polygonFillColor = 3;
        public static int BarcodePolygonsView_polygonFillHighlightedColor = 4;
        public static int BarcodePolygonsView_polygonRoundedCornersRadius = 5;
        public static int BarcodePolygonsView_polygonStrokeColor = 6;
        public static int BarcodePolygonsView_polygonStrokeHighlightedColor = 7;
        public static int BarcodePolygonsView_polygonStrokeWidth = 8;
        public static int BarcodePolygonsView_textColor = 9;
        public static int BarcodePolygonsView_textContainerColor = 10;
        public static int BarcodePolygonsView_textContainerHighlightedColor = 11;
        public static int BarcodePolygonsView_textHighlightedColor = 12;
        public static int[] BarcodePolygonsStaticView = {
            2130969018, 2130969600, 2130969601, 2130969602,
            2130969604, 2130969606, 2130969607, 2130969609,
            2130969611
        };
        public static int[] BarcodePolygonsView = {
            2130969018, 2130969600, 2130969601, 2130969602,
            2130969605, 2130969606, 2130969607, 2130969610,
            2130969611, 2130969897, 2130969900, 2130969901,
            2130969904
        };

        private styleable() {}
    }
}
