package com.DrameRo;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 0x7f0b000e;
        public static final int AppTheme = 0x7f0b00a3;
    }

    public static final class string {
        public static final int app_name = 0x7f090041;
        public static final int hello_world = 0x7f09009c;
        public static final int menu_settings = 0x7f0900c0;
    }
}
