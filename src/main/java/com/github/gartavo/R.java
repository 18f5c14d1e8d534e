package com.github.gartavo;

public final class R {
    public static final class anim {
        public static final int swipe_loading=0x7f05000e;
    }
    public static final class attr {
        public static final int dividerColor=0x7f0100de;
        public static final int indicatorColor=0x7f0100dc;
        public static final int indicatorHeight=0x7f0100df;
        public static final int scrollOffset=0x7f0100e3;
        public static final int shouldExpand=0x7f0100e5;
        public static final int tabBackground=0x7f0100e4;
        public static final int tabDividerPadding=0x7f0100e1;
        public static final int tabPaddingLeftRight=0x7f0100e2;
        public static final int underlineColor=0x7f0100dd;
        public static final int underlineHeight=0x7f0100e0;
    }
    public static final class color {
        public static final int vpi_tab_color=0x7f0b004d;
        public static final int vpi_tab_pressed=0x7f0b003f;
    }
    public static final class drawable {
        public static final int vpi_tab_indicator=0x7f020058;
    }
    public static final class id {
        public static final int bottom_progress_bar=0x7f0c00c8;
    }
    public static final class layout {
        public static final int swipe_footer=0x7f04003e;
    }
    public static final class mipmap {
        public static final int swipe_loading01=0x7f030040;
        public static final int swipe_loading02=0x7f030041;
        public static final int swipe_loading03=0x7f030042;
        public static final int swipe_loading04=0x7f030043;
        public static final int swipe_loading05=0x7f030044;
        public static final int swipe_loading06=0x7f030045;
        public static final int swipe_loading07=0x7f030046;
        public static final int swipe_loading08=0x7f030047;
        public static final int swipe_loading09=0x7f030048;
        public static final int swipe_loading10=0x7f030049;
        public static final int swipe_loading11=0x7f03004a;
        public static final int swipe_loading12=0x7f03004b;
    }
    public static final class styleable {
        public static final int[] ViewPagerIndicator = {
            0x7f0100dc, 0x7f0100dd, 0x7f0100de, 0x7f0100df, 
            0x7f0100e0, 0x7f0100e1, 0x7f0100e2, 0x7f0100e3, 
            0x7f0100e4, 0x7f0100e5
        };
        public static final int ViewPagerIndicator_dividerColor = 2;
        public static final int ViewPagerIndicator_indicatorColor = 0;
        public static final int ViewPagerIndicator_indicatorHeight = 3;
        public static final int ViewPagerIndicator_scrollOffset = 7;
        public static final int ViewPagerIndicator_shouldExpand = 9;
        public static final int ViewPagerIndicator_tabBackground = 8;
        public static final int ViewPagerIndicator_tabDividerPadding = 5;
        public static final int ViewPagerIndicator_tabPaddingLeftRight = 6;
        public static final int ViewPagerIndicator_underlineColor = 1;
        public static final int ViewPagerIndicator_underlineHeight = 4;
    }
}
