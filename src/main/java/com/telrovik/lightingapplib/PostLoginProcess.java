/*
 * Fetches gateway info, account details, the scene list and the room carousel after a login, sends
 * them as one batched gateway call, stores each result in the app's shared state and content
 * providers, and then reports completion through PostLoginProcessEvent. start() issues four
 * requests. While a completed request has its preprocessForBatch flag set, requestCompleted
 * collects its gcmdDictionary, and after the fourth the collected dictionaries go out together
 * through gwrBatch. When the GWRBatch request completes the callback fires, while completions of
 * the individual request types are routed by class to store or report their results. getErrorCode
 * exposes the gateway-info result code to the caller.
 */
package com.telrovik.lightingapplib;

import android.content.Context;
import android.os.Handler;

import com.telrovik.GOPLib.GWAccountGetDetails;
import com.telrovik.GOPLib.GWGatewayGetInfo;
import com.telrovik.GOPLib.GWRBatch;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWSceneGetList;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.contentprovider.MHDatas;
import com.telrovik.contentprovider.SCDatas;
import com.telrovik.view.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;

public class PostLoginProcess implements GWRequest.GWRequestEvent {
	
	public interface PostLoginProcessEvent{
		void onPostLoginProcessCompleteEvent(
				PostLoginProcess pPostLoginProcess);
	}
	
	PostLoginProcessEvent callback;
	Context context;
	private int errorCode;
	/**
	 * Dictionaries of the requests gathered so far for the one batch; emptied once the batch is
	 * sent.
	 */
	private ArrayList<HashMap<String, Object>> gcmdDictionaries;
	/**
	 * Size that triggers the batch send. It is set to 4 before the requests go out and to 0 after
	 * the send, so later additions, which leave the list size at 1 or more, never trigger a second
	 * batch.
	 */
	private int noOfCmdsBatch;
	Handler batchGOPCallHandler;

	public PostLoginProcess(Context pContext,
			PostLoginProcessEvent pCallback) {
		this.context = pContext;
		this.callback = pCallback;
	}


	public void start() {
		// The 200 set here is replaced by 500 in batchGOPCall, so a caller reading getErrorCode
		// before the gateway-info result is handled sees 500, not success.
		errorCode = 200;
		gcmdDictionaries = new ArrayList<HashMap<String, Object>>();
		batchGOPCallHandler = new Handler();
		batchGOPCall();
	}

	private void batchGOPCall() {
		// Must match the number of requests issued below: a larger value means the batch is never
		// sent, a smaller one sends it early with only the first dictionaries.
		noOfCmdsBatch = 4;
		errorCode = 500;
		GWServer.instance().gatewayGetInfo(this, null, true);
		GWServer.instance().accountGetDetails(this, true);
		GWServer.instance().sceneGetList(this, null, "1",
				"detail,imageurl,bigicon", true);
		GWServer.instance().roomGetCarousel(this,
				"name,product,class,image,imageurl,control,realtype", null,
				true);
	}

	/**
	 * The preprocessForBatchComplete() method is the function that is called
	 * when each GWS request is completed.
	 * 
	 * @param request
	 *            GWS Request sent.
	 */
	public void preprocessForBatchComplete(GWRequest request) {
		gcmdDictionaries.add(request.gcmdDictionary);
		// With four requests, the fourth completion brings the size to 4 and triggers the single
		// gwrBatch call.
		if (gcmdDictionaries.size() == noOfCmdsBatch) {
			noOfCmdsBatch = 0;
			GWServer.instance().gwrBatch(this, gcmdDictionaries);
			gcmdDictionaries.clear();
		}
	}

	/**
	 * The batchComplete() method is the function that is called when all of the
	 * GWS Requests have been sent and all responses are complete.
	 * 
	 * @param request
	 *            GWS Request sent.
	 */
	public void batchComplete(GWRequest request) {
		callback.onPostLoginProcessCompleteEvent(this);
	}

	/**
	 * The requestCompleted() method is the function that is called when the
	 * GWS Request has completed.
	 * 
	 * @param request
	 *            GWS Request construction.
	 */
	@Override
	public void requestCompleted(GWRequest request) {
		if (request.preprocessForBatch) {
			preprocessForBatchComplete(request);
			// Clearing the flag lets a later completion of the same request object fall through to
			// the type branches below instead of being collected again.
			request.preprocessForBatch = false;
		} else if (request instanceof GWRBatch) {
			// Fires the completion callback whatever the individual result codes were; the gateway
			// outcome is only available through getErrorCode.
			batchComplete(request);
		}
		else if (request instanceof GWAccountGetDetails) {

			// Account details are reset before any result is applied, so a failed request leaves
			// none stored.
			GreenWaveApp.instance().setAccountDetails(null);
			if (request.resultCode != 200) {
				if (request.resultCode == 500) {
					// A 500 result clears the stored settings instead of showing an error.
					Config.instance().clearSetting();
					GreenWaveApp.instance().setAccountDetails(null);
				} else {
					String alertTitle = "";
					String message = context.getResources()
							.getString(
									R.string.settings_unable_to_communicate);
					GreenWaveApp
							.instance()
							.gwServerRequestHasEncounteredError(
									request.resultCode, alertTitle, message,
									context);
				}
			} else {
				GWAccountGetDetails.Response mAccountDetailsResponse = new GWAccountGetDetails.Response();
				mAccountDetailsResponse = (GWAccountGetDetails.Response) request.response;
				GreenWaveApp.instance().setAccountDetails(
						mAccountDetailsResponse);
			}
		} else if (request instanceof GWGatewayGetInfo) {
			// Only this request updates errorCode, so getErrorCode reflects the gateway-info
			// result code and stays 500 if that response never arrives.
			errorCode = request.resultCode;
			if (request.resultCode != 200) {
				String alertTitle = "";
				String message = context.getResources().getString(
						R.string.settings_unable_to_communicate);
				GreenWaveApp
						.instance()
						.gwServerRequestHasEncounteredError(request.resultCode,
								alertTitle, message, context);
			} else {
				GWGatewayGetInfo.Response mGatewayDetailsResponse = new GWGatewayGetInfo.Response();
				mGatewayDetailsResponse = (GWGatewayGetInfo.Response) request.response;
				GreenWaveApp.instance().setGatewayInfo(mGatewayDetailsResponse);

				// saving IPAddress to cache
				if (mGatewayDetailsResponse.gateways != null
						&& mGatewayDetailsResponse.gateways.size() > 0
						&& mGatewayDetailsResponse.gateways.get(0).lanip != null
						&& mGatewayDetailsResponse.gateways.get(0).lanip
								.length() > 0) {
					// Only the first gateway's LAN address is cached, and only when it is
					// non-empty.
					Config.instance().setIpAddressCache(
							mGatewayDetailsResponse.gateways.get(0).lanip);
				}

				// Checked after storing, so an error is also reported when the app holds no
				// gateway info despite a 200 result.
				if (GreenWaveApp.instance().getGatewayInfo() == null) {
					String alertTitle = "";
					String message = context.getResources().getString(
							R.string.settings_unable_to_communicate);
					GreenWaveApp.instance()
							.gwServerRequestHasEncounteredError(
									request.resultCode, alertTitle, message,
									context);
				}
			}
		} else if (request instanceof GWSceneGetList) {
			if (request.resultCode == 200) {
				GWSceneGetList.Response scenegetlist = (GWSceneGetList.Response) request.response;
				if (scenegetlist.scenes != null && scenegetlist.scenes.size() > 0) {
					// drop scenes that are triggered only once
					ListIterator<GWSceneGetList.Response.Scene> iter;
					// Walking from the end with the iterator's remove deletes scenes of type once,
					// compared case-insensitively, without skipping elements.
					iter = scenegetlist.scenes.listIterator(scenegetlist.scenes
							.size());
					while (iter.hasPrevious()) {
						GWSceneGetList.Response.Scene scene = iter.previous();
						if (scene.type.compareToIgnoreCase("once") == 0) {
							iter.remove();
						}
					}
					// Stored scenes are replaced whenever the response had at least one scene,
					// even if filtering removed them all; a null or empty response leaves earlier
					// scenes untouched.
					SCDatas.clearItems(context);
					SCDatas.addAllItems(context, scenegetlist.scenes);
				}

			} else {
				Toast.makeText(context,
						R.string.alert_error_scenegetlist_message,
						1).show();
			}
		} else if (request instanceof GWRoomGetCarousel) {
			if (request.resultCode != 200) {
				Toast.makeText(context,
						R.string.alert_error_roomgetcarousel_message,
						1).show();
			} else {
				GWRoomGetCarousel.Response response = (GWRoomGetCarousel.Response) request.response;
				Collections.sort(response.rooms,
						new GWRoomGetCarousel.RoomComparator());

				// Unlike scenes, stored rooms are cleared before the emptiness check, so a
				// successful response with no rooms empties them.
				MHDatas.clearItems(context);
				if (response.rooms != null && response.rooms.size() > 0) {

					MHDatas.addAllItems(context,
							response.rooms);
				}
			}

		}
	}


	/**
	 * The getErrorCode() method is the function is called to retrieve Error
	 * Code.
	 */
	public int getErrorCode() {
		return errorCode;
	}

}
