/*
 * A bulb tile that shows a device's power, online state and dim level. It draws either one custom
 * image whose alpha follows the level, or stacked off, min and max images whose alphas cross-fade.
 * A vertical slider handles dimming. Callers set the state fields with the setters and then call
 * updateView to redraw. Slider drags restyle the images and send throttled level changes to the
 * delegate room view, then send one final level after release.
 */
package com.telrovik.lightingapplib.Controls;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.telrovik.lightingapplib.GreenWaveApp;
import com.telrovik.lightingapplib.MyLightsRoomView;
import com.telrovik.lightingapplib.VerticalSeekBar;
import com.telrovik.util.Utils;
import com.telrovik.view.UrlImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

public class BulbView extends LinearLayout implements SeekBar.OnSeekBarChangeListener{

    /**
     * Receives every level send from the slider. The send paths call it directly, so it must be
     * set before the slider can be dragged.
     */
    private MyLightsRoomView mylightsroomview;
    private String did;
    private boolean dimmable;
    private boolean power;
    private boolean offlineStatus;
    /**
     * Meant as a 0 to 100 percent, to match the slider max. The setters store it without clamping.
     */
    private int level;
    private int bulbWidth;
    private int bulbHeight;
    private boolean custom;
    private boolean widthWide;

    private UrlImageView defaultImgView;
    private UrlImageView offImgView;
    private UrlImageView minImgView;
    private UrlImageView maxImgView;
    private ProgressBar refreshProgressBar;
    private VerticalSeekBar vSeekBar;

    /**
     * Alpha floor for a powered, dimmable custom image. Its level adds up to 255 − 185 = 70 on
     * top.
     */
    private final int kMinCustomImageDimAlpha = 185;
    /**
     * Alpha for a custom image while the bulb is off.
     */
    private final int kMinCustomImagePowerOffDimAlpha = 85;

    public int selectedDeviceIndex;

    public boolean animate = false;

    // slider related vars
    private final long THRESHOLD = 10;
    /**
     * Minimum milliseconds between drag sends. It is also the window that onStopTrackingTouch
     * waits out before the final send.
     */
    private final long DELAY_CHECK = 500;
    /**
     * Level of the most recent send. Each new touch reseeds it, and the release resets it to 0.
     */
    private int lastLevel = 0;
    private long lastSentTime = 0;

    public BulbView(Context context) {
        super(context);
        initView();
    }

    public BulbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setDelegate(MyLightsRoomView pDelegate) {
        this.mylightsroomview = pDelegate;
    }

    public void setDid(String pValue) {
        did = pValue;
    }

    public void setDimmable(boolean pDimmable) {
        dimmable = pDimmable;
    }

    public void setPower(boolean pPower) {
        power = pPower;
    }

    public void setOfflineStatus(boolean pOfflineStatus) {
        offlineStatus  = pOfflineStatus;
    }

    /**
     * Unlike the other setters, this one also moves the slider. The images still change only
     * through updateView or slider callbacks.
     */
    public void setLevel(int pLevel) {
        level = pLevel;
        vSeekBar.setProgressAndThumb(level);
    }

    public void setCustom(boolean pCustom) {
        custom = pCustom;
    }

    public void setImageWide(boolean pWidthWide) {
        widthWide = pWidthWide;
    }

    public boolean isCustom() {
        return custom;
    }

    public boolean isImageWide() {
        return widthWide;
    }


    /**
     * pIndex picks the target image: 0 default, 1 off, 2 min, 3 max. Any other value loads
     * nothing. The did argument, not the field, builds the URL.
     */
    public void setImageUrl(String serverURL, String token, String did, int pIndex) {
        String imageUrl = UrlImageView.downloadImageUrl(serverURL, token, did);
        if (pIndex == 0) {
            ImageLoader.getInstance().displayImage(imageUrl, defaultImgView);
        } else if (pIndex == 1) {
            ImageLoader.getInstance().displayImage(imageUrl, offImgView);
        } else if (pIndex == 2) {
            ImageLoader.getInstance().displayImage(imageUrl, minImgView);
        } else if (pIndex == 3) {
            ImageLoader.getInstance().displayImage(imageUrl, maxImgView);
        }
    }

    /**
     * Uses the same index mapping. For the default image, the custom flag picks UrlImageView's own
     * loader over ImageLoader, so setCustom should come first.
     */
    public void setImageUrl(String imageUrl, int pIndex) {

        if (pIndex == 0) {

            if (isCustom()) {
                defaultImgView.setImageUrl(imageUrl, true);
            } else {
                ImageLoader.getInstance().displayImage(imageUrl, defaultImgView);
            }

        } else if (pIndex == 1) {

            ImageLoader.getInstance().displayImage(imageUrl, offImgView);

        } else if (pIndex == 2) {

            ImageLoader.getInstance().displayImage(imageUrl, minImgView);

        } else if (pIndex == 3) {

            ImageLoader.getInstance().displayImage(imageUrl, maxImgView);

        }
    }

    public boolean getPower() {
        return power;
    }

    public int getLevel() {
        return level;
    }

    public boolean getOffLineStatus() { return offlineStatus; }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Constructors call this, so every child view exists before any setter or callback runs.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(com.telrovik.lightingapplib.R.layout.bulbview, this, true);

        defaultImgView = (UrlImageView)findViewById(com.telrovik.lightingapplib.R.id.defaultImgView);
        offImgView = (UrlImageView)findViewById(com.telrovik.lightingapplib.R.id.offImgView);
        minImgView = (UrlImageView)findViewById(com.telrovik.lightingapplib.R.id.minImgView);
        maxImgView = (UrlImageView)findViewById(com.telrovik.lightingapplib.R.id.maxImgView);

        refreshProgressBar = (ProgressBar)findViewById(com.telrovik.lightingapplib.R.id.refreshProgressBar);

        vSeekBar = (VerticalSeekBar)findViewById(com.telrovik.lightingapplib.R.id.vSeekBar);
        // With max 100, slider progress maps one to one onto the level percent.
        vSeekBar.setMax(100);
        // On down and move, the parent chain is told not to intercept, so a drag on the slider is
        // not taken over by a scrolling container. Returning false still lets the seek bar handle
        // the event.
        vSeekBar.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    BulbView.this.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        vSeekBar.setOnSeekBarChangeListener(this);
        vSeekBar.setProgressAndThumb(level);
    }

    /**
     * Stretches the off, min and max images to the tile's measured size. Wide images get 10dp
     * padding on the left, top and right but none at the bottom. The step is skipped while either
     * dimension is still 0, and the default image keeps its own layout.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        bulbHeight = getMeasuredHeight();
        bulbWidth = getMeasuredWidth();

        if (bulbHeight > 0 && bulbWidth > 0) {
            int paddingDim = 0;
            if (isImageWide()) {
                paddingDim = (int)Utils.convertDpToPixel(getContext(), 10);
            }

            ViewGroup.LayoutParams frame = offImgView.getLayoutParams();
            frame.height = bulbHeight;
            frame.width = bulbWidth;
            offImgView.setPadding(paddingDim,paddingDim,paddingDim,0);
            offImgView.setLayoutParams(frame);

            frame = minImgView.getLayoutParams();
            frame.height = bulbHeight;
            frame.width = bulbWidth;
            minImgView.setPadding(paddingDim,paddingDim,paddingDim,0);
            minImgView.setLayoutParams(frame);

            frame = maxImgView.getLayoutParams();
            frame.height = bulbHeight;
            frame.width = bulbWidth;
            maxImgView.setPadding(paddingDim,paddingDim,paddingDim,0);
            maxImgView.setLayoutParams(frame);
        }
    }


    /**
     * The custom branch shows only the default image and encodes state in its alpha. The stacked
     * branch uses visibility and alpha on three layers. In both cases the slider is synced
     * afterwards.
     */
    public void updateView(final boolean pAnimate) {

        if (isCustom()) {

            offImgView.setVisibility(View.INVISIBLE);
            minImgView.setVisibility(View.INVISIBLE);
            maxImgView.setVisibility(View.INVISIBLE);

            defaultImgView.setVisibility(View.VISIBLE);

            // A non-dimmable custom bulb has only two looks: full alpha when on, 85 when off.
            if (!dimmable) {
                if (power) {
                    defaultImgView.setAlpha(255);
                }
                else {
                    defaultImgView.setAlpha(kMinCustomImagePowerOffDimAlpha);
                }
            } else {
                if (power) {
                    // With a floor of 185 this gives 185 at level 0 and 255 at level 100 (70 *
                    // level / 100 is added).
                    double incrementValue = (255 - kMinCustomImageDimAlpha)  * ((double)level / 100.0);
                    // Level 50 gives 185 + 35 = 220. The cast truncates, so level 33 gives 185 +
                    // 23.1, which becomes 208.
                    int dimmedLevel = (int)( kMinCustomImageDimAlpha + incrementValue);
                    defaultImgView.setAlpha(dimmedLevel);
                }
                else {
                    defaultImgView.setAlpha(kMinCustomImagePowerOffDimAlpha);
                }
            }
        } else {

            final Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            final Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

            // The off image stays visible as the base layer, and the min and max images are drawn
            // over it.
            defaultImgView.setVisibility(View.GONE);

            offImgView.setVisibility(View.VISIBLE);
            minImgView.setVisibility(View.VISIBLE);
            maxImgView.setVisibility(View.VISIBLE);

            // These fade-in animations are replaced below when the bulb is offline or off.
            if (pAnimate) {
                minImgView.setAnimation(fadeInAnim);
                maxImgView.setAnimation(fadeInAnim);
            }

            // Offline wins over power: only the off image remains, whatever the power and level.
            if (offlineStatus) {
                if (pAnimate) {
                    minImgView.setAnimation(fadeOutAnim);
                    maxImgView.setAnimation(fadeOutAnim);
                }
                offImgView.setVisibility(View.VISIBLE);
                minImgView.setVisibility(View.GONE);
                maxImgView.setVisibility(View.GONE);
            } else {
                if (!power) {
                    minImgView.setVisibility(View.GONE);
                    maxImgView.setVisibility(View.GONE);
                    if (pAnimate) {
                        minImgView.setAnimation(fadeOutAnim);
                        maxImgView.setAnimation(fadeOutAnim);
                    }
                }
            }

            // Cross-fades min against max. For level 25, min gets 19125 / 100.0 = 191.25, which
            // becomes 191, and max gets 63.75, which becomes 63.
            if (dimmable && power && !offlineStatus) {
                minImgView.setAlpha((int)(255 * (100 - level)/100.0));
                maxImgView.setAlpha((int)(255 * level/100.0));
            }

        }
        // When offline, progress is forced to 0 and the slider is hidden. Otherwise the slider
        // shows only for a dimmable, powered bulb, and its progress is reset to level either way.
        if (offlineStatus) {
            vSeekBar.setProgress(0);
            vSeekBar.setVisibility(View.GONE);
        } else {
            if (dimmable && power) {
                vSeekBar.setVisibility(View.VISIBLE);

            } else {
                vSeekBar.setVisibility(View.GONE);
            }
            vSeekBar.setProgress(level);
        }
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, int i, boolean b) {
        // Runs for changes from code as well as from touch, and the fromUser flag is not checked.
        // level therefore always mirrors the slider, unclamped.
        level = i;

        // The clamped copy feeds only the throttle and the send. The visuals below read the
        // unclamped level.
        int normalizeLevel = Math.min(100, Math.max(0, i));

        // Only a drag sends; a level set from code moves the slider without a send.
        if (seekBar.isPressed() && Math.abs(lastLevel - normalizeLevel) > THRESHOLD) {
            if (Math.abs(lastSentTime - System.currentTimeMillis()) > DELAY_CHECK) {
                // Updated before the post, so further progress events measure their distance from
                // this level even though lastSentTime changes only when the runnable runs.
                lastLevel = normalizeLevel;

                // The send runs later from the view's message queue. It sends lastLevel, but
                // restyles the images with whatever level holds at run time.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // In the demo app, images are restyled only when a send fires. Outside it,
                        // the block after this one restyles them on every progress change.
                        if (GreenWaveApp.instance().isDemoApp()) {
                            if (isCustom()) {
                                if (power) {
                                    double incrementValue = (255 - kMinCustomImageDimAlpha)  * ((double)level / 100.0);
                                    int dimACustomAlpha = (int)( kMinCustomImageDimAlpha + incrementValue);

                                    defaultImgView.setAlpha(dimACustomAlpha);
                                } else {
                                    defaultImgView.setAlpha(kMinCustomImagePowerOffDimAlpha);
                                }
                            }
                            else {
                                // The off image is shown only for a dimmable bulb that is off. The
                                // min and max layers are zeroed unless the bulb is dimmable,
                                // powered and online.
                                if (dimmable && !power) {
                                    offImgView.setVisibility(View.VISIBLE);
                                }
                                else {
                                    offImgView.setVisibility(View.INVISIBLE);
                                }

                                if (dimmable && power && !offlineStatus) {
                                    minImgView.setAlpha((int)(255 * (100 - level)/100.0));
                                    maxImgView.setAlpha((int)(255 * level/100.0));
                                } else {
                                    minImgView.setAlpha(0);
                                    maxImgView.setAlpha(0);
                                }
                            }
                        }

                        lastSentTime = System.currentTimeMillis( );
                        // false marks an intermediate drag send. The release sends the same level
                        // with true.
                        mylightsroomview.onBulbLevelChange(did, String.valueOf(lastLevel), false);
                    }
                });
            }
        }

        // Uses the same formulas as updateView, so every slider move, including ones set from
        // code, restyles the images outside the demo app.
        if (!GreenWaveApp.instance().isDemoApp()) {
            if (isCustom()) {
                if (power) {
                    double incrementValue = (255 - kMinCustomImageDimAlpha)  * ((double)level / 100.0);
                    int dimACustomAlpha = (int)( kMinCustomImageDimAlpha + incrementValue);

                    defaultImgView.setAlpha(dimACustomAlpha);
                } else {
                    defaultImgView.setAlpha(kMinCustomImagePowerOffDimAlpha);
                }
            }
            else {
                if (dimmable && !power) {
                    offImgView.setVisibility(View.VISIBLE);
                }
                else {
                    offImgView.setVisibility(View.INVISIBLE);
                }

                if (dimmable && power && !offlineStatus) {
                    minImgView.setAlpha((int)(255 * (100 - level)/100.0));
                    maxImgView.setAlpha((int)(255 * level/100.0));
                } else {
                    minImgView.setAlpha(0);
                    maxImgView.setAlpha(0);
                }
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Seeds the throttle, so the first drag send needs a move of more than 10 steps and more
        // than 500 ms since the finger went down.
        level = Math.min(100, Math.max(0, seekBar.getProgress()));
        lastLevel = level;
        lastSentTime = System.currentTimeMillis( );
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Waits out the rest of the 500 ms window. A send 200 ms ago gives 300 ms. A send 800 ms
        // ago gives −300, and Handler treats a negative delay as 0.
        long delayTime = DELAY_CHECK - (System.currentTimeMillis() - lastSentTime);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears the throttle so the next drag starts fresh from onStartTrackingTouch.
                lastSentTime = 0;
                lastLevel = 0;

                // Reads the slider when the runnable fires, so the final value reflects where the
                // slider is after the wait.
                level = Math.min(100, Math.max(0, seekBar.getProgress()));
                mylightsroomview.onBulbLevelChange(did, String.valueOf(level), true);
            }
        }, delayTime);

        // Redraws at once from the current level, before the delayed final send.
        updateView(false);
    }


    /**
     * Message 0 is handled now, and message 4 about one second later. Both cases below hide the
     * refresh progress bar. The Timer fires on its own thread, so it goes through bulbHandler
     * rather than touching the view.
     */
    public void showProgress() {
        bulbHandler.sendEmptyMessage(0);
        long delayInMillis = 1000;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                bulbHandler.sendEmptyMessage(4);
            }
        }, delayInMillis);
    }


    private void showBulbProgress(int pVisibility) {
        this.refreshProgressBar.setVisibility(pVisibility);
    }


    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view. Message
     * codes other than 0 and 4 are ignored.
     */
    Handler bulbHandler = new Handler() {

        @Override
        public void handleMessage(Message m) {

            switch (m.what) {

                case 0:
                    showBulbProgress(View.INVISIBLE);
                    break;

                case 4:
                    showBulbProgress(View.INVISIBLE);
                    break;
            }
        }

    };

}
