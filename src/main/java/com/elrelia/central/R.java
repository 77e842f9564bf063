package com.elrelia.central;

public final class R {

	/** Integer static class. */
	public static final class integer {
		public static final int application_driver_attention_location_couter_before_notifying = 2131165184;
		public static final int application_driver_attention_location_update_time_millisecond = 2131165185;
		public static final int application_driver_attention_location_update_distance = 2131165186;
		public static final int configurations_search_bar_auto_complete_minimum_letters = 2131165187;
		public static final int configurations_motion_detection_threshold = 2131165188;
		public static final int configurations_map_default_zoom_level = 2131165189;
		public static final int configurations_map_refresh_time_seconds = 2131165190;
		public static final int configurations_live_fleet_maximum_recently_viewed_vehicles = 2131165191;
	}

	/** String static class. */
	public static final class string {

		public static final int application_server_domain = 2131099648;
		public static final int application_google_maps_key = 2131099649;
		public static final int application_flurry_analytics_key = 2131099650;

		public static final int application_version_date = 2131099651;

		/** Application Values **/
		public static final int application_value_suffix_hours = 2131099653;
		public static final int application_value_suffix_minutes = 2131099654;
		public static final int application_value_suffix_seconds = 2131099655;
		public static final int application_value_day_of_week_sunday = 2131099656;
		public static final int application_value_day_of_week_monday = 2131099657;
		public static final int application_value_day_of_week_tuesday = 2131099658;
		public static final int application_value_day_of_week_wednesday = 2131099659;
		public static final int application_value_day_of_week_thursday = 2131099660;
		public static final int application_value_day_of_week_friday = 2131099661;
		public static final int application_value_day_of_week_saturday = 2131099662;

		/** Application */
		public static final int application_name = 2131099652;

		/** Application Main Action Bar */
		public static final int application_action_bar_button_my_dashboard = 2131099668;
		public static final int application_action_bar_button_up = 2131099669;

		/** Main Tab Widget */
		public static final int main_tab_widget_label_dashboard = 2131099707;
		public static final int main_tab_widget_label_manager_dashboard = 2131099708;
		public static final int main_tab_widget_label_drivers = 2131099709;
		public static final int main_tab_widget_label_live_fleet = 2131099710;
		public static final int main_tab_widget_label_trips = 2131099711;
		public static final int main_tab_widget_label_tips = 2131099712;
		public static final int main_tab_widget_label_about = 2131099713;

		/** Login */
		public static final int login_username = 2131099664;
		public static final int login_password = 2131099665;
		public static final int login_button_label = 2131099666;

		/** Forgot Password */
		public static final int forgot_password_button_label = 2131099667;

		/** Dashboard Header Panel */
		public static final int dashboard_label_last_7_days = 2131099670;
		public static final int dashboard_label_last_month_to_date = 2131099671;
		public static final int dashboard_label_score = 2131099672;
		public static final int dashboard_label_idle_rate = 2131099673;
		public static final int dashboard_label_driving_hours = 2131099674;

		/** Dashboard Bottom Panel */
		public static final int dashboard_label_team_score = 2131099675;
		public static final int dashboard_label_position_in_team = 2131099676;

		/** Dashboard Tip Panel */
		public static final int dashboard_tip_panel_default_title = 2131099677;

		/** Dashboard Top Panel */
		public static final int dashboard_top_panel_no_safety_data_title = 2131099678;
		public static final int dashboard_top_panel_no_safety_mtd_data_title = 2131099679;
		public static final int dashboard_top_panel_no_safety_data_message = 2131099680;

		/** Dashboard Tip Dialog */
		public static final int dashboard_tip_dialog_button_close_tip = 2131099681;

		/** Manager Dashboard */
		public static final int manager_dashboard_safety_label_score = 2131099751;
		public static final int manager_dashboard_safety_label_last_seven_days = 2131099752;
		public static final int manager_dashboard_idling_label_last_seven_days = 2131099754;
		public static final int manager_dashboard_idling_label_rate = 2131099753;
		public static final int manager_dashboard_no_records_error = 2131099755;

		/** Top Drivers */
		public static final int top_drivers_search_bar_hint = 2131099682;
		public static final int top_drivers_search_bar_no_results = 2131099683;

		/** Change Org. Unit */
		public static final int change_ou_panel_button_change_text = 2131099684;
		public static final int change_ou_panel_include_sub_units = 2131099685;
		public static final int change_ou_panel_exclude_sub_units = 2131099686;

		/** Top Drivers Selection Panel */
		public static final int top_drivers_select_panel_highest_scores = 2131099687;
		public static final int top_drivers_select_panel_lowest_scores = 2131099688;

		/** Top Drivers List Panel */
		public static final int top_drivers_panel_no_drivers_found_error = 2131099689;

		/** OU. Hierarchy Fragment **/
		public static final int ou_hierarchy_search_bar_hint = 2131099690;
		public static final int ou_hierarchy_search_bar_no_results = 2131099691;

		/** OU. Hierarchy Apply Panel Widget */
		public static final int ou_hierarchy_apply_panel_text_include_subunits = 2131099692;
		public static final int ou_hierarchy_apply_panel_button_include_subunits_on = 2131099693;
		public static final int ou_hierarchy_apply_panel_button_include_subunits_off = 2131099694;
		public static final int ou_hierarchy_apply_panel_button_apply = 2131099695;
		public static final int ou_hierarchy_apply_panel_button_cancel = 2131099696;

		/** About Fragment **/
		public static final int about_label_header = 2131099697;
		public static final int about_label_version = 2131099698;
		public static final int about_label_version_update = 2131099699;
		public static final int about_label_logged_in_as = 2131099700;
		public static final int about_label_logged_in = 2131099701;
		public static final int about_button_sign_out = 2131099702;
		public static final int about_dialog_sign_out_confirmation_title = 2131099703;
		public static final int about_dialog_sign_out_confirmation_text = 2131099704;
		public static final int about_dialog_sign_out_confirmation_button_yes = 2131099705;
		public static final int about_dialog_sign_out_confirmation_button_no = 2131099706;

		/** Trip panel */
		public static final int trips_trip_panel_button_first_event = 2131099722;

		/** Trip additional data layout */
		public static final int trips_trip_additional_data_start = 2131099714;
		public static final int trips_trip_additional_data_distance = 2131099715;
		public static final int trips_trip_additional_data_duration = 2131099716;
		public static final int trips_trip_additional_data_top_speed = 2131099717;
		public static final int trips_trip_additional_data_replay_trip = 2131099718;
		public static final int trips_trip_additional_data_events_label_events = 2131099719;
		public static final int trips_trip_additional_data_events_label_event = 2131099720;
		public static final int trips_trip_additional_data_events_label_no_events = 2131099721;

		/** Trip event panel */
		public static final int trips_event_panel_time = 2131099723;
		public static final int trips_event_panel_heading = 2131099726;
		public static final int trips_event_panel_speed = 2131099727;
		public static final int trips_event_panel_speed_limit = 2131099724;
		public static final int trips_event_panel_duration = 2131099725;
		public static final int trips_event_panel_road_type = 2131099728;

		/** Trips list panel */
		public static final int trips_list_panel_label_today = 2131099733;
		public static final int trips_list_panel_label_days_ago = 2131099732;

		/** Trips list item panel */
		public static final int trips_list_item_label_total = 2131099734;
		public static final int trips_list_item_label_events = 2131099735;
		public static final int trips_list_item_label_safety_level = 2131099736;

		/** Trips list fragment */
		public static final int trips_action_bar_button_toggle_mode_list = 2131099729;
		public static final int trips_action_bar_button_toggle_mode_map = 2131099730;
		public static final int trips_action_bar_button_toggle_mode_trip = 2131099731;

		/** Live Fleet Search Bar Frame Layout */
		public static final int live_fleet_search_bar_hint = 2131099737;
		public static final int live_fleet_search_bar_no_results = 2131099738;
		public static final int live_fleet_search_bar_cancel_button = 2131099739;
		public static final int live_fleet_search_bar_first_time_usage = 2131099740;
		public static final int live_fleet_search_bar_recently_viewed = 2131099741;

		/** Live Fleet Map Activity - vehicle panel */
		public static final int live_fleet_map_vehicle_panel_motion_parking_vehicle = 2131099742;
		public static final int live_fleet_map_vehicle_panel_motion_moving_vehicle = 2131099743;
		public static final int live_fleet_map_vehicle_panel_parked_since = 2131099745;
		public static final int live_fleet_map_vehicle_panel_driver = 2131099744;
		public static final int live_fleet_map_vehicle_panel_heading = 2131099746;
		public static final int live_fleet_map_vehicle_panel_speed = 2131099747;
		public static final int live_fleet_map_vehicle_panel_parke = 2131099748;
		public static final int live_fleet_map_vehicle_panel_org_unit = 2131099749;
		public static final int live_fleet_map_vehicle_panel_type = 2131099750;

		/** Dialog */
		public static final int dialog_main_loading = 2131099801;

		/** Driver Attention Dialog */
		public static final int dialog_main_driver_attention_header_text = 2131099797;
		public static final int dialog_main_driver_attention_text = 2131099798;
		public static final int dialog_main_driver_attention_button_quit_app_text = 2131099799;
		public static final int dialog_main_driver_attention_button_im_passenger_text = 2131099800;
		
		/** Trips Event Additional Data Dialog **/
		public static final int trips_event_additional_data_button_close_text = 2131099794;

		/** Connection Error Dialog */
		public static final int dialog_main_connection_error_text = 2131099795;
		public static final int dialog_main_connection_error_button_ok_text = 2131099796;

		/** Event road types */
		public static final int event_road_type_highway = 2131099792;
		public static final int event_road_type_non_highway = 2131099793;

		/** Button Streetview Widget text */
		public static final int button_streetview_text = 2131099663;

		/** Category type strings */
		public static final int category_type_general = 2131099756;
		public static final int category_type_braking = 2131099757;
		public static final int category_type_speeding = 2131099758;
		public static final int category_type_lane_handling = 2131099759;
		public static final int category_type_cornering = 2131099761;
		public static final int category_type_accelerating = 2131099760;

		/** Event type strings */
		public static final int event_type_none = 2131099762;
		public static final int event_type_accelerating = 2131099764;
		public static final int event_type_braking = 2131099763;
		public static final int event_type_accelerate_into_turn = 2131099766;
		public static final int event_type_braking_into_turn = 2131099765;
		public static final int event_type_sudden_brake_in_turn = 2131099768;
		public static final int event_type_turning = 2131099769;
		public static final int event_type_turn_while_accelerating = 2131099770;
		public static final int event_type_braking_while_in_turn = 2131099771;
		public static final int event_type_accelerate_while_in_turn = 2131099767;
		public static final int event_type_braking_while_exiting_turn = 2131099773;
		public static final int event_type_accelerate_while_exiting_turn = 2131099772;
		public static final int event_type_lane_change = 2131099774;
		public static final int event_type_bypass = 2131099775;
		public static final int event_type_lane_handling = 2131099776;
		public static final int event_type_trip_start = 2131099777;
		public static final int event_type_trip_end = 2131099778;
		public static final int event_type_estimated_trip_start = 2131099779;
		public static final int event_type_estimated_trip_end = 2131099780;
		public static final int event_type_speed_alert = 2131099781;
		public static final int event_type_collision_suspect = 2131099782;
		public static final int event_type_uturn = 2131099783;
		public static final int event_type_collision_suspect_braking = 2131099786;
		public static final int event_type_collision_suspect_accelerating = 2131099787;
		public static final int event_type_posted_speed_hw = 2131099788;
		public static final int event_type_posted_speed_city = 2131099789;
		public static final int event_type_no_seatbelt = 2131099790;
		public static final int event_type_backing = 2131099791;
		public static final int event_type_braking_driving_forward = 2131099784;
		public static final int event_type_braking_driving_backwards = 2131099785;
		public static final int event_type_highway = 2131099802;
		public static final int event_type_non_highway = 2131099803;
	}

	/** Layout static class. */
	public static final class layout {
		public static final int widget_action_bar = 2130903059;
		public static final int activity_elrelia = 2130903042;
		public static final int activity_splash_screen = 2130903047;
		public static final int activity_login = 2130903045;
		public static final int widget_main_tab_widget = 2130903080;
		public static final int activity_manager_dashboard = 2130903046;
		public static final int activity_dashboard = 2130903041;
		public static final int activity_trips = 2130903048;
		public static final int activity_live_fleet = 2130903043;
		public static final int activity_live_fleet_map = 2130903044;
		public static final int activity_about = 2130903040;
		public static final int fragment_manager_dashboard = 2130903054;
		public static final int fragment_dashboard = 2130903053;
		public static final int dialog_dashboard_tip = 2130903049;
		public static final int fragment_top_drivers = 2130903056;
		public static final int fragment_trips = 2130903057;
		public static final int fragment_ouhierarchy = 2130903055;
		public static final int dialog_signout_confirmation = 2130903052;
		public static final int dialog_main_connectivity_error = 2130903050;
		public static final int dialog_main_driving_attention = 2130903051;
		public static final int trip_still_processed_dialog = 2130903058;
		public static final int widget_dashboard_bottom_panel = 2130903061;
		public static final int widget_change_ou_panel = 2130903060;
		public static final int widget_dashboard_top_panel_full_data = 2130903062;
		public static final int widget_dashboard_top_panel_mtd_no_data = 2130903064;
		public static final int widget_dashboard_top_panel_mtd_data = 2130903063;
		public static final int widget_dashboard_top_panel_no_data = 2130903065;
		public static final int widget_dashboard_top_panel_no_idle_rate = 2130903066;
		public static final int widget_dashboard_top_panel_no_safety_data = 2130903067;
		public static final int widget_dashboard_top_panel_tip = 2130903068;
		public static final int widget_list_item_organization_unit = 2130903071;
		public static final int widget_live_fleet_list_item_vehilce = 2130903077;
		public static final int widget_list_item_driver = 2130903070;
		public static final int widget_ou_hierarchy_apply_panel = 2130903081;
		public static final int widget_ou_hierarchy_level_list = 2130903082;
		public static final int widget_trips_trip_panel = 2130903085;
		public static final int widget_trips_trip_panel_first_event = 2130903086;
		public static final int widget_list_item_trip_header = 2130903076;
		public static final int widget_trips_trip_panel_handle = 2130903087;
		public static final int widget_list_item_trip_body = 2130903072;
		public static final int widget_list_item_trip_events_header = 2130903075;
		public static final int widget_list_item_trip_events_body = 2130903074;
		public static final int widget_pager_item_event = 2130903083;
		public static final int widget_trips_event_panel = 2130903084;
		public static final int widget_list_item_trip_body_privacy_mode = 2130903073;
		public static final int widget_gallery_item_trip = 2130903069;
		public static final int widget_live_fleet_map_vehicle_panel = 2130903079;
		public static final int widget_live_fleet_map_vehicle_label = 2130903078;
		
	}

	/** Id static class. */
	public static final class id {
		public static final int layout_root = 2131427445;

		/** Main */
		public static final int main_fields_container = 2131427329;

		/** About Fragment */
		public static final int about_details_label_version = 2131427330;
		public static final int about_details_label_logged_in_as = 2131427331;
		public static final int about_details_label_logged_in_date = 2131427332;
		public static final int about_button_sign_out = 2131427333;
		public static final int about_layout_about_details_container = 2131427328;
		public static final int about_dialog_signout_confirmation_title = 2131427377;
		public static final int about_dialog_signout_confirmation_text = 2131427378;
		public static final int about_dialog_signout_confirmation__button_cancel = 2131427380;
		public static final int about_dialog_signout_confirmation__button_yes = 2131427379;

		/** Live Fleet Fragment */
		public static final int live_fleet_label_recently_viewed = 2131427337;
		public static final int live_fleet_holder_initial_state = 2131427338;
		public static final int live_fleet_list_view_vehicles = 2131427339;
		public static final int live_fleet_search_bar = 2131427335;
		public static final int live_fleet_search_bar_no_results_panel = 2131427336;

		/** Dashboard Activities */
		public static final int dashboard_fragment_container = 2131427334;
		public static final int manager_dashboard_fragment_container = 2131427356;

		/** Live Fleet Map Fragment */
		public static final int livefleetmap_holder_actionbar = 2131427340;
		public static final int livefleetmap_mapview = 2131427341;
		public static final int livefleetmap_holder_vehicle_panel = 2131427342;
		public static final int livefleetmap_controller_next_update = 2131427343;
		public static final int livefleetmap_controller_next_update_button = 2131427344;
		public static final int livefleetmap_controller_next_update_label = 2131427345;
		public static final int livefleetmap_controller_focus = 2131427348;
		public static final int livefleetmap_controller_focus_button = 2131427349;
		public static final int livefleetmap_controller_mapview_mode = 2131427346;
		public static final int livefleetmap_controller_mapview_mode_button = 2131427347;

		/** Application Action Bar */
		public static final int main_action_bar = 2131427449;
		public static final int application_action_bar_button_up = 2131427450;
		public static final int application_action_bar_logo = 2131427451;
		public static final int application_action_bar_button_toggle_mode = 2131427453;
		public static final int application_action_bar_button_my_dashboard = 2131427454;
		public static final int application_action_bar_text = 2131427452;

		/** Dashboard Bottom Panel */
		public static final int widget_dashboard_bottom_panel = 2131427398;

		/** Input Widgets */
		public static final int button1 = 2131427448;

		/** Views */
		public static final int textView1 = 2131427446;
		public static final int textView2 = 2131427447;

		/** Layouts */
		public static final int dashboard_layout_holder_top_panel_full_data = 2131427381;
		public static final int dashboard_layout_holder_top_panel_no_data = 2131427390;
		public static final int dashboard_layout_holder_top_panel_mtd_no_data = 2131427394;
		public static final int dashboard_layout_holder_top_panel_mtd_data = 2131427392;
		public static final int dashboard_layout_holder_top_panel_no_safety_data = 2131427388;
		public static final int dashboard_layout_holder_top_panel_no_idle_rate = 2131427385;
		public static final int dashboard_layout_holder_bottom_panel = 2131427397;
		public static final int dashboard_layout_top_panel_full_data = 2131427468;
		public static final int dashboard_layout_top_panel_mtd_data = 2131427476;
		public static final int dashboard_layout_top_panel_no_data = 2131427481;
		public static final int dashboard_layout_top_panel_no_idle_rate = 2131427484;
		public static final int dashboard_layout_top_panel_no_safety_data = 2131427487;

	
		/** Tip */
		public static final int dashboard_tip_panel = 2131427384;
		public static final int dashboard_tip_panel_stub_no_idle_rate = 2131427387;
		public static final int dashboard_tip_panel_stub_full_data = 2131427383;
		public static final int dashboard_tip_panel_icon_category = 2131427490;
		public static final int dashboard_tip_panel_text_teaser = 2131427492;
		public static final int dashboard_tip_panel_text_title = 2131427491;
		public static final int dashboard_top_panel_layout_tip = 2131427489;
		public static final int dashboard_tip_panel_icon_click_marker = 2131427493;
		public static final int dashboard_tip_dialog_tip_title = 2131427369;
		public static final int dashboard_tip_dialog_tip_category_type = 2131427370;
		public static final int dashboard_tip_dialog_tip_text = 2131427371;
		public static final int dashboard_tip_dialog_button_close = 2131427372;

		/** Top Panel **/
		public static final int dashboard_top_panel_full_data_label_last_7_days = 2131427469;
		public static final int dashboard_top_panel_full_data_label_month_to_date = 2131427470;
		public static final int dashboard_top_panel_full_data_label_score = 2131427471;
		public static final int dashboard_top_panel_full_data_text_score = 2131427472;
		public static final int dashboard_top_panel_full_data_label_idle_rate = 2131427473;
		public static final int dashboard_top_panel_full_data_text_idle_rate = 2131427474;
		public static final int dashboard_top_panel_full_data = 2131427382;
		public static final int dashboard_top_panel_full_data_text_idle_rate_percent = 2131427475;

		/** Positioning Panel **/
		public static final int dashboard_bottom_panel_label_team_score = 2131427460;
		public static final int dashboard_bottom_panel_text_team_score = 2131427461;
		public static final int dashboard_bottom_panel_position_anchor = 2131427462;
		public static final int dashboard_bottom_panel_holder_position_in_team = 2131427463;
		public static final int dashboard_bottom_panel_label_position_in_team = 2131427464;
		public static final int dashboard_bottom_panel_holder_position_in_team_position = 2131427465;
		public static final int dashboard_bottom_panel_text_position_in_team_position = 2131427466;
		public static final int dashboard_bottom_panel_text_position_in_team_sum = 2131427467;

		/** Drivers List Panel **/
		public static final int dashboard_layout_bottom_panel = 2131427459;
		public static final int dashboard_trips_panel_listview_trips = 2131427396;

		/** No Data Panel **/
		public static final int dashboard_top_panel_no_data_title = 2131427482;

		/** No Safety Panel **/
		public static final int dashboard_top_panel_no_safety_data_label_last_7_days = 2131427483;
		public static final int dashboard_top_panel_no_safety_data_title = 2131427488;

		/** No Idle Rate Panel **/
		public static final int dashboard_top_panel_no_idle_rate_label_score = 2131427485;
		public static final int dashboard_top_panel_no_idle_rate_text_score = 2131427486;

		/** MTD Data Panel **/
		public static final int dashboard_top_panel_mtd_data_label_score = 2131427477;
		public static final int dashboard_top_panel_mtd_data_text_score = 2131427478;
		public static final int dashboard_top_panel_mtd_data_label_driving_hours = 2131427479;
		public static final int dashboard_top_panel_mtd_data_text_driving_hours = 2131427480;

		/** Manager Dashboard Fragment */
		public static final int manager_dashboard_panel_safety_categories_icon_accelerating = 2131427408;
		public static final int manager_dashboard_panel_safety_categories_accelerating = 2131427407;
		public static final int manager_dashboard_panel_safety_categories_icon_braking = 2131427410;
		public static final int manager_dashboard_panel_safety_categories_braking = 2131427409;
		public static final int manager_dashboard_panel_safety_categories_icon_cornering = 2131427412;
		public static final int manager_dashboard_panel_safety_categories_cornering = 2131427411;
		public static final int manager_dashboard_panel_safety_categories_icon_lane_handling = 2131427414;
		public static final int manager_dashboard_panel_safety_categories_lane_handling = 2131427413;
		public static final int manager_dashboard_panel_safety_categories_icon_speeding = 2131427416;
		public static final int manager_dashboard_panel_safety_categories_speeding = 2131427415;
		public static final int manager_dashboard_panel_change_ou = 2131427399;
		public static final int manager_dashboard_panel_safety = 2131427400;
		public static final int manager_driver_panel_safety_thermometer_pointer = 2131427403;
		public static final int manager_driver_panel_safety_thermometer = 2131427402;
		public static final int manager_dashboard_safety_panel_label_safety_score = 2131427401;
		public static final int manager_dashboard_safety_panel_value_safety_score = 2131427404;
		public static final int manager_dashboard_safety_panel_history_graph = 2131427405;
		public static final int manager_dashboard_safety_panel_history_dates = 2131427406;
		public static final int manager_dashboard_panel_idle = 2131427417;
		public static final int manager_dashboard_safety_panel_label_idling_score = 2131427418;
		public static final int manager_driver_panel_idling_thermometer_pointer = 2131427420;
		public static final int manager_driver_panel_idling_thermometer = 2131427419;
		public static final int manager_dashboard_idling_panel_value_idling_rate = 2131427421;
		public static final int manager_dashboard_idling_panel_label_idling_rate_suffix = 2131427422;
		public static final int manager_dashboard_idling_panel_history_graph = 2131427423;
		public static final int manager_dashboard_idling_panel_history_dates = 2131427424;

		/** Organization Unit Hierarchy Fragment */
		public static final int ou_hierarchy_view_pager = 2131427426;
		public static final int ou_hierarchy_search_bar = 2131427425;
		public static final int ou_hierarchy_search_result = 2131427428;
		public static final int ou_hierarchy_search_bar_no_results_panel = 2131427429;
		public static final int ou_hierarchy_apply_panel = 2131427427;
		public static final int ou_hierarchy_apply_panel_text_include_exclude = 2131427430;
		public static final int ou_hierarchy_apply_panel_button_include_exclude = 2131427431;
		public static final int ou_hierarchy_apply_panel_button_apply = 2131427432;
		public static final int ou_hierarchy_apply_panel_button_cancel = 2131427433;

		/** Organization Unit Hierarchy Level list View */
		public static final int ou_hierarchy_layout_holder = 2131427500;
		public static final int ou_hierarchy_selection_button = 2131427501;
		public static final int ou_hierarchy_separator = 2131427502;
		public static final int ou_hierarchy_ou_name = 2131427503;
		public static final int ou_hierarchy_button_click = 2131427504;

		/** Change OU Panel */
		public static final int change_ou_panel = 2131427455;
		public static final int change_ou_panel_text_ou_name = 2131427456;
		public static final int change_ou_panel_button_change = 2131427457;
		public static final int change_ou_panel_label_include_exclude_sub_units = 2131427458;

		/** Top Drivers Fragment */
		public static final int top_drivers_change_ou_panel = 2131427438;
		public static final int top_drivers_search_bar = 2131427434;
		public static final int top_drivers_listview_search_result = 2131427435;
		public static final int top_drivers_search_bar_no_results_panel = 2131427436;
		public static final int top_drivers_top_drivers_panel = 2131427437;
		public static final int top_drivers_select_panel = 2131427439;
		public static final int top_drivers_select_panel_button_highest = 2131427440;
		public static final int top_drivers_select_panel_button_lowest = 2131427441;
		public static final int top_drivers_panel_no_drivers_found_error = 2131427442;
		public static final int top_drivers_listview_highest = 2131427443;
		public static final int top_drivers_listview_lowest = 2131427444;

		/** Top Drivers List Item */
		public static final int top_drivers_button_click = 2131427499;
		public static final int top_drivers_driver_full_name = 2131427497;
		public static final int top_drivers_driver_safety_score = 2131427498;

		/** Trips Controller Panel **/
		public static final int trips_controller_mapview_mode = 2131427360;
		public static final int trips_controller_mapview_mode_button = 2131427361;

		/** Trips Action Bar **/
		public static final int trips_holder_actionbar = 2131427357;

		/** Trips Gallery Panel **/
		public static final int trips_trips_gallery_panel = 2131427359;

		/** Trips Map **/
		public static final int trips_mapview = 2131427358;

		/** Trip Event Panel **/
		public static final int trips_event_panel_holder = 2131427362;
		public static final int trips_event_panel = 2131427363;
		public static final int trips_event_panel_mapview_viewstub = 2131427591;

		/** Trip Partial View **/
		public static final int trips_trip_panel = 2131427365;
		public static final int trips_trip_panel_handle = 2131427366;
		public static final int trips_trip_panel_drawer = 2131427364;

		/** Trip List Closed **/
		public static final int trips_list_trips = 2131427368;

		/** Trip Events List Opened **/
		public static final int trips_list_trip_events = 2131427367;

		/** Trip holder **/
		public static final int trips_trip_panel_handle_arrow = 2131427642;
		public static final int trips_trip_additional_data_date = 2131427620;
		public static final int trips_trip_additional_data_first_column = 2131427625;
		public static final int trips_trip_additional_data_container_start = 2131427626;
		public static final int trips_trip_additional_data_label_start = 2131427627;
		public static final int trips_trip_additional_data_text_start = 2131427628;
		public static final int trips_trip_additional_data_text_start_suffix = 2131427629;
		public static final int trips_trip_additional_data_container_top_speed = 2131427630;
		public static final int trips_trip_additional_data_label_top_speed = 2131427631;
		public static final int trips_trip_additional_data_text_top_speed = 2131427632;
		public static final int trips_trip_additional_data_text_top_speed_suffix = 2131427633;
		public static final int trips_trip_additional_data_container_duration = 2131427634;
		public static final int trips_trip_additional_data_label_duration = 2131427635;
		public static final int trips_trip_additional_data_text_duration = 2131427636;
		public static final int trips_trip_additional_data_text_duration_suffix = 2131427637;
		public static final int trips_trip_additional_data_vehicle = 2131427621;
		public static final int trips_trip_additional_data_button_first_event = 2131427638;
		public static final int trips_trip_panel_first_event_icon = 2131427639;
		public static final int trips_trip_panel_first_event_text1 = 2131427640;
		public static final int trips_trip_panel_first_event_text2 = 2131427641;
		public static final int trips_trip_additional_data_event_number = 2131427622;
		public static final int trips_trip_additional_data_event_number_label = 2131427623;

		/** Trip list item **/
		public static final int trips_list_item_trip_header = 2131427547;
		public static final int trips_list_item_time_title = 2131427511;
		public static final int trips_list_item_trip_time_range = 2131427512;
		public static final int trips_list_item_duration_title = 2131427514;
		public static final int trips_list_item_trip_duration = 2131427515;
		public static final int trips_list_item_distance_title = 2131427517;
		public static final int trips_list_item_trip_distance = 2131427518;
		public static final int trips_list_item_trip_events_title = 2131427520;
		public static final int trips_list_item_trip_events_type = 2131427519;
		public static final int trips_list_item_trip_events_speed_block = 2131427525;
		public static final int trips_list_item_trip_events_speed_title = 2131427526;
		public static final int trips_list_item_trip_events_speed_value = 2131427527;
		public static final int trips_list_item_trip_events_speed_limit_block = 2131427529;
		public static final int trips_list_item_trip_events_speed_limit_title = 2131427530;
		public static final int trips_list_item_trip_events_speed_limit_value = 2131427531;
		public static final int trips_list_item_trip_events_road_type_block = 2131427533;
		public static final int trips_list_item_trip_events_road_type_title = 2131427534;
		public static final int trips_list_item_trip_events_road_type_value = 2131427535;
		public static final int trips_list_item_trip_events_duration_block = 2131427537;
		public static final int trips_list_item_trip_events_duration_title = 2131427538;
		public static final int trips_list_item_trip_events_duration_value = 2131427539;
		public static final int trips_list_item_trip_events_header_safety_level = 2131427542;
		public static final int trips_list_item_trip_events_header_time_range = 2131427543;
		public static final int trips_list_item_trip_events_header_duration = 2131427544;
		public static final int trips_list_item_trip_events_header_distance = 2131427545;
		public static final int trips_list_item_trip_events_header_date = 2131427546;
		public static final int trips_list_item_trip_header_start_day = 2131427548;
		public static final int trips_list_item_trip_header_interval = 2131427549;
		public static final int trips_list_item_trip_header_interval_suffix = 2131427550;
		public static final int trips_list_item_trip_header_date = 2131427551;
		public static final int trips_list_item_trip_text_start_time = 2131427507;
		public static final int trips_list_item_trip_text_end_time = 2131427508;
		public static final int trips_list_item_trip_text_start_address = 2131427509;
		public static final int trips_list_item_trip_text_end_address = 2131427510;
		public static final int trips_event_panel_event_category_and_safety_icon = 2131427592;
		public static final int trips_event_panel_address_header = 2131427593;
		public static final int trips_event_panel_address_text = 2131427594;
		public static final int trips_event_panel_container_time = 2131427595;
		public static final int trips_event_panel_time = 2131427596;
		public static final int trips_event_panel_time_suffix = 2131427597;
		public static final int trips_event_panel_container_heading = 2131427598;
		public static final int trips_event_panel_heading = 2131427599;
		public static final int trips_event_panel_container_speed = 2131427600;
		public static final int trips_event_panel_speed = 2131427601;
		public static final int trips_event_panel_speed_suffix = 2131427602;
		public static final int trips_event_panel_container_speed_limit = 2131427603;
		public static final int trips_event_panel_speed_limit = 2131427604;
		public static final int trips_event_panel_speed_limit_suffix = 2131427605;
		public static final int trips_event_panel_container_duration = 2131427606;
		public static final int trips_event_panel_duration_minutes = 2131427607;
		public static final int trips_event_panel_duration_minutes_suffix = 2131427608;
		public static final int trips_event_panel_duration_seconds = 2131427609;
		public static final int trips_event_panel_duration_seconds_suffix = 2131427610;
		public static final int trips_event_panel_container_road_type = 2131427611;
		public static final int trips_event_panel_road_type = 2131427612;
		public static final int trips_event_panel_category_type = 2131427613;
		public static final int trips_event_panel_title = 2131427614;
		public static final int trips_event_panel_close = 2131427615;
		public static final int trips_event_panel_arrow_left = 2131427616;
		public static final int trips_event_panel_arrow_right = 2131427617;
		public static final int widget_trips_event_panel_view_pager = 2131427618;

		/** Trips Panel **/
		public static final int trips_panel_list_item_stating_time = 2131427496;
		public static final int trips_panel_list_item_date = 2131427495;
		public static final int trips_panel_list_item_holder = 2131427494;

		/** Dashboard Top Panels **/
		public static final int dashboard_top_panel_no_data = 2131427391;
		public static final int dashboard_top_panel_mtd_no_data = 2131427395;
		public static final int dashboard_top_panel_mtd_data = 2131427393;
		public static final int dashboard_top_panel_no_safety_data = 2131427389;
		public static final int dashboard_top_panel_no_idle_rate = 2131427386;

		public static final int linearLayout1 = 2131427541;
		public static final int relativeLayout1 = 2131427619;
		public static final int relativeLayout2 = 2131427624;
		public static final int separator2 = 2131427516;
		public static final int duration_separator = 2131427536;
		public static final int speed_separator = 2131427524;
		public static final int speed_limit_separator = 2131427528;
		public static final int road_type_separator = 2131427532;
		public static final int separator1 = 2131427513;

		/** Event list item header layout **/
		public static final int events_list_item_event_header = 2131427540;

		/** Trip list item body **/
		public static final int trips_list_item_trip_events_time_block = 2131427521;
		public static final int trips_list_item_trip_events_time_value = 2131427523;
		public static final int trips_list_item_trip_events_time_title = 2131427522;
		public static final int trips_list_item_trip_image_safety_level = 2131427505;
		public static final int trips_list_item_trip_image_click = 2131427506;

		/** Initial State List Item Layout **/
		public static final int live_fleet_vehilce_icon = 2131427552;
		public static final int live_fleet_vehilce_display_name = 2131427553;
		public static final int live_fleet_vehilce_driver_name = 2131427554;
		public static final int live_fleet_vehilce_registration_vin_or_label = 2131427556;
		public static final int live_fleet_vehicle_button_click = 2131427555;
		public static final int live_fleet_vehicle_holder_motion_parking_vehicle = 2131427557;
		public static final int live_fleet_vehicle_label_parked_since = 2131427558;
		public static final int live_fleet_vehicle_parked_since = 2131427559;
		public static final int live_fleet_vehicle_holder_motion_moving_vehicle = 2131427560;
		public static final int live_fleet_vehicle_label_heading = 2131427561;
		public static final int live_fleet_vehicle_heading = 2131427562;
		public static final int live_fleet_vehicle_label_speed = 2131427563;
		public static final int live_fleet_vehicle_speed = 2131427564;
		public static final int live_fleet_vehicle_address = 2131427565;

		/** Live Fleet Map Vehicle Label Layout **/
		public static final int live_fleet_map_vehicle_label_title = 2131427566;
		public static final int live_fleet_map_vehicle_label_text = 2131427567;
		
		/** Live Fleet Map Vehicle Panel Layout **/
		public static final int live_fleet_map_vehicle_panel_vehicle_icon = 2131427568;
		public static final int live_fleet_map_vehicle_panel_address = 2131427569;
		public static final int live_fleet_map_vehicle_panel_image_motion = 2131427570;
		public static final int live_fleet_map_vehicle_panel_text_motion = 2131427571;
		public static final int live_fleet_map_vehicle_panel_text_diplay_name = 2131427572;
		public static final int live_fleet_map_vehicle_panel_holder_driver = 2131427573;
		public static final int live_fleet_map_vehicle_panel_label_driver = 2131427574;
		public static final int live_fleet_map_vehicle_panel_text_driver = 2131427575;
		public static final int live_fleet_map_vehicle_panel_holder_motion_parking_vehicle = 2131427576;
		public static final int live_fleet_map_vehicle_panel_label_motion =  2131427577;
		public static final int live_fleet_map_vehicle_panel_text_motion_date = 2131427578;
		public static final int live_fleet_map_vehicle_panel_holder_motion_moving_vehicle = 2131427579;
		public static final int live_fleet_map_vehicle_panel_label_heading = 2131427580;
		public static final int live_fleet_map_vehicle_panel_text_heading = 2131427581;
		public static final int live_fleet_map_vehicle_panel_label_speed = 2131427582;
		public static final int live_fleet_map_vehicle_panel_text_speed = 2131427583;
		public static final int live_fleet_map_vehicle_panel_label_organiztion_unit = 2131427584;
		public static final int live_fleet_map_vehicle_panel_text_organization_unit = 2131427585;
		public static final int live_fleet_map_vehicle_panel_label_type = 2131427586;
		public static final int live_fleet_map_vehicle_panel_text_type = 2131427587;
		public static final int live_fleet_map_vehicle_panel_button_close = 2131427588;
				
		/** Tab Widget **/
		public static final int main_tab_widget_background = 2131427589;
		public static final int main_tab_widget_label = 2131427590;

		/** Login Activity **/
		public static final int login_layout_login = 2131427350;
		public static final int login_image_application_logo = 2131427351;
		public static final int login_text_username = 2131427352;
		public static final int login_text_password = 2131427353;
		public static final int login_button_login = 2131427354;
		public static final int login_button_forgot_password = 2131427355;

		/** Main Connection Error Dialog */
		public static final int main_dialog_no_connectivity_error_button_ok = 2131427373;

		/** Main Driver Attention Dialog */
		public static final int main_dialog_driver_attention_text = 2131427374;
		public static final int main_dialog_driver_attention_button_quit_app = 2131427375;
		public static final int main_dialog_driver_attention_button_im_a_passenger = 2131427376;

	}

	/** Color static class. */
	public static final class color {
		public static final int white = 2131034113;
		public static final int silver = 2131034114;
		public static final int black = 2131034112;
		public static final int dark_grey = 2131034115;
		public static final int blue = 2131034117;

		public static final int grey = 2131034118;
		public static final int green = 2131034119;
		public static final int transparent = 2131034116;
		public static final int red = 2131034121;
		public static final int yellow = 2131034120;
		public static final int application_panel_background = 2131034125;

		/** Button Streeview Widget */
		public static final int button_streetview_text = 2131034126;

		/** Application Main Action Bar */
		public static final int main_action_bar_button_text_my_dashboard = 2131034123;
		public static final int main_action_bar_button_text_up = 2131034124;

		/** Manager Statistics Screen */
		public static final int manager_dashboard_text = 2131034153;
		public static final int manager_dashboard_value_grey = 2131034154;
		public static final int manager_dashboard_value_green = 2131034155;
		public static final int manager_dashboard_value_yellow = 2131034156;
		public static final int manager_dashboard_value_red = 2131034157;

		/** Top Drivers List */
		public static final int top_drivers_selection_panel_unselected_button_text = 2131034135;

		/** Top Drivers List */
		public static final int top_drivers_selection_panel_selected_button_text = 2131034136;

		/** Organization Unit Hierarchy */
		public static final int ou_hierarchy_ou_name = 2131034137;

		/** Organization Unit Apply Panel Widget */
		public static final int ou_hierarchy_apply_panel_text = 2131034138;

		/** Organization Unit Apply Panel Widget */
		public static final int ou_hierarchy_apply_panel_button_text = 2131034139;

		/** Manager Dashboard Safety Categories */
		public static final int manager_dashboard_panel_safety_categories_upper_shadow_start = 2131034150;
		public static final int manager_dashboard_panel_safety_categories_upper_shadow_end = 2131034151;
		public static final int manager_dashboard_panel_safety_categories_bottom_shadow = 2131034152;

		/** Trips Screen */
		public static final int trips_list_panel_value_start_day = 2131034141;
		public static final int trips_list_panel_value_interval = 2131034142;
		public static final int trips_list_panel_value_date = 2131034143;
		public static final int trips_list_item_label = 2131034145;
		public static final int trips_list_item_value = 2131034144;
		public static final int trip_events_list_header_text = 2131034146;
		public static final int trips_action_bar_button_toggle_mode_label = 2131034140;

		/** Live Fleet */
		public static final int live_fleet_text = 2131034149;
		public static final int live_fleet_map_controller_background = 2131034147;
		public static final int live_fleet_map_vehicle_label_background = 2131034148;

		/** Search Bar */
		public static final int search_bar_text = 2131034127;
		public static final int search_bar_hint_text = 2131034128;

		/** Streeview Button **/
		public static final int button_text = 2131034122;

		/** Dashboard Top Panel */
		public static final int dashboard_top_panel_value_grey = 2131034129;
		public static final int dashboard_top_panel_value_green = 2131034130;
		public static final int dashboard_top_panel_value_yellow = 2131034131;
		public static final int dashboard_top_panel_value_red = 2131034132;
		public static final int dashboard_top_panel_value_title = 2131034133;

		/** Dashboard Tip Panel **/
		public static final int dashboard_tip_panel_text = 2131034134;

		/** Trip list item Colors **/
		public static final int trips_list_item_title_privacy_mode = 2131034158;
		public static final int trips_list_item_value_privacy_mode = 2131034159;

		/** Trip event detail Colors **/
		public static final int trip_event_title = 2131034160;
		public static final int trip_event_detail_title = 2131034161;
		public static final int trip_event_detail_value = 2131034162;

		/** Tab Widget **/
		public static final int widget_main_tab_widget_text_selector = 2131034163;
	}

	public static final class dimen {

		/** Application */
		public static final int application_action_bar_height = 2131296256;
		public static final int application_action_bar_text_custom_title = 2131296257;
		public static final int application_action_bar_button_my_dashboard_text = 2131296258;
		public static final int application_action_bar_button_up_text = 2131296259;

		/** Application Main Content */
		public static final int application_content_side_margin = 2131296260;

		/** Application Search Bar */
		public static final int search_bar_no_results_text = 2131296261;

		/** Button Streeview Widget */
		public static final int button_streetview_size = 2131296262;
		public static final int button_streetview_text_size = 2131296263;

		/** About Fragment */
		public static final int about_header_label = 2131296264;
		public static final int about_table_raw_static_label_width = 2131296265;

		/** Change Ou Panel Widget */
		public static final int change_ou_panel_ou_name = 2131296266;
		public static final int change_ou_panel_include_exclude_label = 2131296267;
		public static final int change_ou_panel_change_ou_button_text = 2131296268;

		/** Top Drivers List Item */
		public static final int top_drivers_driver_full_name = 2131296269;
		public static final int top_drivers_driver_safety_score = 2131296270;

		/** Top Drivers List Select Panel */
		public static final int top_drivers_select_panel_button_text = 2131296271;

		/** Organization Unit Hierarchy */
		public static final int ou_hierarchy_ou_name = 2131296272;

		/** OU. Hierarchy Apply Panel Widget */
		public static final int ou_hierarchy_apply_panel_include_exclude_text = 2131296273;
		public static final int ou_hierarchy_apply_panel_button = 2131296274;

		/** Trip panel dimensions **/
		public static final int trips_trip_panel_data_label = 2131296275;
		public static final int trips_trip_panel_data_value = 2131296276;
		public static final int trips_trip_panel_data_value_suffix = 2131296277;
		public static final int trips_trip_panel_button_first_event_text = 2131296278;

		/** Trip event panel dimensions **/
		public static final int trips_event_panel_data_label = 2131296279;
		public static final int trips_event_panel_data_value = 2131296280;
		public static final int trips_event_panel_data_value_suffix = 2131296281;
		public static final int trips_event_marker_height = 2131296282;
		public static final int trips_event_marker_width = 2131296283;
		public static final int trips_event_marker_end_point_height = 2131296284;
		public static final int trips_event_marker_end_point_width = 2131296285;

		/** Trips list panel dimensions **/
		public static final int trips_list_panel_button_toggle_mode_label = 2131296286;
		public static final int trips_list_panel_date = 2131296287;
		public static final int trips_list_panel_interval = 2131296288;

		/** Trips list item panel dimensions **/
		public static final int trips_list_item_background_height = 2131296289;
		public static final int trips_list_item_value = 2131296290;
		public static final int trips_list_item_value_suffix = 2131296291;
		public static final int trips_list_item_value_events = 2131296292;
		public static final int trips_list_item_value_distance = 2131296293;
		public static final int trips_list_item_label_safety_level = 2131296294;
		public static final int trips_list_item_value_safety_level = 2131296295;

		/** Trip events list panel dimensions **/
		public static final int trip_events_list_header_text = 2131296296;

		/** Live Fleet **/
		public static final int live_fleet_recently_viewed_text = 2131296297;
		public static final int live_fleet_initial_state_text = 2131296298;
		public static final int live_fleet_vehicle_big_text = 2131296299;
		public static final int live_fleet_vehicle_text = 2131296300;
		public static final int live_fleet_map_next_update_text = 2131296301;
		public static final int live_fleet_map_next_vehicle_panel_text = 2131296302;
		public static final int live_fleet_map_next_vehicle_panel_text_vehicle_motion = 2131296303;

		/** Manager Dashboard Dimension */
		public static final int manager_dashboard_safety_height = 2131296304;
		public static final int manager_dashboard_idling_height = 2131296305;
		public static final int manager_dashboard_separator_height = 2131296306;
		public static final int manager_dashboard_categories_separator_height = 2131296307;
		public static final int manager_dashboard_thermometer_height = 2131296308;
		public static final int manager_dashboard_thermometer_width = 2131296316;
		public static final int manager_dashboard_panel_value_container_margin_left = 2131296309;
		public static final int manager_dashboard_panel_value_container_margin_right = 2131296310;
		public static final int manager_dashboard_panel_value_container_height = 2131296311;
		public static final int manager_dashboard_graph_width = 2131296312;
		public static final int manager_dashboard_graph_height = 2131296313;
		public static final int manager_dashboard_graph_history_dates_height = 2131296314;
		public static final int manager_dashboard_safety_panel_safety_categories_height = 2131296315;
		public static final int manager_dashboard_safety_panel_safety_categories_icon_height = 2131296317;
		public static final int manager_dashboard_panel_label_text_size = 2131296319;
		public static final int manager_dashboard_panel_label_text_title_size = 2131296318;
		public static final int manager_dashboard_panel_value_text_score_size = 2131296320;
		public static final int manager_dashboard_panel_value_suffix_text_size = 2131296321;

		/** Trip additional data layout **/
		public static final int trip_event_detail_title = 2131296325;
		public static final int trip_event_detail_value = 2131296326;

		/** Trip event panel dimensions **/
		public static final int trip_event_title = 2131296324;

		/** Trips list item panel dimensions **/
		public static final int trips_list_item_value_privacy_mode = 2131296322;
		public static final int trips_list_item_title_privacy_mode = 2131296323;
	}

	/** Bool static class. */
	public static final class bool {
		public static final int configurations_motion_detection_is_enabled = 2131230720;
	}

	/** Attr static class. */
	public static final class attr {
	}

	/** Drawable static class. */
	public static final class drawable {
		public static final int background_dashboard_top_panel_no_data = 2130837514;
		public static final int background_dashboard_top_panel_no_safety_data = 2130837516;
		public static final int background_dashboard_top_panel_no_idle_rate = 2130837515;
		public static final int background_dashboard_top_panel_full_data = 2130837513;

		/** Button Streetview Widget **/
		public static final int background_button_streetview = 2130837507;

		/** Text Widget **/
		public static final int background_login_text = 2130837526;

		/** Login / Sign Out Button **/
		public static final int background_login_signout_button_seleted = 2130837524;
		public static final int background_login_signout_button_unselected = 2130837525;
		public static final int widget_login_signout_background_button_selector = 2130837728;

		/** Logos **/
		public static final int icon_fleet_elite = 2130837620;
		public static final int icon_launcher = 2130837625;
		public static final int icon_login_big_logo = 2130837650;

		/** Application Action Bar **/
		public static final int icon_action_bar_logo = 2130837590;
		public static final int background_main_action_bar_button_my_dashboard_selected = 2130837527;
		public static final int background_main_action_bar_button_my_dashboard_unselected = 2130837528;
		public static final int background_main_action_bar_button_up_selected = 2130837529;
		public static final int background_main_action_bar_button_up_unselected = 2130837530;

		/** Top Drivers List */
		public static final int background_top_drivers_header = 2130837560;
		public static final int background_top_drivers_select_panel = 2130837563;
		public static final int background_top_drivers_list_item_selected = 2130837561;
		public static final int background_top_drivers_list_item_unselected = 2130837562;
		public static final int background_top_drivers_select_panel_highest_unselected = 2130837564;
		public static final int background_top_drivers_select_panel_selected = 2130837566;
		public static final int background_top_drivers_driver_click_arrow_selected = 2130837558;
		public static final int background_top_drivers_button_user_dashboard_arrow_selected = 2130837554;
		public static final int background_top_drivers_button_user_dashboard_arrow_unselected = 2130837555;
		public static final int background_top_drivers_select_panel_lowest_unselected = 2130837565;
		public static final int background_top_drivers_driver_click_arrow_unselected = 2130837559;

		/** Organization Unit Hierarchy Level List View */
		public static final int background_ou_hierarchy_list_item = 2130837545;

		public static final int background_ou_hierarchy_list_item_separator = 2130837546;

		public static final int icon_ou_hierarchy_list_item_selection_selected = 2130837654;
		public static final int icon_ou_hierarchy_list_item_selection_unselected = 2130837655;

		/** Change Ou Widget */
		public static final int background_top_drivers_change_ou_button_change_selected = 2130837556;
		public static final int background_top_drivers_change_ou_button_change_unselected = 2130837557;

		/** Organization Unit Apply Panel Widget */
		public static final int background_ou_hierarchy_apply_panel_apply_cancel = 2130837537;

		public static final int background_ou_hierarchy_apply_panel_include_subunits_on = 2130837544;
		public static final int background_ou_hierarchy_apply_panel_include_subunits_off = 2130837543;
		public static final int background_ou_hierarchy_apply_panel_button_cancel_selected = 2130837540;
		public static final int background_ou_hierarchy_apply_panel_button_cancel_unselected = 2130837541;
		public static final int background_ou_hierarchy_apply_panel_button_apply_selected = 2130837538;
		public static final int background_ou_hierarchy_apply_panel_button_apply_unselected = 2130837539;

		/** Live Fleet */
		public static final int background_live_fleet_initial_state = 2130837521;
		public static final int background_live_fleet_vehicle_item_selected = 2130837522;
		public static final int background_live_fleet_vehicle_item_unselected = 2130837523;

		public static final int icon_live_fleet_map_vehicle_marker_compass_heading_n = 2130837633;
		public static final int icon_live_fleet_map_vehicle_marker_compass_heading_s = 2130837636;
		public static final int icon_live_fleet_map_vehicle_marker_compass_heading_e = 2130837632;
		public static final int icon_live_fleet_map_vehicle_marker_compass_heading_w = 2130837639;
		public static final int icon_live_fleet_map_vehicle_marker_compass_heading_ne = 2130837634;
		public static final int icon_live_fleet_map_vehicle_marker_compass_heading_se = 2130837637;
		public static final int icon_live_fleet_map_vehicle_marker_compass_heading_sw = 2130837638;
		public static final int icon_live_fleet_map_vehicle_marker_compass_heading_nw = 2130837635;
		public static final int icon_live_fleet_map_vehicle_marker_parking = 2130837640;

		public static final int icon_live_fleet_vehicle_item_compass_heading_n = 2130837642;
		public static final int icon_live_fleet_vehicle_item_compass_heading_s = 2130837645;
		public static final int icon_live_fleet_vehicle_item_compass_heading_e = 2130837641;
		public static final int icon_live_fleet_vehicle_item_compass_heading_w = 2130837648;
		public static final int icon_live_fleet_vehicle_item_compass_heading_ne = 2130837643;
		public static final int icon_live_fleet_vehicle_item_compass_heading_se = 2130837646;
		public static final int icon_live_fleet_vehicle_item_compass_heading_sw = 2130837647;
		public static final int icon_live_fleet_vehicle_item_compass_heading_nw = 2130837644;
		public static final int icon_live_fleet_vehicle_item_parking = 2130837649;

		public static final int icon_live_fleet_map_controller_focus_selected = 2130837626;
		public static final int icon_live_fleet_map_controller_focus_unselected = 2130837627;
		public static final int icon_live_fleet_map_controller_label_selected = 2130837628;
		public static final int icon_live_fleet_map_controller_label_unselected = 2130837629;
		public static final int icon_live_fleet_map_controller_refresh_selected = 2130837630;
		public static final int icon_live_fleet_map_controller_refresh_unselected = 2130837631;

		public static final int widget_live_fleet_map_controller = 2130837723;
		public static final int widget_live_fleet_map_controller_button_focus_selector = 2130837724;
		public static final int widget_live_fleet_map_controller_button_label_selector = 2130837725;
		public static final int widget_live_fleet_map_controller_button_refresh_selector = 2130837726;

		public static final int trips_trips_panel_background = 2130837748;

		/** Trip Map Panel **/
		public static final int background_trips_event_panel_streetview_dumb = 2130837572;

		/** Trip Panel **/
		public static final int background_trips_event_panel_top = 2130837573;
		public static final int background_trips_event_panel_middle = 2130837571;
		public static final int background_trips_event_panel_bottom = 2130837567;
		public static final int background_trips_event_panel_line = 2130837570;
		public static final int background_trips_list_item_trip_safety_level_green = 2130837574;
		public static final int background_trips_list_item_trip_safety_level_yellow = 2130837576;
		public static final int background_trips_list_item_trip_safety_level_red = 2130837575;
		public static final int background_trips_list_item_trip_selected = 2130837577;
		public static final int background_trips_list_item_trip_unselected = 2130837578;
		public static final int background_trips_panel = 2130837579;
		public static final int background_trips_panel_list_item_unselected_grey = 2130837581;
		public static final int background_trips_panel_list_item_unselected_red = 2130837582;
		public static final int background_trips_panel_list_item_unselected_yellow = 2130837583;

		public static final int background_panel_shadow = 2130837547;
		
		public static final int background_trips_panel_list_item_unselected_green = 2130837580;

		public static final int background_separator = 2130837553;

		/** Trip event panel **/
		public static final int background_trips_event_panel_button_close_selected = 2130837568;
		public static final int background_trips_event_panel_button_close_unselected = 2130837569;

		/** Trip Panel **/
		public static final int background_trips_trip_panel_button_first_event_unselected = 2130837586;
		public static final int background_trips_trip_panel_button_first_event_selected = 2130837585;
		public static final int background_trips_trip_panel_handle = 2130837587;

		/** Dialog Widgets **/
		public static final int dialog_background_button_selector = 2130837589;
		public static final int dialog_background_button_long_selector = 2130837588;

		/** Background **/
		public static final int background_application = 2130837504;
		public static final int background_application_empty_background = 2130837505;
		public static final int background_application_splash = 2130837506;

		/** Panel Tip Widget **/
		public static final int background_dashboard_tip = 2130837509;

		/** Dialog Tip Background **/
		public static final int background_dashboard_tip_dialog_top = 2130837512;
		public static final int background_dashboard_tip_dialog_middle = 2130837511;
		public static final int background_dashboard_tip_dialog_bottom = 2130837510;

		public static final int background_dashboard_bottom_panel = 2130837508;

		/** Tab Widget **/
		public static final int widget_main_tab_icon_dashboard_selector = 2130837733;
		public static final int widget_main_tab_icon_trips_selector = 2130837736;
		public static final int widget_main_tab_icon_about_selector = 2130837732;
		public static final int widget_main_tab_icon_drivers_selector = 2130837734;
		public static final int widget_main_tab_icon_drivers_selector_1 = 2130837735;
		public static final int background_main_widget_tab_unselected = 2130837532;
		public static final int background_main_widget_tab_selected = 2130837531;

		/** Selectors **/
		public static final int widget_change_ou_panel_button_change_selector = 2130837720;
		public static final int widget_top_drivers_list_item_selector = 2130837740;
		public static final int widget_top_drivers_button_user_dashboard_arrow_selector = 2130837739;
		public static final int widget_ou_hierarchy_apply_panel_button_apply_selector = 2130837737;
		public static final int widget_ou_hierarchy_apply_panel_button_cancel_selector = 2130837738;
		public static final int widget_list_item_click_arrow_selector = 2130837721;
		public static final int widget_live_fleet_list_item_vehicle_selector = 2130837722;

		public static final int widget_main_action_bar_button_my_dashboard_selector = 2130837729;
		public static final int widget_main_action_bar_button_up_selector = 2130837730;
		public static final int widget_main_tab_background_selector = 2130837731;

		/** Organization Unit Hierarchy Apply Panel Widget */
		public static final int background_ou_hierarchy_apply_panel_include_subunits = 2130837542;

		/** Activity Trip Panel Handle Backgrounds **/
		public static final int background_trips_trip_panel = 2130837584;

		/** Search Bar Frame Layout */
		public static final int background_search_bar_no_results = 2130837551;
		public static final int background_search_bar_left = 2130837549;
		public static final int background_search_bar_right = 2130837552;
		public static final int background_search_bar_middle = 2130837550;
		public static final int background_search_bar = 2130837548;
		public static final int icon_search_bar_search_icon = 2130837657;
		public static final int icon_search_bar_button_cancel = 2130837656;

		/** Button Streetview Widget **/
		public static final int icon_button_streetview = 2130837593;

		/** Live Fleet Map Vehicle label Widget **/
		public static final int widget_live_fleet_map_vehicle_label = 2130837727;

		/** Manager Dashboard Fragment **/
		public static final int background_manager_dashboard_thermometer = 2130837536;
		public static final int icon_manager_dashboard_thermometer_pointer = 2130837651;
		public static final int background_manager_dashboard_safety = 2130837534;
		public static final int background_manager_dashboard_safety_categories = 2130837535;
		public static final int icon_graph_history_item_circle_grey = 2130837622;
		public static final int icon_graph_history_item_circle_green = 2130837621;
		public static final int icon_graph_history_item_circle_yellow = 2130837624;
		public static final int icon_graph_history_item_circle_red = 2130837623;
		public static final int icon_map_view_mode_satellite = 2130837653;
		public static final int icon_map_view_mode_regular = 2130837652;
		public static final int background_manager_dashboard_idle = 2130837533;

		/** Dashboard Tip panel **/
		public static final int icon_tip_arrow = 2130837666;

		public static final int background_dialog_button_selected = 2130837519;
		public static final int background_dialog_button_unselected = 2130837520;

		public static final int background_dialog_button_long_selected = 2130837517;
		public static final int background_dialog_button_long_unselected = 2130837518;

		/** Tab icons **/
		public static final int icon_tab_dashboard_selected = 2130837660;
		public static final int icon_tab_dashboard_unselected = 2130837661;
		public static final int icon_tab_trips_selected = 2130837664;
		public static final int icon_tab_trips_unselected = 2130837665;
		public static final int icon_tab_about_unselected = 2130837659;
		public static final int icon_tab_about_selected = 2130837658;
		public static final int icon_tab_drivers_unselected = 2130837663;
		public static final int icon_tab_drivers_selected = 2130837662;

		/** Categories drawables **/
		public static final int icon_category_type_accelerating = 2130837594;
		public static final int icon_category_type_accelerating_green = 2130837595;
		public static final int icon_category_type_accelerating_yellow = 2130837598;
		public static final int icon_category_type_accelerating_red = 2130837597;
		public static final int icon_category_type_accelerating_grey = 2130837596;
		public static final int icon_category_type_braking_green = 2130837600;
		public static final int icon_category_type_braking_yellow = 2130837603;
		public static final int icon_category_type_braking_red = 2130837602;
		public static final int icon_category_type_braking_grey = 2130837601;
		public static final int icon_category_type_brake = 2130837599;
		public static final int icon_category_type_corner = 2130837605;
		public static final int icon_category_type_car = 2130837604;
		public static final int icon_category_type_cornering_green = 2130837606;
		public static final int icon_category_type_cornering_yellow = 2130837609;
		public static final int icon_category_type_cornering_red = 2130837608;
		public static final int icon_category_type_cornering_grey = 2130837607;
		public static final int icon_category_type_lane_handling_green = 2130837611;
		public static final int icon_category_type_lane_handling_yellow = 2130837614;
		public static final int icon_category_type_lane_handling_red = 2130837613;
		public static final int icon_category_type_lane_handling_grey = 2130837612;
		public static final int icon_category_type_speed = 2130837615;
		public static final int icon_category_type_speeding_green = 2130837616;
		public static final int icon_category_type_speeding_yellow = 2130837619;
		public static final int icon_category_type_speeding_red = 2130837618;
		public static final int icon_category_type_speeding_grey = 2130837617;
		public static final int icon_category_type_general = 2130837610;
		public static final int icon_trip_event_breaking_red = 2130837667;
		public static final int icon_trip_event_breaking_yellow = 2130837668;
		public static final int icon_trip_event_cornering_red = 2130837669;
		public static final int icon_trip_event_cornering_yellow = 2130837670;
		public static final int icon_trip_event_speeding_red = 2130837674;
		public static final int icon_trip_event_speeding_yellow = 2130837675;
		public static final int icon_trip_event_lane_red = 2130837672;
		public static final int icon_trip_event_lane_yellow = 2130837673;
		public static final int icon_trip_event_start = 2130837676;
		public static final int icon_trip_event_end = 2130837671;
		public static final int icon_trips_event_marker_end = 2130837703;
		public static final int icon_trips_event_marker_start = 2130837708;

		/** Categories drawables **/
		public static final int icon_trips_event_marker_general_red = 2130837704;
		public static final int icon_trips_event_marker_general_yellow = 2130837705;
		public static final int icon_trips_event_marker_brake_red = 2130837697;
		public static final int icon_trips_event_marker_brake_yellow = 2130837698;
		public static final int icon_trips_event_marker_car_red = 2130837699;
		public static final int icon_trips_event_marker_car_yellow = 2130837700;
		public static final int icon_trips_event_marker_corner_red = 2130837701;
		public static final int icon_trips_event_marker_corner_yellow = 2130837702;
		public static final int icon_trips_event_marker_accelerating_red = 2130837695;
		public static final int icon_trips_event_marker_accelerating_yellow = 2130837696;
		public static final int icon_trips_event_marker_speed_red = 2130837706;
		public static final int icon_trips_event_marker_speed_yellow = 2130837707;

		/** Categories drawables **/
		public static final int icon_trips_event_category_and_safety_brake_red = 2130837679;
		public static final int icon_trips_event_category_and_safety_brake_yellow = 2130837680;
		public static final int icon_trips_event_category_type_brake = 2130837688;
		public static final int icon_trips_event_category_type_car = 2130837689;
		public static final int icon_trips_event_category_and_safety_cornering_red = 2130837681;
		public static final int icon_trips_event_category_and_safety_cornering_yellow = 2130837682;
		public static final int icon_trips_event_category_type_corner = 2130837690;
		public static final int icon_trips_event_category_type_accelerating = 2130837687;
		public static final int icon_trips_event_category_and_safety_accelerating_red = 2130837677;
		public static final int icon_trips_event_category_and_safety_accelerating_yellow = 2130837678;
		public static final int icon_trips_event_category_and_safety_speeding_red = 2130837685;
		public static final int icon_trips_event_category_and_safety_speeding_yellow = 2130837686;
		public static final int icon_trips_event_category_type_speed = 2130837693;
		public static final int icon_trips_event_category_and_safety_lane_handling_red = 2130837683;
		public static final int icon_trips_event_category_and_safety_lane_handling_yellow = 2130837684;
		public static final int icon_trips_event_category_type_general = 2130837692;
		public static final int icon_trips_event_category_type_end_trip = 2130837691;
		public static final int icon_trips_event_category_type_start_trip = 2130837694;

		/** Trip list item **/
		public static final int icon_trips_list_item_trip_button_viewonmap_unselected = 2130837716;
		public static final int icon_trips_list_item_trip_button_viewonmap_selected = 2130837715;
		public static final int widget_trips_list_item_trip_button_viewonmap_selector = 2130837744;
		public static final int widget_trips_list_item_trip_selector = 2130837745;

		/** Trip path **/
		public static final int icon_trips_gpspoint_heading = 2130837714;
		public static final int icon_trips_gpspoint = 2130837713;

		/** Application main action bar **/
		public static final int icon_application_action_bar_button_trips_mode_unselected = 2130837592;
		public static final int icon_application_action_bar_button_trips_mode_selected = 2130837591;
		public static final int widget_application_action_bar_button_trips_mode_selector = 2130837719;

		/** Trip event panel **/
		public static final int icon_trips_trip_panel_handle_arrow_up = 2130837718;
		public static final int icon_trips_trip_panel_handle_arrow_down = 2130837717;
		public static final int widget_trips_event_panel_button_close_selector = 2130837743;
		public static final int widget_trips_event_panel_button_arrow_left_selector = 2130837741;
		public static final int widget_trips_event_panel_button_arrow_right_selector = 2130837742;
		public static final int icon_trips_event_panel_button_arrow_left_selected = 2130837709;
		public static final int icon_trips_event_panel_button_arrow_left_unselected = 2130837710;
		public static final int icon_trips_event_panel_button_arrow_right_selected = 2130837711;
		public static final int icon_trips_event_panel_button_arrow_right_unselected = 2130837712;
		
		public static final int translucent_background = 2130837747;
		
		public static final int widget_trips_trip_panel_button_first_event_selector = 2130837746;
	}

	/** Anim static class. */
	public static final class anim {
		public static final int fragment_slide_left_enter = 2130968577;
		public static final int fragment_slide_left_exit = 2130968578;
		public static final int fragment_slide_right_enter = 2130968579;
		public static final int fragment_slide_right_exit = 2130968580;
		public static final int decelerate_quint = 2130968576;
	}

	/** Style static class. */
	public static final class style {
		public static final int Dialog = 2131361792;
	}
}
