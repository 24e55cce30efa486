/*
 * Refreshes the scene list and then the room carousel for one caller, reporting through
 * OnRefreshFinish. refresh points GWServer at the configured server and logs in only when no token
 * is held yet, using ConvenientLogin with this object as its LoginCallback. Once a token exists,
 * the requests chain inside requestCompleted: scenes first, then rooms. The context and callback
 * come from the latest refresh call and are used by every later step, so refresh must run before
 * the other methods.
 */
package com.telrovik.receiver;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetCarousel;
import com.telrovik.GOPLib.GWSceneGetList;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.lightingapplib.Config;
import com.telrovik.lightingapplib.LoginActivity;
import com.telrovik.lightingapplib.R;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class GOPWorker implements GWRequest.GWRequestEvent, ConvenientLogin.LoginCallback {

    public static GOPWorker _instance = null;
    /**
     * Lazily created shared instance, so overlapping refreshes share mContext and callback.
     */
    public static final GOPWorker instance() {
        if (null == _instance) {
            _instance = new GOPWorker();
        }
        return _instance;
    }
    
    private Context mContext;
    /**
     * Replaced on each refresh; every result branch checks it for null, so a null callback only
     * suppresses notifications.
     */
    private OnRefreshFinish callback;
    
    public interface OnRefreshFinish {
        public void onSceneRefreshFinish(List<GWSceneGetList.Response.Scene> list);
        public void onSceneRefreshEror();
        public void onMyHomeRefreshFinish(List<GWRoomGetCarousel.Response.Room> rooms);
        public void onMyHomeRefreshError();
    }
    

    public void refresh(Context context, OnRefreshFinish callback) {
        mContext = context;
        this.callback = callback;
        
        GWServer.instance().init(mContext, Config.instance().getServerUrl());
        
        login();
    }
    
    /**
     * Three outcomes: with a token present the scene request starts at once; with no token and a
     * null username or password, LoginActivity opens and no callback fires; otherwise
     * ConvenientLogin runs and answers through loginSucess or loginError below.
     */
    private void login() {
        if(GWServer.instance().token == null || GWServer.instance().token.length() == 0) {
            /* Getting Authentication Info */
            String username = Config.instance().getUsername();
            String password = Config.instance().getPassword();
            
            if(username == null || password == null) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);            
            } else {
                ConvenientLogin.instance().login(this);    
            }
            
        } else {
            GWServer.instance().sceneGetList(this, null, "1", "detail,imageurl,bigicon", false);          
        }
    }
    
    /**
     * Both error callbacks fire because neither the scene request nor the room request will be
     * made.
     */
    public void loginError() {
        String message = "Failed to login as user \"" + Config.instance().getUsername() + "\""; 
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        
        if(callback != null) {
            callback.onSceneRefreshEror();
            callback.onMyHomeRefreshError();
        }
    }
    
    public void loginSucess() {
        GWServer.instance().sceneGetList(this, null, "1", "detail,imageurl,bigicon", false);
    }
    
    /**
     * ConvenientLogin has already opened the registration screen before calling this, and no
     * refresh request follows.
     */
    public void loginRequestDeviceRegistration() {
    }
    
    /**
     * Used by ConvenientLogin to build its registration message; returns null before the first
     * refresh.
     */
    public Context getContext() {
        return mContext;
    }
    
    @Override
    public void requestCompleted(GWRequest request) {
        if (request instanceof GWSceneGetList) {
            if (request.resultCode == 200) {
                GWSceneGetList.Response resp = (GWSceneGetList.Response)request.response;
                // Removes scenes whose type is "once" in any letter case, in place, through the
                // iterator, so the list is not modified behind an active loop; types [once, daily,
                // ONCE] leave only the daily scene.
                ListIterator<GWSceneGetList.Response.Scene> iter = resp.scenes.listIterator(0);
                while (iter.hasNext()) {
                    GWSceneGetList.Response.Scene item = iter.next();
                    
                    if (item.type.compareToIgnoreCase("once") == 0) {
                        iter.remove();
                    }
                }
                if(callback != null) {
                    callback.onSceneRefreshFinish(resp.scenes);
                }
            } else {
                String message = "Failed to get list of Smart Control"; 
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                
                if(callback != null) {
                    callback.onSceneRefreshEror();
                }
            }
            
            // The room request is made after the scene request whatever its result, so a scene
            // callback is followed by a room callback.
            GWServer.instance().roomGetCarousel(this, "name,power,product,class,image,imageurl,control");
        } else if (request instanceof GWRoomGetCarousel) {
            if (request.resultCode != 200) {
                String message = mContext.getResources().getString(R.string.alert_error_roomgetcarousel_message);
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                  
                if(callback != null) {
                    callback.onMyHomeRefreshError();
                }
                
            } else {
                // Sorts resp.rooms in place with RoomComparator, then hands that same list to the
                // callback.
                GWRoomGetCarousel.Response resp = (GWRoomGetCarousel.Response)request.response;

                // Sort Rooms
                Collections.sort(resp.rooms, new GWRoomGetCarousel.RoomComparator());
                
                if(callback != null) {
                    callback.onMyHomeRefreshFinish(resp.rooms);
                }
            }
        }
    }

}
