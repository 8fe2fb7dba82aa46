package com.galsato.sweetheart;

public final class R {
    public static final class anim {
        public static final int sat_item_anim_click=0x7f040000;
        public static final int sat_item_anticipate_interpolator=0x7f040001;
        public static final int sat_item_click_interpolator=0x7f040002;
        public static final int sat_item_in_rotate_interpolator=0x7f040003;
        public static final int sat_item_out_rotate_interpolator=0x7f040004;
        public static final int sat_item_overshoot_interpolator=0x7f040005;
        public static final int sat_main_rotate_left=0x7f040006;
        public static final int sat_main_rotate_right=0x7f040007;
    }
    public static final class attr {
        public static final int actionSheetBackground=0x7f010001;
        public static final int actionSheetPadding=0x7f01000b;
        public static final int actionSheetStyle=0x7f010000;
        public static final int actionSheetTextSize=0x7f01000e;
        public static final int actionSheetTitleSize=0x7f01000f;
        /**  圆角  */
        public static final int border_color=0x7f010016;
        /**  圆角  */
        public static final int border_width=0x7f010015;
        public static final int cancelButtonBackground=0x7f010002;
        public static final int cancelButtonMarginTop=0x7f01000d;
        public static final int cancelButtonTextColor=0x7f010008;
        /**  圆形菜单  */
        public static final int childSize=0x7f010012;
        /**  圆角  */
        public static final int corner_radius=0x7f010014;
        /**  圆形菜单  */
        public static final int expandDuration=0x7f010019;
        public static final int fromDegrees=0x7f010010;
        public static final int leftHolderWidth=0x7f010013;
        public static final int mainImage=0x7f01001d;
        /**  圆角  */
        public static final int mutate_background=0x7f010017;
        public static final int otherButtonBottomBackground=0x7f010006;
        public static final int otherButtonMiddleBackground=0x7f010005;
        public static final int otherButtonSingleBackground=0x7f010007;
        public static final int otherButtonSpacing=0x7f01000c;
        public static final int otherButtonTextColor=0x7f01000a;
        public static final int otherButtonTopBackground=0x7f010004;
        /**  圆角  */
        public static final int oval=0x7f010018;
        /**  菜单  */
        public static final int satelliteDistance=0x7f01001c;
        /**  菜单  */
        public static final int totalSpacingDegree=0x7f01001b;
        public static final int titleButtonBackground=0x7f010003;
        public static final int titleButtonTextColor=0x7f010009;
        public static final int toDegrees=0x7f010011;
        /**  菜单  */
        public static final int closeOnClick=0x7f01001a;
    }
    public static final class color {
        public static final int radio_color=0x7f060001;
        public static final int status_bg=0x7f060000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int arcmenu_margin=0x7f070006;
        public static final int header_default_height=0x7f070005;
        public static final int locus_padding=0x7f070007;
        public static final int menuChildSize=0x7f070004;
        public static final int menuFromDegrees=0x7f070002;
        public static final int menuToDegrees=0x7f070003;
    }
    public static final class drawable {
        public static final int actionsheet_bottom_normal=0x7f020000;
        public static final int actionsheet_bottom_pressed=0x7f020001;
        public static final int actionsheet_middle_normal=0x7f020002;
        public static final int actionsheet_middle_pressed=0x7f020003;
        public static final int actionsheet_single_normal=0x7f020004;
        public static final int actionsheet_single_pressed=0x7f020005;
        public static final int actionsheet_top_normal=0x7f020006;
        public static final int actionsheet_top_pressed=0x7f020007;
        public static final int album_button=0x7f020008;
        public static final int album_button_p=0x7f020009;
        public static final int albums_bg=0x7f02000a;
        public static final int albums_icon_bg=0x7f02000b;
        public static final int angry=0x7f02000c;
        public static final int angry_p=0x7f02000d;
        public static final int aniversary_icon=0x7f02000e;
        public static final int anni_bg=0x7f02000f;
        public static final int anniversary_icon=0x7f020010;
        public static final int anniversary_menu=0x7f020011;
        public static final int ano_location_icon=0x7f020012;
        public static final int ano_reg=0x7f020013;
        public static final int another_reg=0x7f020014;
        public static final int applogo=0x7f020015;
        public static final int arrow=0x7f020016;
        public static final int arrow_mem=0x7f020017;
        public static final int arrow_r=0x7f020018;
        public static final int as_cancel_bt_bg=0x7f020019;
        public static final int as_other_bt_bg=0x7f02001a;
        public static final int audio_record_bg=0x7f02001b;
        public static final int audioplay=0x7f02001c;
        public static final int auth_follow_cb_chd=0x7f02001d;
        public static final int auth_follow_cb_unc=0x7f02001e;
        public static final int auth_title_back=0x7f02001f;
        public static final int b2k_button=0x7f020020;
        public static final int b2k_button_p=0x7f020021;
        public static final int back_button=0x7f020022;
        public static final int back_face_select=0x7f020023;
        public static final int backface=0x7f020024;
        public static final int background=0x7f020025;
        public static final int backgroungpic=0x7f020026;
        public static final int baoxue=0x7f020027;
        public static final int baoyu=0x7f020028;
        public static final int bingbao=0x7f020029;
        public static final int birthday=0x7f02002a;
        public static final int btn_back_nor=0x7f02002b;
        public static final int btn_cancel_back=0x7f02002c;
        public static final int busy=0x7f02002d;
        public static final int busy_p=0x7f02002e;
        public static final int button=0x7f02002f;
        public static final int button_lunar=0x7f020030;
        public static final int button_solar=0x7f020031;
        public static final int calendar_icon=0x7f020032;
        public static final int cameraselected=0x7f020033;
        public static final int cameratray=0x7f020034;
        public static final int cb_on=0x7f020035;
        public static final int chat_bg=0x7f020036;
        public static final int chat_bg_1=0x7f020037;
        public static final int chat_bg_1_thumb=0x7f020038;
        public static final int chat_bg_2_thumb=0x7f020039;
        public static final int chat_bg_3_thumb=0x7f02003a;
        public static final int chat_bg_4_thumb=0x7f02003b;
        public static final int chat_bg_5_thumb=0x7f02003c;
        public static final int chat_bg_6_thumb=0x7f02003d;
        public static final int chat_button=0x7f02003e;
        public static final int chat_button_off=0x7f02003f;
        public static final int chat_button_on=0x7f020040;
        public static final int chat_hds_bg=0x7f020041;
        public static final int chat_icon=0x7f020042;
        public static final int chat_input_frame_9=0x7f020043;
        public static final int chatfrom_bg=0x7f020044;
        public static final int chatfrom_bg_normal=0x7f020045;
        public static final int chatto_bg=0x7f020046;
        public static final int chatto_bg_normal=0x7f020047;
        public static final int choose_location=0x7f020048;
        public static final int click_in=0x7f020049;
        public static final int composer_button=0x7f02004a;
        public static final int composer_button_normal=0x7f02004b;
        public static final int composer_button_pressed=0x7f02004c;
        public static final int composer_camera=0x7f02004d;
        public static final int composer_date=0x7f02004e;
        public static final int composer_icn_plus=0x7f02004f;
        public static final int composer_icn_plus_normal=0x7f020050;
        public static final int composer_icn_plus_pressed=0x7f020051;
        public static final int composer_place=0x7f020052;
        public static final int composer_thought=0x7f020053;
        public static final int composer_universary=0x7f020054;
        public static final int corner_round=0x7f020055;
        public static final int correct_arrow=0x7f020056;
        public static final int cry=0x7f020057;
        public static final int cry_p=0x7f020058;
        public static final int dabaoyu=0x7f020059;
        public static final int date_icon=0x7f02005a;
        public static final int date_icon_bg=0x7f02005b;
        public static final int date_publish_icon=0x7f02005c;
        public static final int daxue=0x7f02005d;
        public static final int dayu=0x7f02005e;
        public static final int def_headshow=0x7f02005f;
        public static final int dinner_icon=0x7f020060;
        public static final int dinner_publish_icon=0x7f020061;
        public static final int diy=0x7f020062;
        public static final int dongyu=0x7f020063;
        public static final int duoyun=0x7f020064;
        public static final int e100=0x7f020065;
        public static final int e101=0x7f020066;
        public static final int e102=0x7f020067;
        public static final int e103=0x7f020068;
        public static final int e104=0x7f020069;
        public static final int e105=0x7f02006a;
        public static final int e106=0x7f02006b;
        public static final int e107=0x7f02006c;
        public static final int e108=0x7f02006d;
        public static final int e109=0x7f02006e;
        public static final int e110=0x7f02006f;
        public static final int e111=0x7f020070;
        public static final int e112=0x7f020071;
        public static final int e113=0x7f020072;
        public static final int e114=0x7f020073;
        public static final int e115=0x7f020074;
        public static final int e116=0x7f020075;
        public static final int e117=0x7f020076;
        public static final int e118=0x7f020077;
        public static final int e119=0x7f020078;
        public static final int e120=0x7f020079;
        public static final int e121=0x7f02007a;
        public static final int e122=0x7f02007b;
        public static final int e123=0x7f02007c;
        public static final int e124=0x7f02007d;
        public static final int e125=0x7f02007e;
        public static final int e126=0x7f02007f;
        public static final int e127=0x7f020080;
        public static final int e128=0x7f020081;
        public static final int e129=0x7f020082;
        public static final int e130=0x7f020083;
        public static final int e131=0x7f020084;
        public static final int e132=0x7f020085;
        public static final int e133=0x7f020086;
        public static final int e134=0x7f020087;
        public static final int e135=0x7f020088;
        public static final int e136=0x7f020089;
        public static final int e137=0x7f02008a;
        public static final int e138=0x7f02008b;
        public static final int e139=0x7f02008c;
        public static final int e140=0x7f02008d;
        public static final int e141=0x7f02008e;
        public static final int e142=0x7f02008f;
        public static final int e143=0x7f020090;
        public static final int e144=0x7f020091;
        public static final int e145=0x7f020092;
        public static final int e146=0x7f020093;
        public static final int e147=0x7f020094;
        public static final int e148=0x7f020095;
        public static final int e149=0x7f020096;
        public static final int e150=0x7f020097;
        public static final int e151=0x7f020098;
        public static final int e152=0x7f020099;
        public static final int e153=0x7f02009a;
        public static final int e154=0x7f02009b;
        public static final int e155=0x7f02009c;
        public static final int e156=0x7f02009d;
        public static final int e157=0x7f02009e;
        public static final int e158=0x7f02009f;
        public static final int e159=0x7f0200a0;
        public static final int e160=0x7f0200a1;
        public static final int e161=0x7f0200a2;
        public static final int e162=0x7f0200a3;
        public static final int e163=0x7f0200a4;
        public static final int e164=0x7f0200a5;
        public static final int e165=0x7f0200a6;
        public static final int e166=0x7f0200a7;
        public static final int e167=0x7f0200a8;
        public static final int e168=0x7f0200a9;
        public static final int e169=0x7f0200aa;
        public static final int e170=0x7f0200ab;
        public static final int e171=0x7f0200ac;
        public static final int e172=0x7f0200ad;
        public static final int e173=0x7f0200ae;
        public static final int e174=0x7f0200af;
        public static final int e175=0x7f0200b0;
        public static final int e176=0x7f0200b1;
        public static final int e177=0x7f0200b2;
        public static final int e178=0x7f0200b3;
        public static final int e179=0x7f0200b4;
        public static final int e180=0x7f0200b5;
        public static final int e181=0x7f0200b6;
        public static final int e182=0x7f0200b7;
        public static final int e183=0x7f0200b8;
        public static final int e184=0x7f0200b9;
        public static final int e185=0x7f0200ba;
        public static final int e186=0x7f0200bb;
        public static final int e187=0x7f0200bc;
        public static final int e188=0x7f0200bd;
        public static final int e189=0x7f0200be;
        public static final int edittext_back=0x7f0200bf;
        public static final int email_icon=0x7f0200c0;
        public static final int emoji_button=0x7f0200c1;
        public static final int emoji_button_bg=0x7f0200c2;
        public static final int emoji_button_p=0x7f0200c3;
        public static final int emoji_edit=0x7f0200c4;
        public static final int error=0x7f0200c5;
        public static final int fallove=0x7f0200c6;
        public static final int feedback_menu=0x7f0200c7;
        public static final int filter_colorful=0x7f0200c8;
        public static final int filter_corner_mask=0x7f0200c9;
        public static final int filter_fall=0x7f0200ca;
        public static final int filter_jiaopian_bg=0x7f0200cb;
        public static final int filter_jiaopian_black=0x7f0200cc;
        public static final int filter_oldtv_mask=0x7f0200cd;
        public static final int filter_sunshine1=0x7f0200ce;
        public static final int filter_sunshine2=0x7f0200cf;
        public static final int filter_sunshine3=0x7f0200d0;
        public static final int filter_tv_overlay=0x7f0200d1;
        public static final int firstkiss=0x7f0200d2;
        public static final int fog=0x7f0200d3;
        public static final int frame=0x7f0200d4;
        public static final int friends_sends_pictures_no=0x7f0200d5;
        public static final int friends_sends_pictures_select_icon_selected=0x7f0200d6;
        public static final int friends_sends_pictures_select_icon_unselected=0x7f0200d7;
        public static final int gray_bg=0x7f0200d8;
        public static final int gray_point=0x7f0200d9;
        public static final int grey_button=0x7f0200da;
        public static final int grey_button_p=0x7f0200db;
        public static final int guide_1=0x7f0200dc;
        public static final int guide_2=0x7f0200dd;
        public static final int guide_3=0x7f0200de;
        public static final int guide_4=0x7f0200df;
        public static final int hail=0x7f0200e0;
        public static final int he_publish_button=0x7f0200e1;
        public static final int ic_launcher=0x7f0200e2;
        public static final int img_cancel=0x7f0200e3;
        public static final int img_default=0x7f0200e4;
        public static final int incorrect_arrow=0x7f0200e5;
        public static final int input_bg=0x7f0200e6;
        public static final int input_line=0x7f0200e7;
        public static final int input_splitline=0x7f0200e8;
        public static final int invite_bg=0x7f0200e9;
        public static final int karaoke_icon=0x7f0200ea;
        public static final int karaoke_publish_icon=0x7f0200eb;
        public static final int keyboard_button=0x7f0200ec;
        public static final int kiss=0x7f0200ed;
        public static final int kiss_p=0x7f0200ee;
        public static final int l1=0x7f0200ef;
        public static final int l2=0x7f0200f0;
        public static final int l3=0x7f0200f1;
        public static final int launch_album=0x7f0200f2;
        public static final int launch_camera=0x7f0200f3;
        public static final int launch_date=0x7f0200f4;
        public static final int launch_date_icon=0x7f0200f5;
        public static final int launch_date_icon_p=0x7f0200f6;
        public static final int launch_dinner_icon=0x7f0200f7;
        public static final int launch_dinner_icon_p=0x7f0200f8;
        public static final int launch_karaoke_bg=0x7f0200f9;
        public static final int launch_karaoke_bg_p=0x7f0200fa;
        public static final int launch_location=0x7f0200fb;
        public static final int launch_movie_icon=0x7f0200fc;
        public static final int launch_movie_icon_p=0x7f0200fd;
        public static final int launch_shopping_icon=0x7f0200fe;
        public static final int launch_shopping_icon_p=0x7f0200ff;
        public static final int launch_status=0x7f020100;
        public static final int launch_travel_icon=0x7f020101;
        public static final int launch_travel_icon_p=0x7f020102;
        public static final int leizhenyu=0x7f020103;
        public static final int line_icon_10=0x7f020104;
        public static final int location__icon=0x7f020105;
        public static final int location_button=0x7f020106;
        public static final int location_button_p=0x7f020107;
        public static final int location_icon=0x7f020108;
        public static final int location_off=0x7f020109;
        public static final int location_on=0x7f02010a;
        public static final int locus_line=0x7f02010b;
        public static final int locus_line_error=0x7f02010c;
        public static final int locus_round_click=0x7f02010d;
        public static final int locus_round_click_error=0x7f02010e;
        public static final int locus_round_original=0x7f02010f;
        public static final int login_bg=0x7f020110;
        public static final int login_button=0x7f020111;
        public static final int login_button_s=0x7f020112;
        public static final int login_button_s_p=0x7f020113;
        public static final int logo_qq=0x7f020114;
        public static final int logo_shortmessage=0x7f020115;
        public static final int logo_wechat=0x7f020116;
        public static final int logo_wechatfavorite=0x7f020117;
        public static final int logo_wechatmoments=0x7f020118;
        public static final int logout_button=0x7f020119;
        public static final int logout_button_p=0x7f02011a;
        public static final int loving_title=0x7f02011b;
        public static final int lunar_button=0x7f02011c;
        public static final int map=0x7f02011d;
        public static final int map__marker=0x7f02011e;
        public static final int mem_bg=0x7f02011f;
        public static final int memo_icon=0x7f020120;
        public static final int menu_button=0x7f020121;
        public static final int missyou=0x7f020122;
        public static final int missyou_p=0x7f020123;
        public static final int more_button=0x7f020124;
        public static final int more_button_p=0x7f020125;
        public static final int movie_icon=0x7f020126;
        public static final int movie_publish_icon=0x7f020127;
        public static final int moving=0x7f020128;
        public static final int moving_p=0x7f020129;
        public static final int name_icon=0x7f02012a;
        public static final int news_diang=0x7f02012b;
        public static final int news_diang_hover=0x7f02012c;
        public static final int no_image=0x7f02012d;
        public static final int offline_icon=0x7f02012e;
        public static final int ohehe=0x7f02012f;
        public static final int ohehe_p=0x7f020130;
        public static final int online_icon=0x7f020131;
        public static final int page_anniversary=0x7f020132;
        public static final int page_anniversary_p=0x7f020133;
        public static final int page_chat=0x7f020134;
        public static final int page_chat_p=0x7f020135;
        public static final int page_focused=0x7f020136;
        public static final int page_record=0x7f020137;
        public static final int page_record_p=0x7f020138;
        public static final int page_setting=0x7f020139;
        public static final int page_setting_p=0x7f02013a;
        public static final int page_unfocused=0x7f02013b;
        public static final int parallax_listview_line=0x7f02013c;
        public static final int phonecall_icon=0x7f02013d;
        public static final int photo_add=0x7f02013e;
        public static final int photo_button=0x7f02013f;
        public static final int photo_button_p=0x7f020140;
        public static final int photo_icon=0x7f020141;
        public static final int pictures_select_icon=0x7f020142;
        public static final int pin=0x7f020143;
        public static final int pink_button=0x7f020144;
        public static final int pink_button_p=0x7f020145;
        public static final int publish_bg=0x7f020146;
        public static final int publish_button=0x7f020147;
        public static final int qiangshachenbao=0x7f020148;
        public static final int quit_button=0x7f020149;
        public static final int r1=0x7f02014a;
        public static final int r2=0x7f02014b;
        public static final int r3=0x7f02014c;
        public static final int radio_button_bg=0x7f02014d;
        public static final int read=0x7f02014e;
        public static final int record_animate_01=0x7f02014f;
        public static final int record_animate_02=0x7f020150;
        public static final int record_animate_03=0x7f020151;
        public static final int record_animate_04=0x7f020152;
        public static final int record_animate_05=0x7f020153;
        public static final int record_animate_06=0x7f020154;
        public static final int record_animate_07=0x7f020155;
        public static final int record_animate_08=0x7f020156;
        public static final int record_animate_09=0x7f020157;
        public static final int record_animate_10=0x7f020158;
        public static final int record_animate_11=0x7f020159;
        public static final int record_animate_12=0x7f02015a;
        public static final int record_animate_13=0x7f02015b;
        public static final int record_animate_14=0x7f02015c;
        public static final int record_bg=0x7f02015d;
        public static final int record_button_off=0x7f02015e;
        public static final int record_button_on=0x7f02015f;
        public static final int regist_button=0x7f020160;
        public static final int register_button_s=0x7f020161;
        public static final int register_button_s_p=0x7f020162;
        public static final int register_logo=0x7f020163;
        public static final int remind_icon=0x7f020164;
        public static final int repeat_bg=0x7f020165;
        public static final int round_coners=0x7f020166;
        public static final int round_corner_layout=0x7f020167;
        public static final int sat_item=0x7f020168;
        public static final int sat_main=0x7f020169;
        public static final int sel_location_icon=0x7f02016a;
        public static final int self_reg=0x7f02016b;
        public static final int send_button=0x7f02016c;
        public static final int send_button_p=0x7f02016d;
        public static final int sended=0x7f02016e;
        public static final int sending=0x7f02016f;
        public static final int setting_menu=0x7f020170;
        public static final int shachenbao=0x7f020171;
        public static final int shade_bg=0x7f020172;
        public static final int share_menu=0x7f020173;
        public static final int share_vp_back=0x7f020174;
        public static final int shopping_icon=0x7f020175;
        public static final int shopping_publish_icon=0x7f020176;
        public static final int sleep=0x7f020177;
        public static final int sleep_p=0x7f020178;
        public static final int slide=0x7f020179;
        public static final int slt_as_ios7_cancel_bt=0x7f02017a;
        public static final int slt_as_ios7_other_bt_bottom=0x7f02017b;
        public static final int slt_as_ios7_other_bt_middle=0x7f02017c;
        public static final int slt_as_ios7_other_bt_single=0x7f02017d;
        public static final int slt_as_ios7_other_bt_top=0x7f02017e;
        public static final int slt_as_ios7_title_bt=0x7f02017f;
        public static final int solar_button=0x7f020180;
        public static final int solar_lunar=0x7f020181;
        public static final int squ_status_bg_left=0x7f020182;
        public static final int squ_status_bg_top=0x7f020183;
        public static final int ssdk_auth_title_back=0x7f020184;
        public static final int ssdk_back_arr=0x7f020185;
        public static final int ssdk_logo=0x7f020186;
        public static final int ssdk_oks_shake_to_share_back=0x7f020187;
        public static final int ssdk_title_div=0x7f020188;
        public static final int stare=0x7f020189;
        public static final int status_bf_send_button=0x7f02018a;
        public static final int status_button=0x7f02018b;
        public static final int status_button_p=0x7f02018c;
        public static final int status_send_button=0x7f02018d;
        public static final int sunny=0x7f02018e;
        public static final int tedabaoyu=0x7f02018f;
        public static final int thundehail=0x7f020190;
        public static final int tileamaro=0x7f020191;
        public static final int tilebrannan=0x7f020192;
        public static final int tileearlybird=0x7f020193;
        public static final int tilehudson=0x7f020194;
        public static final int tileinkwell=0x7f020195;
        public static final int tilekelvin=0x7f020196;
        public static final int tilelomo=0x7f020197;
        public static final int tilenashville=0x7f020198;
        public static final int tilenormal=0x7f020199;
        public static final int tilerise=0x7f02019a;
        public static final int tilesierra=0x7f02019b;
        public static final int tilevalencia=0x7f02019c;
        public static final int tilewalden=0x7f02019d;
        public static final int tilexpro2=0x7f02019e;
        public static final int timeline=0x7f02019f;
        public static final int title_back=0x7f0201a0;
        public static final int title_shadow=0x7f0201a1;
        public static final int toggle_off=0x7f0201a2;
        public static final int toggle_on=0x7f0201a3;
        public static final int top_bg=0x7f0201a4;
        public static final int top_bg_trans=0x7f0201a5;
        public static final int top_black=0x7f0201a6;
        public static final int top_done=0x7f0201a7;
        public static final int top_red=0x7f0201a8;
        public static final int top_rem_num_bg=0x7f0201a9;
        public static final int travel_icon=0x7f0201aa;
        public static final int travel_publish_icon=0x7f0201ab;
        public static final int user=0x7f0201ac;
        public static final int userplay=0x7f0201ad;
        public static final int video_icon=0x7f0201ae;
        public static final int voice_button=0x7f0201af;
        public static final int voice_button_p=0x7f0201b0;
        public static final int voice_icon=0x7f0201b1;
        public static final int voice_to_short=0x7f0201b2;
        public static final int weather_default=0x7f0201b3;
        public static final int wh_publish_button=0x7f0201b4;
        public static final int wheel_bg=0x7f0201b5;
        public static final int wheel_val=0x7f0201b6;
        public static final int white_point=0x7f0201b7;
        public static final int wumai=0x7f0201b8;
        public static final int x_album_icon=0x7f0201b9;
        public static final int x_b2k_button=0x7f0201ba;
        public static final int x_bottom_bg=0x7f0201bb;
        public static final int x_cal_button=0x7f0201bc;
        public static final int x_chat_button=0x7f0201bd;
        public static final int x_chat_location_icon=0x7f0201be;
        public static final int x_chat_photo_icon=0x7f0201bf;
        public static final int x_chat_status_icon=0x7f0201c0;
        public static final int x_comm_bg=0x7f0201c1;
        public static final int x_comm_button=0x7f0201c2;
        public static final int x_date_icon=0x7f0201c3;
        public static final int x_dinner_icon=0x7f0201c4;
        public static final int x_emoji_button=0x7f0201c5;
        public static final int x_emoji_delete_button=0x7f0201c6;
        public static final int x_grey_button=0x7f0201c7;
        public static final int x_input_bg=0x7f0201c8;
        public static final int x_input_line=0x7f0201c9;
        public static final int x_input_p_bg=0x7f0201ca;
        public static final int x_kara_icon=0x7f0201cb;
        public static final int x_location_button=0x7f0201cc;
        public static final int x_login_button=0x7f0201cd;
        public static final int x_logout_button=0x7f0201ce;
        public static final int x_loverec_button=0x7f0201cf;
        public static final int x_mem_bg=0x7f0201d0;
        public static final int x_mem_day_bg=0x7f0201d1;
        public static final int x_more_button=0x7f0201d2;
        public static final int x_movie_icon=0x7f0201d3;
        public static final int x_photo_button=0x7f0201d4;
        public static final int x_pink_button=0x7f0201d5;
        public static final int x_read_bg=0x7f0201d6;
        public static final int x_register_button=0x7f0201d7;
        public static final int x_send_button=0x7f0201d8;
        public static final int x_sended_bg=0x7f0201d9;
        public static final int x_sending_bg=0x7f0201da;
        public static final int x_setting_button=0x7f0201db;
        public static final int x_shopping_icon=0x7f0201dc;
        public static final int x_status_button=0x7f0201dd;
        public static final int x_status_send_button=0x7f0201de;
        public static final int x_text_bg=0x7f0201df;
        public static final int x_text_click_bg=0x7f0201e0;
        public static final int x_timeline_bg=0x7f0201e1;
        public static final int x_toggle_button=0x7f0201e2;
        public static final int x_travel_icon=0x7f0201e3;
        public static final int x_voice_button=0x7f0201e4;
        public static final int xiaoxue=0x7f0201e5;
        public static final int xiaoyu=0x7f0201e6;
        public static final int yintian=0x7f0201e7;
        public static final int yujiaxue=0x7f0201e8;
        public static final int zhenxue=0x7f0201e9;
        public static final int zhenyu=0x7f0201ea;
        public static final int zhongxue=0x7f0201eb;
        public static final int zhongyu=0x7f0201ec;
    }
    public static final class id {
        public static final int about_body=0x7f0a0004;
        public static final int about_top=0x7f0a0000;
        public static final int action_settings=0x7f0a01d4;
        public static final int add_grid=0x7f0a0033;
        public static final int agi_desc=0x7f0a0032;
        public static final int agi_headshow=0x7f0a0031;
        /**   相册查看  */
        public static final int album_gridview=0x7f0a0156;
        /**   邀约  */
        public static final int appo_back=0x7f0a0051;
        /**   邀约  */
        public static final int appo_back_layout=0x7f0a0050;
        /**   邀约  */
        public static final int appo_back_tv=0x7f0a0052;
        /**   邀约  */
        public static final int appo_gv=0x7f0a0053;
        /**   邀约  */
        public static final int appo_item_iv=0x7f0a004d;
        /**   邀约  */
        public static final int appo_item_tv=0x7f0a004e;
        /**   邀约  */
        public static final int appo_top=0x7f0a004f;
        /**   设置  */
        public static final int appset_about=0x7f0a004c;
        /**   设置  */
        public static final int appset_alert=0x7f0a004b;
        /**   设置  */
        public static final int appset_back=0x7f0a0043;
        /**   设置  */
        public static final int appset_back_layout=0x7f0a0042;
        /**   设置  */
        public static final int appset_back_tv=0x7f0a0044;
        /**   设置  */
        public static final int appset_bg=0x7f0a0048;
        /**   设置  */
        public static final int appset_bg_arrow=0x7f0a0049;
        /**   设置  */
        public static final int appset_bg_iv=0x7f0a004a;
        /**   设置  */
        public static final int appset_body=0x7f0a0046;
        /**   设置  */
        public static final int appset_content=0x7f0a0047;
        /**   设置  */
        public static final int appset_title=0x7f0a0045;
        /**   设置  */
        public static final int appset_top=0x7f0a0041;
        public static final int arrow=0x7f0a016d;
        /**   账户设置  */
        public static final int as_back=0x7f0a000d;
        /**   账户设置  */
        public static final int as_back_layout=0x7f0a000c;
        /**   账户设置  */
        public static final int as_back_tv=0x7f0a000e;
        /**   账户设置  */
        public static final int as_body=0x7f0a0010;
        /**   账户设置  */
        public static final int as_content=0x7f0a0011;
        /**   账户设置  */
        public static final int as_email=0x7f0a0021;
        /**   账户设置  */
        public static final int as_email_content=0x7f0a0023;
        /**   账户设置  */
        public static final int as_email_title=0x7f0a0022;
        /**   账户设置  */
        public static final int as_headshow=0x7f0a0012;
        /**   账户设置  */
        public static final int as_headshow_arrow=0x7f0a0014;
        /**   账户设置  */
        public static final int as_headshow_img=0x7f0a0015;
        /**   账户设置  */
        public static final int as_headshow_title=0x7f0a0013;
        /**   账户设置  */
        public static final int as_nick=0x7f0a0016;
        /**   账户设置  */
        public static final int as_nick_arrow=0x7f0a0018;
        /**   账户设置  */
        public static final int as_nick_content=0x7f0a0019;
        /**   账户设置  */
        public static final int as_nick_title=0x7f0a0017;
        /**   账户设置  */
        public static final int as_opemail=0x7f0a0024;
        /**   账户设置  */
        public static final int as_opemail_content=0x7f0a0026;
        /**   账户设置  */
        public static final int as_opemail_title=0x7f0a0025;
        /**   账户设置  */
        public static final int as_password=0x7f0a001e;
        /**   账户设置  */
        public static final int as_password_arrow=0x7f0a0020;
        /**   账户设置  */
        public static final int as_password_title=0x7f0a001f;
        /**   账户设置  */
        public static final int as_sex=0x7f0a001a;
        /**   账户设置  */
        public static final int as_sex_arrow=0x7f0a001c;
        /**   账户设置  */
        public static final int as_sex_content=0x7f0a001d;
        /**   账户设置  */
        public static final int as_sex_title=0x7f0a001b;
        /**   账户设置  */
        public static final int as_title=0x7f0a000f;
        /**   账户设置  */
        public static final int as_top=0x7f0a000b;
        /**   关于  */
        public static final int back_arrow=0x7f0a0002;
        /**   关于  */
        public static final int back_layout=0x7f0a0001;
        /**   关于  */
        public static final int back_tv=0x7f0a0003;
        public static final int bmapsPoi=0x7f0a00d7;
        public static final int bmapsView=0x7f0a00d6;
        public static final int body=0x7f0a0086;
        /**   tab 选择按钮  */
        public static final int btn_chat=0x7f0a00bf;
        /**   tab 选择按钮  */
        public static final int btn_comm=0x7f0a00c0;
        /**   tab 选择按钮  */
        public static final int btn_loverec=0x7f0a00be;
        /**   tab 选择按钮  */
        public static final int btn_setting=0x7f0a00c1;
        public static final int button_back=0x7f0a00b9;
        public static final int chat_addition=0x7f0a005b;
        public static final int chat_addition_m=0x7f0a005d;
        public static final int chat_audio=0x7f0a0069;
        public static final int chat_back=0x7f0a0059;
        public static final int chat_back_arrow=0x7f0a0058;
        public static final int chat_back_layout=0x7f0a0057;
        public static final int chat_bottom=0x7f0a005e;
        public static final int chat_bottom_h=0x7f0a0066;
        public static final int chat_bottom_s=0x7f0a005f;
        /**   tab  */
        public static final int chat_container=0x7f0a00bb;
        public static final int chat_emoji=0x7f0a0061;
        public static final int chat_emoji_d=0x7f0a007c;
        public static final int chat_keyboard=0x7f0a0067;
        public static final int chat_line=0x7f0a005c;
        public static final int chat_main=0x7f0a0054;
        public static final int chat_message_et=0x7f0a0065;
        public static final int chat_more=0x7f0a0063;
        public static final int chat_more_v=0x7f0a0068;
        /**   聊天  */
        public static final int chat_num=0x7f0a00c3;
        public static final int chat_scrollview=0x7f0a006a;
        public static final int chat_send=0x7f0a0064;
        public static final int chat_switch=0x7f0a0062;
        public static final int chat_title=0x7f0a005a;
        public static final int chat_top=0x7f0a0056;
        public static final int chat_voice=0x7f0a0060;
        public static final int check_accept_btn=0x7f0a00cc;
        /**   相册查看  */
        public static final int child_checkbox=0x7f0a003b;
        /**   相册查看  */
        public static final int child_grid=0x7f0a0040;
        /**   相册查看  */
        public static final int child_image=0x7f0a003a;
        /**   纪念日  */
        public static final int commem_add=0x7f0a006d;
        /**   纪念日  */
        public static final int commem_day_lv=0x7f0a0072;
        /**   纪念日  */
        public static final int commem_title=0x7f0a006c;
        /**   纪念日  */
        public static final int commem_top=0x7f0a006b;
        /**   纪念日  */
        public static final int commen_day_falllove=0x7f0a0073;
        public static final int container=0x7f0a0146;
        public static final int content=0x7f0a009d;
        public static final int date_picker=0x7f0a0074;
        public static final int desc=0x7f0a0007;
        public static final int dialog_img=0x7f0a013c;
        public static final int dot_group=0x7f0a00ab;
        public static final int edit_main=0x7f0a010c;
        /**   表情选择  */
        public static final int emoji_del=0x7f0a007d;
        /**   表情选择  */
        public static final int emoji_grid=0x7f0a007e;
        /**   表情选择  */
        public static final int emoji_iv=0x7f0a007f;
        /**   退出选择  */
        public static final int exit_cancel=0x7f0a0083;
        /**   退出选择  */
        public static final int exit_finish=0x7f0a0082;
        /**   退出选择  */
        public static final int exit_layout=0x7f0a0080;
        /**   退出选择  */
        public static final int exit_logout=0x7f0a0081;
        public static final int f_back=0x7f0a008d;
        public static final int f_back_layout=0x7f0a008c;
        public static final int f_back_tv=0x7f0a008e;
        public static final int f_body_rl=0x7f0a0090;
        public static final int f_email_et=0x7f0a0092;
        public static final int f_findpass_btn=0x7f0a0094;
        public static final int f_forgetpass_tv=0x7f0a0093;
        public static final int f_frame=0x7f0a0091;
        public static final int f_title=0x7f0a008f;
        public static final int f_top_rl=0x7f0a008b;
        /**   反馈界面  */
        public static final int fb_content=0x7f0a0087;
        /**   反馈界面  */
        public static final int fb_contract=0x7f0a0088;
        /**   反馈界面  */
        public static final int fb_top=0x7f0a0084;
        public static final int filter_back_layout=0x7f0a00af;
        public static final int filter_confirm=0x7f0a00b1;
        public static final int filter_tips=0x7f0a00b0;
        public static final int filterselected=0x7f0a013f;
        public static final int fli_filter_name=0x7f0a0089;
        public static final int foot_contentLayout=0x7f0a0140;
        public static final int foot_load_text=0x7f0a0143;
        public static final int foot_progressBar=0x7f0a0142;
        public static final int fp_list=0x7f0a008a;
        public static final int frameLayout1=0x7f0a0141;
        /**   相册查看  */
        public static final int framelayout=0x7f0a0039;
        public static final int gallery=0x7f0a00b7;
        public static final int galleryFilter=0x7f0a00b4;
        /**   相册查看  */
        public static final int group_count=0x7f0a003d;
        /**   相册查看  */
        public static final int group_image=0x7f0a003c;
        /**   相册查看  */
        public static final int group_title=0x7f0a003e;
        public static final int head_contentLayout=0x7f0a0144;
        public static final int head_progressBar=0x7f0a0145;
        public static final int hp_chat=0x7f0a00a3;
        public static final int hp_chat_num=0x7f0a00a4;
        public static final int hp_icons=0x7f0a00a0;
        public static final int hp_main=0x7f0a009c;
        public static final int hp_memorize=0x7f0a00a1;
        public static final int hp_memorize_num=0x7f0a00a2;
        public static final int hp_menu=0x7f0a00a7;
        public static final int hp_slide=0x7f0a00a6;
        public static final int hp_slide_layout=0x7f0a00a5;
        public static final int hp_top=0x7f0a009f;
        public static final int hp_viewpager=0x7f0a009e;
        /**   设置  */
        public static final int hs_back=0x7f0a0097;
        /**   设置  */
        public static final int hs_back_layout=0x7f0a0096;
        /**   设置  */
        public static final int hs_back_tv=0x7f0a0098;
        /**   设置  */
        public static final int hs_headshow=0x7f0a0099;
        /**   设置  */
        public static final int hs_select_pic=0x7f0a009b;
        /**   设置  */
        public static final int hs_take_photo=0x7f0a009a;
        /**   设置  */
        public static final int hs_top=0x7f0a0095;
        public static final int i_body_rl=0x7f0a00c6;
        public static final int i_email_et=0x7f0a00cd;
        public static final int i_headshow_iv=0x7f0a00c8;
        public static final int i_info_tv=0x7f0a00c7;
        public static final int i_invite_btn=0x7f0a00c9;
        public static final int i_title=0x7f0a00c5;
        public static final int i_top_rl=0x7f0a00c4;
        /**   关于  */
        public static final int icon=0x7f0a0006;
        public static final int ie_gallery=0x7f0a00ad;
        public static final int iev_image=0x7f0a00ae;
        public static final int igi_desc=0x7f0a00cf;
        public static final int igi_icon=0x7f0a00ce;
        public static final int image=0x7f0a013e;
        public static final int image_filter_icon=0x7f0a00b5;
        public static final int image_filter_name=0x7f0a00b6;
        public static final int image_surface=0x7f0a00b2;
        public static final int image_viewer_top=0x7f0a00b8;
        /**   关于  */
        public static final int info=0x7f0a0005;
        public static final int invite_btn_liner=0x7f0a00ca;
        public static final int iv_user_photo=0x7f0a01b1;
        /**   聊天  */
        public static final int keyboardLayout=0x7f0a0055;
        public static final int l_back=0x7f0a00da;
        public static final int l_back_layout=0x7f0a00d9;
        public static final int l_back_tv=0x7f0a00db;
        public static final int l_body_rl=0x7f0a00dd;
        public static final int l_email_et=0x7f0a00df;
        public static final int l_forgetpass=0x7f0a00e3;
        public static final int l_frame=0x7f0a00de;
        public static final int l_login_btn=0x7f0a00e4;
        public static final int l_nickname_et=0x7f0a00e0;
        public static final int l_password_et=0x7f0a00e2;
        public static final int l_title=0x7f0a00dc;
        public static final int l_top_rl=0x7f0a00d8;
        public static final int layout=0x7f0a01c1;
        public static final int layout_header_image=0x7f0a011a;
        public static final int layout_listview=0x7f0a0107;
        public static final int lf_progressBar=0x7f0a00d0;
        public static final int linearLayout1=0x7f0a00b3;
        public static final int ll=0x7f0a0147;
        public static final int loading=0x7f0a00ac;
        public static final int mPassWordView=0x7f0a0173;
        public static final int m_buttons_rl=0x7f0a0027;
        public static final int m_login_btn=0x7f0a0028;
        public static final int m_logo=0x7f0a002a;
        public static final int m_register_btn=0x7f0a0029;
        /**   相册查看  */
        public static final int main_grid=0x7f0a0038;
        /**   tab  */
        public static final int main_radio=0x7f0a00bd;
        public static final int map_back=0x7f0a00d3;
        public static final int map_back_layout=0x7f0a00d2;
        public static final int map_back_tv=0x7f0a00d4;
        public static final int map_comfirm=0x7f0a00d5;
        public static final int map_id_img=0x7f0a00e8;
        public static final int map_id_img_from=0x7f0a00e6;
        /**   聊天地址消息显示  */
        public static final int map_location_tv=0x7f0a00e7;
        public static final int map_top=0x7f0a00d1;
        /**   聊天地址消息显示  */
        public static final int map_user_photo=0x7f0a00e5;
        public static final int mds_alert=0x7f0a00fd;
        public static final int mds_alert_content=0x7f0a00ff;
        public static final int mds_alert_icon=0x7f0a00fe;
        public static final int mds_alert_type=0x7f0a0100;
        public static final int mds_back=0x7f0a00f0;
        public static final int mds_back_layout=0x7f0a00ef;
        public static final int mds_back_tv=0x7f0a00f1;
        public static final int mds_body=0x7f0a00f4;
        public static final int mds_cancel=0x7f0a00f3;
        public static final int mds_comfirm=0x7f0a0101;
        public static final int mds_content=0x7f0a00f5;
        public static final int mds_date=0x7f0a00f9;
        public static final int mds_date_content=0x7f0a00fb;
        public static final int mds_date_icon=0x7f0a00fa;
        public static final int mds_date_type=0x7f0a00fc;
        public static final int mds_name=0x7f0a00f2;
        public static final int mds_title=0x7f0a00f6;
        public static final int mds_title_edit=0x7f0a00f8;
        public static final int mds_title_icon=0x7f0a00f7;
        public static final int mds_top=0x7f0a00ee;
        public static final int mei_iv=0x7f0a010b;
        public static final int mem_error=0x7f0a006e;
        public static final int mem_error_text=0x7f0a006f;
        public static final int mem_listview=0x7f0a0070;
        public static final int mem_main=0x7f0a00ed;
        public static final int memorize_container=0x7f0a0130;
        public static final int memorize_content_layout=0x7f0a012d;
        public static final int memorize_content_line=0x7f0a012c;
        public static final int memorize_failed=0x7f0a0134;
        public static final int memorize_header_container=0x7f0a011b;
        public static final int memorize_image_layout=0x7f0a012e;
        public static final int memorize_iv_one=0x7f0a012f;
        public static final int memorize_iv_three=0x7f0a0139;
        public static final int memorize_iv_two=0x7f0a0138;
        public static final int memorize_loc_iv=0x7f0a013a;
        public static final int memorize_location_layout=0x7f0a0132;
        public static final int memorize_location_tv=0x7f0a0133;
        public static final int memorize_main=0x7f0a0106;
        public static final int memorize_micro_image_layout=0x7f0a0137;
        public static final int memorize_num=0x7f0a00c2;
        public static final int memorize_op_icon=0x7f0a0125;
        public static final int memorize_op_layout=0x7f0a0124;
        public static final int memorize_op_loc=0x7f0a0127;
        public static final int memorize_op_name=0x7f0a0126;
        public static final int memorize_op_weather_icon=0x7f0a0129;
        public static final int memorize_op_weather_layout=0x7f0a0128;
        public static final int memorize_op_weather_temp=0x7f0a012b;
        public static final int memorize_op_weather_text=0x7f0a012a;
        public static final int memorize_publish=0x7f0a010a;
        public static final int memorize_self_icon=0x7f0a011d;
        public static final int memorize_self_layout=0x7f0a011c;
        public static final int memorize_self_loc=0x7f0a011f;
        public static final int memorize_self_name=0x7f0a011e;
        public static final int memorize_self_weather_icon=0x7f0a0121;
        public static final int memorize_self_weather_layout=0x7f0a0120;
        public static final int memorize_self_weather_temp=0x7f0a0123;
        public static final int memorize_self_weather_text=0x7f0a0122;
        public static final int memorize_time_tv=0x7f0a0135;
        public static final int memorize_title=0x7f0a0109;
        public static final int memorize_top=0x7f0a0108;
        public static final int memorize_tv=0x7f0a0131;
        public static final int memorize_type_iv=0x7f0a0136;
        public static final int menu=0x7f0a00a8;
        public static final int menu_lv=0x7f0a00a9;
        public static final int mep_back=0x7f0a010f;
        public static final int mep_back_layout=0x7f0a010e;
        public static final int mep_back_tv=0x7f0a0110;
        public static final int mep_bottom=0x7f0a0117;
        public static final int mep_confirm=0x7f0a0111;
        public static final int mep_content=0x7f0a0112;
        public static final int mep_emoji=0x7f0a0118;
        public static final int mep_location_iv=0x7f0a0115;
        public static final int mep_location_layout=0x7f0a0113;
        public static final int mep_location_tv=0x7f0a0116;
        public static final int mep_notice_tv=0x7f0a0119;
        public static final int mep_selected_gv=0x7f0a0114;
        public static final int mep_top=0x7f0a010d;
        public static final int message_error=0x7f0a00e9;
        public static final int message_status=0x7f0a00ea;
        public static final int mid_line=0x7f0a00e1;
        public static final int mli_days=0x7f0a0104;
        public static final int mli_icon=0x7f0a0102;
        public static final int mli_number=0x7f0a0105;
        public static final int mli_text=0x7f0a013b;
        public static final int mli_title=0x7f0a0103;
        public static final int msi_name=0x7f0a00ec;
        public static final int msi_selected=0x7f0a00eb;
        public static final int multi_tv_token_time_hint=0x7f0a0172;
        public static final int nci_btn=0x7f0a0149;
        public static final int nci_iv=0x7f0a0148;
        public static final int notify_back_arrow=0x7f0a014c;
        public static final int notify_back_layout=0x7f0a014b;
        public static final int notify_back_tv=0x7f0a014d;
        public static final int notify_body=0x7f0a014f;
        public static final int notify_ring=0x7f0a0150;
        public static final int notify_ring_title=0x7f0a0151;
        public static final int notify_ring_toggle=0x7f0a0152;
        public static final int notify_title=0x7f0a014e;
        public static final int notify_top=0x7f0a014a;
        public static final int notify_vibrate=0x7f0a0153;
        public static final int notify_vibrate_title=0x7f0a0154;
        public static final int notify_vibrate_toggle=0x7f0a0155;
        public static final int page0_select=0x7f0a002d;
        public static final int page1_select=0x7f0a002e;
        public static final int page2_select=0x7f0a002f;
        public static final int page3_select=0x7f0a0030;
        public static final int page_select=0x7f0a002c;
        public static final int pager=0x7f0a00aa;
        public static final int photo_back=0x7f0a0036;
        public static final int photo_back_layout=0x7f0a0035;
        public static final int photo_back_tv=0x7f0a0037;
        public static final int photo_confirm=0x7f0a003f;
        public static final int photo_gridview=0x7f0a015a;
        public static final int photo_img_view=0x7f0a015b;
        public static final int photo_select=0x7f0a015c;
        public static final int photo_top=0x7f0a0034;
        public static final int photoalbum_item_image=0x7f0a0157;
        public static final int photoalbum_item_name=0x7f0a0158;
        public static final int pi_accept=0x7f0a0164;
        public static final int pi_body_rl=0x7f0a0162;
        public static final int pi_confuse=0x7f0a0163;
        public static final int pi_headshow_iv=0x7f0a0166;
        public static final int pi_name=0x7f0a0167;
        public static final int pi_text=0x7f0a0168;
        public static final int pi_texts=0x7f0a0165;
        public static final int pi_title=0x7f0a0161;
        public static final int pi_top_rl=0x7f0a0160;
        public static final int pic_id_img=0x7f0a015f;
        public static final int pic_id_img_from=0x7f0a015e;
        public static final int pic_user_photo=0x7f0a015d;
        public static final int pli_icon=0x7f0a016a;
        public static final int pli_name=0x7f0a016b;
        public static final int post_duration=0x7f0a01c7;
        public static final int progress_bar=0x7f0a016e;
        public static final int publis_list=0x7f0a0169;
        public static final int pull_to_refresh_head=0x7f0a016c;
        public static final int pwd_arrow=0x7f0a0176;
        public static final int pwd_body=0x7f0a0178;
        public static final int pwd_error=0x7f0a0171;
        public static final int pwd_forget=0x7f0a0174;
        public static final int pwd_headshow=0x7f0a0170;
        public static final int pwd_layout=0x7f0a0175;
        public static final int pwd_top=0x7f0a016f;
        public static final int pwd_tv=0x7f0a0177;
        public static final int record_title=0x7f0a013d;
        public static final int refreshable_view=0x7f0a0071;
        public static final int repeat_Layout=0x7f0a018d;
        public static final int rl_shuju=0x7f0a0159;
        public static final int rpw_back=0x7f0a017d;
        public static final int rpw_back_layout=0x7f0a017c;
        public static final int rpw_back_tv=0x7f0a017e;
        public static final int rpw_body=0x7f0a0180;
        public static final int rpw_new_password=0x7f0a0182;
        public static final int rpw_old_password=0x7f0a0181;
        public static final int rpw_repeat_password=0x7f0a0183;
        public static final int rpw_save=0x7f0a017f;
        public static final int rpw_top=0x7f0a017b;
        public static final int sat_item=0x7f0a0184;
        public static final int sat_layout=0x7f0a0185;
        public static final int sat_main=0x7f0a0186;
        public static final int scb_back=0x7f0a0191;
        public static final int scb_bg_gv=0x7f0a0196;
        public static final int scb_body=0x7f0a0192;
        public static final int scb_grid_title=0x7f0a0195;
        public static final int scb_select_pic=0x7f0a0193;
        public static final int scb_take_photo=0x7f0a0194;
        public static final int scb_top=0x7f0a0190;
        public static final int scbi_icon=0x7f0a0197;
        public static final int scbi_line=0x7f0a0198;
        public static final int scbi_state_iv=0x7f0a0199;
        public static final int scbi_state_tv=0x7f0a019a;
        public static final int select_content=0x7f0a018f;
        public static final int select_item_content=0x7f0a0187;
        public static final int select_title=0x7f0a018e;
        public static final int setting_about=0x7f0a01ad;
        public static final int setting_accout=0x7f0a01a6;
        public static final int setting_arrow=0x7f0a01a8;
        public static final int setting_body=0x7f0a01a5;
        public static final int setting_evaluate=0x7f0a01ac;
        public static final int setting_feedback=0x7f0a01ae;
        public static final int setting_headshow=0x7f0a01a7;
        public static final int setting_logout=0x7f0a01af;
        public static final int setting_nick=0x7f0a01a9;
        public static final int setting_notify=0x7f0a017a;
        public static final int setting_other=0x7f0a01ab;
        public static final int setting_secret=0x7f0a0179;
        public static final int setting_set=0x7f0a01aa;
        public static final int setting_title=0x7f0a01a4;
        public static final int setting_top=0x7f0a01a3;
        public static final int sgi_desc=0x7f0a01bb;
        public static final int sgi_icon=0x7f0a01ba;
        public static final int sie_back=0x7f0a01b5;
        public static final int sie_back_layout=0x7f0a01b4;
        public static final int sie_back_tv=0x7f0a01b6;
        public static final int sie_comfirm=0x7f0a01b7;
        public static final int sie_et=0x7f0a01b8;
        public static final int sie_top=0x7f0a01b3;
        public static final int spp_cancel=0x7f0a018c;
        public static final int spp_gallery=0x7f0a018b;
        public static final int spp_layout=0x7f0a0188;
        public static final int spp_photo=0x7f0a018a;
        public static final int spp_title=0x7f0a0189;
        public static final int ss_back=0x7f0a019d;
        public static final int ss_back_layout=0x7f0a019c;
        public static final int ss_back_tv=0x7f0a019e;
        public static final int ss_save=0x7f0a019f;
        public static final int ss_sex_female=0x7f0a01a2;
        public static final int ss_sex_male=0x7f0a01a1;
        public static final int ss_sex_rg=0x7f0a01a0;
        public static final int ss_top=0x7f0a019b;
        public static final int status_grid=0x7f0a01b9;
        public static final int status_show_comemsg=0x7f0a01bc;
        public static final int status_show_status=0x7f0a01be;
        public static final int status_show_tostatus=0x7f0a01c0;
        public static final int status_user_photo=0x7f0a01bd;
        public static final int stauts_show_tomsg=0x7f0a01bf;
        /**   反馈界面  */
        public static final int submit=0x7f0a0085;
        public static final int tabcontainer=0x7f0a00bc;
        public static final int tabhost=0x7f0a00ba;
        public static final int time_line=0x7f0a01c2;
        public static final int tv_show_comemsg=0x7f0a01b0;
        public static final int tv_show_tomsg=0x7f0a01b2;
        public static final int ver_code=0x7f0a000a;
        public static final int ver_title=0x7f0a0009;
        public static final int version=0x7f0a0008;
        public static final int viewpager=0x7f0a002b;
        public static final int voice_from_audio=0x7f0a01c4;
        public static final int voice_post_audio=0x7f0a01c8;
        public static final int voice_time=0x7f0a01c6;
        public static final int voice_user_photo=0x7f0a01c5;
        public static final int vp_content=0x7f0a01c3;
        public static final int w_main=0x7f0a01d3;
        public static final int wa_body=0x7f0a01cc;
        public static final int wa_cancel_btn=0x7f0a01cf;
        public static final int wa_content_tv=0x7f0a01ce;
        public static final int wa_grid=0x7f0a01d2;
        public static final int wa_headshow_iv=0x7f0a01cd;
        public static final int wa_icons_rl=0x7f0a01d0;
        public static final int wa_icons_title=0x7f0a01d1;
        public static final int wa_main=0x7f0a01c9;
        public static final int wa_share_btn=0x7f0a00cb;
        public static final int wa_title=0x7f0a01cb;
        public static final int wa_top_rl=0x7f0a01ca;
        public static final int wheel_buttons=0x7f0a0079;
        public static final int wheel_cancel=0x7f0a007a;
        public static final int wheel_comfirm=0x7f0a007b;
        /**   日期选择  */
        public static final int wheel_day=0x7f0a0078;
        /**   日期选择  */
        public static final int wheel_layout=0x7f0a0075;
        /**   日期选择  */
        public static final int wheel_month=0x7f0a0077;
        public static final int wheel_year=0x7f0a0076;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int account_setting=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int add_grid_item=0x7f030003;
        public static final int addition=0x7f030004;
        public static final int album_viewer_activity_main=0x7f030005;
        public static final int album_viewer_grid_child_item=0x7f030006;
        public static final int album_viewer_grid_group_item=0x7f030007;
        public static final int album_viewer_show_image_activity=0x7f030008;
        public static final int app_setting=0x7f030009;
        public static final int appointment_grid_item=0x7f03000a;
        public static final int appointment_type=0x7f03000b;
        public static final int chat=0x7f03000c;
        public static final int commemoration=0x7f03000d;
        public static final int date_picker_dialog=0x7f03000e;
        public static final int date_wheel=0x7f03000f;
        public static final int emoji=0x7f030010;
        public static final int emoji_del=0x7f030011;
        public static final int emoji_grid=0x7f030012;
        public static final int emoji_grid_item=0x7f030013;
        public static final int exit_popup_window=0x7f030014;
        public static final int feedback=0x7f030015;
        public static final int filter_list_item=0x7f030016;
        public static final int filter_popup=0x7f030017;
        public static final int forgetpass=0x7f030018;
        public static final int headshow_setting=0x7f030019;
        public static final int homepage=0x7f03001a;
        public static final int image_detail_pager=0x7f03001b;
        public static final int image_edit=0x7f03001c;
        public static final int image_edit_view=0x7f03001d;
        public static final int image_filter=0x7f03001e;
        public static final int image_filter_item=0x7f03001f;
        public static final int imageviewer=0x7f030020;
        public static final int index=0x7f030021;
        public static final int invite=0x7f030022;
        public static final int invite_grid_items=0x7f030023;
        public static final int list_footer=0x7f030024;
        public static final int location_select=0x7f030025;
        public static final int login=0x7f030026;
        public static final int map_message_frommsg=0x7f030027;
        public static final int map_message_tomsg=0x7f030028;
        public static final int map_select_item=0x7f030029;
        public static final int mapview=0x7f03002a;
        public static final int mem_day_set=0x7f03002b;
        public static final int mem_list_item=0x7f03002c;
        public static final int memorize=0x7f03002d;
        public static final int memorize_edit_item=0x7f03002e;
        public static final int memorize_edit_pic=0x7f03002f;
        public static final int memorize_list_header=0x7f030030;
        public static final int memorize_list_item_one=0x7f030031;
        public static final int memorize_list_item_three=0x7f030032;
        public static final int memorize_list_item_two=0x7f030033;
        public static final int memorize_list_item_zero=0x7f030034;
        public static final int menu_list_item=0x7f030035;
        public static final int my_dialog=0x7f030036;
        public static final int mygallery_item=0x7f030037;
        public static final int mylistview_foot=0x7f030038;
        public static final int mylistview_head=0x7f030039;
        public static final int newcomer=0x7f03003a;
        public static final int newcomerimage=0x7f03003b;
        public static final int newcomerimage_five=0x7f03003c;
        public static final int newcomerimage_four=0x7f03003d;
        public static final int newcomerimage_three=0x7f03003e;
        public static final int newcomerimage_two=0x7f03003f;
        public static final int notify=0x7f030040;
        public static final int parallax_list_item=0x7f030041;
        public static final int photo_album=0x7f030042;
        public static final int photo_album_grid_item=0x7f030043;
        public static final int photo_select=0x7f030044;
        public static final int photo_select_grid_item=0x7f030045;
        public static final int pic_message_frommsg=0x7f030046;
        public static final int pic_message_tomsg=0x7f030047;
        public static final int procinvite=0x7f030048;
        public static final int publis_popup=0x7f030049;
        public static final int publist_list_item=0x7f03004a;
        public static final int pull_to_refresh=0x7f03004b;
        public static final int pwd_layout=0x7f03004c;
        public static final int pwd_setting=0x7f03004d;
        public static final int reset_password=0x7f03004e;
        public static final int sat_item_cr=0x7f03004f;
        public static final int sat_main=0x7f030050;
        public static final int select_item=0x7f030051;
        public static final int select_pic_popup=0x7f030052;
        public static final int select_popup_window=0x7f030053;
        public static final int set_chat_bg=0x7f030054;
        public static final int set_chat_bg_item=0x7f030055;
        public static final int set_pwd_layout=0x7f030056;
        public static final int set_sex=0x7f030057;
        public static final int setting=0x7f030058;
        public static final int simple_message_from=0x7f030059;
        public static final int simple_message_to=0x7f03005a;
        public static final int single_info_edit=0x7f03005b;
        public static final int status_grid=0x7f03005c;
        public static final int status_grid_item=0x7f03005d;
        public static final int status_message_from=0x7f03005e;
        public static final int status_message_tomsg=0x7f03005f;
        public static final int test_slide=0x7f030060;
        public static final int timeline=0x7f030061;
        public static final int viewpager_page=0x7f030062;
        public static final int voice_message_frommsg=0x7f030063;
        public static final int voice_message_tomsg=0x7f030064;
        public static final int wait_accept=0x7f030065;
        public static final int welcome=0x7f030066;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class string {
        public static final int accept=0x7f080047;
        public static final int action_settings=0x7f08003f;
        public static final int app_name=0x7f08003e;
        public static final int cancel=0x7f080000;
        public static final int confuse=0x7f080048;
        public static final int douban=0x7f080027;
        public static final int dropbox=0x7f080031;
        /**   邮箱  */
        public static final int email=0x7f080043;
        public static final int empty=0x7f08000f;
        public static final int evernote=0x7f080029;
        public static final int facebook=0x7f080020;
        public static final int findpass=0x7f08004e;
        public static final int finish=0x7f080001;
        public static final int flickr=0x7f08002f;
        public static final int forgetpass=0x7f08004c;
        public static final int foursquare=0x7f08002c;
        public static final int google_plus_client_inavailable=0x7f080014;
        public static final int googleplus=0x7f08002b;
        public static final int hello_world=0x7f080040;
        public static final int instagram=0x7f080033;
        public static final int instagram_client_inavailable=0x7f080017;
        public static final int inuse=0x7f080046;
        public static final int invite=0x7f080049;
        public static final int invite_title=0x7f08004a;
        public static final int line=0x7f080037;
        public static final int line_client_inavailable=0x7f080019;
        public static final int linkedin=0x7f08002a;
        public static final int list_friends=0x7f080009;
        /**   登陆  */
        public static final int login=0x7f080042;
        public static final int mingdao=0x7f080036;
        public static final int mingdao_share_content=0x7f08003a;
        public static final int multi_share=0x7f080005;
        public static final int neteasemicroblog=0x7f080026;
        /**   昵称  */
        public static final int nickname=0x7f080044;
        /**   密码  */
        public static final int password=0x7f080045;
        public static final int pinterest=0x7f08002e;
        public static final int pinterest_client_inavailable=0x7f080016;
        public static final int proinvite_title=0x7f08004b;
        public static final int pull_to_refresh=0x7f08000b;
        public static final int qq=0x7f08002d;
        public static final int qq_client_inavailable=0x7f080015;
        public static final int qzone=0x7f08001c;
        public static final int refreshing=0x7f08000d;
        public static final int release_to_refresh=0x7f08000c;
        /**   注册  */
        public static final int register=0x7f080041;
        public static final int renren=0x7f080022;
        public static final int select_one_plat_at_least=0x7f080008;
        public static final int shake2share=0x7f08000e;
        public static final int share=0x7f080004;
        public static final int share_canceled=0x7f080007;
        public static final int share_completed=0x7f080006;
        public static final int share_failed=0x7f08000a;
        public static final int share_to=0x7f080003;
        public static final int share_to_mingdao=0x7f08003b;
        public static final int share_to_qq=0x7f080039;
        public static final int share_to_qzone=0x7f080038;
        public static final int share_to_qzone_default=0x7f08003c;
        public static final int sharing=0x7f080002;
        public static final int shortmessage=0x7f080023;
        public static final int sinaweibo=0x7f08001a;
        public static final int sohumicroblog=0x7f080024;
        public static final int sohusuishenkan=0x7f080025;
        public static final int tencentweibo=0x7f08001b;
        /**   忘记密码  */
        public static final int tip_forgetpass=0x7f08004d;
        public static final int tumblr=0x7f080030;
        public static final int twitter=0x7f080021;
        public static final int use_login_button=0x7f08003d;
        public static final int vkontakte=0x7f080032;
        public static final int website=0x7f080011;
        public static final int wechat=0x7f08001d;
        public static final int wechat_client_inavailable=0x7f080013;
        public static final int wechatfavorite=0x7f08001f;
        public static final int wechatmoments=0x7f08001e;
        public static final int weibo_oauth_regiseter=0x7f080010;
        public static final int weibo_upload_content=0x7f080012;
        public static final int yixin=0x7f080034;
        public static final int yixin_client_inavailable=0x7f080018;
        public static final int yixinmoments=0x7f080035;
        public static final int youdao=0x7f080028;
    }
    public static final class style {
        public static final int ActionSheetStyleIOS7=0x7f050000;
        public static final int DialogStyle=0x7f050001;
        public static final int AppBaseTheme=0x7f050002;
        public static final int AppTheme=0x7f050003;
        public static final int main_tab_bottom=0x7f050004;
    }
    public static final class styleable {
        public static final int[] ActionSheet={
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f
        };
        public static final int[] ActionSheets={
            0x7f010000
        };
        public static final int[] ArcLayout={
            0x7f010010, 0x7f010011, 0x7f010012
        };
        public static final int[] ArcMenu={
            0x7f010010, 0x7f010011, 0x7f010012
        };
        public static final int[] RayLayout={
            0x7f010013
        };
        public static final int[] RoundedImageView={
            0x0101011d, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
            0x7f010018
        };
        public static final int[] SatelliteMenu={
            0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d
        };
        public static final int[] slideswitch={};
        public static final int ActionSheet_actionSheetBackground=0;
        public static final int ActionSheet_actionSheetPadding=10;
        public static final int ActionSheet_actionSheetTextSize=13;
        public static final int ActionSheet_actionSheetTitleSize=14;
        public static final int ActionSheet_cancelButtonBackground=1;
        public static final int ActionSheet_cancelButtonMarginTop=12;
        public static final int ActionSheet_cancelButtonTextColor=7;
        public static final int ActionSheet_otherButtonBottomBackground=5;
        public static final int ActionSheet_otherButtonMiddleBackground=4;
        public static final int ActionSheet_otherButtonSingleBackground=6;
        public static final int ActionSheet_otherButtonSpacing=11;
        public static final int ActionSheet_otherButtonTextColor=9;
        public static final int ActionSheet_otherButtonTopBackground=3;
        public static final int ActionSheet_titleButtonBackground=2;
        public static final int ActionSheet_titleButtonTextColor=8;
        public static final int ActionSheets_actionSheetStyle=0;
        /**  圆形菜单  */
        public static final int ArcLayout_childSize=2;
        public static final int ArcLayout_fromDegrees=0;
        /**  圆形菜单  */
        public static final int ArcLayout_toDegrees=1;
        /**  圆形菜单  */
        public static final int ArcMenu_childSize=2;
        public static final int ArcMenu_fromDegrees=0;
        /**  圆形菜单  */
        public static final int ArcMenu_toDegrees=1;
        public static final int RayLayout_leftHolderWidth=0;
        /**  圆角  */
        public static final int RoundedImageView_android_scaleType=0;
        /**  圆角  */
        public static final int RoundedImageView_border_color=3;
        /**  圆角  */
        public static final int RoundedImageView_border_width=2;
        public static final int RoundedImageView_corner_radius=1;
        /**  圆角  */
        public static final int RoundedImageView_mutate_background=4;
        /**  圆角  */
        public static final int RoundedImageView_oval=5;
        /**  圆形菜单  */
        public static final int SatelliteMenu_closeOnClick=1;
        /**  圆形菜单  */
        public static final int SatelliteMenu_expandDuration=0;
        /**  圆形菜单  */
        public static final int SatelliteMenu_mainImage=4;
        /**  圆形菜单  */
        public static final int SatelliteMenu_satelliteDistance=3;
        /**  圆形菜单  */
        public static final int SatelliteMenu_totalSpacingDegree=2;
    }
}
