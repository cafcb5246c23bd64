package com.alibaba.verificationsdk;

public final class R {
    public static final class attr {
        public static final int ali_vsdk_loading_type = 0x7f040069;
    }

    public static final class drawable {
        public static final int ali_vsdk_back = 0x7f08005f;
        public static final int ali_vsdk_background = 0x7f080060;
        public static final int ali_vsdk_ball = 0x7f080061;
        public static final int ali_vsdk_ball_pressed = 0x7f080062;
        public static final int ali_vsdk_button = 0x7f080063;
        public static final int ali_vsdk_button_icon_dengdai = 0x7f080064;
        public static final int ali_vsdk_frame = 0x7f080065;
        public static final int ali_vsdk_frame1 = 0x7f080066;
        public static final int ali_vsdk_ic_back = 0x7f080067;
        public static final int ali_vsdk_ic_back_selected = 0x7f080068;
        public static final int ali_vsdk_lock_default = 0x7f080069;
        public static final int ali_vsdk_lock_success = 0x7f08006a;
        public static final int ali_vsdk_logo = 0x7f08006b;
        public static final int ali_vsdk_rect_blue = 0x7f08006c;
        public static final int ali_vsdk_rect_gray = 0x7f08006d;
        public static final int ali_vsdk_shadu_icon_dengdai = 0x7f08006e;
        public static final int ali_vsdk_shadu_icon_dengdai_center = 0x7f08006f;

    }

    public static final class id {
        public static final int btn_call = 0x7f090109;
        public static final int btn_submit = 0x7f090128;
        public static final int cancel = 0x7f090154;
        public static final int check_login_loading = 0x7f0901b3;
        public static final int code = 0x7f0901e0;
        public static final int code_et = 0x7f0901e1;
        public static final int code_layout = 0x7f0901e2;
        public static final int content = 0x7f090221;
        public static final int left_top_image = 0x7f0904b2;
        public static final int left_top_layout = 0x7f0904b3;
        public static final int left_top_text = 0x7f0904b4;
        public static final int logo = 0x7f090543;
        public static final int message = 0x7f090599;
        public static final int number = 0x7f09065e;
        public static final int number_et = 0x7f090660;
        public static final int number_layout = 0x7f090661;
        public static final int ok = 0x7f090663;
        public static final int root = 0x7f090790;
        public static final int submit = 0x7f0908ad;
        public static final int submit_loading = 0x7f0908b0;
        public static final int submit_tx = 0x7f0908b1;
        public static final int subtitle = 0x7f0908b3;
        public static final int tips = 0x7f090934;
        public static final int tips_sub = 0x7f090937;
        public static final int title = 0x7f090939;
        public static final int title_layout = 0x7f090942;
        public static final int title_text = 0x7f090947;
        public static final int verify_send_code = 0x7f090a19;

    }

    public static final class layout {
        public static final int ali_vsdk_activity_verify = 0x7f0c00a2;
        public static final int ali_vsdk_activity_verify_call = 0x7f0c00a3;
        public static final int ali_vsdk_activity_verify_nocaptcha = 0x7f0c00a4;
        public static final int ali_vsdk_activity_verify_sms = 0x7f0c00a5;
        public static final int ali_vsdk_call_tips = 0x7f0c00a6;

    }

    public static final class raw {
        public static final int keep = 0x7f100033;

    }

    public static final class string {
        public static final int ali_vsdk_network_error = 0x7f110067;
        public static final int ali_vsdk_refresh = 0x7f110068;
        public static final int ali_vsdk_tips = 0x7f110069;
        public static final int ali_vsdk_tips_finish = 0x7f11006a;
        public static final int ali_vsdk_tips_sub = 0x7f11006b;
        public static final int ali_vsdk_titlebar_back = 0x7f11006c;
        public static final int ali_vsdk_titlebar_name = 0x7f11006d;
        public static final int ali_vsdk_verify_call_calling = 0x7f11006e;
        public static final int ali_vsdk_verify_call_dialog_cancel = 0x7f11006f;
        public static final int ali_vsdk_verify_call_dialog_ok = 0x7f110070;
        public static final int ali_vsdk_verify_call_goto_tips = 0x7f110071;
        public static final int ali_vsdk_verify_call_recall = 0x7f110072;
        public static final int ali_vsdk_verify_call_title = 0x7f110073;
        public static final int ali_vsdk_verify_code = 0x7f110074;
        public static final int ali_vsdk_verify_error = 0x7f110075;
        public static final int ali_vsdk_verify_error_call = 0x7f110076;
        public static final int ali_vsdk_verify_in_progress = 0x7f110077;
        public static final int ali_vsdk_verify_no_code = 0x7f110078;
        public static final int ali_vsdk_verify_number = 0x7f110079;
        public static final int ali_vsdk_verify_sms_send_code = 0x7f11007a;
        public static final int ali_vsdk_verify_sms_subtitle = 0x7f11007b;
        public static final int ali_vsdk_verify_sms_timeout = 0x7f11007c;
        public static final int ali_vsdk_verify_sms_title = 0x7f11007d;
        public static final int ali_vsdk_verify_sms_use_call = 0x7f11007e;
        public static final int ali_vsdk_verify_submit = 0x7f11007f;

    }

    public static final class styleable {
        public static final int ALiLoaddingView_ali_vsdk_loading_type = 0;
        /**
         * Attributes that can be used with a ALiLoaddingView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <tr><th>Attribute</th></tr>
         * <tr><td><code>{@link #ALiLoaddingView_ali_vsdk_loading_type com.alibaba.verificationsdk.R.attr.ali_vsdk_loading_type}</code></td></tr>
         * </table>
         * @see #ALiLoaddingView_ali_vsdk_loading_type
         */
        public static final int[] ALiLoaddingView = {
                0x7f040069
        };
    }
}
