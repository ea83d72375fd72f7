package com.example.MyFrontRow;

public final class R {
    private R() {
    }

    public static final class color {
        public static int OffWhite = 0x7f050000;
        public static int appIconBackground = 0x7f05001e;
        public static int backgroundColor = 0x7f05001f;
        public static int black = 0x7f050024;
        public static int blue = 0x7f050025;
        public static int dimmed_text_color = 0x7f050043;
        public static int green = 0x7f050048;
        public static int ic_launcher_background = 0x7f05004b;
        public static int purple_200 = 0x7f050063;
        public static int purple_500 = 0x7f050064;
        public static int purple_700 = 0x7f050065;
        public static int queenBlue = 0x7f050066;
        public static int teal_200 = 0x7f050073;
        public static int teal_700 = 0x7f050074;
        public static int transparent = 0x7f050077;
        public static int white = 0x7f050078;

        private color() {
        }
    }

    public static final class drawable {
        public static int alert_icon = 0x7f07004f;
        public static int app_icon = 0x7f070050;
        public static int appicon = 0x7f070051;
        public static int arrow_down = 0x7f070052;
        public static int arrow_down_60percent = 0x7f070053;
        public static int arrow_down_old = 0x7f070054;
        public static int arrow_up = 0x7f070055;
        public static int arrow_up_60percent = 0x7f070056;
        public static int arrow_up_old = 0x7f070057;
        public static int background_image = 0x7f070058;
        public static int bottom_buttons = 0x7f070059;
        public static int bottom_buttons_for_panel = 0x7f07005a;
        public static int box_arrow_up = 0x7f07005b;
        public static int btn_background = 0x7f07005c;
        public static int button_border = 0x7f070065;
        public static int button_ripple = 0x7f070066;
        public static int camera_icon = 0x7f070067;
        public static int camera_icon_60percent = 0x7f070068;
        public static int camera_icon_old = 0x7f070069;
        public static int close_widget = 0x7f07006a;
        public static int close_widget_icon = 0x7f07006b;
        public static int custom_background = 0x7f07007f;
        public static int customalertbutton = 0x7f070080;
        public static int customalertbutton_for_pannel = 0x7f070081;
        public static int customappicon = 0x7f070082;
        public static int custombuttonintercomcall = 0x7f070083;
        public static int custombuttonintercomcall_for_pannel = 0x7f070084;
        public static int customcameraicon = 0x7f070085;
        public static int customcameraicon_for_pannel = 0x7f070086;
        public static int down_arrow = 0x7f070087;
        public static int error_message_background = 0x7f070088;
        public static int intercom_icon = 0x7f070095;
        public static int launch_background = 0x7f070096;
        public static int launch_image = 0x7f070097;
        public static int mute = 0x7f070098;
        public static int rounded_background = 0x7f0700a7;
        public static int un_mute = 0x7f0700ab;
        public static int un_mute_old = 0x7f0700ac;
        public static int up = 0x7f0700ad;
        public static int widget_delete_icon = 0x7f0700ae;
        public static int widget_rounded_background = 0x7f0700af;
        public static int widget_rounded_bkg = 0x7f0700b0;
        public static int widget_tablet_icon = 0x7f0700b1;
        public static int widget_upload_icon = 0x7f0700b2;
        public static int widgetdelete_icon = 0x7f0700b3;
        public static int widgettableticon = 0x7f0700b4;
        public static int widgetupload_icon = 0x7f0700b5;

        private drawable() {
        }
    }

    public static final class id {
        public static int alertButton = 0x7f080043;
        public static int bottomButtons = 0x7f08004f;
        public static int btnMax = 0x7f080056;
        public static int btnMin = 0x7f080057;
        public static int btnUpload = 0x7f080058;
        public static int cameraButton = 0x7f08005a;
        public static int closeWidget = 0x7f080063;
        public static int closeWidgetButtons = 0x7f080064;
        public static int downButton = 0x7f080070;
        public static int errorMessageTextView = 0x7f080074;
        public static int intercomButton = 0x7f080089;
        public static int preset1Button = 0x7f0800a5;
        public static int preset2Button = 0x7f0800a6;
        public static int preset3Button = 0x7f0800a7;
        public static int presetButton = 0x7f0800a8;
        public static int presetButton2 = 0x7f0800a9;
        public static int unMute = 0x7f0800f6;
        public static int upButton = 0x7f0800fa;
        public static int volumeTextView = 0x7f080101;
        public static int whiteLine = 0x7f080103;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int audio_layout = 0x7f0b001e;
        public static int audio_layout_for_pannel = 0x7f0b001f;
        public static int audioconductor_layout = 0x7f0b0020;
        public static int audioconductor_layout_for_pannel = 0x7f0b0021;
        public static int audiolessoncam_layout = 0x7f0b0022;
        public static int audiolessoncam_layout_for_pannel = 0x7f0b0023;
        public static int floating_layout = 0x7f0b002b;
        public static int floating_layout_for_pannel = 0x7f0b002c;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
        public static int launcher_icon = 0x7f0d0003;

        private mipmap() {
        }
    }

    public static final class string {
        public static int IntercomCall = 0x7f0f0000;
        public static int app_name = 0x7f0f0022;
        public static int asset_statements = 0x7f0f0023;
        public static int background_image_desc = 0x7f0f0024;
        public static int close_widget = 0x7f0f002c;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0f002d;
        public static int gcm_defaultSenderId = 0x7f0f0046;
        public static int google_api_key = 0x7f0f0047;
        public static int google_app_id = 0x7f0f0048;
        public static int google_crash_reporting_api_key = 0x7f0f0049;
        public static int google_storage_bucket = 0x7f0f004a;
        public static int increase_volume = 0x7f0f004b;
        public static int open_app = 0x7f0f0051;
        public static int project_id = 0x7f0f0053;
        public static int unMute = 0x7f0f0057;
        public static int volume_decrement = 0x7f0f005b;

        private string() {
        }
    }

    public static final class style {
        public static int LaunchTheme = 0x7f1000a4;
        public static int NormalTheme = 0x7f1000a5;
        public static int Theme_FloatingFrontrowApp = 0x7f10012e;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;

        private xml() {
        }
    }
}
