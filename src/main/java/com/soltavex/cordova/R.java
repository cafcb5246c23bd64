package com.soltavex.cordova;

public final class R {

    public static final class drawable {

        public static final int ic_bluetooth_audio_black_24dp = 2131232576;
        public static final int ic_loading = 2131232694;
    }

    public static final class id {

        public static final int device_address = 2131296886;
        public static final int device_list_view = 2131296887;
        public static final int device_name = 2131296888;
        public static final int floatingButton = 2131297125;
        public static final int translate_progress_bar = 2131298677;
    }

    public static final class layout {

        public static final int bluetooth_activity = 2131493036;
        public static final int bluetooth_device_item = 2131493037;
        public static final int connecting_layout = 2131493044;
    }

    public static final class string {

        public static final int choose_device = 2131820932;
        public static final int connecting = 2131820961;
    }
}
