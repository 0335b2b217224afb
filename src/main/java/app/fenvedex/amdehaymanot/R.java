package app.fenvedex.amdehaymanot;

public final class R {
    private R() {}

    // aapt v1 insists that resource type 0x01 is attr, so anim takes type 0x04 here (same entry
    // numbers); res/values/public.xml pins the same values.
    public static final class anim {
        public static final int fabbounce = 0x7f04001c;
        public static final int slide_in_right = 0x7f040031;
        public static final int slide_out_left = 0x7f040032;

        private anim() {}
    }

    public static final class array {
        public static final int gemini_1_5_flash_keys = 0x7f030000;
        public static final int gemini_flash_keys = 0x7f030001;
        public static final int gemini_flash_lite_keys = 0x7f030002;

        private array() {}
    }

    public static final class color {
        public static final int black = 0x7f060021;
        public static final int dark_gray = 0x7f06003f;
        public static final int dark_text = 0x7f060040;
        public static final int darker_gray = 0x7f060041;
        public static final int gold = 0x7f060070;
        public static final int gray = 0x7f060071;
        public static final int gray_text = 0x7f060072;
        public static final int green = 0x7f060073;
        public static final int green_primary = 0x7f060074;
        public static final int ic_launcher_background = 0x7f060077;
        public static final int lavender = 0x7f060078;
        public static final int lavender_disabled = 0x7f060079;
        public static final int light_gray = 0x7f06007a;
        public static final int light_gray_background = 0x7f06007b;
        public static final int md_theme_light_background = 0x7f0602d3;
        public static final int md_theme_light_error = 0x7f0602d4;
        public static final int md_theme_light_errorContainer = 0x7f0602d5;
        public static final int md_theme_light_inverseOnSurface = 0x7f0602d6;
        public static final int md_theme_light_inversePrimary = 0x7f0602d7;
        public static final int md_theme_light_inverseSurface = 0x7f0602d8;
        public static final int md_theme_light_onBackground = 0x7f0602d9;
        public static final int md_theme_light_onError = 0x7f0602da;
        public static final int md_theme_light_onErrorContainer = 0x7f0602db;
        public static final int md_theme_light_onPrimary = 0x7f0602dc;
        public static final int md_theme_light_onPrimaryContainer = 0x7f0602dd;
        public static final int md_theme_light_onSecondary = 0x7f0602de;
        public static final int md_theme_light_onSecondaryContainer = 0x7f0602df;
        public static final int md_theme_light_onSurface = 0x7f0602e0;
        public static final int md_theme_light_onSurfaceVariant = 0x7f0602e1;
        public static final int md_theme_light_onTertiary = 0x7f0602e2;
        public static final int md_theme_light_onTertiaryContainer = 0x7f0602e3;
        public static final int md_theme_light_outline = 0x7f0602e4;
        public static final int md_theme_light_primary = 0x7f0602e5;
        public static final int md_theme_light_primaryContainer = 0x7f0602e6;
        public static final int md_theme_light_scrim = 0x7f0602e7;
        public static final int md_theme_light_secondary = 0x7f0602e8;
        public static final int md_theme_light_secondaryContainer = 0x7f0602e9;
        public static final int md_theme_light_shadow = 0x7f0602ea;
        public static final int md_theme_light_surface = 0x7f0602eb;
        public static final int md_theme_light_surfaceTint = 0x7f0602ec;
        public static final int md_theme_light_surfaceVariant = 0x7f0602ed;
        public static final int md_theme_light_tertiary = 0x7f0602ee;
        public static final int md_theme_light_tertiaryContainer = 0x7f0602ef;
        public static final int neon_blue = 0x7f060327;
        public static final int neon_glow = 0x7f060328;
        public static final int neon_green = 0x7f060329;
        public static final int neon_purple = 0x7f06032a;
        public static final int orange = 0x7f06032e;
        public static final int progress_gray = 0x7f060337;
        public static final int red = 0x7f060338;
        public static final int red_600 = 0x7f060339;
        public static final int red_pdf = 0x7f06033a;
        public static final int teal_200 = 0x7f060347;
        public static final int teal_700 = 0x7f060348;
        public static final int white = 0x7f06034b;
        public static final int white_card_background = 0x7f06034c;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070051;
        public static final int activity_vertical_margin = 0x7f070052;
        public static final int default_margin = 0x7f070064;
        public static final int nav_header_height = 0x7f070317;
        public static final int nav_header_vertical_spacing = 0x7f070318;
        public static final int small_margin = 0x7f07032a;

        private dimen() {}
    }

    public static final class drawable {
        public static final int achievements = 0x7f080077;
        public static final int amdehaymanotanslogo = 0x7f08007b;
        public static final int amdehaymanotanslogo_two = 0x7f08007c;
        public static final int amdehaymanotanspillar = 0x7f08007d;
        public static final int amdehaymanotanspillar_two = 0x7f08007e;
        public static final int anotherpatertree = 0x7f08007f;
        public static final int article = 0x7f080080;
        public static final int article_big = 0x7f080081;
        public static final int article_bigforbutton = 0x7f080082;
        public static final int article_placeholder = 0x7f080083;
        public static final int ask_question = 0x7f080084;
        public static final int background_shape = 0x7f080087;
        public static final int basci_teaching_father = 0x7f080088;
        public static final int baseline_arrow_back_24 = 0x7f080089;
        public static final int basic_study_book = 0x7f08008a;
        public static final int basic_teaching_custom_progress_bar = 0x7f08008b;
        public static final int book_closed_bg = 0x7f08008c;
        public static final int bookmark_icon_big = 0x7f08008d;
        public static final int bookmark_icon_small = 0x7f08008e;
        public static final int bot_bubble = 0x7f08008f;
        public static final int bottom_background = 0x7f080090;
        public static final int button_background = 0x7f08009a;
        public static final int button_bg = 0x7f08009b;
        public static final int card_background = 0x7f08009c;
        public static final int card_primary_background = 0x7f08009d;
        public static final int card_white_background = 0x7f08009e;
        public static final int chat_user = 0x7f08009f;
        public static final int circle_background = 0x7f0800a0;
        public static final int circle_placeholder = 0x7f0800a1;
        public static final int circular_progress = 0x7f0800a2;
        public static final int custom_dropdown_bg = 0x7f0800b9;
        public static final int custom_progress = 0x7f0800ba;
        public static final int custom_progress_bar = 0x7f0800bb;
        public static final int edit_text_background = 0x7f0800c2;
        public static final int email_icon = 0x7f0800c3;
        public static final int eotcchat = 0x7f0800c4;
        public static final int error = 0x7f0800c5;
        public static final int faq = 0x7f0800c6;
        public static final int gradient_bg = 0x7f0800c9;
        public static final int home_pattern = 0x7f0800ca;
        public static final int homemenu = 0x7f0800cb;
        public static final int ic_action_home = 0x7f0800cc;
        public static final int ic_action_question_answer = 0x7f0800cd;
        public static final int ic_arrow_right = 0x7f0800cf;
        public static final int ic_certificate_awarded = 0x7f0800d6;
        public static final int ic_chapters_completed = 0x7f0800d7;
        public static final int ic_contact_us = 0x7f0800da;
        public static final int ic_lock = 0x7f0800dc;
        public static final int ic_planner = 0x7f0800e4;
        public static final int ic_privacy = 0x7f0800e5;
        public static final int ic_quiz_result = 0x7f0800e6;
        public static final int ic_settings = 0x7f0800e8;
        public static final int ic_share = 0x7f0800e9;
        public static final int ic_time_spent = 0x7f0800ea;
        public static final int ic_trophy = 0x7f0800eb;
        public static final int ic_unlock = 0x7f0800ec;
        public static final int icon_apps = 0x7f0800ed;
        public static final int icon_apps_big = 0x7f0800ee;
        public static final int item_selector = 0x7f0800f2;
        public static final int line_placeholder = 0x7f0800f3;
        public static final int menu_book = 0x7f080109;
        public static final int menu_book_big = 0x7f08010a;
        public static final int page_fill = 0x7f080140;
        public static final int pattern = 0x7f080141;
        public static final int pic = 0x7f080142;
        public static final int placeholder = 0x7f080143;
        public static final int quiz = 0x7f080144;
        public static final int quiz_eotc = 0x7f080145;
        public static final int quiz_eotc_big = 0x7f080146;
        public static final int red_rounded_button = 0x7f080147;
        public static final int refresharticle = 0x7f080148;
        public static final int rounded_card_background = 0x7f080149;
        public static final int rounded_corner_background = 0x7f08014a;
        public static final int rounded_dialog_background = 0x7f08014b;
        public static final int rounded_edittext_background = 0x7f08014c;
        public static final int rounded_input = 0x7f08014d;
        public static final int rounded_output = 0x7f08014f;
        public static final int sd = 0x7f080150;
        public static final int side_nav_bar = 0x7f080151;
        public static final int study_plan_setup_illustration = 0x7f080154;
        public static final int telegram_icon = 0x7f080155;
        public static final int textview_bg = 0x7f080157;
        public static final int user_bubble = 0x7f08015a;
        public static final int video_library = 0x7f08015b;
        public static final int video_library_big = 0x7f08015c;
        public static final int whatsapp = 0x7f08015d;

        private drawable() {}
    }

    public static final class font {
        public static final int ethiofont = 0x7f090000;
        public static final int jiret = 0x7f090001;
        public static final int robotoregular = 0x7f090002;

        private font() {}
    }

    public static final class id {
        public static final int RecentArticles = 0x7f0a0011;
        public static final int action_about_us = 0x7f0a0045;
        public static final int action_change_language = 0x7f0a004d;
        public static final int action_share = 0x7f0a0057;
        public static final int action_share_thisapp = 0x7f0a0058;
        public static final int adView = 0x7f0a005c;
        public static final int adViewContainer = 0x7f0a005d;
        public static final int ad_container = 0x7f0a005e;
        public static final int ad_image = 0x7f0a005f;
        public static final int ad_title = 0x7f0a0060;
        public static final int ad_view_container = 0x7f0a0061;
        public static final int ad_view_container2 = 0x7f0a0062;
        public static final int advertisement_card = 0x7f0a0066;
        public static final int articleDate = 0x7f0a0072;
        public static final int articleImage = 0x7f0a0073;
        public static final int articleTitle = 0x7f0a0074;
        public static final int article_refresh = 0x7f0a0075;
        public static final int articles_section = 0x7f0a0076;
        public static final int basic_study_book = 0x7f0a0085;
        public static final int bookProgressContainer = 0x7f0a008c;
        public static final int bookmark_card = 0x7f0a008d;
        public static final int bottomNavigation = 0x7f0a008f;
        public static final int bottom_container = 0x7f0a0090;
        public static final int bottom_find = 0x7f0a0091;
        public static final int bottom_home = 0x7f0a0092;
        public static final int bottom_navigation = 0x7f0a0093;
        public static final int bottom_profile = 0x7f0a0094;
        public static final int bottom_search = 0x7f0a0095;
        public static final int bottom_settings = 0x7f0a0096;
        public static final int button = 0x7f0a00a1;
        public static final int button_add_new_plan = 0x7f0a00a3;
        public static final int button_decline = 0x7f0a00a4;
        public static final int button_delete_plan = 0x7f0a00a5;
        public static final int button_save_plan = 0x7f0a00a6;
        public static final int button_select_date = 0x7f0a00a7;
        public static final int button_select_language = 0x7f0a00a8;
        public static final int button_select_time = 0x7f0a00a9;
        public static final int button_watch_ad = 0x7f0a00aa;
        public static final int button_with_email = 0x7f0a00ab;
        public static final int cardContainer = 0x7f0a00b0;
        public static final int cardEmail = 0x7f0a00b1;
        public static final int cardTelegram = 0x7f0a00b2;
        public static final int cardWhatsapp = 0x7f0a00b3;
        public static final int card_chapters_per_day = 0x7f0a00b4;
        public static final int card_reminder_time = 0x7f0a00b6;
        public static final int card_row_1 = 0x7f0a00b8;
        public static final int card_row_2 = 0x7f0a00b9;
        public static final int card_start_date = 0x7f0a00ba;
        public static final int card_starting_chapter = 0x7f0a00bb;
        public static final int chapter_subtitle = 0x7f0a00c5;
        public static final int chapter_title = 0x7f0a00c6;
        public static final int chatIcon = 0x7f0a00c7;
        public static final int chatRecyclerView = 0x7f0a00c8;
        public static final int chatbot = 0x7f0a00c9;
        public static final int childListView = 0x7f0a00cc;
        public static final int churchfathersbooks_listView = 0x7f0a00ce;
        public static final int churchfathersbooks_webview = 0x7f0a00cf;
        public static final int contactHeader = 0x7f0a00db;
        public static final int descriptionTextView = 0x7f0a00f1;
        public static final int dialog_message = 0x7f0a00f8;
        public static final int dialog_title = 0x7f0a00f9;
        public static final int dismiss_button = 0x7f0a0101;
        public static final int dotsIndicator = 0x7f0a0103;
        public static final int drawer_layout = 0x7f0a010c;
        public static final int editText1 = 0x7f0a0113;
        public static final int empty_view = 0x7f0a0118;
        public static final int explanationText = 0x7f0a0122;
        public static final int extended_fab = 0x7f0a0123;
        public static final int fragment_container = 0x7f0a0132;
        public static final int geminiResponseCard = 0x7f0a0136;
        public static final int header_layout = 0x7f0a0140;
        public static final int imageButton3 = 0x7f0a0150;
        public static final int imageView2 = 0x7f0a0151;
        public static final int imageView3 = 0x7f0a0152;
        public static final int imageView7 = 0x7f0a0153;
        public static final int imageViewNewImg = 0x7f0a0154;
        public static final int image_slider = 0x7f0a0157;
        public static final int indicator = 0x7f0a015c;
        public static final int inputContainer = 0x7f0a015e;
        public static final int inputEditText = 0x7f0a015f;
        public static final int input_area_container = 0x7f0a0160;
        public static final int itemText = 0x7f0a0165;
        public static final int ivDecorativeIcon = 0x7f0a0167;
        public static final int lastRead = 0x7f0a016b;
        public static final int lastReadCard = 0x7f0a016c;
        public static final int lastReadChapterText = 0x7f0a016d;
        public static final int layout_language_selection = 0x7f0a016f;
        public static final int lblListHeader = 0x7f0a0170;
        public static final int lblListItem = 0x7f0a0171;
        public static final int left_arrow = 0x7f0a0174;
        public static final int limitStatusTextView = 0x7f0a0178;
        public static final int listview = 0x7f0a017e;
        public static final int lock_icon = 0x7f0a0180;
        public static final int logo = 0x7f0a0181;
        public static final int lvExp = 0x7f0a0183;
        public static final int mainListView = 0x7f0a0185;
        public static final int messageTextView = 0x7f0a01a1;
        public static final int message_body = 0x7f0a01a2;
        public static final int message_image = 0x7f0a01a3;
        public static final int message_title = 0x7f0a01a4;
        public static final int nav_about_us = 0x7f0a01c8;
        public static final int nav_achievements = 0x7f0a01c9;
        public static final int nav_change_language = 0x7f0a01ca;
        public static final int nav_chapters = 0x7f0a01cb;
        public static final int nav_home = 0x7f0a01cd;
        public static final int nav_privacy_policy = 0x7f0a01cf;
        public static final int nav_quiz = 0x7f0a01d0;
        public static final int navigation_view = 0x7f0a01d8;
        public static final int newTestamentVerses = 0x7f0a01dc;
        public static final int nextButton = 0x7f0a01dd;
        public static final int number_picker_chapters_per_day = 0x7f0a01e6;
        public static final int oldTestamentVerses = 0x7f0a01eb;
        public static final int pageIndicator = 0x7f0a0200;
        public static final int pageText = 0x7f0a0201;
        public static final int pagesContainer = 0x7f0a0202;
        public static final int plan_exists_layout = 0x7f0a020e;
        public static final int previousScore = 0x7f0a0213;
        public static final int progressBar = 0x7f0a0215;
        public static final int progressBar2 = 0x7f0a0216;
        public static final int progressBarLoading = 0x7f0a0217;
        public static final int progressText = 0x7f0a0218;
        public static final int progress_card = 0x7f0a0219;
        public static final int progress_container = 0x7f0a021b;
        public static final int progress_line = 0x7f0a021d;
        public static final int questionText = 0x7f0a021e;
        public static final int quizPager = 0x7f0a021f;
        public static final int quizTitle = 0x7f0a0220;
        public static final int radioGroup = 0x7f0a0223;
        public static final int radio_afaan_oromoo = 0x7f0a0224;
        public static final int radio_button_afaan_oromoo = 0x7f0a0225;
        public static final int radio_button_amharic = 0x7f0a0226;
        public static final int radio_button_english = 0x7f0a0227;
        public static final int radio_button_tigrigna = 0x7f0a0228;
        public static final int radio_english = 0x7f0a0229;
        public static final int radio_group_language = 0x7f0a022a;
        public static final int radio_group_languages = 0x7f0a022b;
        public static final int radio_tigrigna = 0x7f0a022c;
        public static final int recommendationsContainer = 0x7f0a022e;
        public static final int recyclerViewChapters = 0x7f0a0230;
        public static final int recyclerviewmain = 0x7f0a0231;
        public static final int recyclerviewtop = 0x7f0a0232;
        public static final int resource_card = 0x7f0a0234;
        public static final int resumebutton = 0x7f0a0236;
        public static final int retryTextView = 0x7f0a0237;
        public static final int right_arrow = 0x7f0a023c;
        public static final int rootLayout = 0x7f0a0240;
        public static final int scoreTextView = 0x7f0a0248;
        public static final int scrollView2 = 0x7f0a024e;
        public static final int searchAutoComplete = 0x7f0a0250;
        public static final int searchButton = 0x7f0a0251;
        public static final int sectionListView = 0x7f0a025d;
        public static final int sendButton = 0x7f0a0261;
        public static final int setup_illustration = 0x7f0a0262;
        public static final int setup_plan_layout = 0x7f0a0263;
        public static final int setup_title = 0x7f0a0264;
        public static final int shimmer_container = 0x7f0a0267;
        public static final int shimmer_placeholder = 0x7f0a0268;
        public static final int spin_kit = 0x7f0a027a;
        public static final int spinner_starting_chapter = 0x7f0a027b;
        public static final int spinner_text = 0x7f0a027c;
        public static final int splashLayout = 0x7f0a027d;
        public static final int startButton = 0x7f0a028b;
        public static final int studyPlanButton = 0x7f0a0294;
        public static final int studyPlanStatusText = 0x7f0a0295;
        public static final int study_card = 0x7f0a0296;
        public static final int subTopicTextView = 0x7f0a0297;
        public static final int subTopicsListView = 0x7f0a0298;
        public static final int subjectSpinner = 0x7f0a0299;
        public static final int subjectTitle = 0x7f0a029a;
        public static final int textView = 0x7f0a02b3;
        public static final int textView1 = 0x7f0a02b4;
        public static final int textView2 = 0x7f0a02b5;
        public static final int textView3 = 0x7f0a02b6;
        public static final int textView4 = 0x7f0a02b7;
        public static final int textView8 = 0x7f0a02b8;
        public static final int textView9 = 0x7f0a02b9;
        public static final int textViewGeminiResponse = 0x7f0a02ba;
        public static final int textViewLastUserQuestion = 0x7f0a02bb;
        public static final int textView_notice = 0x7f0a02bc;
        public static final int text_existing_chapters_per_day = 0x7f0a02bd;
        public static final int text_existing_reminder_time = 0x7f0a02be;
        public static final int text_existing_start_date = 0x7f0a02bf;
        public static final int text_existing_starting_chapter = 0x7f0a02c0;
        public static final int text_selected_date = 0x7f0a02c4;
        public static final int text_selected_time = 0x7f0a02c5;
        public static final int text_view_select_language = 0x7f0a02c6;
        public static final int textinput = 0x7f0a02c7;
        public static final int textviewNewsTopic = 0x7f0a02ce;
        public static final int toolbar = 0x7f0a02d4;
        public static final int total_time = 0x7f0a02d8;
        public static final int tvDescription = 0x7f0a02e5;
        public static final int tvFooter = 0x7f0a02e6;
        public static final int tvTitle = 0x7f0a02e7;
        public static final int viewPager = 0x7f0a02ef;
        public static final int viewPagerDescription = 0x7f0a02f0;
        public static final int webView = 0x7f0a02f9;
        public static final int webView1 = 0x7f0a02fa;
        public static final int webview = 0x7f0a02fb;

        private id() {}
    }

    public static final class layout {
        public static final int activity_aboutus = 0x7f0d001c;
        public static final int activity_articles_main_actvity = 0x7f0d001d;
        public static final int activity_basic_teaching_main = 0x7f0d001e;
        public static final int activity_bible_verse_explorer = 0x7f0d001f;
        public static final int activity_blog_detail = 0x7f0d0020;
        public static final int activity_chat = 0x7f0d0021;
        public static final int activity_churchfathersbooks_details = 0x7f0d0022;
        public static final int activity_churchfathersbooks_main = 0x7f0d0023;
        public static final int activity_description = 0x7f0d0024;
        public static final int activity_engilish_lyric = 0x7f0d0025;
        public static final int activity_english_main = 0x7f0d0026;
        public static final int activity_language_selector = 0x7f0d0027;
        public static final int activity_language_selector2 = 0x7f0d0028;
        public static final int activity_lyric = 0x7f0d0029;
        public static final int activity_lyric2 = 0x7f0d002a;
        public static final int activity_main = 0x7f0d002b;
        public static final int activity_main_articles = 0x7f0d002c;
        public static final int activity_main_home = 0x7f0d002d;
        public static final int activity_main_home_content = 0x7f0d002e;
        public static final int activity_main_oromo = 0x7f0d002f;
        public static final int activity_message = 0x7f0d0030;
        public static final int activity_oromo = 0x7f0d0031;
        public static final int activity_profile = 0x7f0d0032;
        public static final int activity_search = 0x7f0d0033;
        public static final int activity_settings = 0x7f0d0034;
        public static final int activity_splash_screen = 0x7f0d0035;
        public static final int activity_study_plan_setup = 0x7f0d0036;
        public static final int activity_sub_topics = 0x7f0d0037;
        public static final int activity_support_us = 0x7f0d0038;
        public static final int activity_tigrigna = 0x7f0d0039;
        public static final int activity_video_player = 0x7f0d003a;
        public static final int activity_webview = 0x7f0d003b;
        public static final int activity_webview2 = 0x7f0d003c;
        public static final int article_item = 0x7f0d003e;
        public static final int chat_item_bot = 0x7f0d0045;
        public static final int chat_item_suggestion = 0x7f0d0046;
        public static final int chat_item_user = 0x7f0d0047;
        public static final int content_blog_detail = 0x7f0d0048;
        public static final int custom_dropdown_item = 0x7f0d004a;
        public static final int dialog_inapp_message = 0x7f0d005a;
        public static final int dialog_language_selection = 0x7f0d005b;
        public static final int dialog_reward_offer = 0x7f0d005c;
        public static final int english_activity_child = 0x7f0d005e;
        public static final int english_activity_description = 0x7f0d005f;
        public static final int fragment_basic_teaching_achievements = 0x7f0d0060;
        public static final int fragment_basic_teaching_chapters = 0x7f0d0061;
        public static final int fragment_basic_teaching_description = 0x7f0d0062;
        public static final int fragment_basic_teaching_home = 0x7f0d0063;
        public static final int fragment_basic_teaching_quiz = 0x7f0d0064;
        public static final int fragment_chapter_description_pager = 0x7f0d0065;
        public static final int fragment_description_page = 0x7f0d0066;
        public static final int fragment_description_page_item = 0x7f0d0067;
        public static final int fragment_results = 0x7f0d0068;
        public static final int imge_slider_mastawekiya = 0x7f0d006c;
        public static final int item_chapter = 0x7f0d006d;
        public static final int item_description_page = 0x7f0d006e;
        public static final int item_quiz_question = 0x7f0d006f;
        public static final int item_subtopic = 0x7f0d0070;
        public static final int list_group = 0x7f0d0071;
        public static final int list_grouporomo = 0x7f0d0072;
        public static final int list_grouptigrigna = 0x7f0d0073;
        public static final int list_item = 0x7f0d0074;
        public static final int list_itemengilish = 0x7f0d0075;
        public static final int list_itemoromo = 0x7f0d0076;
        public static final int list_itemtigrigna = 0x7f0d0077;
        public static final int mastawekiya_slider_item = 0x7f0d007d;
        public static final int native_ad_layout = 0x7f0d00ae;
        public static final int nav_header_home = 0x7f0d00af;
        public static final int reccomendations = 0x7f0d00c0;
        public static final int reccomendations_article = 0x7f0d00c1;
        public static final int recent_articles = 0x7f0d00c2;
        public static final int recent_articles_main = 0x7f0d00c3;
        public static final int shimmer_placeholder = 0x7f0d00c7;
        public static final int spinner_item = 0x7f0d00c8;
        public static final int tena_blog = 0x7f0d00cc;
        public static final int test = 0x7f0d00cd;
        public static final int testfragment = 0x7f0d00ce;

        private layout() {}
    }

    public static final class menu {
        public static final int article_menu = 0x7f0f0000;
        public static final int bottom_menu = 0x7f0f0001;
        public static final int bottom_nav_menu = 0x7f0f0002;
        public static final int main_menu2 = 0x7f0f0003;
        public static final int main_menu3 = 0x7f0f0004;
        public static final int navigation_menu = 0x7f0f0005;

        private menu() {}
    }

    public static final class mipmap {
        public static final int eotcbot = 0x7f100000;
        public static final int ic_launcher = 0x7f100001;
        public static final int ic_launcher_background = 0x7f100002;
        public static final int ic_launcher_foreground = 0x7f100003;
        public static final int ic_launcher_round = 0x7f100004;

        private mipmap() {}
    }

    public static final class raw {
        public static final int aoromo = 0x7f120000;
        public static final int basic_teaching = 0x7f120001;
        public static final int confing = 0x7f120002;
        public static final int oromo = 0x7f120005;
        public static final int oromo2 = 0x7f120006;
        public static final int qanda = 0x7f120007;
        public static final int quiz = 0x7f120008;
        public static final int selamta = 0x7f120009;
        public static final int teachingforbotresponse = 0x7f12000a;

        private raw() {}
    }

    public static final class string {
        public static final int Chatbanner_ad_unit_id = 0x7f130000;
        public static final int Homebanner_ad_unit_id = 0x7f130002;
        public static final int NewHomebanner_ad_unit_id = 0x7f130003;
        public static final int _notification_channel_id = 0x7f130004;
        public static final int _notification_channel_name = 0x7f130005;
        public static final int admob_interstitial_id = 0x7f130021;
        public static final int admob_interstitial_id_highcpm = 0x7f130022;
        public static final int app_name = 0x7f130024;
        public static final int app_open_ad_unit_id = 0x7f130025;
        public static final int articles_url = 0x7f13010f;
        public static final int banner_ad_unit_id = 0x7f130027;
        public static final int book_icon_description = 0x7f130028;
        public static final int chapter_data_missing_error = 0x7f130037;
        public static final int chapters_per_day_label = 0x7f130038;
        public static final int choose_date_button = 0x7f13003c;
        public static final int decorative_image_description = 0x7f130051;
        public static final int existing_plan_loaded = 0x7f130055;
        public static final int firebase_database_url = 0x7f13005d;
        public static final int gcm_defaultSenderId = 0x7f13005e;
        public static final int gemini_1_5_flash_model = 0x7f13005f;
        public static final int gemini_flash_lite_model = 0x7f130060;
        public static final int gemini_flash_model = 0x7f130061;
        public static final int gemini_url = 0x7f130062;
        public static final int google_api_key = 0x7f130063;
        public static final int google_app_id = 0x7f130064;
        public static final int google_crash_reporting_api_key = 0x7f130065;
        public static final int google_storage_bucket = 0x7f130066;
        public static final int initial_study_message = 0x7f130069;
        public static final int message_deleted = 0x7f130091;
        public static final int nav_header_desc = 0x7f1300d7;
        public static final int navigation_drawer_close = 0x7f1300d8;
        public static final int navigation_drawer_open = 0x7f1300d9;
        public static final int no_chapters_available = 0x7f1300da;
        public static final int openrouter_api_key = 0x7f1300e6;
        public static final int openrouter_url = 0x7f1300e7;
        public static final int pillar_of_the_faith = 0x7f1300ed;
        public static final int plan_saved_success = 0x7f1300ee;
        public static final int plan_your_study_title = 0x7f1300ef;
        public static final int project_id = 0x7f1300f0;
        public static final int question_responce_api_key = 0x7f1300f1;
        public static final int retry_prompt = 0x7f1300f2;
        public static final int save_plan_button = 0x7f1300fa;
        public static final int select_date_error = 0x7f1300ff;
        public static final int select_date_placeholder = 0x7f130100;
        public static final int setup_study_plan_title = 0x7f130101;
        public static final int start_date_label = 0x7f130104;
        public static final int starting_chapter_label = 0x7f130105;
        public static final int status_ahead = 0x7f130106;
        public static final int status_behind = 0x7f130108;
        public static final int status_on_track = 0x7f130109;
        public static final int study_plan_completed = 0x7f13010a;
        public static final int study_plan_setup_illustration = 0x7f13010b;
        public static final int title_activity_blog_detail = 0x7f13010c;
        public static final int title_activity_main_articles = 0x7f13010d;
        public static final int update_plan_button = 0x7f13010e;

        private string() {}
    }

    public static final class style {
        public static final int AppTheme = 0x7f14000b;
        public static final int AppTheme_NoActionBar = 0x7f14000c;
        public static final int AppTheme_PopupOverlay = 0x7f14000d;
        public static final int CustomActivityAnimation = 0x7f14012c;
        public static final int ShapeAppearance_MaterialComponents_Corner_Perfect = 0x7f140196;
        public static final int SplashTheme = 0x7f1401de;
        public static final int Theme_AmdeHaymanot = 0x7f14025c;

        private style() {}
    }

    public static final class xml {
        public static final int network_security_config = 0x7f160001;

        private xml() {}
    }
}
