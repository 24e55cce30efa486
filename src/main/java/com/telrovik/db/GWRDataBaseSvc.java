/*
 * Copies parsed gateway API responses (scenes, smart meters, account details and preferences,
 * gateways, room carousel, weather) into tables of a content provider under the com.telrovik.db
 * authority. Each save method flattens one response into ContentValues rows and inserts them one
 * at a time through the app's ContentResolver. Where a response has children, the parent row is
 * written first, then child rows that repeat a parent key such as _sid, _rid, _did, _loc or the
 * name fields. Every method except the scene one holds the lock of the shared helper object and
 * catches exceptions, printing them. Only the weather save removes old rows first; the others only
 * add rows.
 */
package com.telrovik.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.telrovik.GOPLib.GWAccountGetDetails;
import com.telrovik.GOPLib.GWAccountGetPreferences;
import com.telrovik.GOPLib.GWGatewayGetInfo;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWSceneGetList;
import com.telrovik.GOPLib.GWUserGetSmartMeterList;
import com.telrovik.GOPLib.GWUserGetWeather;

public class GWRDataBaseSvc {
	private static final String TAG = GWRDataBaseSvc.class.getSimpleName();

	/**
	 * Used here only as the monitor for the synchronized blocks. It comes from
	 * GWRDataBase.getInstance, so calls on different GWRDataBaseSvc objects exclude each other
	 * only when getInstance hands them the same object.
	 */
	final private GWRDataBase mDBHelper;
	private Context mContext;

	public GWRDataBaseSvc(Context context) {
		// The context supplies the ContentResolver on every save call, so it must stay usable for
		// as long as this object is.
		mContext = context;
		mDBHelper = GWRDataBase.getInstance(context);
	}

	/**
	 * Writes one scene row, one row per device and one row per device command, e.g. a scene with 2
	 * devices of 3 commands each makes 1 + 2 + 6 = 9 inserts. It takes no lock and has no catch,
	 * so a failing insert, or a null devices or cmds list, throws to the caller, and inserts
	 * already made are not undone here.
	 */
	public void saveGWRUserSceneGetList(GWSceneGetList.Response.Scene response) {
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();

		values.put("_sid", response.sid);
		values.put("_name", response.name);
		values.put("_active", response.active);
		values.put("_desc", response.desc);
		values.put("_type", response.type);
		values.put("_icon", response.icon);
		values.put("_starttime", response.starttime);
		values.put("_stoptime", response.stoptime);
		values.put("_image", response.image);
		values.put("_every", response.every);
		values.put("_masterid", response.masterid);
		values.put("_order", response.order);
		Uri sceneUri = Uri
				.parse("content://com.telrovik.db/GWRUserSceneGetList_Scene");
		cr.insert(sceneUri, values);

		for (GWSceneGetList.Response.Device sceneDevice : response.devices) {
			// Clearing drops scene-only keys such as _name and _order, which would otherwise be
			// sent along with every device row.
			values.clear();
			values.put(
					"_sid",
					response.sid);
			values.put(
					"_did",
					sceneDevice.id);
			values.put(
					"_type",
					sceneDevice.type);
			values.put(
					"_value",
					sceneDevice.value);
			Uri devicesUri = Uri
					.parse("content://com.telrovik.db/GWRUserSceneGetList_Scene_Devices");
			cr.insert(devicesUri, values);

			// Command rows carry _did but not _sid, so they are tied to their device only by the
			// device id.
			for (GWSceneGetList.Response.Cmd cmdDevice : sceneDevice.cmds) {

				values.clear();
				values.put(
						"_did",
						sceneDevice.id);
				values.put(
						"_value",
						cmdDevice.value);
				values.put(
						"_type",
						cmdDevice.type);
				Uri cmdUri = Uri
						.parse("content://com.telrovik.db/GWRUserSceneGetList_Scene_Devices_CMDS");
				cr.insert(cmdUri, values);
			}
		}
	}

	/**
	 * Inserts one row per smart meter into a single table, with no parent row; an empty list
	 * inserts nothing.
	 */
	public void saveGWRUserGetSmartMeterList(GWUserGetSmartMeterList.Response response) {
		synchronized (mDBHelper) {
			try {
				ContentResolver cr = mContext.getContentResolver();

				ContentValues values = new ContentValues();
				
				for (GWUserGetSmartMeterList.Response.SmartMeter smartMeter : response.smartMeters) {
					values.clear();
					values.put("_did", smartMeter.did);
					values.put("_status", smartMeter.status);
					values.put("_name", smartMeter.name);
					values.put("_prodtype", smartMeter.prodtype);
					values.put("_datatype", smartMeter.datatype);
					values.put("_master", smartMeter.master);
					values.put("_factor", smartMeter.factor);
					values.put("_nodetype", smartMeter.nodetype);
					values.put("_enabled", smartMeter.enabled);					
					values.put("_current", smartMeter.current);
					values.put("_cmd", smartMeter.cmd);
					values.put("_val", smartMeter.val);

					Uri smartMeterUri = Uri
							.parse("content://com.telrovik.db/GWRUserGetSmartMeterList");
					cr.insert(smartMeterUri, values);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
		}
	}

	/**
	 * Writes one details row, then one address row per entry in addresses.
	 */
	public void saveGWRAccountGetDetails(GWAccountGetDetails.Response response) {
		synchronized (mDBHelper) {
			try {
				ContentResolver cr = mContext.getContentResolver();
				ContentValues values = new ContentValues();

				values.put("_firstname", response.firstname);
				values.put("_middlename", response.middlename);
				values.put("_lastname", response.lastname);
				values.put("_email", response.email);
				values.put("_telfix", response.telfix);
				values.put("_telmob", response.telmob);
				values.put("_lang", response.lang);
				values.put("_tz", response.tz);
				values.put("_tariffplan", response.tariffplan);

				Uri uri = Uri.parse("content://com.telrovik.db/GWRAccountGetDetails");
				cr.insert(uri, values);

				for (GWAccountGetDetails.Response.Address addresses : response.addresses) {
					// Address rows repeat the person's three name fields as their only link back
					// to the details row, and _tz here is the address's own value, not the
					// account's.
					values.clear();
					values.put("_firstname", response.firstname);
					values.put("_middlename", response.middlename);
					values.put("_lastname", response.lastname);
					
					values.put("_addresstype", addresses.addresstype);
					values.put("_address1", addresses.address1);
					values.put("_address2", addresses.address2);
					values.put("_city", addresses.city);
					values.put("_state", addresses.state);
					values.put("_zip", addresses.zip);
					values.put("_country", addresses.country);
					values.put("_tz", addresses.tz);
					
					Uri addressUri = Uri.parse("content://com.telrovik.db/GWRAccountGetDetails_Address");
					cr.insert(addressUri, values);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} 
		}
	}

	/**
	 * Each call inserts one more single-row record; nothing here deletes earlier ones.
	 */
	public void saveGWRAccountGetPreferences(GWAccountGetPreferences.Response response) {
		synchronized (mDBHelper) {
			try {
				ContentResolver cr = mContext.getContentResolver();
				ContentValues values = new ContentValues();

				values.put("_docreatepassword", response.docreatepassword);
				values.put("_doprofile", response.doprofile);
				values.put("_doneoobe", response.doneoobe);
				values.put("_donefirstrun", response.donefirstrun);
				values.put("_controlcell", response.controlcell);
				values.put("_controlwan", response.controlwan);
				values.put("_controllan", response.controllan);
				values.put("_defaultdecimal", response.defaultdecimal);
				values.put("_defaultthousands", response.defaultthousands);
				values.put("_defaulttemperature", response.defaulttemperature);
				values.put("_defaultdistance", response.defaultdistance);
				values.put("_defaultcurrency", response.defaultcurrency);
				values.put("_defaultcurrencyfmt", response.defaultcurrencyfmt);
				values.put("_messagecard", response.messagecard);

				Uri uri = Uri.parse("content://com.telrovik.db/GWRAccountGetPreferences");
				cr.insert(uri, values);
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
		}
	}

	/**
	 * One row per gateway under the same URI; an empty gateways list inserts nothing.
	 */
	public void saveGWRGatewayGetInfo(GWGatewayGetInfo.Response response) {
		synchronized (mDBHelper) {
			try {
				ContentResolver cr = mContext.getContentResolver();
				ContentValues values = new ContentValues();

				// every key is overwritten on each pass, so the values are reused without clearing
				for (GWGatewayGetInfo.Response.Gateway g : response.gateways) {
					values.put("_gid", g.gid);
					values.put("_online", g.online);
					values.put("_primary", g.primary);
					values.put("_fwversion", g.fwversion);
					values.put("_mac", g.mac);
					values.put("_serial", g.serial);
					values.put("_lastreboot", g.lastreboot);
					values.put("_lastseen", g.lastseen);
					values.put("_lanip", g.lanip);
					values.put("_type", g.type);
					values.put("_gipserver", g.gipserver);

					Uri uri = Uri.parse("content://com.telrovik.db/GWRGatewayGetInfo");
					cr.insert(uri, values);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
		}
	}

	/**
	 * Writes a row per room, then a row per device in that room tagged with the room's _rid, e.g.
	 * 3 rooms of 4 devices give 3 + 12 = 15 inserts in room-then-devices order.
	 */
	public void saveGWRRoomGetCarousel(com.telrovik.GOPLib.GWRoomGetCarousel.Response response) {
		synchronized (mDBHelper) {
			try {
				ContentResolver cr = mContext.getContentResolver();

				ContentValues values = new ContentValues();
				for (GWRoomGetCarousel.Response.Room r : response.rooms) {
					// Clearing removes keys left from the previous room's last device, such as
					// _did and _node, before the next room row is built.
					values.clear();
					values.put("_rid", r.rid);
					values.put("_name", r.name);
					values.put("_desc", r.desc);
					values.put("_known", r.known);
					values.put("_type", r.type);
					values.put("_color", r.color);
					values.put("_colorid", r.colorid);
					values.put("_power", r.power);
					values.put("_poweravg", r.poweravg);
					values.put("_img", r.img);

					Uri GWRRoomGetCarouselUri = Uri.parse("content://com.telrovik.db/GWRRoomGetCarousel");
					cr.insert(GWRRoomGetCarouselUri, values);

					for (GWRoomGetCarousel.Response.Device d : r.devices) {
						// Clearing is needed because room-only keys like _color, _colorid and _img
						// are not set for devices and would otherwise be sent with each device
						// row.
						values.clear();
						values.put("_rid", r.rid);
						values.put("_did", d.did);
						values.put("_name", d.name);
						values.put("_desc", d.desc);
						values.put("_node", d.node);
						values.put("_port", d.port);
						values.put("_nodetype", d.nodetype);
						values.put("_power", d.power);
						values.put("_poweravg", d.poweravg);
						values.put("_known", d.known);
						values.put("_mainclass", d.mainclass);
						values.put("_mainclassid", d.mainclassid);
						values.put("_subclass", d.subclass);
						values.put("_subclassid", d.subclassid);
						values.put("_prodtype", d.prodtype);
						values.put("_prodtypeid", d.prodtypeid);
						values.put("_prodbrand", d.prodbrand);
						values.put("_prodmodel", d.prodmodel);
						values.put("_alert", d.alert);
						values.put("_imgs", d.imgs);
						values.put("_level", d.level);
						values.put("_image", d.image);
						values.put("_camerastreamingurl", d.camerastreamingurl);
						values.put("_cameralogin", d.cameralogin);
						values.put("_camerapassword", d.camerapassword);
						values.put("_camerastreamingurlui", d.camerastreamingurlui);
						values.put("_offline", d.offline);
						values.put("_state", d.state);

						Uri GWRRoomGetCarouselDevicesUri = Uri.parse("content://com.telrovik.db/GWRRoomGetCarousel_Devices");
						cr.insert(GWRRoomGetCarouselDevicesUri, values);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
		}
	}

	/**
	 * Replaces the weather data rather than adding to it: both tables are emptied, then one
	 * current-weather row and one row per forecast day are written.
	 */
	public void saveGWRUserGetWeather(GWUserGetWeather.Response response) {
		synchronized (mDBHelper) {
			try {
				ContentResolver cr = mContext.getContentResolver();
				Uri delUri;
				delUri = Uri.parse("content://com.telrovik.db/GWRUserGetWeather");
				// A null selection with no arguments asks the provider for every row. Because the
				// deletes come first, a later failing insert leaves the tables empty or only
				// partly filled.
				cr.delete(delUri, null, null);
				delUri = Uri.parse("content://com.telrovik.db/GWRUserGetWeather_Forecast");
				cr.delete(delUri, null, null);

				ContentValues values = new ContentValues();
				values.put("_loc", response.loc);
				values.put("_sky", response.sky);
				values.put("_img", response.img);
				values.put("_imgbg", response.imgbg);
				values.put("_tcur", response.tcur);
				values.put("_thigh", response.thigh);
				values.put("_tlow", response.tlow);

				Uri weatherUri = Uri.parse("content://com.telrovik.db/GWRUserGetWeather");
				cr.insert(weatherUri, values);

				for (GWUserGetWeather.Response.Forecast f : response.forecasts) {
					values.clear();					
					// Each forecast row repeats the location as its link to the current-weather
					// row.
					values.put("_loc", response.loc);
					values.put("_day", f.day);
					values.put("_sky", f.sky);
					values.put("_img", f.img);
					values.put("_thigh", f.thigh);
					values.put("_tlow", f.tlow);

					Uri forecastUri = Uri.parse("content://com.telrovik.db/GWRUserGetWeather_Forecast");
					cr.insert(forecastUri, values);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} 		
		}
	}

}
