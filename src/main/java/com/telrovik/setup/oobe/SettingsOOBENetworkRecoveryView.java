/*
 * Drives a gateway network rebuild and shows its progress. show() starts a loading animation and
 * asks for gateway info, and the first gateway flagged primary is asked to start recovery.
 * ProgressChecker then polls its progress every PROGRESSPOLLSECONDS seconds, each reply updating
 * the bar and scheduling the next poll. Polling ends when the reported state is 0, which returns
 * quietly to the activity's search view. It also ends on a failed request, a missing gateway,
 * state 2 or the timeout, each of which shows an error before returning to the search view.
 */
package com.telrovik.setup.oobe;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrovik.GOPLib.GWGatewayGetInfo;
import com.telrovik.GOPLib.GWGatewayNetworkRecoveryProgressGet;
import com.telrovik.GOPLib.GWGatewayNetworkRecoveryStart;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.R;
import com.telrovik.util.Utils;

public class SettingsOOBENetworkRecoveryView extends LinearLayout implements GWRequest.GWRequestEvent {
    private ImageView animImageView;
    private TextView titleTextView;
    private ProgressBar percentProgressBar;
    private TextView percentTextView;
    /**
     * Primary gateway picked from the info reply; reset to null in show() so a gateway from an
     * earlier run is not reused, and read by every poll.
     */
    private GWGatewayGetInfo.Response.Gateway gateway;
    private final static int PROGRESSPOLLSECONDS = 5;
    /**
     * With a poll every 5 seconds, the 300-second limit is reached after 60 progress replies.
     */
    private final static int PROGRESSTIMEOUTSECONDS = 300;
    /**
     * Progress replies counted since recovery was started; zeroed when the start request is sent.
     */
    private int pollCount;

    public SettingsOOBENetworkRecoveryView(Context context)
    {
        super(context);
        initView();
    }

    public SettingsOOBENetworkRecoveryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    private void initView()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.settingsoobenetworkrecovery, this, true);

        animImageView = (ImageView) findViewById(R.id.animImageView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        percentProgressBar = (ProgressBar) findViewById(R.id.percentProgressBar);
        percentTextView = (TextView) findViewById(R.id.percentTextView);

        hide();
    }

    public void show()
    {
        titleTextView.setText(getResources().getString(R.string.settings_building_network));
        percentProgressBar.setProgress(0);
        percentTextView.setText("0%");

        setVisibility(View.VISIBLE);
        gateway = null;
        // AnimStarter is posted to the image view's queue, so it runs after the current pass, once
        // the view has been made visible.
        animImageView.post(new AnimStarter());

        GWServer.instance().gatewayGetInfo(this, null);
    }

    /**
     * Stops the loading animation before hiding; every end path calls this before the search view
     * is shown.
     */
    public void hide()
    {
        ((AnimationDrawable)animImageView.getBackground()).stop();
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void requestCompleted(GWRequest request) {
        // Each reply type advances one stage: get info, then start, then progress polling. Any
        // non-200 code stops the flow.
        if (request instanceof GWGatewayGetInfo) {
            if (request.resultCode != 200) {
                String alertTitle;
                String message;

                // When Utils.isWhichVersion returns 2, the no-device-data title and message are
                // used; otherwise the title is empty with the unable-to-communicate message. Every
                // error branch below repeats this choice.
                if (Utils.isWhichVersion(getContext()) == 2) {
                    alertTitle = getResources().getString(R.string.alert_error_nodevicedata_title);
                    message = getResources().getString(R.string.alert_error_nodevicedata_message);
                }
                else {
                    alertTitle = "";
                    message = getResources().getString(R.string.settings_unable_to_communicate);
                }

                hide();
                Utils.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
                ((SettingsOOBEActivity) getContext()).searchView.show();
            }
            else {
                GWGatewayGetInfo.Response resp = (GWGatewayGetInfo.Response) request.response;

                //Handle multiple gateways
                for (int i = 0; i < resp.gateways.size(); ++i) {
                    // primary is parsed as an integer, and the first gateway with a positive value
                    // wins. With none, gateway stays null and the error branch below is taken.
                    if (Integer.parseInt(resp.gateways.get(i).primary) > 0) {
                        gateway = resp.gateways.get(i);
                        break;
                    }
                }

                if (gateway == null) {
                    hide();

                    String alertTitle;
                    String message;

                    if (Utils.isWhichVersion(getContext()) == 2) {
                        alertTitle = getResources().getString(R.string.alert_error_nodevicedata_title);
                        message = getResources().getString(R.string.alert_error_nodevicedata_message);
                    }
                    else {
                        alertTitle = "";
                        message = getResources().getString(R.string.settings_unable_to_communicate);
                    }

                    Utils.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
                    ((SettingsOOBEActivity) getContext()).searchView.show();
                }
                else {
                    GWServer.instance().gatewayNetworkRecoveryStart(this, gateway.gid);
                    pollCount = 0;
                }
            }
        }
        else if (request instanceof GWGatewayNetworkRecoveryStart) {
            if (request.resultCode != 200) {
                String alertTitle;
                String message;

                if (Utils.isWhichVersion(getContext()) == 2) {
                    alertTitle = getResources().getString(R.string.alert_error_nodevicedata_title);
                    message = getResources().getString(R.string.alert_error_nodevicedata_message);
                }
                else {
                    alertTitle = "";
                    message = getResources().getString(R.string.settings_unable_to_communicate);
                }

                hide();
                Utils.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
                ((SettingsOOBEActivity) getContext()).searchView.show();
            }
            else {
                // The first poll comes 5000 ms after the start succeeds, not immediately.
                postDelayed(new ProgressChecker(), 1000 * PROGRESSPOLLSECONDS);
            }
        }
        else if (request instanceof GWGatewayNetworkRecoveryProgressGet) {
            if (request.resultCode != 200) {
                String alertTitle;
                String message;

                if (Utils.isWhichVersion(getContext()) == 2) {
                    alertTitle = getResources().getString(R.string.alert_error_nodevicedata_title);
                    message = getResources().getString(R.string.alert_error_nodevicedata_message);
                }
                else {
                    alertTitle = "";
                    message = getResources().getString(R.string.settings_unable_to_communicate);
                }

                hide();
                Utils.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
                ((SettingsOOBEActivity) getContext()).searchView.show();
            }
            else {
                GWGatewayNetworkRecoveryProgressGet.Response resp = (GWGatewayNetworkRecoveryProgressGet.Response) request.response;
                GWGatewayNetworkRecoveryProgressGet.Response.Gateway resgw = null;

                // Only the first gateway in the progress reply is read; an empty list is handled
                // the same as state 2.
                if (resp.gateways.size() > 0) {
                    resgw = resp.gateways.get(0);
                }

                if (resgw == null || Integer.parseInt(resgw.state) == 2) {
                    hide();

                    String alertTitle;
                    String message;

                    if (Utils.isWhichVersion(getContext()) == 2) {
                        alertTitle = getResources().getString(R.string.alert_error_nodevicedata_title);
                        message = getResources().getString(R.string.alert_error_nodevicedata_message);
                    }
                    else {
                        alertTitle = "";
                        message = getResources().getString(R.string.settings_unable_to_communicate);
                    }

                    Utils.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
                    ((SettingsOOBEActivity) getContext()).searchView.show();
                }
                else if (Integer.parseInt(resgw.state) == 0) {
                    hide();
                    ((SettingsOOBEActivity) getContext()).searchView.show();
                }
                else {
                    ++pollCount;

                    // Checked before the bar is updated. The 60th reply gives 60 * 5 = 300, which
                    // ends polling with an error rather than another poll.
                    if (pollCount * PROGRESSPOLLSECONDS >= PROGRESSTIMEOUTSECONDS) {
                        hide();

                        String alertTitle;
                        String message;

                        if (Utils.isWhichVersion(getContext()) == 2) {
                            alertTitle = getResources().getString(R.string.alert_error_nodevicedata_title);
                            message = getResources().getString(R.string.alert_error_nodevicedata_message);
                        }
                        else {
                            alertTitle = "";
                            message = getResources().getString(R.string.settings_unable_to_communicate);
                        }

                        Utils.gwServerRequestHasEncounteredError(request.resultCode, alertTitle, message, getContext());
                        ((SettingsOOBEActivity) getContext()).searchView.show();
                    }
                    else {
                        int pass = Integer.parseInt(resgw.pass);
                        int progress = Integer.parseInt(resgw.progress);

                        // Passes 1 to 4 each fill a quarter of the bar: pass 3 at progress 40
                        // gives ((3-1)*100+40)/4 = 60%. From pass 5 the title changes and the bar
                        // shows that pass's progress directly.
                        if (pass < 5) {
                            titleTextView.setText(getResources().getString(R.string.settings_building_network));
                            percentProgressBar.setProgress(((pass - 1) * 100 + progress) / 4);
                            percentTextView.setText(String.format("%d%%", percentProgressBar.getProgress()));
                        }
                        else {
                            titleTextView.setText(getResources().getString(R.string.settings_collecting_powerdna_information));
                            percentProgressBar.setProgress(progress);
                            percentTextView.setText(String.format("%d%%", percentProgressBar.getProgress()));
                        }

                        // Each reply schedules the next poll, so the cycle stops as soon as a
                        // reply takes any other branch.
                        postDelayed(new ProgressChecker(), 1000 * PROGRESSPOLLSECONDS);
                    }
                }
            }
        }
    }

    /**
     * Sets the animation drawable as the image view's background and starts it; hide() stops that
     * same background drawable.
     */
    private class AnimStarter implements Runnable
    {
        public void run()
        {
            animImageView.setBackgroundResource(R.drawable.bgloadanim);
            ((AnimationDrawable)animImageView.getBackground()).start();
        }
    }

    private class ProgressChecker implements Runnable
    {
        public void run()
        {
            // Reads gateway when it runs, so it relies on the gid set by the info reply.
            GWServer.instance().gatewayNetworkRecoveryProgressGet(SettingsOOBENetworkRecoveryView.this, gateway.gid);
        }
    }
}
