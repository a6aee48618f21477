package com.minovex.adsdk.common;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int adBanner = 2131165210;
        public static final int adBtn = 2131165211;
        public static final int adChoices = 2131165212;
        public static final int adChoicesContainer = 2131165213;
        public static final int adChoicesTv = 2131165214;
        public static final int adDescTv = 2131165215;
        public static final int adIconImg = 2131165216;
        public static final int adMediaView = 2131165217;
        public static final int adParent = 2131165218;
        public static final int adSplash = 2131165219;
        public static final int adTitleTv = 2131165220;
        private id() {
        }
    }
    public static final class string {
        public static final int app_name = 2131427367;
        private string() {
        }
    }
}
