package com.belnotro.marketing;

/** @noinspection ALL*/
public final class R {
    private R() {
    }

    public static final class attr {
        public static final int hintText = 2130903519;

        private attr() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int colorPrimary = 2131034159;
        public static final int gray = 2131034217;
        public static final int gray_ = 2131034218;
        public static final int green = 2131034219;
        public static final int ic_launcher_background = 2131034222;
        public static final int orange = 2131034698;
        public static final int privacy = 2131034707;
        public static final int purple_200 = 2131034708;
        public static final int purple_500 = 2131034709;
        public static final int purple_700 = 2131034710;
        public static final int red = 2131034712;
        public static final int teal_200 = 2131034725;
        public static final int teal_700 = 2131034726;
        public static final int white = 2131034732;

        private color() {
        }
    }

    public static final class drawable {
        public static final int add_leave_calender = 2131165270;
        public static final int arrow = 2131165271;
        public static final int back = 2131165274;
        public static final int bg = 2131165275;
        public static final int btn = 2131165276;
        public static final int checkin = 2131165285;
        public static final int checkout = 2131165286;
        public static final int circle = 2131165287;
        public static final int custom_progress_bg = 2131165307;
        public static final int daily_report_icon = 2131165308;
        public static final int date_icon = 2131165309;
        public static final int dealer_icon = 2131165310;
        public static final int dealer_icon_details = 2131165311;
        public static final int delete = 2131165312;
        public static final int dialog_bg = 2131165318;
        public static final int distance_icon = 2131165319;
        public static final int document_icon = 2131165320;
        public static final int down_arrow = 2131165321;
        public static final int edittext_shape = 2131165322;
        public static final int expence_icon = 2131165323;
        public static final int gallery_icon = 2131165324;
        public static final int ic_baseline_arrow_back = 2131165327;
        public static final int ic_launcher_background = 2131165330;
        public static final int ic_launcher_foreground = 2131165331;
        public static final int ic_outline_add_24 = 2131165339;
        public static final int ic_outline_edit_24 = 2131165340;
        public static final int image = 2131165341;
        public static final int inquiry_icon = 2131165342;
        public static final int leave = 2131165343;
        public static final int leave_calender = 2131165344;
        public static final int leave_status = 2131165345;
        public static final int loading_animated = 2131165346;
        public static final int loading_static = 2131165347;
        public static final int location_icon = 2131165348;
        public static final int login_page_logo = 2131165349;
        public static final int logout = 2131165350;
        public static final int my_profile = 2131165379;
        public static final int no_internet_icon = 2131165381;
        public static final int order_icon = 2131165394;
        public static final int order_icon_details = 2131165395;
        public static final int order_status_gray = 2131165396;
        public static final int order_status_green = 2131165397;
        public static final int order_status_orange = 2131165398;
        public static final int order_status_red = 2131165399;
        public static final int otp_icon = 2131165400;
        public static final int plant_icon = 2131165401;
        public static final int popupbackground = 2131165402;
        public static final int popupbackground1 = 2131165403;
        public static final int profile_icon = 2131165404;
        public static final int remarks_icon = 2131165405;
        public static final int search = 2131165406;
        public static final int sort = 2131165407;

        private drawable() {
        }
    }

    public static final class font {
        public static final int roboto_bold = 2131230720;
        public static final int roboto_light = 2131230721;
        public static final int roboto_regular = 2131230722;

        private font() {
        }
    }

    public static final class id {
        public static final int action_ascending = 2131296307;
        public static final int action_descending = 2131296317;
        public static final int action_high_low = 2131296319;
        public static final int action_low_high = 2131296321;
        public static final int addExpense = 2131296331;
        public static final int addGallery = 2131296332;
        public static final int addImage = 2131296333;
        public static final int addInquiry = 2131296334;
        public static final int addLeave = 2131296335;
        public static final int addOrder = 2131296336;
        public static final int addProduct = 2131296337;
        public static final int button1 = 2131296367;
        public static final int cancel = 2131296371;
        public static final int checkBoxExFacory = 2131296382;
        public static final int checkBoxGST = 2131296383;
        public static final int dailyReportLayout = 2131296414;
        public static final int dateLayout = 2131296416;
        public static final int dealerLayout = 2131296418;
        public static final int dealerSpinner = 2131296419;
        public static final int dialog_img = 2131296432;
        public static final int dispatchedDetails = 2131296440;
        public static final int distanceLayout = 2131296441;
        public static final int distanceRecycleView = 2131296442;
        public static final int districtSpinner = 2131296443;
        public static final int editTextfive = 2131296459;
        public static final int editTextfour = 2131296460;
        public static final int editTextone = 2131296461;
        public static final int editTextsix = 2131296462;
        public static final int editTextthree = 2131296463;
        public static final int editTexttwo = 2131296464;
        public static final int edtAmount = 2131296468;
        public static final int edtCenter = 2131296469;
        public static final int edtCode = 2131296470;
        public static final int edtDeliveryLocation = 2131296471;
        public static final int edtEmail = 2131296472;
        public static final int edtFirmName = 2131296473;
        public static final int edtFullName = 2131296474;
        public static final int edtGSTNo = 2131296475;
        public static final int edtLocation = 2131296476;
        public static final int edtManualDistance = 2131296477;
        public static final int edtMobile = 2131296478;
        public static final int edtName = 2131296479;
        public static final int edtNoOfBags = 2131296480;
        public static final int edtPhoneNumber = 2131296481;
        public static final int edtProductRate = 2131296482;
        public static final int edtRemarks = 2131296483;
        public static final int edtSecurityDeposit = 2131296484;
        public static final int expenseLayout = 2131296493;
        public static final int expenseRecycleView = 2131296494;
        public static final int expenseToolbarTitle = 2131296495;
        public static final int factorySpinner = 2131296496;
        public static final int fromDate = 2131296512;
        public static final int fromDateLayout = 2131296513;
        public static final int galleryLayout = 2131296516;
        public static final int galleryRecycleView = 2131296517;
        public static final int galleryToolbarTitle = 2131296518;
        public static final int gstLayout = 2131296528;
        public static final int imgAddImage = 2131296543;
        public static final int imgBack = 2131296544;
        public static final int imgClose = 2131296545;
        public static final int imgDate = 2131296546;
        public static final int imgDocument = 2131296547;
        public static final int imgEdit = 2131296548;
        public static final int imgFilter = 2131296549;
        public static final int imgGallery = 2131296550;
        public static final int imgLeave = 2131296551;
        public static final int imgLogout = 2131296552;
        public static final int imgMyProfile = 2131296553;
        public static final int imgProfile = 2131296554;
        public static final int imgSearch = 2131296555;
        public static final int inquiryLayout = 2131296559;
        public static final int inquiryRecycleView = 2131296560;
        public static final int inquiryToolbarTitle = 2131296561;
        public static final int leaveRecycleView = 2131296570;
        public static final int leaveToolbarTitle = 2131296571;
        public static final int lin = 2131296576;
        public static final int linCheckIn = 2131296577;
        public static final int listItems = 2131296581;
        public static final int logo = 2131296584;
        public static final int nextLayout = 2131296652;
        public static final int noDataLayout = 2131296653;
        public static final int orderLayout = 2131296665;
        public static final int orderLayout1 = 2131296666;
        public static final int orderLayout2 = 2131296667;
        public static final int orderRecycleView = 2131296668;
        public static final int orderToolbarTitle = 2131296669;
        public static final int plus = 2131296685;
        public static final int productList = 2131296688;
        public static final int productSpinner = 2131296689;
        public static final int progressBar = 2131296690;
        public static final int relLogin = 2131296696;
        public static final int relRegister = 2131296697;
        public static final int relVerify = 2131296698;
        public static final int retry = 2131296699;
        public static final int search = 2131296717;
        public static final int searchView = 2131296718;
        public static final int statusCard = 2131296765;
        public static final int titelBar = 2131296806;
        public static final int titleText = 2131296809;
        public static final int toDate = 2131296811;
        public static final int toDateLayout = 2131296812;
        public static final int toolbar_title = 2131296814;
        public static final int tvAddDealer = 2131296826;
        public static final int tvAddProduct = 2131296827;
        public static final int tvAmount = 2131296828;
        public static final int tvBatteryOptimization = 2131296829;
        public static final int tvBlank = 2131296830;
        public static final int tvCheckIn = 2131296831;
        public static final int tvCheckInSubmit = 2131296832;
        public static final int tvCheckInTime = 2131296833;
        public static final int tvCurrentStatus = 2131296834;
        public static final int tvDate = 2131296835;
        public static final int tvDealer = 2131296836;
        public static final int tvDelete = 2131296837;
        public static final int tvDeliveryLocation = 2131296838;
        public static final int tvDistance = 2131296839;
        public static final int tvDistanceUpdate = 2131296840;
        public static final int tvDocument = 2131296841;
        public static final int tvDriverName = 2131296842;
        public static final int tvDriverNumber = 2131296843;
        public static final int tvDt = 2131296844;
        public static final int tvDuration = 2131296845;
        public static final int tvEdit = 2131296846;
        public static final int tvExpenseDate = 2131296847;
        public static final int tvExpenseDelete = 2131296848;
        public static final int tvExpenseSubmit = 2131296849;
        public static final int tvFromData = 2131296850;
        public static final int tvFromDate = 2131296851;
        public static final int tvGST = 2131296852;
        public static final int tvGalleryDelete = 2131296853;
        public static final int tvGallerySubmit = 2131296854;
        public static final int tvInquiryDate = 2131296855;
        public static final int tvInquiryDelete = 2131296856;
        public static final int tvInquiryName = 2131296857;
        public static final int tvInquiryNumber = 2131296858;
        public static final int tvInquirySubmit = 2131296859;
        public static final int tvLeaveApply = 2131296860;
        public static final int tvLeaveDelete = 2131296861;
        public static final int tvLeaveStatus = 2131296862;
        public static final int tvLocation = 2131296863;
        public static final int tvManualDistance = 2131296864;
        public static final int tvMobile = 2131296865;
        public static final int tvName = 2131296866;
        public static final int tvNext = 2131296867;
        public static final int tvNoOfBags = 2131296868;
        public static final int tvOrderColor = 2131296869;
        public static final int tvOrderDate = 2131296870;
        public static final int tvOrderDelete = 2131296871;
        public static final int tvOrderName = 2131296872;
        public static final int tvOrderNo = 2131296873;
        public static final int tvOrderNumber = 2131296874;
        public static final int tvOrderPrice = 2131296875;
        public static final int tvOrderStatus = 2131296876;
        public static final int tvOrderSubmit = 2131296877;
        public static final int tvPlant = 2131296878;
        public static final int tvPrivacyPolicy = 2131296879;
        public static final int tvProductName = 2131296880;
        public static final int tvRate = 2131296881;
        public static final int tvReason = 2131296882;
        public static final int tvRegisterNow = 2131296883;
        public static final int tvRemarks = 2131296884;
        public static final int tvResend = 2131296885;
        public static final int tvSignIn = 2131296886;
        public static final int tvSubTotal = 2131296887;
        public static final int tvTarget = 2131296888;
        public static final int tvTitle = 2131296889;
        public static final int tvToData = 2131296890;
        public static final int tvToDate = 2131296891;
        public static final int tvTotalAmount = 2131296892;
        public static final int tvTruckNo = 2131296893;
        public static final int tvType = 2131296894;
        public static final int tvUpdate = 2131296895;
        public static final int tvUserName = 2131296896;
        public static final int tvVersion = 2131296897;
        public static final int tv_bgs = 2131296898;
        public static final int tv_date = 2131296899;
        public static final int tv_name = 2131296900;
        public static final int tv_plant = 2131296901;
        public static final int txt = 2131296902;
        public static final int txt_nm = 2131296903;
        public static final int typeOfPaymentSpinner = 2131296904;
        public static final int typeSpinner = 2131296905;
        public static final int viewLine = 2131296912;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_login = 2131492892;
        public static final int activity_main = 2131492893;
        public static final int activity_otp = 2131492894;
        public static final int activity_register = 2131492895;
        public static final int add_dealer = 2131492896;
        public static final int add_product_dialog = 2131492897;
        public static final int checkin_popup = 2131492898;
        public static final int custom_dialog_layout = 2131492900;
        public static final int daily_report = 2131492901;
        public static final int distance_activity = 2131492917;
        public static final int distance_adapter = 2131492918;
        public static final int distance_dialog = 2131492919;
        public static final int expense_activity = 2131492920;
        public static final int expense_adapter = 2131492921;
        public static final int expense_add = 2131492922;
        public static final int gallery_activity = 2131492923;
        public static final int gallery_adapter = 2131492924;
        public static final int gallery_add = 2131492925;
        public static final int inquiry_activity = 2131492926;
        public static final int inquiry_adapter = 2131492927;
        public static final int inquiry_add = 2131492928;
        public static final int leave_activity = 2131492929;
        public static final int leave_adapter = 2131492930;
        public static final int leave_add = 2131492931;
        public static final int my_account_activity = 2131492980;
        public static final int my_profile = 2131492981;
        public static final int no_internet_dialog = 2131492982;
        public static final int order_activity = 2131492989;
        public static final int order_adapter = 2131492990;
        public static final int order_add = 2131492991;
        public static final int order_details = 2131492992;
        public static final int order_details_product_adapter = 2131492993;
        public static final int product_adapter = 2131492994;
        public static final int searchable_list_dialog = 2131492995;

        private layout() {
        }
    }

    public static final class menu {
        public static final int filter_menu = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_foreground = 2131623937;
        public static final int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int DeleteMsg = 2131755008;
        public static final int add = 2131755036;
        public static final int add_dealer = 2131755037;
        public static final int add_expense = 2131755038;
        public static final int add_gallery = 2131755039;
        public static final int add_image = 2131755040;
        public static final int add_inquiry = 2131755041;
        public static final int add_leave = 2131755042;
        public static final int add_order = 2131755043;
        public static final int add_product = 2131755044;
        public static final int already_have_a_account = 2131755045;
        public static final int amount = 2131755046;
        public static final int app_name = 2131755048;
        public static final int apply = 2131755050;
        public static final int ascending = 2131755051;
        public static final int automatic_distance = 2131755052;
        public static final int check_in = 2131755058;
        public static final int check_in_ = 2131755059;
        public static final int check_out = 2131755060;
        public static final int check_out_ = 2131755061;
        public static final int clear = 2131755063;
        public static final int code = 2131755065;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131755066;
        public static final int current_status = 2131755085;
        public static final int daily_report = 2131755086;
        public static final int dashboard = 2131755087;
        public static final int date = 2131755088;
        public static final int default_notification_channel_id = 2131755089;
        public static final int default_web_client_id = 2131755090;
        public static final int delete = 2131755091;
        public static final int delete_order = 2131755092;
        public static final int delivery_location = 2131755093;
        public static final int descending = 2131755094;
        public static final int didn_t_receive_otp_code = 2131755095;
        public static final int distance = 2131755096;
        public static final int distance_date = 2131755097;
        public static final int document = 2131755098;
        public static final int don_t_have_an_account = 2131755099;
        public static final int edit = 2131755100;
        public static final int email = 2131755101;
        public static final int employee_code = 2131755102;
        public static final int enter_otp_code_sent_to = 2131755103;
        public static final int ex_factory = 2131755105;
        public static final int expense = 2131755106;
        public static final int firm_name = 2131755111;
        public static final int from = 2131755112;
        public static final int from_date = 2131755113;
        public static final int full_name = 2131755114;
        public static final int gallery = 2131755115;
        public static final int gcm_defaultSenderId = 2131755116;
        public static final int google_api_key = 2131755117;
        public static final int google_app_id = 2131755118;
        public static final int google_crash_reporting_api_key = 2131755119;
        public static final int google_storage_bucket = 2131755120;
        public static final int gst_28 = 2131755121;
        public static final int gst_no = 2131755122;
        public static final int image = 2131755125;
        public static final int included_gst = 2131755126;
        public static final int inquiry = 2131755127;
        public static final int launch_activity = 2131755130;
        public static final int leave = 2131755131;
        public static final int leave_status = 2131755132;
        public static final int let_s_get_started = 2131755133;
        public static final int location = 2131755134;
        public static final int location_unknown = 2131755135;
        public static final int location_updated = 2131755136;
        public static final int location_updates_label = 2131755137;
        public static final int login = 2131755138;
        public static final int logoutMsg = 2131755139;
        public static final int manual_distance = 2131755155;
        public static final int manual_distance_ = 2131755156;
        public static final int my_account = 2131755213;
        public static final int my_profile = 2131755214;
        public static final int name = 2131755215;
        public static final int next = 2131755216;
        public static final int no = 2131755217;
        public static final int no_data_found = 2131755218;
        public static final int no_of_bags = 2131755219;
        public static final int orders = 2131755220;
        public static final int otp_verification = 2131755221;
        public static final int phone_number = 2131755227;
        public static final int please_sign_in_to_continue = 2131755228;
        public static final int price_high_to_low = 2131755229;
        public static final int price_low_to_high = 2131755230;
        public static final int privacy_policy = 2131755231;
        public static final int product = 2131755232;
        public static final int project_id = 2131755233;
        public static final int rate = 2131755234;
        public static final int reason = 2131755235;
        public static final int register = 2131755236;
        public static final int register_now = 2131755237;
        public static final int remarks = 2131755238;
        public static final int resend_code = 2131755239;
        public static final int security_deposit = 2131755241;
        public static final int sign_in = 2131755242;
        public static final int star = 2131755243;
        public static final int submit = 2131755245;
        public static final int sureMsg = 2131755246;
        public static final int to = 2131755247;
        public static final int to_date = 2131755248;
        public static final int total_amount = 2131755249;
        public static final int transport = 2131755250;
        public static final int update = 2131755251;
        public static final int update_expense = 2131755252;
        public static final int update_gallery = 2131755253;
        public static final int update_inquiry = 2131755254;
        public static final int update_leave = 2131755255;
        public static final int update_order = 2131755256;
        public static final int update_product = 2131755257;
        public static final int verify_amp_proceed = 2131755258;
        public static final int welcome = 2131755259;
        public static final int yes = 2131755260;

        private string() {
        }
    }

    public static final class style {
        public static final int Button_Negative = 2131820813;
        public static final int Button_Neutral = 2131820814;
        public static final int Button_Positive = 2131820815;
        public static final int DatePickerTheme_ButtonBarNegativeButtonStyle = 2131820819;
        public static final int DatePickerTheme_ButtonBarPositiveButtonStyle = 2131820820;
        public static final int DialogTheme = 2131820821;
        public static final int MyDialogStyle = 2131820842;
        public static final int Theme_MaharajaNavratnaMarketing = 2131821083;

        private style() {
        }
    }

    public static final class styleable {
        public static final int SearchableSpinner_hintText = 0;
        public static final int[] SearchableSpinner = {2130903519};

        private styleable() {
        }
    }
}
