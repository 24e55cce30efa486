/*
 * Shows one device's current icon above a list of ways to replace it, then reports the edited
 * device back through a listener. The device comes in through the fragment arguments.
 * onActivityCreated reads it and calls updateView, which builds the option rows. onClick maps the
 * tapped row index to reset, built-in icon dialog, gallery or camera. Gallery and camera results
 * return in onActivityResult, where the picked bitmap is scaled and encoded to a string before
 * being stored on the device. The camera output URI is kept in instance state so it survives the
 * activity being recreated while the camera app is open.
 */
package com.telrovik.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.bean.ConfigObject;
import com.telrovik.bean.Device;
import com.telrovik.constant.Common;
import com.telrovik.util.Utils;
import com.telrovik.view.ChooseIconDialog;
import com.telrovik.view.Toast;
import com.telrovik.view.UrlImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as the click listener for its own two buttons and for every row and edit button that
 * ConfigViewAdapter creates.
 */
public class LightsAndFixturesChooseIconFragment extends Fragment implements View.OnClickListener {

    /**
     * Gets the updated device after every selection. onClick, the icon dialog callback and
     * onActivityResult all dereference it without a null check, so it must be set before the user
     * can pick anything.
     */
    private LightsAndFixturesChooseIconListener mListener;

    public void setLightsAndFixturesChooseIconListener(LightsAndFixturesChooseIconListener pListener) {
        mListener = pListener;
    }

    /**
     * Implemented by the host to receive the device once its newImageFlag, newImage and image
     * fields have been rewritten.
     */
    public static interface LightsAndFixturesChooseIconListener {
        void onSelectIcon(Device pDevice);
        void onCancelSelectIcon();
    }

    private View mLightsAndFixturesChooseIconView;
    private static final String DEVICE_PARAM_KEY = "device_param_key";
    private static final String IMAGE_CAPTURE_URI_KEY = "image_capture_uri_key";
    /**
     * Set by updateView. When true, it shifts every option index in onClick and the bottom-row
     * test in ConfigViewAdapter up by one.
     */
    private boolean isResetIconOptionEnabled;
    private boolean isLightingGateway;
    private Button mCancelBtn;
    private Button mBackBtn;
    private ListView mIconInfoListView;
    private ListView mIconConfigListView;
    /**
     * Holds exactly one entry, the device, shown in the upper list. InformationViewAdapter always
     * reads index 0.
     */
    private ArrayList<Device> mInfoList;
    /**
     * Rows of the lower list, rebuilt by updateView. Their order must match the index dispatch in
     * onClick.
     */
    private ArrayList<ConfigObject> mConfigList;
    private Device mDevice;

    /**
     * Putting the device in the arguments lets the framework hand it back when the fragment is
     * recreated.
     */
    public static LightsAndFixturesChooseIconFragment newInstance(Device pDevice) {
        LightsAndFixturesChooseIconFragment f = new LightsAndFixturesChooseIconFragment();

        // Supply the device as an argument.
        Bundle args = new Bundle();
        args.putParcelable(DEVICE_PARAM_KEY, pDevice);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mLightsAndFixturesChooseIconView = inflater.inflate(
                R.layout.lightsandfixtureschooseicon, container, false);

        mBackBtn = (Button) mLightsAndFixturesChooseIconView
                .findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(this);

        mCancelBtn = (Button) mLightsAndFixturesChooseIconView
                .findViewById(R.id.cancelBtn);
        mCancelBtn.setOnClickListener(this);


        mIconInfoListView = (ListView) mLightsAndFixturesChooseIconView
                .findViewById(R.id.iconInfo);

        mIconConfigListView = (ListView) mLightsAndFixturesChooseIconView
                .findViewById(R.id.iconConfig);

        return mLightsAndFixturesChooseIconView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        isLightingGateway = getActivity().getResources().getBoolean(R.bool.isLightingApp);

        mInfoList = new ArrayList<Device>();
        mConfigList = new ArrayList<ConfigObject>();

        // Every selection path edits this object in place and passes this same reference to the
        // listener.
        mDevice = getArguments().getParcelable(DEVICE_PARAM_KEY);
        mInfoList.add(mDevice);

        // Without this restore, a camera result arriving after recreation would see a null URI and
        // fall through to the invalid-image toast.
        if (savedInstanceState != null) {
            mImageCaptureUri = savedInstanceState.getParcelable(IMAGE_CAPTURE_URI_KEY);
        }

        updateView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(IMAGE_CAPTURE_URI_KEY, mImageCaptureUri);
    }

    @Override
    public void onClick(View view) {
        Utils.playButtonClick(getActivity());
        switch (view.getId()) {
            case R.id.backBtn:
            // Both buttons finish the host activity directly; onCancelSelectIcon is not called
            // here.
            case R.id.cancelBtn: {
                getActivity().finish();
                break;
            }
            case R.id.rowLinearLayout:
            case R.id.editBtn: {
                // The tag is the adapter position set in ConfigViewAdapter.getView. The row and
                // its edit button carry the same tag, so either click triggers the same action.
                int index = (Integer) view.getTag();
                // The reset row, when present, is at index 0 and pushes the others down. For
                // example, position 2 opens the gallery with reset shown but the camera without
                // it.
                if (isResetIconOptionEnabled == true) {
                    if (index == 0) {  //Reset
                        // Reset reports immediately with no picker. With image "0",
                        // InformationViewAdapter would not take the custom-image branch, because
                        // only "1" triggers the server download.
                        mDevice.newImageFlag = "RESET";
                        mDevice.newImage = null;
                        mDevice.image = "0";

                        mListener.onSelectIcon(mDevice);
                    } else if (index == 1) { //choose from default
                        showDefaultIconChooser();
                    } else if (index == 2) {
                        showGallery();
                    } else if (index == 3) {
                        showCamera();
                    }
                } else {
                    if (index == 0) { //choose from default
                        showDefaultIconChooser();
                    } else if (index == 1) {
                        showGallery();
                    } else if (index == 2) {
                        showCamera();
                    }
                }

                break;
            }
        }
    }

    private void showDefaultIconChooser() {
        ChooseIconDialog pDialog = new ChooseIconDialog(getActivity(), R.layout.sccreateselecticon);
        pDialog.setOnSelectIconListener(new ChooseIconDialog.OnSelectIconListener() {
            @Override
            public void onSelectIcon(String pImageString) {
                // The chosen built-in icon string becomes newImage. The "true" flag makes
                // InformationViewAdapter render newImage ahead of image, which is blanked here.
                mDevice.newImageFlag = "true";
                mDevice.newImage = pImageString;
                mDevice.image = "";

                mListener.onSelectIcon(mDevice);
            }

            // Cancelling leaves the device unchanged and does not notify the listener.
            @Override
            public void onCancelSelectIcon() {
            }
        });
        pDialog.show();
    }

    private void showGallery() {
        Intent intent = new Intent();
        // The chooser lets the user pick any app that serves image content. The result comes back
        // under RESULT_IMAGE_GALLERY_PICKER.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Complete action using"), Common.RESULT_IMAGE_GALLERY_PICKER);
    }

    /**
     * Holds the camera output file between showCamera and onActivityResult. It is saved in
     * onSaveInstanceState and overwritten by the URI of a gallery pick.
     */
    public Uri mImageCaptureUri;

    private void showCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The millisecond timestamp gives each capture its own file in the external storage
            // root, named tmp_avatar_ followed by the time and .png.
            mImageCaptureUri = Uri.fromFile(new File(
                    Environment.getExternalStorageDirectory(),
                    "tmp_avatar_"
                            + String.valueOf(System.currentTimeMillis())
                            + ".png"));
            // With EXTRA_OUTPUT set, the camera writes the picture to this file. That is why
            // onActivityResult reads the stored URI instead of the returned intent for camera
            // results.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            startActivityForResult(intent, Common.RESULT_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void updateView() {
        // Clearing first keeps repeated calls from duplicating rows.
        mConfigList.clear();

        // The reset row appears only when the app's lighting flag is set and deviceType equals
        // "Light" exactly. It is added before the other rows, which is why it takes index 0 in
        // onClick.
        if (isLightingGateway == true && mDevice.deviceType.equals("Light")) {
            isResetIconOptionEnabled = true;

            ConfigObject rowResetIcon = new ConfigObject();
            rowResetIcon.name = getResources().getString(R.string.settings_reset_icon);
            rowResetIcon.desc = getResources().getString(R.string.settings_reset_icon_subtitle);
            mConfigList.add(rowResetIcon);
        } else {
            isResetIconOptionEnabled = false;
        }

        ConfigObject row0 = new ConfigObject();
        row0.name = getResources().getString(R.string.settings_select_one_of_our_icons);
        row0.desc = getResources().getString(R.string.settings_select_one_of_our_icons_subtitle);
        mConfigList.add(row0);

        ConfigObject row1 = new ConfigObject();
        row1.name = getResources().getString(R.string.settings_saved_images);
        row1.desc = getResources().getString(R.string.settings_saved_images_subtitle);
        mConfigList.add(row1);

        ConfigObject row2 = new ConfigObject();
        row2.name = getResources().getString(R.string.settings_create_new);
        row2.desc = getResources().getString(R.string.settings_create_new_subtitle);
        mConfigList.add(row2);

        // Both adapters are recreated and reattached on each call, so the lists always reflect the
        // current mDevice and mConfigList.
        InformationViewAdapter iconAdapter = new InformationViewAdapter(getActivity(), R.layout.lightsandfixtureschooseiconrow, mInfoList);
        mIconInfoListView.setAdapter(iconAdapter);

        ConfigViewAdapter configAdapter = new ConfigViewAdapter(getActivity(), R.layout.lightsandfixtureschooseiconrow2, mConfigList);
        mIconConfigListView.setAdapter(configAdapter);

    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent) {
        super.onActivityResult(pRequestCode, pResultCode, pIntent);
        // A cancelled or failed pick returns silently, with no toast and no listener call.
        if (pResultCode != Activity.RESULT_OK)
            return;

        Bitmap bitmaptmp = null;
        if (pRequestCode == Common.RESULT_IMAGE_GALLERY_PICKER) {
            if (pIntent != null) {
                mImageCaptureUri = pIntent.getData();
                String path = Utils.getRealPathFromURI(getActivity(), mImageCaptureUri);
                // When the content URI cannot be resolved to a file path, the URI's own path
                // component is tried instead.
                if (path == null)
                    path = mImageCaptureUri.getPath();
                bitmaptmp = Utils.decodeBitmapFile(path);
            }

        } else if (pRequestCode == Common.RESULT_CAMERA) {
            // A null URI here leaves bitmaptmp null, which leads to the invalid-image toast below.
            if (mImageCaptureUri != null) {
                Bitmap b = Utils.decodeBitmapFile(mImageCaptureUri.getPath());
                bitmaptmp = Utils.rotateImage(getActivity(), b, mImageCaptureUri);
            }
        }

        // bitmaptmp is also null when the gallery intent was null or decoding failed, and every
        // such case ends in the toast.
        if (bitmaptmp != null) {
            // The bitmap is scaled and then encoded to a string, so a gallery or camera pick is
            // stored in the same form as a built-in icon choice.
            Bitmap scaledBitmap = Utils.getScaleBitmap(bitmaptmp);
            String newImage = Utils.convertImgToString(getResources(), scaledBitmap);
            mDevice.newImageFlag = "true";
            mDevice.newImage = newImage;
            mDevice.image = "";

            mListener.onSelectIcon(mDevice);

            // The source bitmap is recycled only after the listener returns; the listener sees
            // only the encoded string, never this bitmap.
            if (bitmaptmp != null) {
                bitmaptmp.recycle();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.settings_invalid_image), 1).show();
        }
    }

    /**
     * Renders the option rows. Each getView call inflates a fresh row into a new LinearLayout
     * rather than reusing convertView.
     */
    public class ConfigViewAdapter extends ArrayAdapter<ConfigObject> {
        private ArrayList<ConfigObject> configListLocal;
        private int resourceId;

        public ConfigViewAdapter(Context context, int resourceId,
                                 ArrayList<ConfigObject> configList) {
            super(context, resourceId, configList);
            this.resourceId = resourceId;
            this.configListLocal = configList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout configRowView;
            configRowView = new LinearLayout(getContext());

            LayoutInflater convertViewInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertViewInflater.inflate(resourceId, configRowView, true);

            LinearLayout rowLinearLayout = (LinearLayout) configRowView
                    .findViewById(R.id.rowLinearLayout);
            TextView titleTextView = (TextView) configRowView
                    .findViewById(R.id.titleTextView);
            TextView subtitleTextView = (TextView) configRowView
                    .findViewById(R.id.subtitleTextView);

            ConfigObject configObject = configListLocal.get(position);
            titleTextView.setText(configObject.name);
            subtitleTextView.setText(configObject.desc);

            // The first row gets the rounded top and the last row the rounded bottom. The last
            // index is 2 with three rows, or 3 when the reset row makes four.
            if (position == 0) {
                Drawable bgDrawable = getResources().getDrawable(
                        R.drawable.roundedtopcellshape);
                rowLinearLayout.setBackgroundDrawable(bgDrawable);
            } else if ((isResetIconOptionEnabled == false && position == 2) || (isResetIconOptionEnabled == true && position == 3)) { // Bottom
                Drawable bgDrawable = getResources().getDrawable(
                        R.drawable.roundedbottomcellshape);
                rowLinearLayout.setBackgroundDrawable(bgDrawable);
            } else {
                Drawable bgDrawable = getResources().getDrawable(
                        R.drawable.middlecellshape);
                rowLinearLayout.setBackgroundDrawable(bgDrawable);
            }

            // The position tag is what onClick reads back to choose an action.
            rowLinearLayout.setTag(position);
            rowLinearLayout.setOnClickListener(LightsAndFixturesChooseIconFragment.this);

            Button editBtn = (Button) configRowView.findViewById(R.id.editBtn);
            editBtn.setOnClickListener(LightsAndFixturesChooseIconFragment.this);
            editBtn.setTag(position);
            // The reset row is recognised by comparing its title with the reset string, and its
            // edit button is made transparent.
            if (configObject.name.equals(getResources().getString(R.string.settings_reset_icon))) {
                editBtn.setBackgroundColor(Color.TRANSPARENT);
            }
            return configRowView;
        }
    }

    /**
     * Renders the single device summary row: icon, name, room header image and room name.
     */
    public class InformationViewAdapter extends ArrayAdapter<Device> {
        private ArrayList<Device> infoListLocal;
        private int resourceId;

        public InformationViewAdapter(Context context, int resourceId,
                                      ArrayList<Device> infoList) {
            super(context, resourceId, infoList);
            this.resourceId = resourceId;
            infoListLocal = new ArrayList<Device>();
            this.infoListLocal = infoList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout infoRowView;
            infoRowView = new LinearLayout(getContext());

            LayoutInflater convertViewInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertViewInflater.inflate(resourceId, infoRowView, true);

            UrlImageView iconImageView = (UrlImageView) infoRowView
                    .findViewById(R.id.iconImageView);
            ImageView roomImageView = (ImageView) infoRowView
                    .findViewById(R.id.roomImageView);
            TextView titleTextView = (TextView) infoRowView
                    .findViewById(R.id.titleTextView);

            TextView subtitleTextView = (TextView) infoRowView
                    .findViewById(R.id.subtitleTextView);

            // Always reads index 0 whatever the position, since the list only ever holds the
            // device.
            Device infoRow = infoListLocal.get(0);
            titleTextView.setText(infoRow.name);

            // The icon source is chosen in order. First, a pending new image (flag "true" in any
            // case, with non-empty data) decoded from its string. Next, image "1" for a custom
            // picture downloaded from the server. Otherwise, the built-in icon named by imgs.
            if (infoRow.newImageFlag != null && infoRow.newImageFlag.length() > 0 && infoRow.newImageFlag.equalsIgnoreCase("true") && infoRow.newImage != null && infoRow.newImage.length() > 0) {
                Bitmap bm = Utils.convertStringToBitmap(infoRow.newImage);
                iconImageView.setImageBitmap(bm);
            } else {
                // For example, image "1" downloads with the server token and the device id. Image
                // "0", left by a reset, goes to the built-in icon URL.
                if (infoRow.image != null && infoRow.image != "" && infoRow.image.length() == 1 && Integer.parseInt(infoRow.image) == 1) {    //custom image
                    String iconUrlString = UrlImageView.downloadImageUrl(GWServer.instance().serverUrl, GWServer.instance().token, infoRow.did);
                    iconImageView.setImageUrl(iconUrlString);
                } else { //use our img
                    // The format adds no separator between serverUrl and "gwr/", so serverUrl must
                    // already end with one.
                    String iconUrlString = String.format("%sgwr/%s", GWServer.instance().serverUrl, infoRow.imgs);
                    iconImageView.setImageUrl(iconUrlString);
                }
            }

            // color is parsed as an integer index into ROOM_HEADER_IMAGE_ARRAY, so it must be a
            // decimal string within the array's bounds.
            roomImageView.setImageResource(Common.ROOM_HEADER_IMAGE_ARRAY[Integer
                    .parseInt(infoRow.color)]);

            subtitleTextView.setText(infoRow.room);

            return infoRowView;
        }
    }
}
