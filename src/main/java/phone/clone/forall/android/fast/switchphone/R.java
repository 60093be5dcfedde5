package phone.clone.forall.android.fast.switchphone;

public final class R {

    private R() {}

    public static final class array {
        public static final int com_google_android_gms_fonts_certs = 2130903040;
        public static final int com_google_android_gms_fonts_certs_dev = 2130903041;
        public static final int com_google_android_gms_fonts_certs_prod = 2130903042;
        public static final int preloaded_fonts = 2130903043;

        private array() {}
    }

    public static final class color {
        public static final int apps = 2131099677;
        public static final int audios = 2131099678;
        public static final int black = 2131099683;
        public static final int black_transparent = 2131099684;
        public static final int calendar = 2131099697;
        public static final int colorAccent = 2131099702;
        public static final int colorGrey = 2131099703;
        public static final int colorPrimary = 2131099704;
        public static final int colorPrimaryDark = 2131099705;
        public static final int contacts = 2131099717;
        public static final int documents = 2131099760;
        public static final int fontsColor = 2131099763;
        public static final int photos = 2131100398;
        public static final int red = 2131100407;
        public static final int transparent_blue = 2131100422;
        public static final int videos = 2131100423;
        public static final int white = 2131100424;
        public static final int whitelight = 2131100425;

        private color() {}
    }

    public static final class drawable {
        public static final int about_us_button = 2131230846;
        public static final int ad = 2131230847;
        public static final int alert = 2131230850;
        public static final int all = 2131230851;
        public static final int alln = 2131230852;
        public static final int app_icon = 2131230853;
        public static final int applicationn = 2131230854;
        public static final int applications_settings_icon = 2131230855;
        public static final int border = 2131230858;
        public static final int btn_bg = 2131230859;
        public static final int calendarn = 2131230868;
        public static final int connecting = 2131230888;
        public static final int connection_complete = 2131230889;
        public static final int contactn = 2131230890;
        public static final int cross1 = 2131230891;
        public static final int curved_white_bg = 2131230892;
        public static final int cust_progressbar = 2131230893;
        public static final int custcheckbox = 2131230894;
        public static final int deselectn = 2131230895;
        public static final int doc = 2131230901;
        public static final int docn = 2131230902;
        public static final int docu = 2131230903;
        public static final int documentn = 2131230904;
        public static final int documents_settings_icon = 2131230905;
        public static final int doneicon = 2131230906;
        public static final int edit = 2131230907;
        public static final int edit_settings_icon = 2131230908;
        public static final int gradient_btn_bg_one = 2131230911;
        public static final int history = 2131230912;
        public static final int ic_camera = 2131230915;
        public static final int ic_cancel = 2131230916;
        public static final int ic_close = 2131230920;
        public static final int ic_folder = 2131230923;
        public static final int ic_info = 2131230924;
        public static final int ic_internet = 2131230925;
        public static final int ic_launcher_background = 2131230927;
        public static final int ic_launcher_foreground = 2131230928;
        public static final int ic_location = 2131230929;
        public static final int ic_next = 2131230938;
        public static final int ic_nextxxxhdpi = 2131230939;
        public static final int ic_play = 2131230940;
        public static final int ic_settings = 2131230943;
        public static final int ic_settings_white = 2131230944;
        public static final int ic_share = 2131230945;
        public static final int ic_stotrage = 2131230946;
        public static final int ic_wifi = 2131230947;
        public static final int ic_wifi_choose = 2131230948;
        public static final int icon = 2131230949;
        public static final int last_loading = 2131230950;
        public static final int last_shake = 2131230951;
        public static final int mainfranitembg = 2131230965;
        public static final int mainfranitembg_horizontal = 2131230966;
        public static final int media_settings_icon = 2131230977;
        public static final int moreapps_settings_icon = 2131230978;
        public static final int musicn = 2131231016;
        public static final int newphonen = 2131231018;
        public static final int noad = 2131231019;
        public static final int oldphonen = 2131231032;
        public static final int other = 2131231033;
        public static final int pdf = 2131231034;
        public static final int pdfn = 2131231035;
        public static final int phoneclonemain = 2131231036;
        public static final int photosn = 2131231037;
        public static final int ppt = 2131231038;
        public static final int pptn = 2131231039;
        public static final int progress_drawable = 2131231040;
        public static final int qr_box = 2131231041;
        public static final int qr_box1 = 2131231042;
        public static final int rateus_settings_icon = 2131231043;
        public static final int receivedn = 2131231044;
        public static final int recitembg = 2131231045;
        public static final int roleselectionhalf = 2131231046;
        public static final int sad_history_animation = 2131231047;
        public static final int scan = 2131231048;
        public static final int selectn = 2131231049;
        public static final int send = 2131231050;
        public static final int sendbuttonbg = 2131231051;
        public static final int sendfailed = 2131231052;
        public static final int settings = 2131231053;
        public static final int share_settings_icon = 2131231054;
        public static final int tab_background = 2131231055;
        public static final int terms_and_con_icon = 2131231056;
        public static final int txt = 2131231060;
        public static final int txtn = 2131231061;
        public static final int unsend = 2131231062;
        public static final int videosn = 2131231063;
        public static final int word = 2131231064;
        public static final int xls = 2131231065;
        public static final int xlsn = 2131231066;
        public static final int zip = 2131231067;
        public static final int zipi = 2131231068;
        public static final int zipn = 2131231069;

        private drawable() {}
    }

    public static final class font {
        public static final int asset = 2131296256;
        public static final int poppins_medium = 2131296257;
        public static final int roboto = 2131296258;
        public static final int roboto_bold = 2131296259;
        public static final int roboto_medium = 2131296260;
        public static final int roboto_regular = 2131296261;

        private font() {}
    }

    public static final class id {
        public static final int RelativeLayout1 = 2131361799;
        public static final int about_app_text = 2131361807;
        public static final int about_us_button = 2131361808;
        public static final int ad_advertiser = 2131361866;
        public static final int ad_app_icon = 2131361867;
        public static final int ad_body = 2131361868;
        public static final int ad_call_to_action = 2131361869;
        public static final int ad_headline = 2131361870;
        public static final int ad_loading_layout = 2131361871;
        public static final int ad_media = 2131361872;
        public static final int ad_native = 2131361873;
        public static final int ad_price = 2131361874;
        public static final int ad_stars = 2131361875;
        public static final int ad_store = 2131361876;
        public static final int add_native = 2131361878;
        public static final int animation_iv = 2131361892;
        public static final int animation_iv_dis = 2131361893;
        public static final int app_nb = 2131361896;
        public static final int app_version = 2131361897;
        public static final int apps_checkbox = 2131361898;
        public static final int apps_edit_button = 2131361899;
        public static final int apps_path_et = 2131361900;
        public static final int apps_recyclerview = 2131361901;
        public static final int aud_nb = 2131361905;
        public static final int banner_ad = 2131361911;
        public static final int barcode_scanner = 2131361912;
        public static final int bottom_buttons_layout = 2131361920;
        public static final int btn_cancel = 2131361930;
        public static final int btn_new = 2131361931;
        public static final int btn_old = 2131361932;
        public static final int btn_proceed = 2131361933;
        public static final int button = 2131361935;
        public static final int button_done = 2131361937;
        public static final int cal_nb = 2131361939;
        public static final int cancel = 2131361941;
        public static final int cat_percent = 2131361945;
        public static final int color_selection_ll = 2131361964;
        public static final int con_nb = 2131361966;
        public static final int connection_gif = 2131361968;
        public static final int connection_text = 2131361969;
        public static final int connectivity = 2131361970;
        public static final int container = 2131361972;
        public static final int cpb_selectedData = 2131361980;
        public static final int d_text = 2131361986;
        public static final int data_info_history = 2131361988;
        public static final int data_loading_layout = 2131361989;
        public static final int data_text = 2131361990;
        public static final int date_layout = 2131361991;
        public static final int date_tv = 2131361993;
        public static final int detail_text = 2131362005;
        public static final int dev_info_session = 2131362006;
        public static final int doc_nb = 2131362015;
        public static final int docs_edit_button = 2131362016;
        public static final int docs_path_et = 2131362017;
        public static final int done_iw = 2131362018;
        public static final int done_text = 2131362019;
        public static final int fab = 2131362045;
        public static final int file_name = 2131362047;
        public static final int file_recycler = 2131362048;
        public static final int file_size = 2131362049;
        public static final int file_thumb = 2131362050;
        public static final int folder_paths = 2131362063;
        public static final int folder_size = 2131362064;
        public static final int guid_mid = 2131362082;
        public static final int guideline = 2131362083;
        public static final int guideline_vertical = 2131362084;
        public static final int header_icon = 2131362086;
        public static final int header_title = 2131362087;
        public static final int history_button = 2131362089;
        public static final int history_item_recycler = 2131362090;
        public static final int history_scrollview = 2131362091;
        public static final int ic_cancel = 2131362096;
        public static final int ic_layout = 2131362097;
        public static final int imageView = 2131362105;
        public static final int imageview_app_icon = 2131362106;
        public static final int imview = 2131362108;
        public static final int info_text = 2131362112;
        public static final int is_transferred_indicator = 2131362116;
        public static final int item_bottom_line_view = 2131362118;
        public static final int item_icon = 2131362119;
        public static final int item_name = 2131362120;
        public static final int later = 2131362125;
        public static final int linearLayout = 2131362134;
        public static final int linearLayout2 = 2131362135;
        public static final int ll_bottom = 2131362138;
        public static final int ll_selectedData = 2131362139;
        public static final int loadingPanel = 2131362140;
        public static final int loading_items_pb = 2131362141;
        public static final int lottieAnimationView = 2131362142;
        public static final int lr_cbCheck = 2131362144;
        public static final int lr_ivFileIcon = 2131362145;
        public static final int lr_tvFileName = 2131362146;
        public static final int lr_tvdate = 2131362147;
        public static final int main_Rlayout = 2131362149;
        public static final int main_recycler = 2131362150;
        public static final int media_edit_button = 2131362177;
        public static final int media_path_et = 2131362178;
        public static final int mid_line_textview = 2131362180;
        public static final int more_apps_button = 2131362189;
        public static final int music_checkbox = 2131362215;
        public static final int music_icon1 = 2131362216;
        public static final int music_loadingPanel = 2131362217;
        public static final int music_recyclerview = 2131362218;
        public static final int my_placeholder = 2131362219;
        public static final int native_ad = 2131362220;
        public static final int new_phone_iv = 2131362231;
        public static final int no = 2131362232;
        public static final int no_ads = 2131362235;
        public static final int ok = 2131362244;
        public static final int old_phone_iv = 2131362245;
        public static final int per_text = 2131362275;
        public static final int percent_info = 2131362277;
        public static final int photo_card = 2131362278;
        public static final int photo_checkbox = 2131362279;
        public static final int photo_info = 2131362280;
        public static final int photo_loadingPanel = 2131362281;
        public static final int photo_size_tv = 2131362282;
        public static final int photo_thumb = 2131362283;
        public static final int photos_recycler = 2131362284;
        public static final int pic_nb = 2131362285;
        public static final int play = 2131362287;
        public static final int proceed_button1 = 2131362292;
        public static final int progress = 2131362293;
        public static final int progressBar = 2131362294;
        public static final int progress_percentage = 2131362297;
        public static final int progress_rec = 2131362298;
        public static final int progressbar = 2131362299;
        public static final int qr = 2131362300;
        public static final int qr_connection = 2131362301;
        public static final int qr_image = 2131362302;
        public static final int qr_waiting_progress = 2131362303;
        public static final int rate = 2131362305;
        public static final int rate_us_button = 2131362306;
        public static final int ratingBar = 2131362307;
        public static final int rl_button = 2131362318;
        public static final int rl_chk = 2131362319;
        public static final int rl_midd = 2131362320;
        public static final int rl_recieving_data = 2131362321;
        public static final int rl_size = 2131362322;
        public static final int rl_title = 2131362323;
        public static final int rl_top = 2131362324;
        public static final int role_text = 2131362325;
        public static final int sad_image_view = 2131362330;
        public static final int scanning = 2131362335;
        public static final int select_all = 2131362352;
        public static final int selected_items = 2131362355;
        public static final int selected_number = 2131362356;
        public static final int selection_checkbox = 2131362357;
        public static final int selection_checkbox_all = 2131362358;
        public static final int send_button = 2131362360;
        public static final int sending_data_text = 2131362361;
        public static final int sending_items = 2131362362;
        public static final int sending_progress = 2131362363;
        public static final int sending_recycler = 2131362364;
        public static final int session_inflation_layout = 2131362365;
        public static final int settings_button = 2131362366;
        public static final int shake_connection = 2131362367;
        public static final int share_app_button = 2131362368;
        public static final int share_app_text = 2131362369;
        public static final int size_text = 2131362377;
        public static final int sub_main_LLayout = 2131362408;
        public static final int switch_path = 2131362412;
        public static final int test = 2131362427;
        public static final int textView = 2131362435;
        public static final int textView2 = 2131362436;
        public static final int textView3 = 2131362437;
        public static final int textView6 = 2131362438;
        public static final int text_layout = 2131362442;
        public static final int textview_app_name = 2131362449;
        public static final int title_text = 2131362454;
        public static final int top_buttons = 2131362458;
        public static final int total_data = 2131362459;
        public static final int total_data_session = 2131362460;
        public static final int track_size = 2131362462;
        public static final int track_title = 2131362463;
        public static final int transferred_data = 2131362464;
        public static final int tv_password = 2131362473;
        public static final int tv_ssid = 2131362474;
        public static final int tv_text = 2131362475;
        public static final int tv_total_files_session = 2131362476;
        public static final int txt_wifi = 2131362479;
        public static final int upper_bar = 2131362484;
        public static final int version_dialogue_close_button = 2131362486;
        public static final int vid_nb = 2131362488;
        public static final int video_card = 2131362489;
        public static final int video_checkbox = 2131362490;
        public static final int video_info = 2131362491;
        public static final int video_linear_layout = 2131362492;
        public static final int video_loadingPanel = 2131362493;
        public static final int video_thumb = 2131362494;
        public static final int videos_recycler = 2131362495;
        public static final int view_more_button = 2131362496;
        public static final int waiting_text = 2131362505;
        public static final int yes = 2131362516;
        public static final int zxing_barcode_scanner = 2131362518;
        public static final int zxing_barcode_surface = 2131362519;
        public static final int zxing_status_view = 2131362528;
        public static final int zxing_viewfinder_view = 2131362529;

        private id() {}
    }

    public static final class layout {
        public static final int activity_done = 2131558428;
        public static final int activity_done_send = 2131558429;
        public static final int activity_history = 2131558430;
        public static final int activity_history_sub = 2131558431;
        public static final int activity_q_r_generator = 2131558432;
        public static final int activity_qr_generator = 2131558433;
        public static final int activity_qr_reader = 2131558434;
        public static final int activity_recieving = 2131558435;
        public static final int activity_role_selection = 2131558436;
        public static final int activity_scanner = 2131558437;
        public static final int activity_scanner1 = 2131558438;
        public static final int activity_selection = 2131558439;
        public static final int activity_sending = 2131558440;
        public static final int activity_shake_broadcast = 2131558441;
        public static final int activity_shake_discovery = 2131558442;
        public static final int activity_splash = 2131558443;
        public static final int ad_unified = 2131558444;
        public static final int ad_uniied_small = 2131558445;
        public static final int app_intallation_alert = 2131558447;
        public static final int banner_ad = 2131558448;
        public static final int circular_pie_chart = 2131558451;
        public static final int connection_chooser = 2131558452;
        public static final int custom_qr_scanner = 2131558454;
        public static final int custom_scanner = 2131558455;
        public static final int dialog_about_us = 2131558471;
        public static final int exit_layout = 2131558473;
        public static final int file_doc_list_item = 2131558474;
        public static final int file_explorer_list_item = 2131558475;
        public static final int fragment_apps = 2131558476;
        public static final int fragment_docx = 2131558477;
        public static final int fragment_files = 2131558478;
        public static final int fragment_main = 2131558479;
        public static final int fragment_music = 2131558480;
        public static final int fragment_photos = 2131558481;
        public static final int fragment_videos = 2131558482;
        public static final int history_f_item_layout = 2131558483;
        public static final int history_header_item = 2131558484;
        public static final int history_more_item_layout = 2131558485;
        public static final int main_recycler_item = 2131558492;
        public static final int music_item = 2131558539;
        public static final int my_dialog = 2131558540;
        public static final int new_privacy_policy = 2131558541;
        public static final int rate_us = 2131558557;
        public static final int recycler_apps_layout = 2131558558;
        public static final int recycler_photo_grid = 2131558559;
        public static final int recycler_video_grid = 2131558560;
        public static final int selected_data_dialog_xml = 2131558566;
        public static final int sending_recycler_item = 2131558567;
        public static final int session_layout = 2131558568;
        public static final int setting = 2131558569;
        public static final int wifi_alert = 2131558573;

        private layout() {}
    }

    public static final class menu {
        public static final int main_menu = 2131689472;

        private menu() {}
    }

    public static final class raw {
        public static final int receive_animation = 2131820545;

        private raw() {}
    }

    public static final class string {
        public static final int about_app = 2131886107;
        public static final int about_app_text = 2131886108;
        public static final int ad_attribution = 2131886109;
        public static final int ad_native = 2131886110;
        public static final int ads_area = 2131886111;
        public static final int app_id = 2131886113;
        public static final int app_installation = 2131886114;
        public static final int app_name = 2131886115;
        public static final int app_policy = 2131886116;
        public static final int banner = 2131886118;
        public static final int cancel = 2131886125;
        public static final int choose_connection_description = 2131886129;
        public static final int choose_connection_type = 2131886130;
        public static final int data_received = 2131886152;
        public static final int data_send = 2131886153;
        public static final int default_web_client_id = 2131886154;
        public static final int done = 2131886157;
        public static final int gcm_defaultSenderId = 2131886168;
        public static final int google_api_key = 2131886169;
        public static final int google_app_id = 2131886170;
        public static final int google_crash_reporting_api_key = 2131886171;
        public static final int google_storage_bucket = 2131886172;
        public static final int interstitial = 2131886176;
        public static final int later = 2131886178;
        public static final int loading_text = 2131886179;
        public static final int location_text = 2131886180;
        public static final int no = 2131886286;
        public static final int ok = 2131886297;
        public static final int openad = 2131886298;
        public static final int perc = 2131886306;
        public static final int permission_message = 2131886307;
        public static final int please_wait = 2131886308;
        public static final int please_wait_selection_screen_is_getting_ready = 2131886309;
        public static final int proceed = 2131886310;
        public static final int project_id = 2131886311;
        public static final int rate = 2131886312;
        public static final int rate_us = 2131886313;
        public static final int receiving_data = 2131886314;
        public static final int todo = 2131886332;
        public static final int turn_wifi_on = 2131886333;
        public static final int waiting_for_incoming_data = 2131886334;
        public static final int want_to_exit_string = 2131886335;
        public static final int yes = 2131886337;

        private string() {}
    }

    public static final class style {
        public static final int AppTheme = 2131951627;
        public static final int AppThemeFullScreen = 2131951629;
        public static final int AppTheme_AdAttribution = 2131951628;
        public static final int Theme_Dialog_Hol = 2131952377;
        public static final int Theme_Dialog_Met = 2131952378;
        public static final int customProgressbarStyle = 2131952755;

        private style() {}
    }

    public static final class xml {
        public static final int paths = 2132082690;

        private xml() {}
    }
}
