/*
 * Dialog that only displays the smart control device option layout, with no behavior of its own.
 */
package com.telrovik.smartcontrol.oobe;

import android.app.Dialog;
import android.content.Context;

import com.telrovik.R;

public class OOBESmartControlDeviceOptionDialog extends Dialog{

	public OOBESmartControlDeviceOptionDialog(Context context) {
		super(context);
		setContentView(R.layout.sccreatedevicecontroloption);
	}
}
