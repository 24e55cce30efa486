/*
 * Shows gateway, jennet and Wi-Fi details for the first gateway as a sectioned list. onCreate
 * shows a wait dialog and issues three requests with this activity as listener, and
 * requestCompleted routes every callback. Pre-batch callbacks collect command dictionaries until
 * three are gathered, then send them as one batch. Each typed response appends a header,
 * label/value rows and an empty spacer row to the shared mRows list. The Wi-Fi branch attaches the
 * adapter over that list and closes the dialog, and each row object supplies its own view type and
 * view to SystemInformationAdapter.
 */
package com.telrovik.lightingapplib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWDeviceGetInfo;
import com.telrovik.GOPLib.GWGatewayGetInfo;
import com.telrovik.GOPLib.GWRBatch;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.GOPLib.GWWifiGetSettings;
import com.telrovik.view.WaitProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SystemInformationActivity extends Activity implements GWRequest.GWRequestEvent {

    private Button mBackButton;
    private ListView mListView;
    /**
     * Rows appear in the order the responses arrive, each response appending its own block; the
     * adapter is built over this same list.
     */
    private List<Row> mRows;
    private WaitProgressDialog mProgressDialog;
    private LayoutInflater mInflater;
    private String mGatewayId;
    /**
     * Command dictionaries gathered from pre-batch callbacks; they are sent together once the size
     * reaches noOfCmdsBatch and emptied when the batch completes.
     */
    private ArrayList<HashMap<String, Object>> gcmdDictionaries;
    /**
     * Number of pre-batch callbacks to wait for before sending the batch. It starts at 3 for the
     * three requests in onCreate, then drops to 0, so a later callback, which makes the size at
     * least 1, never sends a second batch.
     */
    private int noOfCmdsBatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_information);
        mInflater = LayoutInflater.from(this);
        mBackButton = (Button) findViewById(R.id.backBtn);
        mListView = (ListView) findViewById(R.id.systemListView);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mProgressDialog = new WaitProgressDialog(this);
        mRows = new ArrayList<Row>();
        gcmdDictionaries = new ArrayList<HashMap<String, Object>>();
        // Uses the first gateway of the app's stored info; an empty gateways list makes get(0)
        // throw IndexOutOfBoundsException.
        mGatewayId = GreenWaveApp.instance().getGatewayInfo().gateways.get(0).gid;
        // The dialog stays up until requestCompleted cancels it, either on a failed gateway or
        // jennet response or on any Wi-Fi response.
        mProgressDialog.show(GreenWaveApp.instance(), "", "", true, false,
                null);
        // Must match the number of requests issued below, so the batch is sent only after all
        // three have reported their dictionaries.
        noOfCmdsBatch = 3;
        // Each call passes this activity as the GWRequestEvent listener, so all three results come
        // back through requestCompleted.
        GWServer.instance().gatewayGetInfo(this, mGatewayId, true);
        GWServer.instance().deviceGetInfo(this, mGatewayId, true);
        GWServer.instance().getWiFiSettings(this, 0, true);

    }

    @Override
    public void requestCompleted(GWRequest request) {
        // Pre-batch callbacks are checked first and the flag is cleared after collecting, so if
        // the same request completes again it reaches the type branches below instead of being
        // collected twice.
        if (request.preprocessForBatch) {
            preprocessForBatchComplete(request);
            request.preprocessForBatch = false;
        } else if (request instanceof GWRBatch) {
            // The batch callback only clears the collected dictionaries.
            batchComplete(request);

        } else if (request instanceof GWGatewayGetInfo) {

            // Any status other than 200 reports the error through the app and closes the wait
            // dialog; no gateway rows are added.
            if (request.resultCode != 200) {

                String alertTitle = "";
                String message = getResources().getString(
                        R.string.settings_unable_to_communicate);
                GreenWaveApp.instance().gwServerRequestHasEncounteredError(
                        request.resultCode, alertTitle, message, this);
                mProgressDialog.cancel();

            } else {
                GWGatewayGetInfo.Response resp = (GWGatewayGetInfo.Response) request.response;
                // Only the first gateway in the response is shown.
                GWGatewayGetInfo.Response.Gateway gw = resp.gateways.get(0);
                mRows.add(new ItemHeader(
                        getString(R.string.gw_info_title)));
                mRows.add(new ItemViewHolder(
                        getString(R.string.gw_model_number), gw.modelno));
                mRows.add(new ItemViewHolder(
                        getString(R.string.gw_id), gw.gid));
                mRows.add(new ItemViewHolder(
                        getString(R.string.gw_mac_address), gw.mac));
                mRows.add(new ItemViewHolder(
                        getString(R.string.gw_firmware_version),
                        gw.fwversion));
                mRows.add(new ItemViewHolder(
                        getString(R.string.gw_serial_number), gw.serial));
                mRows.add(new ItemViewHolder(
                        getString(R.string.gw_ip_address), gw.lanip));
                mRows.add(new ItemViewHolder(
                        getString(R.string.gw_server_address),
                        gw.gipserver));
                // An empty label/value row acts as a spacer between sections.
                mRows.add(new ItemViewHolder("", ""));
            }
        } else if (request instanceof GWDeviceGetInfo) {
            if (request.resultCode != 200) {

                String alertTitle = "";
                String message = getResources().getString(
                        R.string.settings_unable_to_communicate);
                GreenWaveApp.instance().gwServerRequestHasEncounteredError(
                        request.resultCode, alertTitle, message, this);
                mProgressDialog.cancel();

            } else {
                GWDeviceGetInfo.Response resp = (GWDeviceGetInfo.Response) request.response;
                // Only the first jennet in the response's other section is listed.
                GWDeviceGetInfo.Response.Jennet jennet = resp.other.jennets
                        .get(0);
                mRows.add(new ItemHeader(
                        getString(R.string.jennet_info_title)));
                mRows.add(new ItemViewHolder(
                        getString(R.string.jennet_firmware_version),
                        jennet.brversion));
                mRows.add(new ItemViewHolder(
                        getString(R.string.jennet_channel), jennet.channel));
                mRows.add(new ItemViewHolder(
                        getString(R.string.jennet_mac_address), jennet.macaddr));
                mRows.add(new ItemViewHolder(
                        getString(R.string.jennet_id), jennet.jennetid));
                mRows.add(new ItemViewHolder(
                        getString(R.string.jennet_pan_id), jennet.panid));
                mRows.add(new ItemViewHolder("", ""));
            }
        } else if (request instanceof GWWifiGetSettings) {
            // A failed Wi-Fi request adds no rows, but it still falls through to attach the
            // adapter and close the dialog below.
            if (request.resultCode == 200) {
                GWWifiGetSettings.Response resp = (GWWifiGetSettings.Response) request.response;
                mRows.add(new ItemHeader(
                        getString(R.string.wifi_info_title)));
                mRows.add(new ItemViewHolder(
                        getString(R.string.wifi_mac_address), resp.mac));
                // Only networks with connected == 1 add rows, six rows plus a spacer for each one;
                // with none connected, the section is just the header and the MAC row.
                for (GWWifiGetSettings.Response.NetworkItem item : resp.networks) {
                    if (item.connected == 1) {
                        mRows.add(new ItemViewHolder(
                                getString(R.string.wifi_ssid), item.ssid));
                        mRows.add(new ItemViewHolder(
                                getString(R.string.wifi_channel), item.channel));
                        mRows.add(new ItemViewHolder(
                                getString(R.string.wifi_strength),
                                String.valueOf(item.strength)));
                        mRows.add(new ItemViewHolder(
                                getString(R.string.wifi_security),
                                item.security));
                        mRows.add(new ItemViewHolder(
                                getString(R.string.wifi_band), item.band));
                        mRows.add(new ItemViewHolder(
                                getString(R.string.wifi_ip), item.ip));
                        mRows.add(new ItemViewHolder("", ""));
                    }
                }
            }
            // The list is attached only here, so gateway and jennet rows added before the Wi-Fi
            // response appear together with it.
            mListView.setAdapter(new SystemInformationAdapter(this, mRows));
            mProgressDialog.cancel();

        }

    }

    /**
     * Adds each pre-batch request's dictionary, and when the count reaches noOfCmdsBatch, sends
     * them all as one batch request; with three callbacks, the third one triggers the send.
     */
    public void preprocessForBatchComplete(GWRequest request) {

        gcmdDictionaries.add(request.gcmdDictionary);
        if (gcmdDictionaries.size() == noOfCmdsBatch) {
            noOfCmdsBatch = 0;
            GWServer.instance().gwrBatch(this, gcmdDictionaries);

        }

    }

    public void batchComplete(GWRequest request) {
        // noOfCmdsBatch stays 0 after this, so no further batch is built here.
        gcmdDictionaries.clear();
    }

    public enum RowType {
        LIST_ITEM, HEADER_ITEM
    }

    /**
     * Contract between rows and the adapter: getViewType must return a RowType ordinal, which
     * keeps it within 0 to getViewTypeCount() - 1.
     */
    interface Row {
        public int getViewType();

        public View getView(View convertView);
    }

    class ItemHeader implements Row {

        String name;
        TextView txtHeader;

        public ItemHeader(String pName) {
            name = pName;
        }

        @Override
        public View getView(View convertView) {
            // Inflates a new header view on every call; the convertView argument is not used.
            View view = mInflater.inflate(R.layout.sys_info_row_header, null);
            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtHeader.setText(name);
            return view;
        }

        @Override
        public int getViewType() {
            // Ordinal 1, distinct from LIST_ITEM's 0, so the list keeps separate recycle pools for
            // the two layouts.
            return RowType.HEADER_ITEM.ordinal();
        }

    }

    class ItemViewHolder implements Row {

        String name;
        String value;
        TextView txtItemName;
        TextView txtItemValue;

        public ItemViewHolder(String pName, String pValue) {
            name = pName;
            value = pValue;
        }

        @Override
        public View getView(View convertView) {
            // Inflates the two-text row layout on each call and fills both texts; empty strings
            // give the spacer row.
            View view = mInflater.inflate(R.layout.sys_info_row, null);
            txtItemName = (TextView) view.findViewById(R.id.txtItemName);
            txtItemValue = (TextView) view.findViewById(R.id.txtItemValue);
            txtItemName.setText(name);
            txtItemValue.setText(value);
            return view;
        }

        @Override
        public int getViewType() {
            return RowType.LIST_ITEM.ordinal();
        }

    }

    private class SystemInformationAdapter extends ArrayAdapter<Row> {

        public SystemInformationAdapter(Context context, List<Row> objects) {
            super(context, 0, objects);
        }

        @Override
        public int getViewTypeCount() {
            // Two types, matching the two RowType ordinals the rows return.
            return RowType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            Row i = getItem(position);
            int viewType = i.getViewType();
            return viewType;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row item = getItem(position);
            // Each row builds its own view; the list's convertView is passed on to it.
            return item.getView(convertView);
        }

    }
}
