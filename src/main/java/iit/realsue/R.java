package iit.realsue;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int animated_talk_button=0x7f020000;
        public static final int app_icon=0x7f020001;
        public static final int realthing_button=0x7f020002;
        public static final int rt48b=0x7f020003;
        public static final int talk=0x7f020004;
    }
    public static final class id {
        public static final int ad=0x7f06000d;
        public static final int button_2=0x7f06000b;
        public static final int button_layout=0x7f060004;
        public static final int chatbox_scroll=0x7f060001;
        public static final int displayer=0x7f060002;
        public static final int exit_button=0x7f06000c;
        public static final int input=0x7f060003;
        public static final int left_layout=0x7f060005;
        public static final int main_layout=0x7f060000;
        public static final int replay_button=0x7f060006;
        public static final int right_layout=0x7f06000a;
        public static final int table_layou=0x7f060009;
        public static final int talk_button=0x7f060008;
        public static final int unused_1_button=0x7f060007;
        public static final int up_layout=0x7f06000e;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int keyboard_hint=0x7f040002;
        public static final int keyboard_name=0x7f040001;
    }
    public static final class style {
        public static final int CodeFont=0x7f050000;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    }
}
