/*
 * String constants for analytics: slash-separated screen and action paths, then one tracking id
 * per variant. The exact text of each path is what gets recorded, so renaming a constant is
 * harmless but editing its value changes the recorded path.
 */
package com.telrovik.constant;

public interface GAConstants {

	//ga screen analytics tracker
	String OverviewPage="/mobile/Overview_Page";
	String SmartControlPage="/mobile/Smart_Control_Page";
	String SettingsPage="/mobile/Settings_Page";
	String MyHomepage="/mobile/My_Home_Page";
	String OverviewRoomsPage="/mobile/Overview_Page/Rooms_Page";
	String OverviewMessagesPage="/mobile/Overview_Page/Messages_Page";
	String OverviewMeVsOthersPage="/mobile/Overview_Page/Me_Vs_Others_Page";
	String OverviewGasPage="/mobile/Overview_Page/Gas_Page";
	String OverviewThermostatpage="/mobile/Overview_Page/Thermostat_Page";
	String OverviewFootprintPage="/mobile/Overview_Page/Footprint_Page";
	
	/**
	 * These four paths use the segment "Oveview_Page", so they do not share a prefix with the
	 * "Overview_Page" paths above.
	 */
	String OverviewTariffPage="/mobile/Oveview_Page/Tariff_Page";
	String OverviewElectricityPerDayPage="/mobile/Oveview_Page/Electricity_Usage_Per_Day_Page";
	String OverviewElectricityUsagePerTypePage="/mobile/Oveview_Page/Electricity_Usage_Per_Type";
	String OverviewHeatPumpPage="/mobile/Oveview_Page/Heatpump_Page";

	String SettingsRoomsPage="/mobile/Settings_Page/Rooms_And_Devices_Page/Rooms_Page";
	String SettingsSetupWizardPage="/mobile/Settings_Page/Setup_Wizard";
	/**
	 * The value has a space before "_Page", and the detail pages nest under
	 * Rooms_And_Devices_Page/Rooms_Page.
	 */
	String SettingsRoomsDetailsPage="/mobile/Settings_Page/Rooms_And_Devices_Page/Rooms_Page/Room_Details _Page";
	String SettingsDeviceDetailsPage="/mobile/Settings_Page/Rooms_And_Devices_Page/Rooms_Page/Device_Details _Page";

	String SettingsRoomsAndDevicesPage="/mobile/Settings_Page/Rooms_And_Devices_Page";

	String SettingsSetupWizardGetStartedPage="/mobile/Settings_Page/Setup_Wizard/Get_Started";
	String SettingsSetupWizardScanPage="/mobile/Settings_Page/Setup_Wizard/Scan_again";

	/**
	 * The device actions record under My_Device_Page and the room actions under My_Room_Page, even
	 * though every constant name here starts with MyHomepage.
	 */
	String MyHomepagePowerOnDevice="/mobile/My_Device_Page/Power_On_Device";
	String MyHomepagePowerOffDevice="/mobile/My_Device_Page/Power_Off_Device";
	String MyHomepageDimDeviceChange="/mobile/My_Device_Page/Dim_Change";
	String MyHomepageDimRoomChange="/mobile/My_Room_Page/Dim_Change";
	String MyHomepagePowerOff="/mobile/My_Room_Page/Power_Off";
	String MyHomepagePowerOn="/mobile/My_Room_Page/Power_On";
	String MyHomepageGoToRoom="/mobile/My_Home_Page/Go_To_Room";
	String MyHomepageGoToDevice="/mobile/My_Home_Page/Go_To_Device";
	
	/**
	 * The thermostat popup paths sit under Overview_Page, not My_Home_Page.
	 */
	String MyHomepageThermostatOverridePage="/mobile/Overview_Page/Thermostat_Popup_Page/Override_Page";
	String MyHomepageThermostatSchedulePage="/mobile/Overview_Page/Thermostat_Popup_Page/Schedule_Page";
	String MyHomepageThermostatZonePage="/mobile/Overview_Page/Thermostat_Popup_Page/Zone_Page";

	/**
	 * The start, edit and delete actions share the Smart_Control_Page prefix.
	 */
	String SmartControlStartPage="/mobile/Smart_Control_Page/Start_Smart_Control";
	String SmartControlEditPage="/mobile/Smart_Control_Page/Edit_Smart_Control";
	String SmartControlDeletePage="/mobile/Smart_Control_Page/Delete_Smart_Control";

	//GA tracker codes
	String TrackingIdDefault = "YOUR_GA_TRACKING_ID_DEFAULT";

	/**
	 * Tracking ids are kept one per variant alongside the default.
	 */
	String TrackingIdEON = "YOUR_GA_TRACKING_ID_EON";

	String TrackingIdGenesisTest = "YOUR_GA_TRACKING_ID_GENESIS_TEST";

	String TrackingIdUAT = "YOUR_GA_TRACKING_ID_UAT";

	String TrackingIdGenesisHome = "YOUR_GA_TRACKING_ID_GENESIS_HOME";

	String TrackingIdSEAS = "YOUR_GA_TRACKING_ID_SEAS";

	String TrackingIdSPAUSNET = "YOUR_GA_TRACKING_ID_SPAUSNET";
}
