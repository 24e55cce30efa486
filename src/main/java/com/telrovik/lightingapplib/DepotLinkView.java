/*
 * Shows a tappable link to one other installed app, found by its package name. initView inflates
 * the layout and then calls updateVisibility, so the view starts hidden unless isWhichVersion
 * returns 2 and that package is installed. A tap launches the package's launcher activity with an
 * extra attached.
 */
package com.telrovik.lightingapplib;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrovik.util.PackageUtils;
import com.telrovik.util.Utils;

public class DepotLinkView extends LinearLayout implements View.OnClickListener {
	public static final boolean ENABLE = true;

	public DepotLinkView(Context context) {
		super(context);
		this.initView();
	}
	
	public DepotLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}
	
	private void initView() {
		inflate(this.getContext(), R.layout.depot_link_view, this);
		this.updateVisibility();
		setOnClickListener(this);
	}
	
	public void updateVisibility() {
		// Only a return of 2 can make the view visible; 1 and every other value hide it.
		if (GreenWaveApp.instance().isWhichVersion() == 2) {
			boolean bExistApp = PackageUtils.instance().isAppExist(getContext(), "com.thehomedepot");

			if (bExistApp) {
				this.setVisibility(View.VISIBLE);
				// For getting version code.
				PackageUtils.instance().getDepotVersionCode(this.getContext(), "com.thehomedepot");
			}
			else {
				this.setVisibility(View.GONE);
			}
		}
		else if (GreenWaveApp.instance().isWhichVersion() == 1) {
			this.setVisibility(View.GONE);
		}
		else {
			this.setVisibility(View.GONE);

		}
	}

	// Use dark version of images
	public void useDarkImage(boolean dark) {
		// thdImage lives in the layout inflated by initView, so this works only on a constructed
		// view.
		ImageView thdImage = (ImageView) findViewById(R.id.thdImage);
		if (dark) {
			thdImage.setImageResource(R.drawable.ic_thddark);
		}
		else {
			thdImage.setImageResource(R.drawable.ic_thd);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	public void onClick(View v) {
		Utils.playButtonClick(getContext());
		// Launch app
		boolean bExistApp = PackageUtils.instance().isAppExist(getContext(), "com.thehomedepot");
		
		if (bExistApp){
			Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.thehomedepot");

			// getLaunchIntentForPackage returns null when the package has no launcher activity,
			// and the click then does nothing.
			if (intent != null) {
				intent.putExtra("IncomingAction", "CH");
				getContext().startActivity(intent);
			}
		}

		else {
			setVisibility(View.GONE);
		}

	}
}
