package com.FennoVex.conciergerie;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int bg_calendar_selected_day = 2131230845;
        public static int bg_dot = 2131230846;
        public static int ic_add = 2131230905;
        public static int ic_detail_delete = 2131230915;
        public static int ic_detail_edit = 2131230916;
        public static int ic_home_account = 2131230919;
        public static int ic_home_actions_close = 2131230920;
        public static int ic_home_actions_open = 2131230921;
        public static int ic_home_logout = 2131230922;
        public static int ic_launcher_background = 2131230924;
        public static int ic_launcher_foreground = 2131230925;
        public static int ic_more_vert = 2131230929;
        public static int ic_rental_reminder = 2131230935;
        public static int ic_schedule_chevron = 2131230936;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131820544;
        public static int ic_launcher_round = 2131820545;

        private mipmap() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132213760;
        public static int data_extraction_rules = 2132213761;

        private xml() {
        }
    }

    public static final class anim {
        public static int slide_in_left = 2130772018;
        public static int slide_in_right = 2130772019;
        public static int slide_out_left = 2130772020;
        public static int slide_out_right = 2130772021;

        private anim() {
        }
    }

    public static final class color {
        public static int appartBusy = 2131099677;
        public static int appartFree = 2131099678;
        public static int black = 2131099683;
        public static int calendar_day_text = 2131099692;
        public static int purple_200 = 2131100874;
        public static int purple_500 = 2131100875;
        public static int purple_700 = 2131100876;
        public static int teal_200 = 2131101232;
        public static int teal_700 = 2131101233;
        public static int white = 2131101238;

        private color() {
        }
    }

    public static final class array {
        public static int catalog_rate_types = 2130903040;

        private array() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int fab_margin = 2131165334;

        private dimen() {
        }
    }

    public static final class menu {
        public static int detail_actions = 2131755008;
        public static int service_editor_actions = 2131755012;
        public static int toolbar_menu = 2131755013;

        private menu() {
        }
    }

    public static final class layout {
        public static int activity_add_appartment = 2131623966;
        public static int activity_auth = 2131623967;
        public static int activity_main = 2131623968;
        public static int bottom_sheet_day = 2131623975;
        public static int dialog_account_password = 2131623996;
        public static int dialog_add_location = 2131623997;
        public static int dialog_add_location_service = 2131623998;
        public static int dialog_edit_location = 2131623999;
        public static int dialog_service_action = 2131624000;
        public static int fragment_account = 2131624003;
        public static int fragment_appartement_detail = 2131624004;
        public static int fragment_appartements = 2131624005;
        public static int fragment_calendar = 2131624006;
        public static int fragment_home = 2131624007;
        public static int fragment_location = 2131624008;
        public static int fragment_location_detail = 2131624009;
        public static int fragment_login = 2131624010;
        public static int fragment_register = 2131624011;
        public static int fragment_service_catalog = 2131624012;
        public static int fragment_service_editor = 2131624013;
        public static int item_appartement = 2131624017;
        public static int item_calendar_day = 2131624018;
        public static int item_day_event = 2131624019;
        public static int item_location = 2131624020;
        public static int item_location_service = 2131624021;
        public static int item_planning_day = 2131624022;
        public static int item_planning_event = 2131624023;

        private layout() {
        }
    }

    public static final class plurals {
        public static int reminder_services = 2131886084;

        private plurals() {
        }
    }

    public static final class style {
        public static int Base_Theme_MyConciergerie = 2132082807;
        public static int ShapeAppearanceOverlay_MyConciergerie_HomeActions = 2132083149;
        public static int Theme_MyConciergerie = 2132083421;

        private style() {
        }
    }

    public static final class string {
        public static int account_back = 2132017182;
        public static int account_change_password = 2132017183;
        public static int account_color_value = 2132017184;
        public static int account_confirm_email = 2132017185;
        public static int account_connection_error = 2132017186;
        public static int account_current_password = 2132017187;
        public static int account_current_password_required = 2132017188;
        public static int account_email = 2132017189;
        public static int account_email_in_use = 2132017190;
        public static int account_email_pending = 2132017191;
        public static int account_first_name = 2132017192;
        public static int account_incorrect_password = 2132017193;
        public static int account_invalid_email = 2132017194;
        public static int account_invalid_password = 2132017195;
        public static int account_invalid_profile = 2132017196;
        public static int account_last_name = 2132017197;
        public static int account_link_reset = 2132017198;
        public static int account_link_sent = 2132017199;
        public static int account_link_verify = 2132017200;
        public static int account_links = 2132017201;
        public static int account_new_password = 2132017202;
        public static int account_no_changes = 2132017203;
        public static int account_password_changed = 2132017204;
        public static int account_password_mismatch = 2132017205;
        public static int account_password_section = 2132017206;
        public static int account_phone = 2132017207;
        public static int account_profile = 2132017208;
        public static int account_profile_saved = 2132017209;
        public static int account_repeat_password = 2132017210;
        public static int account_request_error = 2132017211;
        public static int account_save = 2132017212;
        public static int account_title = 2132017213;
        public static int account_verify_first = 2132017214;
        public static int action_sign_in = 2132017215;
        public static int add = 2132017216;
        public static int add_appartement = 2132017217;
        public static int add_location_access_error = 2132017218;
        public static int add_location_apartment = 2132017219;
        public static int add_location_invalid_data = 2132017220;
        public static int add_location_invalid_dates = 2132017221;
        public static int add_location_network_error = 2132017222;
        public static int add_location_no_apartment = 2132017223;
        public static int add_location_overlap = 2132017224;
        public static int add_location_success = 2132017225;
        public static int add_location_tenant = 2132017226;
        public static int add_location_title = 2132017227;
        public static int add_rental = 2132017228;
        public static int add_success = 2132017229;
        public static int address = 2132017230;
        public static int apartment_detail_title = 2132017232;
        public static int app_name = 2132017233;
        public static int appartement_status_free = 2132017234;
        public static int appartement_status_rented = 2132017235;
        public static int auth_success = 2132017237;
        public static int auth_title = 2132017238;
        public static int calendar_day_empty = 2132017248;
        public static int calendar_stay_dates = 2132017249;
        public static int cancel = 2132017257;
        public static int catalog_add = 2132017258;
        public static int catalog_delete_confirm = 2132017259;
        public static int catalog_delete_title = 2132017260;
        public static int catalog_invalid_duration = 2132017261;
        public static int catalog_invalid_name = 2132017262;
        public static int catalog_invalid_price = 2132017263;
        public static int catalog_service_description = 2132017264;
        public static int catalog_service_duration = 2132017265;
        public static int catalog_service_name = 2132017266;
        public static int catalog_service_price = 2132017267;
        public static int catalog_service_rate = 2132017268;
        public static int code_synchro = 2132017278;
        public static int color = 2132017279;
        public static int color_choice = 2132017280;
        public static int delete_apartment_confirm = 2132017302;
        public static int delete_apartment_conflict = 2132017303;
        public static int delete_apartment_title = 2132017304;
        public static int delete_location_confirm = 2132017305;
        public static int delete_location_title = 2132017306;
        public static int detail_delete = 2132017308;
        public static int detail_edit = 2132017309;
        public static int detail_save = 2132017310;
        public static int door_code = 2132017311;
        public static int edit_apartment_title = 2132017313;
        public static int edit_location_title = 2132017314;
        public static int error_account_creation = 2132017316;
        public static int error_api_access = 2132017317;
        public static int error_empty_fields = 2132017318;
        public static int first_fragment_label = 2132017326;
        public static int hello_blank_fragment = 2132017337;
        public static int home_actions_close = 2132017340;
        public static int home_actions_open = 2132017341;
        public static int home_apartments = 2132017342;
        public static int home_calendar = 2132017343;
        public static int home_rentals = 2132017344;
        public static int invalid_password = 2132017348;
        public static int invalid_username = 2132017349;
        public static int key_code = 2132017352;
        public static int kit_count = 2132017353;
        public static int lbl_concierge = 2132017354;
        public static int lbl_owner = 2132017355;
        public static int local_lock_confirm_logout = 2132017356;
        public static int local_lock_message = 2132017357;
        public static int local_lock_setup = 2132017358;
        public static int local_lock_setup_message = 2132017359;
        public static int local_lock_unlock = 2132017360;
        public static int local_lock_use_credential = 2132017361;
        public static int location_add_service = 2132017362;
        public static int location_arrival_date = 2132017363;
        public static int location_catalog_empty = 2132017364;
        public static int location_catalog_error = 2132017365;
        public static int location_catalog_loading = 2132017366;
        public static int location_departure_date = 2132017367;
        public static int location_detail_title = 2132017368;
        public static int location_invalid_dates = 2132017369;
        public static int location_invalid_service_quantity = 2132017370;
        public static int location_no_services = 2132017371;
        public static int location_service_adding = 2132017372;
        public static int location_service_canceled = 2132017373;
        public static int location_service_done = 2132017374;
        public static int location_service_planned = 2132017375;
        public static int location_service_quantity = 2132017376;
        public static int location_service_quantity_label = 2132017377;
        public static int location_service_select = 2132017378;
        public static int location_services = 2132017379;
        public static int location_status_active = 2132017380;
        public static int location_status_future = 2132017381;
        public static int location_status_past = 2132017382;
        public static int login_failed = 2132017383;
        public static int logout = 2132017384;
        public static int logout_success = 2132017385;
        public static int lorem_ipsum = 2132017386;
        public static int manage_services = 2132017461;
        public static int name = 2132017551;
        public static int new_conciergerie = 2132017557;
        public static int next = 2132017558;
        public static int no_locataire_name = 2132017559;
        public static int number = 2132017561;
        public static int offline_access_expired = 2132017562;
        public static int offline_access_retry = 2132017563;
        public static int offline_access_warning = 2132017564;
        public static int ok = 2132017565;
        public static int phone = 2132017571;
        public static int planning = 2132017700;
        public static int planning_arrival = 2132017701;
        public static int planning_departure = 2132017702;
        public static int planning_empty = 2132017703;
        public static int previous = 2132017704;
        public static int prompt_email = 2132017705;
        public static int prompt_password = 2132017706;
        public static int register = 2132017709;
        public static int register_success = 2132017710;
        public static int registration_check_email = 2132017711;
        public static int registration_quota_full = 2132017712;
        public static int reminder_arrival_title = 2132017713;
        public static int reminder_channel_description = 2132017714;
        public static int reminder_channel_name = 2132017715;
        public static int reminder_departure_title = 2132017716;
        public static int reminder_no_address = 2132017717;
        public static int reminder_no_services = 2132017718;
        public static int reminder_tenant = 2132017719;
        public static int schedule_not_synced = 2132017727;
        public static int second_fragment_label = 2132017732;
        public static int service_action_conflict = 2132017734;
        public static int service_action_forbidden = 2132017735;
        public static int service_action_invalid = 2132017736;
        public static int service_action_network_error = 2132017737;
        public static int service_actual_duration = 2132017738;
        public static int service_cancel_action = 2132017739;
        public static int service_cancel_confirm = 2132017740;
        public static int service_complete_action = 2132017741;
        public static int service_complete_confirm = 2132017742;
        public static int service_custom_amount = 2132017743;
        public static int service_duration_value = 2132017744;
        public static int service_invalid_amount = 2132017745;
        public static int service_invalid_duration = 2132017746;
        public static int service_summary_separator = 2132017747;
        public static int surname = 2132017757;
        public static int sync_abandon = 2132017759;
        public static int sync_abandon_confirm = 2132017760;
        public static int sync_activity = 2132017761;
        public static int sync_apartment = 2132017762;
        public static int sync_base_value = 2132017763;
        public static int sync_catalog = 2132017764;
        public static int sync_could_not_save = 2132017765;
        public static int sync_current_value = 2132017766;
        public static int sync_detection_value = 2132017767;
        public static int sync_edit_fields = 2132017768;
        public static int sync_edit_proposal = 2132017769;
        public static int sync_field_active = 2132017770;
        public static int sync_field_duration = 2132017771;
        public static int sync_field_kits = 2132017772;
        public static int sync_field_name = 2132017773;
        public static int sync_field_rate = 2132017774;
        public static int sync_field_rate_type = 2132017775;
        public static int sync_invalid_value = 2132017776;
        public static int sync_keep_server = 2132017777;
        public static int sync_last_at = 2132017778;
        public static int sync_no_pending = 2132017779;
        public static int sync_now = 2132017780;
        public static int sync_offline = 2132017781;
        public static int sync_offline_last_at = 2132017782;
        public static int sync_operation_line = 2132017783;
        public static int sync_overlap_outcome = 2132017784;
        public static int sync_proposed_value = 2132017785;
        public static int sync_queue_summary = 2132017786;
        public static int sync_rental = 2132017787;
        public static int sync_resolution_failed = 2132017788;
        public static int sync_revision_details = 2132017789;
        public static int sync_saved_locally = 2132017790;
        public static int sync_server_kept_outcome = 2132017791;
        public static int sync_server_value = 2132017792;
        public static int sync_service = 2132017793;
        public static int sync_state_confirmed = 2132017794;
        public static int sync_state_conflict = 2132017795;
        public static int sync_state_rejected = 2132017796;
        public static int sync_state_retry = 2132017797;
        public static int sync_state_sending = 2132017798;
        public static int sync_state_waiting = 2132017799;
        public static int sync_target_unavailable = 2132017800;
        public static int title_activity_login = 2132017804;
        public static int welcome = 2132017814;

        private string() {
        }
    }

    public static final class id {
        public static int accountChangePassword = 2131427387;
        public static int accountColor = 2131427388;
        public static int accountConfirmPassword = 2131427389;
        public static int accountConfirmPasswordLayout = 2131427390;
        public static int accountCurrentPassword = 2131427391;
        public static int accountEmail = 2131427392;
        public static int accountFirstName = 2131427393;
        public static int accountLastName = 2131427394;
        public static int accountLinkHelp = 2131427395;
        public static int accountLogout = 2131427396;
        public static int accountNewPassword = 2131427397;
        public static int accountPhone = 2131427398;
        public static int accountProgress = 2131427399;
        public static int accountRepeatPassword = 2131427400;
        public static int accountSave = 2131427401;
        public static int accountStatus = 2131427402;
        public static int accountToolbar = 2131427403;
        public static int action_account = 2131427407;
        public static int action_delete_detail = 2131427417;
        public static int action_edit_detail = 2131427419;
        public static int addLocationApartment = 2131427432;
        public static int addLocationEnd = 2131427433;
        public static int addLocationService = 2131427434;
        public static int addLocationStart = 2131427435;
        public static int addLocationStatus = 2131427436;
        public static int addLocationTenantFirstName = 2131427437;
        public static int addLocationTenantName = 2131427438;
        public static int addLocationTenantPhone = 2131427439;
        public static int appBarLayout = 2131427461;
        public static int btnAppartmentAdd = 2131427510;
        public static int btnInscription = 2131427511;
        public static int btnLogin = 2131427512;
        public static int calendarFragmentRoot = 2131427516;
        public static int calendarStatus = 2131427517;
        public static int calendarView = 2131427518;
        public static int cardAppartement = 2131427521;
        public static int cardLocation = 2131427522;
        public static int cardLocationActive = 2131427523;
        public static int catalogAdd = 2131427525;
        public static int catalogList = 2131427526;
        public static int catalogServiceDelete = 2131427527;
        public static int catalogServiceDescription = 2131427528;
        public static int catalogServiceDuration = 2131427529;
        public static int catalogServiceName = 2131427530;
        public static int catalogServicePrice = 2131427531;
        public static int catalogServicePrimary = 2131427532;
        public static int catalogServiceRate = 2131427533;
        public static int catalogServiceSave = 2131427534;
        public static int catalogServiceStatus = 2131427535;
        public static int catalogStatus = 2131427536;
        public static int catalogToolbar = 2131427537;
        public static int containerEvents = 2131427575;
        public static int detailToolbar = 2131427602;
        public static int editLocationArrival = 2131427626;
        public static int editLocationDeparture = 2131427627;
        public static int frameLayout = 2131427666;
        public static int guideline5 = 2131427689;
        public static int homeActionAddApartment = 2131427697;
        public static int homeActionAddRental = 2131427698;
        public static int homeActionManageServices = 2131427699;
        public static int homeActions = 2131427700;
        public static int homeActionsScrim = 2131427701;
        public static int homeActionsToggle = 2131427702;
        public static int homeSyncStatus = 2131427704;
        public static int homeTabLayout = 2131427705;
        public static int homeToolbar = 2131427706;
        public static int homeViewPager = 2131427707;
        public static int layoutEvents = 2131427735;
        public static int lblAddress = 2131427736;
        public static int lblAppartmentName = 2131427737;
        public static int lblConcierge = 2131427738;
        public static int lblError = 2131427739;
        public static int lblErrorRegister = 2131427740;
        public static int lblOwner = 2131427741;
        public static int lblOwnerAdd = 2131427742;
        public static int localLockMessage = 2131427764;
        public static int localLockUnlock = 2131427765;
        public static int locationApartment = 2131427767;
        public static int locationArrival = 2131427768;
        public static int locationDateError = 2131427769;
        public static int locationDeparture = 2131427770;
        public static int locationDetailContent = 2131427771;
        public static int locationDetailError = 2131427772;
        public static int locationDetailProgress = 2131427773;
        public static int locationDetailToolbar = 2131427774;
        public static int locationNoServices = 2131427775;
        public static int locationServiceActions = 2131427776;
        public static int locationServiceCancel = 2131427777;
        public static int locationServiceComplete = 2131427778;
        public static int locationServiceName = 2131427779;
        public static int locationServiceQuantity = 2131427780;
        public static int locationServiceSelector = 2131427781;
        public static int locationServiceStatus = 2131427782;
        public static int locationServiceSummary = 2131427783;
        public static int locationServices = 2131427784;
        public static int locationTenant = 2131427785;
        public static int main = 2131427788;
        public static int mainContainer = 2131427789;
        public static int ownerAccent = 2131427908;
        public static int pEmail = 2131427909;
        public static int pPassword = 2131427910;
        public static int planningStatus = 2131427998;
        public static int proprietaireSpinner = 2131428009;
        public static int recyclerAppartements = 2131428023;
        public static int recyclerDayEvents = 2131428024;
        public static int recyclerLocations = 2131428025;
        public static int recyclerPlanning = 2131428026;
        public static int scheduleChevron = 2131428066;
        public static int scrollDetailAppartement = 2131428069;
        public static int serviceActionField = 2131428093;
        public static int serviceActionValue = 2131428094;
        public static int serviceEditorToolbar = 2131428095;
        public static int shimmerLayout = 2131428099;
        public static int stayCacheStatus = 2131428136;
        public static int tabLayout = 2131428143;
        public static int textView = 2131428172;
        public static int textView2 = 2131428173;
        public static int textView3 = 2131428174;
        public static int textView4 = 2131428175;
        public static int textView7 = 2131428176;
        public static int toolbar = 2131428191;
        public static int tvAdresse = 2131428211;
        public static int tvAdresseAppartement = 2131428212;
        public static int tvAppartement = 2131428213;
        public static int tvCalendarMonth = 2131428214;
        public static int tvDates = 2131428215;
        public static int tvDatesLocation = 2131428216;
        public static int tvDay = 2131428217;
        public static int tvDayEventsTitle = 2131428218;
        public static int tvDayTitle = 2131428219;
        public static int tvKits = 2131428220;
        public static int tvLocataire = 2131428221;
        public static int tvNom = 2131428222;
        public static int tvNomAppartement = 2131428223;
        public static int tvNomProprio = 2131428224;
        public static int tvProprietaire = 2131428225;
        public static int tvStatut = 2131428226;
        public static int tvTitleHistorique = 2131428227;
        public static int tvType = 2131428228;
        public static int txtAddress = 2131428229;
        public static int txtAppartmentName = 2131428230;
        public static int txtAppartmentNumber = 2131428231;
        public static int txtCodeSynchro = 2131428232;
        public static int txtColor = 2131428233;
        public static int txtDoorCode = 2131428234;
        public static int txtEmail = 2131428235;
        public static int txtKeyCode = 2131428236;
        public static int txtName = 2131428237;
        public static int txtPassword = 2131428238;
        public static int txtPhone = 2131428239;
        public static int txtSurname = 2131428240;
        public static int userTypeSwitch = 2131428247;
        public static int viewPager = 2131428254;

        private id() {
        }
    }
}
