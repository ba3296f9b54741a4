package com.xg.maomei;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_send_selector=0x7f020000;
        public static final int feed_back_bg=0x7f020001;
        public static final int feed_back_btn_close=0x7f020002;
        public static final int feed_back_btn_send_focus=0x7f020003;
        public static final int feed_back_btn_send_normal=0x7f020004;
        public static final int feed_back_frame_bg=0x7f020005;
        public static final int feed_back_title=0x7f020006;
        public static final int feed_back_title_bg=0x7f020007;
        public static final int icon=0x7f020008;
    }
    public static final class id {
        public static final int feed_back_bg=0x7f050000;
        public static final int feed_back_btn_close=0x7f050002;
        public static final int feed_back_btn_seed=0x7f050007;
        public static final int feed_back_content_label=0x7f050005;
        public static final int feed_back_content_text=0x7f050006;
        public static final int feed_back_phone_label=0x7f050003;
        public static final int feed_back_phone_text=0x7f050004;
        public static final int feed_back_title_bg=0x7f050001;
    }
    public static final class layout {
        public static final int feed_back=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int cancel_login=0x7f040007;
        public static final int content_unabled_empty=0x7f040004;
        public static final int feed_back_sending=0x7f040002;
        public static final int feed_back_title=0x7f040001;
        public static final int phone_unabled_empty=0x7f040003;
        public static final int send_error=0x7f040006;
        public static final int send_ok=0x7f040005;
    }
}
