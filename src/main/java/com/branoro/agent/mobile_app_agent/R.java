package com.branoro.agent.mobile_app_agent;

public final class R {

    public static final class layout {

        public static final int float_frame_view = 2131493083;
    }

    public static final class id {

        public static final int extra_info = 2131297035;
        public static final int chart = 2131296632;
        public static final int fps_view = 2131297137;
        public static final int scene_view = 2131298238;
        public static final int total_duration_tv = 2131298657;
        public static final int animation_duration_tv = 2131296426;
        public static final int command_issue_duration_tv = 2131296744;
        public static final int draw_duration_tv = 2131296943;
        public static final int gpu_duration_tv = 2131297170;
        public static final int input_handling_duration_tv = 2131297336;
        public static final int layout_measure_duration_tv = 2131297439;
        public static final int swap_buffers_duration_tv = 2131298503;
        public static final int sync_duration_tv = 2131298512;
        public static final int unknown_delay_duration_tv = 2131298816;
        public static final int level_normal = 2131297464;
        public static final int level_middle = 2131297463;
        public static final int level_high = 2131297462;
        public static final int level_frozen = 2131297461;
        public static final int sum_normal = 2131298489;
        public static final int sum_middle = 2131298488;
        public static final int sum_high = 2131298487;
        public static final int sum_frozen = 2131298486;
    }

    public static final class color {

        public static final int dark_text = 2131099889;
        public static final int level_best_color = 2131100050;
        public static final int level_frozen_color = 2131100051;
        public static final int level_high_color = 2131100052;
        public static final int level_middle_color = 2131100053;
        public static final int level_normal_color = 2131100054;
    }

    public static final class string {

        public static final int app_name = 2131820706;
    }
}
