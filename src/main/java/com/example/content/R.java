package com.example.content;

public final class R {
    public static final class drawable {
        public static final int ic_action_search = 2130837563;
        public static final int ic_launcher = 2130837564;
    }
    public static final class string {
        public static final int app_name = 2131099648;
    }
    public static final class style {
        public static final int AppTheme = 2131165184;
    }
}
