package at.bravirel.remote;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        /**  Color for the active dot 
         */
        public static final int activeColor = 0x7f010000;
        /**  Type for the active dot 
         */
        public static final int activeType = 0x7f010006;
        public static final int centered = 0x7f010003;
        public static final int clipPadding = 0x7f010008;
        /**  The name of a custom Typeface to use 
         */
        public static final int customTypeface = 0x7f010011;
        public static final int dragndrop_background = 0x7f010015;
        public static final int expanded_height = 0x7f010013;
        public static final int fadeOut = 0x7f010004;
        /**  The color of the footer */
        public static final int footerColor = 0x7f01000f;
        /**  The thickness of the footer line. 
         */
        public static final int footerLineHeight = 0x7f01000e;
        public static final int footerTriangleHeight = 0x7f010010;
        /**  Reference to a drawable to use as the drag handle. 
         */
        public static final int grabber = 0x7f010014;
        /**  Color for the non active dots 
         */
        public static final int inactiveColor = 0x7f010001;
        /**  Type for the non active dots 
         */
        public static final int inactiveType = 0x7f010005;
        public static final int normal_height = 0x7f010012;
        /**  Radius for the dots (active and non-active) 
         */
        public static final int radius = 0x7f010002;
        public static final int remove_mode = 0x7f010016;
        /**  Indicates that displayed text should be bold 
         */
        public static final int selectedBold = 0x7f01000a;
        /**  Color for the text of the selected page 
         */
        public static final int selectedColor = 0x7f010009;
        /**  Size for the text of the selected page 
         */
        public static final int selectedSize = 0x7f01000b;
        /**  Color for the text of the non-selected pages 
         */
        public static final int textColor = 0x7f01000c;
        /**  Size for the text of non-selected pages 
         */
        public static final int textSize = 0x7f01000d;
        /**  Padding around the title text 
         */
        public static final int titlePadding = 0x7f010007;
        public static final int sidebuffer = 0x7f010017;
    }
    public static final class string {
        public static final int about=0x7f070000;
        public static final int about_text=0x7f070001;
        public static final int add_albums=0x7f070002;
        public static final int add_artists=0x7f070003;
        public static final int add_last=0x7f070004;
        public static final int add_next=0x7f070005;
        public static final int aktivate=0x7f070006;
        public static final int all_settings_erased=0x7f070007;
        public static final int app_name=0x7f070008;
        public static final int assistent=0x7f070009;
        public static final int assistent_restart=0x7f07000a;
        public static final int assistent_text=0x7f07000b;
        public static final int cancel=0x7f07000c;
        public static final int changelog_full_title=0x7f07000d;
        public static final int changelog_ok_button=0x7f07000e;
        public static final int changelog_show_full=0x7f07000f;
        public static final int changelog_title=0x7f070010;
        public static final int check_wifi=0x7f070011;
        public static final int connect=0x7f070012;
        public static final int connecting=0x7f070013;
        public static final int create_demo_failed=0x7f070014;
        public static final int deaktivate=0x7f070015;
        public static final int delete=0x7f070016;
        public static final int delete_all=0x7f070017;
        public static final int description_netapi=0x7f070018;
        public static final int description_upnp=0x7f070019;
        public static final int dialog_ok=0x7f07001a;
        public static final int disabling_debug_logging=0x7f07001b;
        public static final int disabling_router=0x7f07001c;
        public static final int done=0x7f07001d;
        public static final int edit=0x7f07001e;
        public static final int empty=0x7f07001f;
        public static final int enabling_debug_logging=0x7f070020;
        public static final int enabling_router=0x7f070021;
        public static final int factory_settings=0x7f070022;
        public static final int factory_settings_text=0x7f070023;
        public static final int general=0x7f070024;
        public static final int help=0x7f070025;
        public static final int hint=0x7f070026;
        public static final int hint_disable=0x7f070027;
        public static final int hint_server=0x7f070028;
        public static final int hint_streambox=0x7f070029;
        public static final int important_settings_erased=0x7f07002a;
        public static final int libraries=0x7f07002b;
        public static final int loading=0x7f07002c;
        public static final int no_data_text=0x7f070030;
        public static final int no_player=0x7f070031;
        public static final int no_server=0x7f070032;
        public static final int no_wifi=0x7f070034;
        public static final int please_select_streamer=0x7f070035;
        public static final int press_again_to_exit=0x7f070036;
        public static final int quit=0x7f070037;
        public static final int registering_demo_device=0x7f070038;
        public static final int remotes=0x7f070039;
        public static final int reset=0x7f07003a;
        public static final int restore_defaults=0x7f07003b;
        public static final int retry=0x7f07003c;
        public static final int search_lan=0x7f07003d;
        public static final int search_no_results=0x7f07003e;
        public static final int searching_lan=0x7f07003f;
        public static final int searching_lan_library=0x7f070040;
        public static final int searching_lan_renderer=0x7f070041;
        public static final int settings=0x7f070042;
        public static final int setup_assistent=0x7f070043;
        public static final int setup_choose=0x7f070044;
        public static final int setup_choose_devices_text=0x7f070045;
        public static final int setup_dsmaia_text=0x7f070046;
        public static final int setup_next=0x7f070047;
        public static final int setup_remotebox_text=0x7f070048;
        public static final int setup_streambox_text=0x7f070049;
        public static final int setup_welcome_at=0x7f07004a;
        public static final int setup_welcome_text=0x7f07004b;
        public static final int setup_your_devices=0x7f07004c;
        public static final int setup_your_library=0x7f07004d;
        public static final int setup_your_library_text=0x7f07004e;
        public static final int setup_your_remotes=0x7f07004f;
        public static final int setup_your_remotes_text=0x7f070050;
        public static final int setup_your_streamer=0x7f070051;
        public static final int setup_your_streamer_text=0x7f070052;
        public static final int shure_delete_data=0x7f070053;
        public static final int sort=0x7f070054;
        public static final int stream_box=0x7f070057;
        public static final int streambox_ds=0x7f070058;
        public static final int streambox_ds_description=0x7f070059;
        public static final int streamer=0x7f07005a;
        public static final int switch_router=0x7f07005b;
        public static final int toggle_debug_logging=0x7f07005c;
        public static final int volume_control=0x7f07005d;
        public static final int volume_ds=0x7f07005e;
        public static final int volume_ds_des=0x7f07005f;
        public static final int volume_no=0x7f070060;
        public static final int volume_no_des=0x7f070061;
        public static final int volume_remote=0x7f070062;
        public static final int volume_remote_des=0x7f070063;
        public static final int write_nfc_tag=0x7f070064;
        public static final int your_library=0x7f070065;
        public static final int your_library_description=0x7f070066;
        public static final int countryover=0x7f070067;
        public static final int mainmenu_server=0x7f07002e;
        public static final int mainmenu_box=0x7f07002d;
        public static final int mainmenu_tidal=0x7f070068;
        public static final int tidal_quality=0x7f07006a;
        public static final int no_tidal_text=0x7f070033;
        public static final int tidalogin=0x7f07006b;
        public static final int tidal_library=0x7f070069;
        public static final int webinf=0x7f07006c;
        public static final int webinf2=0x7f07006d;
        public static final int no_data_netapi_text=0x7f07002f;
        public static final int start_server=0x7f070055;
        public static final int stop_server=0x7f070056;
    }
    public static final class style {
        public static final int CustomProgress=0x7f090000;
    }
    public static final class id {
        public static final int KHz_label=0x7f0a000c;
        public static final int about_layout=0x7f0a00fa;
        public static final int aboutLabel=0x7f0a00f7;
        public static final int aboutdescriptionLabel=0x7f0a00fd;
        public static final int aboutheader=0x7f0a00fb;
        public static final int aboutversionLabel=0x7f0a00fc;
        public static final int album=0x7f0a001a;
        public static final int albumCover=0x7f0a00cc;
        public static final int albumCover_layout=0x7f0a00cb;
        public static final int album_title_label=0x7f0a000b;
        public static final int albumduration_label=0x7f0a00ce;
        public static final int amplifier_title=0x7f0a007c;
        public static final int audio=0x7f0a009f;
        public static final int avatar=0x7f0a0016;
        public static final int avatar_layout=0x7f0a0015;
        public static final int back_arrow=0x7f0a0023;
        public static final int beta_textview=0x7f0a0054;
        public static final int btn_ok=0x7f0a0047;
        public static final int btn_settings=0x7f0a0046;
        public static final int button0=0x7f0a008e;
        public static final int button1=0x7f0a0085;
        public static final int button10=0x7f0a008f;
        public static final int button2=0x7f0a0086;
        public static final int button3=0x7f0a0087;
        public static final int button4=0x7f0a0088;
        public static final int button5=0x7f0a0089;
        public static final int button6=0x7f0a008a;
        public static final int button7=0x7f0a008b;
        public static final int button8=0x7f0a008c;
        public static final int button9=0x7f0a008d;
        public static final int buttonDown=0x7f0a00c1;
        public static final int buttonFormat=0x7f0a00b3;
        public static final int buttonOK=0x7f0a00c0;
        public static final int buttonP1=0x7f0a00b7;
        public static final int buttonP2=0x7f0a00bb;
        public static final int buttonP3=0x7f0a00b8;
        public static final int buttonP4=0x7f0a00bc;
        public static final int buttonP5=0x7f0a00b9;
        public static final int buttonP6=0x7f0a00bd;
        public static final int buttonP7=0x7f0a00ba;
        public static final int buttonP8=0x7f0a00be;
        public static final int buttonSource=0x7f0a00b2;
        public static final int buttonText=0x7f0a00b4;
        public static final int buttonUp=0x7f0a00bf;
        public static final int cancelButton=0x7f0a00da;
        public static final int cd_box_title=0x7f0a0084;
        public static final int cd_boxrs_title=0x7f0a0091;
        public static final int channel=0x7f0a00ae;
        public static final int checkbox=0x7f0a0048;
        public static final int close_hint=0x7f0a0067;
        public static final int connectingLabel=0x7f0a00d3;
        public static final int content_list=0x7f0a0049;
        public static final int content_view=0x7f0a0074;
        public static final int control=0x7f0a000d;
        public static final int control_view_netapi=0x7f0a0070;
        public static final int country_layout=0x7f0a0111;
        public static final int countryheader=0x7f0a0112;
        public static final int countryover=0x7f0a0108;
        public static final int custom_notification=0x7f0a0035;
        public static final int dac_box_title=0x7f0a0094;
        public static final int dac_box_title2=0x7f0a0093;
        public static final int delete_all_label=0x7f0a0073;
        public static final int delete_all_layout=0x7f0a0072;
        public static final int delete_button=0x7f0a007a;
        public static final int delete_button_layout=0x7f0a0079;
        public static final int delete_icon=0x7f0a0078;
        public static final int delete_icon_layout=0x7f0a0077;
        public static final int devices=0x7f0a00e8;
        public static final int directory_label=0x7f0a003d;
        public static final int disable_hint=0x7f0a006a;
        public static final int down=0x7f0a009c;
        public static final int ds_checkbox=0x7f0a0122;
        public static final int ds_checkbox_layout=0x7f0a0121;
        public static final int ds_info=0x7f0a0125;
        public static final int ds_info_content_layout=0x7f0a0126;
        public static final int ds_info_layout=0x7f0a0124;
        public static final int ds_layout=0x7f0a0120;
        public static final int dsbtremote_checkbox=0x7f0a014d;
        public static final int dsbtremote_checkbox_layout=0x7f0a014c;
        public static final int dsbtremote_info=0x7f0a0150;
        public static final int dsbtremote_info_content_layout=0x7f0a0151;
        public static final int dsbtremote_info_layout=0x7f0a014f;
        public static final int dsbtremote_layout=0x7f0a014b;
        public static final int dsbtremoteboxtext=0x7f0a0152;
        public static final int dsbtremoteboxtitle=0x7f0a014e;
        public static final int dstext=0x7f0a0127;
        public static final int dstitle=0x7f0a0123;
        public static final int edit=0x7f0a0045;
        public static final int edit_label=0x7f0a0075;
        public static final int edit_layout=0x7f0a00d0;
        public static final int empty_label=0x7f0a00d2;
        public static final int enter=0x7f0a009b;
        public static final int error_layout=0x7f0a013c;
        public static final int exit=0x7f0a00a0;
        public static final int fill=0x7f0a0000;
        public static final int fling=0x7f0a0002;
        public static final int general=0x7f0a00e9;
        public static final int generalLabel=0x7f0a00e5;
        public static final int general_layout=0x7f0a00f5;
        public static final int generallabel=0x7f0a00f6;
        public static final int guide=0x7f0a00b1;
        public static final int handle=0x7f0a0052;
        public static final int helpLabel=0x7f0a00e7;
        public static final int hint_layout=0x7f0a0066;
        public static final int home_button=0x7f0a001e;
        public static final int icon=0x7f0a0013;
        public static final int info=0x7f0a00b0;
        public static final int input=0x7f0a00b6;
        public static final int interpret_title_label=0x7f0a0009;
        public static final int kbps_label=0x7f0a000a;
        public static final int left=0x7f0a0095;
        public static final int left_triangle=0x7f0a00ad;
        public static final int library_description=0x7f0a005c;
        public static final int library_icon=0x7f0a005b;
        public static final int library_label=0x7f0a00f0;
        public static final int library_layout=0x7f0a0059;
        public static final int library_progress=0x7f0a00f1;
        public static final int library_refresh_label=0x7f0a00f2;
        public static final int library_text=0x7f0a005a;
        public static final int library_view=0x7f0a006d;
        public static final int listLayout=0x7f0a0105;
        public static final int list_button=0x7f0a0022;
        public static final int list_layout=0x7f0a00d4;
        public static final int loading=0x7f0a004b;
        public static final int loadingProgress=0x7f0a00ca;
        public static final int lock=0x7f0a0030;
        public static final int login_layout=0x7f0a0113;
        public static final int maiads_box_title=0x7f0a00a4;
        public static final int main=0x7f0a0007;
        public static final int mainLayout=0x7f0a0043;
        public static final int main_layout=0x7f0a0014;
        public static final int main_menu=0x7f0a0056;
        public static final int main_menu_title=0x7f0a0058;
        public static final int media_library_list=0x7f0a013b;
        public static final int media_player_list=0x7f0a013e;
        public static final int menu=0x7f0a0099;
        public static final int minus_five=0x7f0a00a8;
        public static final int minus_folder=0x7f0a00aa;
        public static final int mute=0x7f0a0098;
        public static final int mute_layout=0x7f0a001f;
        public static final int mute_layout_netapiserver=0x7f0a00db;
        public static final int mute_layout_upnpserver=0x7f0a00c4;
        public static final int next=0x7f0a0012;
        public static final int next_button=0x7f0a013d;
        public static final int no_checkbox=0x7f0a012e;
        public static final int no_checkbox_layout=0x7f0a012d;
        public static final int no_info=0x7f0a0131;
        public static final int no_info_content_layout=0x7f0a0132;
        public static final int no_layout=0x7f0a012c;
        public static final int none=0x7f0a0003;
        public static final int note_info_layout=0x7f0a0130;
        public static final int notext=0x7f0a0133;
        public static final int notifiation_image=0x7f0a0036;
        public static final int notification_next=0x7f0a003c;
        public static final int notification_pause=0x7f0a003b;
        public static final int notification_play=0x7f0a003a;
        public static final int notification_prev=0x7f0a0039;
        public static final int notification_text=0x7f0a0038;
        public static final int notification_title=0x7f0a0037;
        public static final int notitle=0x7f0a012f;
        public static final int ok_button=0x7f0a0042;
        public static final int ok_icon=0x7f0a00a2;
        public static final int onofBig=0x7f0a0081;
        public static final int onoff_button_amplifier=0x7f0a007b;
        public static final int onoff_button_cdboxrs=0x7f0a0090;
        public static final int onoff_button_dacboxrs=0x7f0a0092;
        public static final int onoff_button_dcbox=0x7f0a0083;
        public static final int onoff_button_maiads=0x7f0a00a3;
        public static final int onoff_button_main=0x7f0a0057;
        public static final int onoff_button_prebox=0x7f0a00ab;
        public static final int onoff_button_stereobox=0x7f0a00c2;
        public static final int pause=0x7f0a0011;
        public static final int play=0x7f0a0010;
        public static final int playLastButton=0x7f0a00d9;
        public static final int playNextButton=0x7f0a00d8;
        public static final int playingicon=0x7f0a001c;
        public static final int playingicon_layout=0x7f0a0019;
        public static final int playmode=0x7f0a0076;
        public static final int playpause=0x7f0a0026;
        public static final int plus_five=0x7f0a00a6;
        public static final int plus_folder=0x7f0a00a9;
        public static final int pre_box_title=0x7f0a00ac;
        public static final int prev=0x7f0a000f;
        public static final int progress_bar=0x7f0a004a;
        public static final int project_layout=0x7f0a0055;
        public static final int qualityLabel=0x7f0a010a;
        public static final int quality_layout=0x7f0a010b;
        public static final int queue_drawer=0x7f0a00d5;
        public static final int queue_layout=0x7f0a00d6;
        public static final int queue_view=0x7f0a006e;
        public static final int quick_remote=0x7f0a0053;
        public static final int quick_remote_scroll=0x7f0a0051;
        public static final int radioq=0x7f0a010c;
        public static final int radioq1=0x7f0a010d;
        public static final int radioq2=0x7f0a010e;
        public static final int radioq3=0x7f0a010f;
        public static final int radioq4=0x7f0a0110;
        public static final int refresh_text=0x7f0a0139;
        public static final int remoteLabel=0x7f0a00e4;
        public static final int remoteSlidingDrawer=0x7f0a0050;
        public static final int remote_checkbox=0x7f0a011a;
        public static final int remote_checkbox_layout=0x7f0a0119;
        public static final int remote_info=0x7f0a011d;
        public static final int remote_info_content_layout=0x7f0a011e;
        public static final int remote_info_layout=0x7f0a011c;
        public static final int remote_layout=0x7f0a004c;
        public static final int remoteboxtext=0x7f0a014a;
        public static final int remoteboxtitle=0x7f0a011b;
        public static final int remotes=0x7f0a00eb;
        public static final int remoteslist=0x7f0a0107;
        public static final int remotetext=0x7f0a011f;
        public static final int render_button=0x7f0a0071;
        public static final int renderer_label=0x7f0a0040;
        public static final int renderer_list=0x7f0a0041;
        public static final int renderer_progress=0x7f0a00f3;
        public static final int renderer_refresh_label=0x7f0a00f4;
        public static final int repeat=0x7f0a009e;
        public static final int restoreLabel=0x7f0a00f9;
        public static final int restore_button=0x7f0a0104;
        public static final int restore_layout=0x7f0a0101;
        public static final int restoredescriptionLabel=0x7f0a0103;
        public static final int restoreheader=0x7f0a0102;
        public static final int retry_button=0x7f0a00df;
        public static final int right=0x7f0a0097;
        public static final int right_triangle=0x7f0a00af;
        public static final int searchEdit=0x7f0a00d1;
        public static final int search_button=0x7f0a00cf;
        public static final int search_view_main=0x7f0a001d;
        public static final int seek=0x7f0a0025;
        public static final int server_hint=0x7f0a0068;
        public static final int server_label=0x7f0a003e;
        public static final int server_list=0x7f0a003f;
        public static final int server_view=0x7f0a006b;
        public static final int server_view_netapi=0x7f0a006f;
        public static final int server_view_settings=0x7f0a00c7;
        public static final int settingsMenu=0x7f0a00e0;
        public static final int settings_button=0x7f0a00c9;
        public static final int settingslabel=0x7f0a00e1;
        public static final int setupLabel=0x7f0a00f8;
        public static final int setup_button=0x7f0a0100;
        public static final int setup_layout=0x7f0a00fe;
        public static final int setup_main_layout=0x7f0a0134;
        public static final int setupdescriptionLabel=0x7f0a00c8;
        public static final int setupheader=0x7f0a00ff;
        public static final int setuptryingLabel=0x7f0a00de;
        public static final int shuffle=0x7f0a009d;
        public static final int slide=0x7f0a0004;
        public static final int slideButton=0x7f0a00d7;
        public static final int slideLeft=0x7f0a0005;
        public static final int slideRight=0x7f0a0006;
        public static final int slider_checkbox=0x7f0a012a;
        public static final int slider_checkbox_layout=0x7f0a0129;
        public static final int slider_layout=0x7f0a0128;
        public static final int slidertitle=0x7f0a012b;
        public static final int songCount_label=0x7f0a00cd;
        public static final int song_cover=0x7f0a0024;
        public static final int source=0x7f0a0096;
        public static final int source1=0x7f0a007d;
        public static final int source2=0x7f0a007e;
        public static final int source3=0x7f0a007f;
        public static final int source4=0x7f0a0080;
        public static final int splash_layout=0x7f0a0136;
        public static final int spotify_logo=0x7f0a0031;
        public static final int start_button=0x7f0a0153;
        public static final int status_text=0x7f0a013a;
        public static final int status_text_bottom=0x7f0a013f;
        public static final int stereo_box_title=0x7f0a00c3;
        public static final int stop=0x7f0a0027;
        public static final int storage=0x7f0a00a7;
        public static final int streamBox_hint=0x7f0a0069;
        public static final int stream_checkbox=0x7f0a0144;
        public static final int stream_checkbox_layout=0x7f0a0143;
        public static final int stream_info=0x7f0a0147;
        public static final int stream_info_content_layout=0x7f0a0148;
        public static final int stream_info_layout=0x7f0a0146;
        public static final int stream_layout=0x7f0a0142;
        public static final int streambox_description=0x7f0a0063;
        public static final int streambox_icon=0x7f0a0062;
        public static final int streambox_layout=0x7f0a0060;
        public static final int streambox_lock=0x7f0a0106;
        public static final int streambox_text=0x7f0a0061;
        public static final int streamboxtext=0x7f0a0149;
        public static final int streamboxtitle=0x7f0a0145;
        public static final int streamingLabel=0x7f0a00e2;
        public static final int stroke=0x7f0a0001;
        public static final int stxspotify=0x7f0a0065;
        public static final int subt=0x7f0a00a1;
        public static final int text=0x7f0a0141;
        public static final int text1=0x7f0a0044;
        public static final int text2=0x7f0a0082;
        public static final int tidalLabel=0x7f0a00e6;
        public static final int tidalLogininfo=0x7f0a0109;
        public static final int tidal_icon=0x7f0a005e;
        public static final int tidal_layout=0x7f0a005d;
        public static final int tidal_text=0x7f0a005f;
        public static final int tidal_view=0x7f0a006c;
        public static final int tidal_view_settings=0x7f0a0154;
        public static final int tidalpass=0x7f0a0116;
        public static final int tidalset=0x7f0a00ea;
        public static final int tidaluname=0x7f0a0115;
        public static final int time=0x7f0a001b;
        public static final int title=0x7f0a0018;
        public static final int title1=0x7f0a0137;
        public static final int title2=0x7f0a0138;
        public static final int titlespacer=0x7f0a0017;
        public static final int track_title_label=0x7f0a0008;
        public static final int tracktime=0x7f0a000e;
        public static final int tstore_button=0x7f0a0117;
        public static final int tune=0x7f0a00b5;
        public static final int tusername=0x7f0a0114;
        public static final int up=0x7f0a009a;
        public static final int viewflow=0x7f0a004d;
        public static final int viewflow_layout=0x7f0a0135;
        public static final int viewflowindic=0x7f0a004f;
        public static final int viewflowindiclayout=0x7f0a004e;
        public static final int voldown=0x7f0a002a;
        public static final int voldown_ir=0x7f0a0033;
        public static final int volmute=0x7f0a0020;
        public static final int volmute_maiads=0x7f0a00a5;
        public static final int volmute_netapiserver=0x7f0a00dc;
        public static final int volmute_upnpserver=0x7f0a00c5;
        public static final int volume=0x7f0a00ec;
        public static final int volumeLabel=0x7f0a00e3;
        public static final int volume_layout=0x7f0a0028;
        public static final int volume_menu_layout=0x7f0a0064;
        public static final int volume_seek=0x7f0a002f;
        public static final int volume_title=0x7f0a0118;
        public static final int volume_value=0x7f0a002d;
        public static final int volume_value2=0x7f0a002e;
        public static final int volumebutton=0x7f0a0029;
        public static final int volumebutton_ir=0x7f0a0032;
        public static final int volumeseek=0x7f0a002c;
        public static final int volunmute=0x7f0a0021;
        public static final int volunmute_netapiserver=0x7f0a00dd;
        public static final int volunmute_upnpserver=0x7f0a00c6;
        public static final int volup=0x7f0a002b;
        public static final int volup_ir=0x7f0a0034;
        public static final int webbackbutton=0x7f0a00ef;
        public static final int webview=0x7f0a00ee;
        public static final int webview_layout=0x7f0a00ed;
        public static final int weiter_button=0x7f0a0140;
    }
    public static final class layout {
        public static final int activity_box_control_widget=0x7f030000;
        public static final int bar_horizontal=0x7f030001;
        public static final int bar_horizontal_up=0x7f030002;
        public static final int content_item=0x7f030003;
        public static final int content_item_netapi=0x7f030004;
        public static final int controlpoint=0x7f030005;
        public static final int controlpoint_netapi=0x7f030006;
        public static final int custom_notification=0x7f030007;
        public static final int devices=0x7f030008;
        public static final int information_dialog=0x7f030009;
        public static final int list_item=0x7f03000a;
        public static final int list_view=0x7f03000b;
        public static final int list_view_netapi=0x7f03000c;
        public static final int loading_dialog=0x7f03000d;
        public static final int main=0x7f03000e;
        public static final int mainmenu=0x7f03000f;
        public static final int queue=0x7f030010;
        public static final int queue_item=0x7f030011;
        public static final int quick_remote_item=0x7f030012;
        public static final int remote_amplifier=0x7f030013;
        public static final int remote_cdbox=0x7f030014;
        public static final int remote_cdboxrs=0x7f030015;
        public static final int remote_dacboxrs=0x7f030016;
        public static final int remote_dockbox=0x7f030017;
        public static final int remote_dvd=0x7f030018;
        public static final int remote_ir_dialog=0x7f030019;
        public static final int remote_list_item=0x7f03001a;
        public static final int remote_maiads=0x7f03001b;
        public static final int remote_mediabox=0x7f03001c;
        public static final int remote_prebox=0x7f03001d;
        public static final int remote_receiver=0x7f03001e;
        public static final int remote_receiverbox=0x7f03001f;
        public static final int remote_stereobox=0x7f030020;
        public static final int remote_tuner=0x7f030021;
        public static final int remote_tunerbox=0x7f030022;
        public static final int remote_tv=0x7f030023;
        public static final int server=0x7f030024;
        public static final int server_netapi=0x7f030025;
        public static final int server_netapi_multiple_list=0x7f030026;
        public static final int settings=0x7f030027;
        public static final int settings_devices=0x7f030028;
        public static final int settings_general=0x7f030029;
        public static final int settings_remotes=0x7f03002a;
        public static final int settings_tidal=0x7f03002b;
        public static final int settings_volume=0x7f03002c;
        public static final int setup_device_list_item=0x7f03002d;
        public static final int setup_main=0x7f03002e;
        public static final int setup_media_library=0x7f03002f;
        public static final int setup_media_player=0x7f030030;
        public static final int setup_remote_list_item=0x7f030031;
        public static final int setup_remotes=0x7f030032;
        public static final int setup_use=0x7f030033;
        public static final int setup_welcome=0x7f030034;
        public static final int tidal=0x7f030035;
    }
    public static final class drawable {
        public static final int albumart=0x7f020000;
        public static final int albumart_s=0x7f020001;
        public static final int arrow_down=0x7f020002;
        public static final int arrow_left=0x7f020003;
        public static final int arrow_right=0x7f020004;
        public static final int arrow_up=0x7f020005;
        public static final int back_arrow=0x7f020006;
        public static final int back_bg=0x7f020007;
        public static final int black_button=0x7f020008;
        public static final int box_icon=0x7f020009;
        public static final int box_icon_s=0x7f02000a;
        public static final int box_icon_white=0x7f02000b;
        public static final int btlogo=0x7f02000c;
        public static final int btn_green_bmp=0x7f02000d;
        public static final int button=0x7f02000e;
        public static final int button_selector=0x7f02000f;
        public static final int checkbox_checked=0x7f020010;
        public static final int checkbox_setup=0x7f020011;
        public static final int checkbox_setup_checked=0x7f020012;
        public static final int checkbox_unchecked=0x7f020013;
        public static final int delete=0x7f020014;
        public static final int delete_button=0x7f020015;
        public static final int down_arrow=0x7f020016;
        public static final int dreieck=0x7f020017;
        public static final int error=0x7f020018;
        public static final int grabber=0x7f020019;
        public static final int hakerl=0x7f02001a;
        public static final int home=0x7f02001b;
        public static final int ic_spotify=0x7f02001c;
        public static final int icon=0x7f02001d;
        public static final int info=0x7f02001e;
        public static final int info_selected=0x7f02001f;
        public static final int input1=0x7f020020;
        public static final int left_arrow=0x7f020021;
        public static final int left_triangle=0x7f020022;
        public static final int list=0x7f020023;
        public static final int lock_locked=0x7f020024;
        public static final int lock_opend=0x7f020025;
        public static final int music=0x7f020026;
        public static final int myenter=0x7f020027;
        public static final int next=0x7f020028;
        public static final int note=0x7f020029;
        public static final int note_inactive=0x7f02002a;
        public static final int onoff=0x7f02002b;
        public static final int onoffred=0x7f02002c;
        public static final int pause=0x7f02002d;
        public static final int play=0x7f02002e;
        public static final int playpause=0x7f02002f;
        public static final int previous=0x7f020030;
        public static final int progress_line_grey=0x7f020031;
        public static final int project=0x7f020032;
        public static final int refresh=0x7f020033;
        public static final int remote_box=0x7f020034;
        public static final int repeat=0x7f020035;
        public static final int right_arrow=0x7f020036;
        public static final int right_triangle=0x7f020037;
        public static final int round_border=0x7f020038;
        public static final int round_border_black=0x7f020039;
        public static final int round_border_notification=0x7f02003a;
        public static final int round_border_padding=0x7f02003b;
        public static final int round_border_transparent_black=0x7f02003c;
        public static final int round_border_transparent_black_no_padding=0x7f02003d;
        public static final int schuffle_notext=0x7f02003e;
        public static final int search_icon=0x7f02003f;
        public static final int seekbar_tsyle=0x7f020040;
        public static final int selected_selector=0x7f020041;
        public static final int selector=0x7f020042;
        public static final int server_icon=0x7f020043;
        public static final int server_icon_s=0x7f020044;
        public static final int server_icon_white=0x7f020045;
        public static final int settings_button=0x7f020046;
        public static final int settings_button_selected=0x7f020047;
        public static final int settings_button_selector=0x7f020048;
        public static final int setup_button=0x7f020049;
        public static final int setup_button_pressed=0x7f02004a;
        public static final int shuffle=0x7f02004b;
        public static final int splash=0x7f02004c;
        public static final int splash_setup=0x7f02004d;
        public static final int spotifyl=0x7f02004e;
        public static final int stop=0x7f02004f;
        public static final int storage=0x7f020050;
        public static final int stream_box=0x7f020051;
        public static final int tidal_icon=0x7f020052;
        public static final int transparent=0x7f020053;
        public static final int up_arrow=0x7f020054;
        public static final int voldown=0x7f020055;
        public static final int volume=0x7f020056;
        public static final int volume_bar_style=0x7f020057;
        public static final int volume_handle=0x7f020058;
        public static final int volume_mute=0x7f020059;
        public static final int volup=0x7f02005a;
        public static final int white=0x7f02005b;
        public static final int white_button=0x7f02005c;
        public static final int white_cross=0x7f02005d;
        public static final int yellow=0x7f02005e;
    }
    public static final class xml {
        public static final int widget_info=0x7f050000;
    }
    public static final class raw {
        public static final int changelog=0x7f060000;
    }
    public static final class color {
        public static final int background=0x7f080000;
        public static final int black=0x7f080001;
        public static final int blue=0x7f080002;
        public static final int box_border=0x7f080003;
        public static final int box_header_line=0x7f080004;
        public static final int box_separator_line=0x7f080005;
        public static final int facebook_blue=0x7f080006;
        public static final int gray_color=0x7f080007;
        public static final int light_gray=0x7f080008;
        public static final int light_gray_netapi=0x7f080009;
        public static final int lighter_gray=0x7f08000a;
        public static final int transparent=0x7f08000b;
        public static final int transparent_black=0x7f08000c;
        public static final int white=0x7f08000d;
        public static final int yellow=0x7f08000e;
    }
    public static final class anim {
        public static final int animation=0x7f040000;
        public static final int cycle=0x7f040001;
        /**  Animation for rotation 
         */
        public static final int rotate=0x7f040002;
        /**  Animation for shaking 
         */
        public static final int shake=0x7f040003;
    }
    public static final class styleable {
        /** Attributes that can be used with a CircleFlowIndicator.
           @see #CircleFlowIndicator_activeColor
           @see #CircleFlowIndicator_activeType
           @see #CircleFlowIndicator_centered
           @see #CircleFlowIndicator_fadeOut
           @see #CircleFlowIndicator_inactiveColor
           @see #CircleFlowIndicator_inactiveType
           @see #CircleFlowIndicator_radius
         */
        public static final int[] CircleFlowIndicator = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006
        };
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#activeColor}
          attribute's value can be found in the {@link #CircleFlowIndicator} array.
          @see #CircleFlowIndicator
          @see at.bravirel.remote.R.attr#activeColor
         */
        public static final int CircleFlowIndicator_activeColor = 0;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#activeType}
          attribute's value can be found in the {@link #CircleFlowIndicator} array.
          @see #CircleFlowIndicator
          @see at.bravirel.remote.R.attr#activeType
         */
        public static final int CircleFlowIndicator_activeType = 6;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#centered}
          attribute's value can be found in the {@link #CircleFlowIndicator} array.
          @see #CircleFlowIndicator
          @see at.bravirel.remote.R.attr#centered
         */
        public static final int CircleFlowIndicator_centered = 3;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#fadeOut}
          attribute's value can be found in the {@link #CircleFlowIndicator} array.
          @see #CircleFlowIndicator
          @see at.bravirel.remote.R.attr#fadeOut
         */
        public static final int CircleFlowIndicator_fadeOut = 4;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#inactiveColor}
          attribute's value can be found in the {@link #CircleFlowIndicator} array.
          @see #CircleFlowIndicator
          @see at.bravirel.remote.R.attr#inactiveColor
         */
        public static final int CircleFlowIndicator_inactiveColor = 1;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#inactiveType}
          attribute's value can be found in the {@link #CircleFlowIndicator} array.
          @see #CircleFlowIndicator
          @see at.bravirel.remote.R.attr#inactiveType
         */
        public static final int CircleFlowIndicator_inactiveType = 5;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#radius}
          attribute's value can be found in the {@link #CircleFlowIndicator} array.
          @see #CircleFlowIndicator
          @see at.bravirel.remote.R.attr#radius
         */
        public static final int CircleFlowIndicator_radius = 2;
        /**  Attributes that can be used with a TitleFlowIndicator.
           @see #TitleFlowIndicator_clipPadding
           @see #TitleFlowIndicator_customTypeface
           @see #TitleFlowIndicator_footerColor
           @see #TitleFlowIndicator_footerLineHeight
           @see #TitleFlowIndicator_footerTriangleHeight
           @see #TitleFlowIndicator_selectedBold
           @see #TitleFlowIndicator_selectedColor
           @see #TitleFlowIndicator_selectedSize
           @see #TitleFlowIndicator_textColor
           @see #TitleFlowIndicator_textSize
           @see #TitleFlowIndicator_titlePadding
         */
        public static final int[] TitleFlowIndicator = {
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010, 0x7f010011
        };
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#clipPadding}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @see #TitleFlowIndicator
          @see at.bravirel.remote.R.attr#clipPadding
         */
        public static final int TitleFlowIndicator_clipPadding = 1;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#customTypeface}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @see #TitleFlowIndicator
          @see at.bravirel.remote.R.attr#customTypeface
         */
        public static final int TitleFlowIndicator_customTypeface = 10;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#footerColor}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @see #TitleFlowIndicator
          @see at.bravirel.remote.R.attr#footerColor
         */
        public static final int TitleFlowIndicator_footerColor = 8;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#footerLineHeight}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @see #TitleFlowIndicator
          @see at.bravirel.remote.R.attr#footerLineHeight
         */
        public static final int TitleFlowIndicator_footerLineHeight = 7;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#footerTriangleHeight}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @see #TitleFlowIndicator
          @see at.bravirel.remote.R.attr#footerTriangleHeight
         */
        public static final int TitleFlowIndicator_footerTriangleHeight = 9;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#selectedBold}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @see #TitleFlowIndicator
          @see at.bravirel.remote.R.attr#selectedBold
         */
        public static final int TitleFlowIndicator_selectedBold = 3;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#selectedColor}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @see #TitleFlowIndicator
          @see at.bravirel.remote.R.attr#selectedColor
         */
        public static final int TitleFlowIndicator_selectedColor = 2;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#selectedSize}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @see #TitleFlowIndicator
          @see at.bravirel.remote.R.attr#selectedSize
         */
        public static final int TitleFlowIndicator_selectedSize = 4;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#textColor}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @see #TitleFlowIndicator
          @see at.bravirel.remote.R.attr#textColor
         */
        public static final int TitleFlowIndicator_textColor = 5;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#textSize}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @see #TitleFlowIndicator
          @see at.bravirel.remote.R.attr#textSize
         */
        public static final int TitleFlowIndicator_textSize = 6;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#titlePadding}
          attribute's value can be found in the {@link #TitleFlowIndicator} array.
          @see #TitleFlowIndicator
          @see at.bravirel.remote.R.attr#titlePadding
         */
        public static final int TitleFlowIndicator_titlePadding = 0;
        /**  Attributes that can be used with a TouchListView.
           @see #TouchListView_dragndrop_background
           @see #TouchListView_expanded_height
           @see #TouchListView_grabber
           @see #TouchListView_normal_height
           @see #TouchListView_remove_mode
         */
        public static final int[] TouchListView = {
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
            0x7f010016
        };
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#dragndrop_background}
          attribute's value can be found in the {@link #TouchListView} array.
          @see #TouchListView
          @see at.bravirel.remote.R.attr#dragndrop_background
         */
        public static final int TouchListView_dragndrop_background = 3;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#expanded_height}
          attribute's value can be found in the {@link #TouchListView} array.
          @see #TouchListView
          @see at.bravirel.remote.R.attr#expanded_height
         */
        public static final int TouchListView_expanded_height = 1;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#grabber}
          attribute's value can be found in the {@link #TouchListView} array.
          @see #TouchListView
          @see at.bravirel.remote.R.attr#grabber
         */
        public static final int TouchListView_grabber = 2;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#normal_height}
          attribute's value can be found in the {@link #TouchListView} array.
          @see #TouchListView
          @see at.bravirel.remote.R.attr#normal_height
         */
        public static final int TouchListView_normal_height = 0;
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#remove_mode}
          attribute's value can be found in the {@link #TouchListView} array.
          @see #TouchListView
          @see at.bravirel.remote.R.attr#remove_mode
         */
        public static final int TouchListView_remove_mode = 4;
        /**  
         * Attributes that can be used with a ViewFlow.
         * @see #ViewFlow_sidebuffer
         */
        public static final int[] ViewFlow = {
            0x7f010017
        };
        /**
          <p>This symbol is the offset where the {@link at.bravirel.remote.R.attr#sidebuffer}
          attribute's value can be found in the {@link #ViewFlow} array.


          @see #ViewFlow
          @see at.bravirel.remote.R.attr#sidebuffer
         */
        public static final int ViewFlow_sidebuffer = 0;
    };
}
