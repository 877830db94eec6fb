package net.fenvaro.promotionsdk;

public final class R {
    public static final class string {
        public static final int appturbo_promotion = 2131296313;
        public static final int cancel = 2131296319;
        public static final int classics_theme = 2131296325;
        public static final int content_tips = 2131296326;
        public static final int dlg_cancel = 2131296332;
        public static final int dlg_noshowagian = 2131296333;
        public static final int dlg_ok = 2131296334;
        public static final int gift_name = 2131296347;
        public static final int gift_title = 2131296348;
        public static final int maylike = 2131296356;
        public static final int quit = 2131296363;
        public static final int rate_for_us = 2131296412;
        public static final int rate_tips = 2131296365;
        public static final int view_detail = 2131296415;
        public static final int yes = 2131296411;
    }

    public static final class layout {
        public static final int activity_gift = 2130968602;
        public static final int custom_promotion_icon_layout = 2130968610;
        public static final int exit_rate_layout = 2130968622;
        public static final int flash_layout = 2130968624;
        public static final int grid_view_gift_item = 2130968625;
        public static final int interstitialad_layout = 2130968628;
        public static final int loading_dialog = 2130968629;
        public static final int play_icon_layout = 2130968644;
        public static final int promotion_icon_layout = 2130968645;
        public static final int rate_layout = 2130968646;
        public static final int show_exit = 2130968652;
    }

    public static final class id {
        public static final int adview_img = 2131624134;
        public static final int app_info = 2131624142;
        public static final int app_name = 2131624141;
        public static final int back = 2131624057;
        public static final int cancel = 2131624165;
        public static final int cancel_rate = 2131624124;
        public static final int close = 2131624140;
        public static final int dialogmessage = 2131624167;
        public static final int dialog_view = 2131624144;
        public static final int gift = 2131624163;
        public static final int giftTitle = 2131624058;
        public static final int go = 2131624143;
        public static final int icon = 2131624015;
        public static final int img = 2131624054;
        public static final int iv_gift_icon = 2131624136;
        public static final int iv_gift_loading = 2131624061;
        public static final int lvGift = 2131624060;
        public static final int negativeButton = 2131624168;
        public static final int new_icon = 2131624137;
        public static final int newcount_tv = 2131624164;
        public static final int noshowagain = 2131624122;
        public static final int noshowagain_layout = 2131624121;
        public static final int noshowagain_tv = 2131624123;
        public static final int positiveButton = 2131624169;
        public static final int promotion_icon = 2131624162;
        public static final int promotion_play_icon_layout = 2131624106;
        public static final int promotion_play_icon_layout_app_info = 2131624108;
        public static final int promotion_play_icon_layout_icon = 2131624107;
        public static final int rate_star_img1 = 2131624116;
        public static final int rate_star_img2 = 2131624117;
        public static final int rate_star_img3 = 2131624118;
        public static final int rate_star_img4 = 2131624119;
        public static final int rate_star_img5 = 2131624120;
        public static final int skip = 2131624135;
        public static final int tipTextView = 2131624055;
        public static final int tips = 2131624059;
        public static final int title = 2131624016;
        public static final int title_layout = 2131624056;
        public static final int tv_gift_title = 2131624138;
    }

    public static final class drawable {
        public static final int ad_close = 2130837573;
        public static final int ad_close_on = 2130837574;
        public static final int back_button_selector = 2130837575;
        public static final int button_check = 2130837578;
        public static final int button_check_on = 2130837579;
        public static final int button_close_ad = 2130837580;
        public static final int button_close_intersitialad = 2130837581;
        public static final int button_no = 2130837582;
        public static final int button_no_on = 2130837583;
        public static final int button_off = 2130837584;
        public static final int button_off_on = 2130837585;
        public static final int button_ok_intersitialad = 2130837586;
        public static final int button_return = 2130837587;
        public static final int button_return_on = 2130837588;
        public static final int button_yes = 2130837589;
        public static final int button_yes_on = 2130837590;
        public static final int download_button = 2130837639;
        public static final int exit_text_selecter = 2130837640;
        public static final int exitdlg_button_close = 2130837641;
        public static final int exitdlg_button_no = 2130837642;
        public static final int exitdlg_button_yes = 2130837643;
        public static final int gift_default_icon = 2130837644;
        public static final int go = 2130837645;
        public static final int icon_gift = 2130837646;
        public static final int icon_gift_1 = 2130837647;
        public static final int icon_gift_2 = 2130837648;
        public static final int icon_gift_3 = 2130837649;
        public static final int icon_gift_4 = 2130837650;
        public static final int icon_gift_5 = 2130837651;
        public static final int icon_gift_6 = 2130837652;
        public static final int icon_gift_7 = 2130837653;
        public static final int icon_gift_8 = 2130837654;
        public static final int icon_gift_9 = 2130837655;
        public static final int icon_people = 2130837656;
        public static final int icon_star03 = 2130837657;
        public static final int list02_bg = 2130837660;
        public static final int list03_bg = 2130837661;
        public static final int listview_arrow = 2130837662;
        public static final int loading = 2130837663;
        public static final int loading_bg = 2130837664;
        public static final int new_icon = 2130837666;
        public static final int newcount_bg = 2130837667;
        public static final int pop_up_button01 = 2130837668;
        public static final int pop_up_button01_on = 2130837669;
        public static final int pop_up_button02 = 2130837670;
        public static final int pop_up_button02_on = 2130837671;
        public static final int press_bg = 2130837672;
        public static final int promotion_button01 = 2130837673;
        public static final int promotion_button01_bg = 2130837674;
        public static final int promotion_button01_bg_on = 2130837675;
        public static final int promotion_button01_on = 2130837676;
        public static final int promotion_button02 = 2130837677;
        public static final int promotion_button02_on = 2130837678;
        public static final int promotion_slide_menu_ad_img = 2130837679;
        public static final int rate_bg = 2130837680;
        public static final int recommend_ad_icon = 2130837681;
        public static final int score_button_radio = 2130837682;
        public static final int score_button_radio_on = 2130837683;
        public static final int score_button_star = 2130837684;
        public static final int score_button_star_on = 2130837685;
        public static final int text_selecter = 2130837688;
        public static final int tips_bg = 2130837689;
        public static final int top_recomand_bg = 2130837691;
        public static final int update_background = 2130837692;
        public static final int update_button01 = 2130837693;
        public static final int update_button01_on = 2130837694;
        public static final int update_button02 = 2130837695;
        public static final int update_button02_on = 2130837696;
        public static final int update_button_cacel = 2130837697;
        public static final int update_button_ok = 2130837698;
    }

    public static final class anim {
        public static final int flashanimation = 2131034130;
        public static final int load_animation = 2131034131;
        public static final int loading = 2131034132;
        public static final int newcount_in = 2131034141;
    }

    public static final class color {
        public static final int exit_text_defaust = 2131558450;
        public static final int exit_text_select = 2131558451;
        public static final int loading_bg = 2131558458;
        public static final int rate_bg = 2131558485;
        public static final int rate_text_color = 2131558486;
        public static final int yellow = 2131558506;
    }

    public static final class style {
        public static final int Gift_Theme = 2131230843;
        public static final int loading_dialog = 2131231058;
        public static final int sdw_79351b = 2131231062;
        public static final int sdw_white = 2131231063;
        public static final int system_dialog = 2131231064;
        public static final int text_15_666666_sdw = 2131231065;
        public static final int text_15_ffffff_sdw = 2131231066;
        public static final int text_18_ffffff = 2131231067;
    }
}
