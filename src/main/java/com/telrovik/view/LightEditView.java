/*
 * A LinearLayout panel that edits the light held in the delegate activity's selectedLight. It
 * inflates its own layout and fills the info, room and remote-group rows from that object, and
 * edits to the name go straight back into it. Save and delete send requests through the GWServer
 * singleton with this view as the callback. requestCompleted branches on the request type to chain
 * the follow-up steps: device save, then room list, then room rename. Each chain ends by returning
 * to the lights-and-fixtures view, and failures go to the delegate's error handler. setDelegate
 * must be called before show, refresh or any click, because those read the delegate.
 */
package com.telrovik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.GOPLib.GWDeviceDelete;
import com.telrovik.GOPLib.GWDeviceGetInfo;
import com.telrovik.GOPLib.GWDeviceSendCommand;
import com.telrovik.GOPLib.GWDeviceSetInfo;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWRoomGetList;
import com.telrovik.GOPLib.GWRoomSetInfo;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.LightsAndFixturesActivity;
import com.telrovik.R;
import com.telrovik.util.BitmapManager;
import com.telrovik.util.Utils;

/**
 * Acts as the click listener for its buttons, rows and icon, as the key listener for itself, and
 * as the callback for every server request it sends.
 */
public class LightEditView extends LinearLayout implements View.OnClickListener, GWRequest.GWRequestEvent, android.view.View.OnKeyListener
{
    /**
     * Owning activity: holds selectedLight, newRoomName and the sibling views this panel switches
     * to. It stays null until setDelegate is called.
     */
    private LightsAndFixturesActivity delegate;
    
    private Button	backBtn;
    private Button	saveBtn;
    private Button	deleteBtn;
    private View	infoRow;
    private View	chooseRoomRow;
	private View	remoteControlRow;

    private int selectedIndex;

    /**
     * Read from R.bool.isLightingApp in initView. When it is true and the connection is not local,
     * the delete button is hidden.
     */
    private boolean isLightingGateway = false;
    /**
     * Index of each item in the array built by showIconSelectionDialog, so these must follow that
     * array's order.
     */
    private static final int ICON_SAVED_IMAGE = 0;
    private static final int ICON_CREATE_NEW = 1;
    
    /**
     * Both constructors run initView, so the view works whether it is built in code or inflated
     * from XML.
     */
    public LightEditView(Context context) {
        super(context);
        initView();
    }

    public LightEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setDelegate(LightsAndFixturesActivity del) {
        delegate = del;
    }

    /**
     * INVISIBLE keeps the view's layout space while hiding it.
     */
    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void show() {
		
		if (!delegate.isLocallyConnected() && (this.isLightingGateway)) {
			deleteBtn.setVisibility (View.INVISIBLE);
		} else {
			deleteBtn.setVisibility (View.VISIBLE);
		}
    	
        refresh();

        // Show the hidden LightingEdit View
        setVisibility(VISIBLE);
    }

    /**
     * Inflates R.layout.lightedit with attachToRoot true, so the children become part of this view
     * and findViewById on this finds them. The icon's click listener is not set here; setLightInfo
     * adds it.
     */
    private void initView() {
    	Log.d("GreenWave", "LightEditView::initView");
    	
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.lightedit, this, true);

        this.backBtn = (Button) this.findViewById(R.id.backBtn);
        this.backBtn.setOnClickListener( this );

        this.saveBtn = (Button) this.findViewById(R.id.saveBtn);
        this.saveBtn.setOnClickListener( this );

        this.deleteBtn = (Button) this.findViewById(R.id.deleteBtn);
        this.deleteBtn.setOnClickListener( this );

        this.infoRow = this.findViewById( R.id.infoRow );

        this.chooseRoomRow 		= this.findViewById(R.id.chooseRoomRow);
        this.remoteControlRow 	= this.findViewById(R.id.remoteControlRow);

        this.chooseRoomRow.setOnClickListener(this);
        this.remoteControlRow.setOnClickListener(this);

        this.setOnKeyListener(this);
        
        isLightingGateway = getContext().getResources().getBoolean(R.bool.isLightingApp);

    }

    /**
     * Rebuilds the rows from the current selectedLight. show calls it, and so does a successful
     * GWDeviceGetInfo response.
     */
    public void refresh() {
    	
        setConfigInfo();

        setLightInfo();

        // Delete is hidden only when both conditions hold. For example, a remote connection in the
        // lighting app gives INVISIBLE, while a local connection, or the other app type, gives
        // VISIBLE.
        if (!delegate.isLocallyConnected() && (this.isLightingGateway)) {
			deleteBtn.setVisibility (View.INVISIBLE);
		} else {
			deleteBtn.setVisibility (View.VISIBLE);
		}
    	
    }

    /**
     * The row backgrounds (rounded top for info, middle for room, rounded bottom for remote) draw
     * the three rows as one grouped block.
     */
    private void setConfigInfo() {
        
        chooseRoomRow.findViewById(R.id.rowLinearLayout).setBackgroundResource( R.drawable.middlecellshape);
        ((TextView)chooseRoomRow.findViewById(R.id.titleTextView)).setText(R.string.settings_light_choose_room);
        ((TextView)chooseRoomRow.findViewById(R.id.subtitleTextView)).setText(R.string.settings_light_choose_room_bulb_subtitle);
        
		// set icon image
        int resID = Utils.getDrawableResourceId(getContext(), "roomicon" + delegate.selectedLight.color);
        // The drawable is looked up by name, so a color of "3" looks for "roomicon3". A
        // non-positive id leaves the current icon as it is.
        if (resID > 0)
		{
			((UrlImageView) chooseRoomRow.findViewById(R.id.iconImageView)).setImageResource(resID);
		}
        
        remoteControlRow.findViewById(R.id.rowLinearLayout).setBackgroundResource( R.drawable.roundedbottomcellshape);
        ((TextView)remoteControlRow.findViewById(R.id.titleTextView)).setText(R.string.settings_light_choose_lighting_group);
        ((TextView)remoteControlRow.findViewById(R.id.subtitleTextView)).setText(R.string.settings_light_choose_lighting_group_subtitle);
        if (delegate.selectedLight.rcgroup != null && !delegate.selectedLight.rcgroup.equals("")) {
        	((UrlImageView) remoteControlRow.findViewById(R.id.iconImageView)).setImageResource( R.drawable.ic_remote_icon);
        }
        else {
        	((UrlImageView) remoteControlRow.findViewById(R.id.iconImageView)).setImageResource( R.drawable.ic_remote_icon);
        }
    }

    /**
     * Sets the title from selectedLight.name, and the TextWatcher copies every edit back into that
     * field, so Save sends the typed name without reading the view again. The icon comes from the
     * first of three sources that applies.
     */
    private void setLightInfo() {
    	
    	UrlImageView  iconImageView = null;
        TextView titleTextView = null;
        
        infoRow.findViewById(R.id.rowLinearLayout).setBackgroundResource( R.drawable.roundedtopcellshape);
        iconImageView = (UrlImageView) this.infoRow.findViewById(R.id.iconImageView);
        titleTextView = (TextView) this.infoRow.findViewById(R.id.titleTextView);
        titleTextView.setText(delegate.selectedLight.name);
        
        TextWatcher textWatcher = new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
            	// Save text value to selectedLight
            	LightEditView.this.delegate.selectedLight.name = s.toString();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
       
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
        };
        
        titleTextView.addTextChangedListener(textWatcher);
        
        // A pending local image wins: newImageFlag must equal "true" ignoring case and newImage
        // must be non-empty. newImage is a string that Utils turns into a Bitmap.
        if (delegate.selectedLight.newImageFlag != null && delegate.selectedLight.newImageFlag.length() > 0 && delegate.selectedLight.newImageFlag.equalsIgnoreCase("true") && delegate.selectedLight.newImage != null && delegate.selectedLight.newImage.length() > 0)
        {
			// New Image Set
        	Bitmap bm = Utils.convertStringToBitmap(delegate.selectedLight.newImage);
			iconImageView.setImageBitmap( bm );
		}
		else if (delegate.selectedLight.image != null && delegate.selectedLight.image != "" && delegate.selectedLight.image.length() == 1 && Integer.parseInt(delegate.selectedLight.image) == 1)
		{
			//  UpToDate Image Set
			String imageUrl = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, delegate.selectedLight.did);
			iconImageView.setImageUrl(imageUrl);
		}
		else
    	{
			// Not-Updated Image Set
			String imageUrl = String.format("%sgwr/%s", GWServer.instance().serverUrl, delegate.selectedLight.imgs); 
			iconImageView.setImageUrl(imageUrl);
		}
       
        // Clicking the icon reaches the R.id.iconImageView case in onClick, which opens the icon
        // choice dialog.
        iconImageView.setOnClickListener(this);
        
    }

    /**
     * Returns false, so touch events are never consumed here.
     */
    public boolean processTouchEvent(MotionEvent event) {
        return false;
    }

    private void	waitViewShow ()
    {
		delegate.showWaitDialog ();
    }

    /**
     * Ends the wait state by asking the delegate to show only this edit view.
     */
    private void	waitViewHide ()
    {
		delegate.showViewOnly (delegate.lightEditView);
    }
    

	/**
	 * Plays the click sound first, then acts on the id of the clicked view.
	 */
	public void onClick(View v)
	{
		Utils.playButtonClick(this.getContext());
		
		switch (v.getId())
		{
            // Leaves without a server request. Name edits already written into selectedLight stay
            // in that object.
            case R.id.backBtn:
            	
            	delegate.showViewOnly(delegate.lightsAndFixturesView);
        
            	// Refresh Lights and Fixtures Info & List
            	delegate.lightsAndFixturesView.refresh();
                break;
                
            // Asks for confirmation first. Yes sits in the negative button slot and No in the
            // positive one, so their on-screen places follow the platform's order for those slots.
            case R.id.deleteBtn:
            	
				// AlertDialog Build
				AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
				alertDialog.setTitle(getResources().getString(R.string.settings_delete_light));
				alertDialog.setMessage(getResources().getString(R.string.settings_delete_light_message));
	
		    	// AlertDialog Button 
		    	// YES (delete the device)
		    	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
		    	  public void onClick(DialogInterface dialog, int which) {
		    		  
		    		  	// Stop Blinking  
		    		  	stopBlinking();
		    		    // On Yes, the identify-off command is sent and the wait dialog shown. The
		    		    // Handler is created on the UI thread, so deleteDevice runs on it 2000 ms
		    		    // later.
		    		    waitViewShow ();
		    		    
						// After 2 seconds, delete the device
						Handler mHandler = new Handler();  
						mHandler.postDelayed(new Runnable() {
							
						      @Override
						      public void run() {
						    	  
						    	  // Device delete request
						    	  deleteDevice();
						    
						      }
						  }, 2000);    

		    	  }
			    });
	
				// AlertDialog Button 
				// NO (just close the dialog)
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() {
		    	  // No only closes the dialog and changes nothing.
		    	  public void onClick(DialogInterface dialog, int which) {
		    	    dialog.dismiss();
		    	  }
				});
		
				// AlertDialog Showing
		    	alertDialog.show();
                
                break;
                
            // Shows the wait dialog, stops blinking, then works out the image arguments before
            // sending deviceSetInfo.
            case R.id.saveBtn:

                waitViewShow ();

                stopBlinking ();

                String newImageString = "";
		        boolean  resetimage = false;
		        
		        // A flag of "true" with a non-empty image sends the Base64-encoded image. A flag
		        // of "RESET" sends an empty string with resetimage true. Any other flag sends an
		        // empty string with resetimage false.
		        if (delegate.selectedLight.newImageFlag != null && delegate.selectedLight.newImageFlag.length() > 0 && delegate.selectedLight.newImageFlag.equalsIgnoreCase("true") && delegate.selectedLight.newImage != null && delegate.selectedLight.newImage.length() > 0)
		        {
		        	// Base64 Encoded Image Convert
		        	newImageString = Utils.base64EncodeImageString(delegate.selectedLight.newImage);
		        }
		        else if (delegate.selectedLight.newImageFlag != null  && delegate.selectedLight.newImageFlag.length() > 0 && delegate.selectedLight.newImageFlag.equalsIgnoreCase("RESET"))
		        {
		        	// Reset Image
				    newImageString = "";
				    resetimage = true;
		        }
		        
		        // The result arrives in requestCompleted's GWDeviceSetInfo branch, which hides the
		        // wait or carries on the save chain.
		        GWServer.instance().deviceSetInfo(this, delegate.selectedLight.did, delegate.selectedLight.name,
                		delegate.selectedLight.productid, delegate.selectedLight.color, newImageString, resetimage,
                        null, null, null, null, null, delegate.selectedLight.rcgroup);
                
                break;

            case R.id.chooseRoomRow:

                delegate.showLightsAndFixturesChooseRoomView();
                break;
            case R.id.remoteControlRow:
            	
            	// The group view gets the same delegate before it is shown, so it works on the
            	// same selectedLight.
            	delegate.lightGroupView.setDelegate(this.delegate);
                delegate.showLightGroupView();
                break;
                
            case R.id.iconImageView:
            	
            	this.showIconSelectionDialog();
            	
            	break;
                
            default:
            	
                break;
		}
		
	}

	/**
	 * The builder uses the delegate activity as its context. Item 0 asks the delegate for a
	 * library photo, item 1 for a new photo, and the dialog is dismissed either way.
	 */
	private void showIconSelectionDialog() {
		
    	final CharSequence[] items = { getResources().getString(R.string.settings_saved_images), getResources().getString(R.string.settings_create_new)}; 
    	AlertDialog.Builder builder = new AlertDialog.Builder(delegate);
    
    	builder.setItems(items, new DialogInterface.OnClickListener() {
    		
    		public void onClick(DialogInterface dialog, int which) {
    			
    			if (which == ICON_SAVED_IMAGE) {
                    delegate.onSelectPhotoFromLibraryRequest();
    			}
    			else if (which == ICON_CREATE_NEW) {
                    delegate.onTakePhotoRequest();
    			}
    			
                dialog.dismiss();
    		}
    	});
    	AlertDialog dlg = builder.create();
    	dlg.show();
		
	}

	/**
	 * The response is handled in requestCompleted's GWDeviceDelete branch.
	 */
	private void deleteDevice() {
		
		Log.d("LightEditView", "deleteDevice()");

		// Delete Device request
		GWServer.instance().deviceDelete (this, delegate.selectedLight.did);
		
	}

	/**
	 * Clears blinkingLightDid in the list view so it no longer marks a blinking light, then sends
	 * identify with value "0" for this device. That response only raises an alert if it fails.
	 */
	private void stopBlinking() {
		
		// Blinking lightsAndFixturesView.lightsAndFixturesList
        delegate.lightsAndFixturesView.blinkingLightDid = "";

        // Send Identify (unblink) command 0
		GWServer.instance().deviceSendCommand (this, delegate.selectedLight.did, "identify", "0");
	}
	
	/**
	 * Every request this view sends comes back here, and the branch taken depends on its runtime
	 * type. Any exception is printed and then dropped.
	 */
	public void requestCompleted (GWRequest request)
	{
		try {
			
		    if (request instanceof GWDeviceSetInfo)
		    {
	
		    	// On failure the wait dialog is removed before the error alert appears.
		    	if (request.resultCode != 200)
		    	{
		    		waitViewHide();	
					String alertTitle = getResources().getString(R.string.alert_error_device_title);
					String message = getResources().getString(R.string.alert_error_devicesetinfo_message);
					delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext() );
		    	}
		    	else
		    	{
		    		// Update Caching Images
		    		
		    		if (delegate.selectedLight.newImageFlag != null && delegate.selectedLight.newImageFlag.length() > 0 && delegate.selectedLight.newImageFlag.equalsIgnoreCase("true") && delegate.selectedLight.newImage != null && delegate.selectedLight.newImage.length() > 0)
		    		{		// Update the UrlImageView cache image
		    			// After a successful upload, the new bitmap is stored in both image caches
		    			// under the same download URL that setLightInfo builds, so the new picture
		    			// shows without downloading it again.
		    			String newImageString 	= delegate.selectedLight.newImage;
						String imageUrl 		= UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, delegate.selectedLight.did);
						UrlImageView.updateImageCache(Utils.convertStringToBitmap(newImageString), imageUrl);
						
						// Update the BitmapManager cache image
						BitmapManager.INSTANCE.updateImageCache(Utils.convertStringToBitmap(newImageString), imageUrl);
		    		}
		    		
		    		
		    		// A pending room name needs the room list first, to find the room to rename.
		    		// Without one, the save is finished. For example, newRoomName "Kitchen" leads
		    		// to roomGetList, then roomSetInfo, then goBack from the GWRoomSetInfo branch.
		    		if (delegate.newRoomName != null && !delegate.newRoomName.trim().isEmpty())
					{
						// Refresh Room Info for getting Roomid
						GWServer.instance().roomGetList(this);
					}
					else
					{
						goBack();
					}
		    	}
		    }
		    else if (request instanceof GWDeviceGetInfo)
		    {
	
		    	// Both outcomes first switch the screen back to this view alone.
		    	delegate.showViewOnly(delegate.lightEditView);
		    	
		    	if (request.resultCode != 200)
		    	{
					String alertTitle = getResources().getString(R.string.alert_error_device_title);
					String message = getResources().getString(R.string.alert_error_devicegetinfo_message);
					delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext() );
		    	}
		    	else
		    	{
		    		// Set Values
		    		GWDeviceGetInfo.Response resp = (GWDeviceGetInfo.Response)request.response;
		    		// Only rcgroup is taken from the response before the rows are redrawn.
		    		delegate.selectedLight.rcgroup = resp.rcgroup;
		    		
		    		this.refresh();
		    	}
		    }
		    else if (request instanceof GWDeviceDelete)
		    {
		    	if (request.resultCode != 200)
		    	{
		    		waitViewHide();
					String alertTitle = getResources().getString(R.string.alert_error_device_title);
					String message = getResources().getString(R.string.alert_error_devicedelete_message);
					delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext() );
		    	}
		    	else
		    	{
		    		goBack();
		    	}
		    }
		    else if (request instanceof GWDeviceSendCommand)
		    {
		    	// Identify command failures only raise an alert. The view is left as it is.
		    	if (request.resultCode != 200)
		    	{
					String alertTitle = getResources().getString(R.string.alert_error_device_title);
					String message = getResources().getString(R.string.alert_error_devicesendcommand_message);
					delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext() );
		    	}
		    }
		    else if (request instanceof GWRoomGetList)
		    {
		    	
		    	if (request.resultCode != 200)
		    	{
		    		waitViewHide();
					String alertTitle = getResources().getString(R.string.alert_error_room_title);
					String message = getResources().getString(R.string.alert_error_roomgetcarousel_message);
					delegate.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext() );
		    	}
		    	else
		    	{
		    		GWRoomGetList.Response resp = (GWRoomGetList.Response)request.response;
		    		
					// Let's process the new room
					if (delegate.newRoomName != null && !delegate.newRoomName.trim().isEmpty())
					{
					    // In the lighting app, a room is renamed by rid when its colorid matches
					    // the light's color, ignoring case. Each match sends its own request, and
					    // each completion calls goBack. With no match, goBack runs here.
					    boolean isLighting = getResources().getBoolean(R.bool.isLightingApp);
					    if (isLighting) {
							boolean roomRequestSent = false;
							for (GWRoomGetList.Response.Room room : resp.rooms)
							{
							if (room.colorid.equalsIgnoreCase(delegate.selectedLight.color))
							{
								GWServer.instance().roomSetInfo (this, room.rid, delegate.newRoomName, null, false);
								roomRequestSent = true;
							}
							}
							if (!roomRequestSent)
							{
								goBack();
							}
					    } else {
					        // In the other app type, the room is addressed by the light's color
					        // with the "bycolor" mode, so no room id is needed.
					        GWServer.instance().roomSetInfo(this, delegate.selectedLight.color, delegate.newRoomName, null, "bycolor", false);
					    }
	    			}
		    	}
		    	
		    	// The pending name is cleared after any room list response, success or failure, so
		    	// a later save does not rename again.
		    	delegate.newRoomName = "";
		    }
		    else if (request instanceof GWRoomSetInfo)
		    {
		    	// Any room update response ends the chain, whatever its result code.
		    	goBack();
		    } 
		}
		catch (Exception e)
		{
			e.printStackTrace ();	
		}
	}

	/**
	 * Shows the lights-and-fixtures view alone and refreshes its list so it reflects the save or
	 * delete.
	 */
	private void goBack()
	{
		delegate.showViewOnly(delegate.lightsAndFixturesView);
    	
    	// Refresh Lights and Fixtures Info & List
    	delegate.lightsAndFixturesView.refresh();		
	}

	/**
	 * Returns true for the five D-pad keys, so they are consumed here. Every other key returns
	 * false and goes on to other handlers.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		boolean handled = false;
		
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			{
				handled = true;
				break;
			}
		}
		
		return handled;
	}

	private static class configObj
    {
        public String did  = "";
    	public String name = "";
        public String desc = "";
        public String imgs = "";
        public String	image	= "";
        public String	newImage	= "";
		public String	newImageFlag	= "";
        public String color = "";
    }

}
