/*
 * Hosts the icon picker fragment for a device handed over through the IntentHelper singleton, and
 * hands the chosen device back the same way. On first creation it builds the fragment and adds it
 * to the container. After recreation it finds the restored fragment and reattaches the listener,
 * because the listener object belongs to the old activity instance.
 */
package com.telrovik;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.telrovik.bean.Device;
import com.telrovik.fragment.LightsAndFixturesChooseIconFragment;
import com.telrovik.util.IntentHelper;
import com.telrovik.constant.Common;

public class LightsAndFixturesChooseIconActivity extends FragmentActivity {
	protected static final int CONTENT_VIEW_ID = 3000;
	private FrameLayout mContentLayout;
	private LightsAndFixturesChooseIconFragment mLightsAndFixturesChooseIconFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);
		mContentLayout = (FrameLayout) findViewById(R.id.frag_container);
		// Giving the container a fixed id lets findFragmentById locate the restored fragment after
		// recreation.
		mContentLayout.setId(CONTENT_VIEW_ID);

		if (savedInstanceState == null) {
			mLightsAndFixturesChooseIconFragment = LightsAndFixturesChooseIconFragment
					.newInstance(IntentHelper.getInstance().getDevice());
			mLightsAndFixturesChooseIconFragment
					.setLightsAndFixturesChooseIconListener(lightsAndFixturesChooseIconListener);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(CONTENT_VIEW_ID,
					mLightsAndFixturesChooseIconFragment);
			fragmentTransaction.commit();
		} else {
			mLightsAndFixturesChooseIconFragment = (LightsAndFixturesChooseIconFragment) getSupportFragmentManager()
					.findFragmentById(CONTENT_VIEW_ID);
			if (mLightsAndFixturesChooseIconFragment != null) {
				mLightsAndFixturesChooseIconFragment
						.setLightsAndFixturesChooseIconListener(lightsAndFixturesChooseIconListener);
			}
		}
	}

	/**
	 * Initialized while the activity is constructed, before onCreate runs, so it is never null
	 * when onCreate attaches it.
	 */
	private LightsAndFixturesChooseIconFragment.LightsAndFixturesChooseIconListener lightsAndFixturesChooseIconListener = new LightsAndFixturesChooseIconFragment.LightsAndFixturesChooseIconListener() {
		@Override
		public void onSelectIcon(Device pDevice) {
			// No intent data is returned; the chosen device travels only through IntentHelper,
			// alongside the RESULT_ICON_SELECT code.
			IntentHelper.getInstance().setDevice(pDevice);
			setResult(Common.RESULT_ICON_SELECT);
			finish();
		}

		@Override
		public void onCancelSelectIcon() {
		}
	};
}
