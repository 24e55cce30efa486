/*
 * Shows a full-screen grid of three built-in icon drawables as buttons and hands the chosen icon
 * to an OnSelectIconListener as an encoded string. The grid buttons and the back button share the
 * dialog's onClick, which tells them apart by view id. Each icon button carries its grid position
 * as a tag. The grid adapter is rebuilt on every show, and the listener must be set before an icon
 * is tapped.
 */
package com.telrovik.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.telrovik.R;
import com.telrovik.util.Utils;

public class ChooseIconDialog extends Dialog implements android.view.View.OnClickListener {
	private GridView mIconsGridView;
	private Button backBtn;
	private OnSelectIconListener mOnSelectIconListener;
	
	public interface OnSelectIconListener {
		public void onSelectIcon(String icon);

		public void onCancelSelectIcon();
	}

	/**
	 * Grid position indexes this array, both for the button background and for the image that is
	 * encoded on selection.
	 */
	private Integer[] mThumbIds = { R.drawable.customiconcfl,
			R.drawable.customiconled, R.drawable.multiple_bulb };

	public ChooseIconDialog(Context context, int pLayout) {
		super(context, R.style.fullScreenDialog);
		setContentView(pLayout);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		mIconsGridView = (GridView) findViewById(R.id.iconsGridView);

	}
	
	@Override
	public void onClick(View v) {
		Utils.playButtonClick(getContext());
		final int id = v.getId();
		// Back only closes the dialog, and onCancelSelectIcon is not called here.
		if (id == R.id.backBtn) {
			cancel();
		} else if (id == R.id.iconButton) {
			// The drawable is encoded, decoded to a Bitmap, scaled and encoded again, so the
			// listener receives the scaled image rather than the raw resource.
			int index = (Integer) v.getTag();
			String encodedImage = Utils.convertImgToString(
					getContext().getResources(), mThumbIds[index]);
			Bitmap b = Utils.convertStringToBitmap(encodedImage);
			Bitmap iconBitmap = Utils.getScaleBitmap(b);
			encodedImage = Utils.convertImgToString(
					getContext().getResources(), iconBitmap);
			mOnSelectIconListener.onSelectIcon(encodedImage);
			cancel();
		}
	}
	
	public void setOnSelectIconListener(OnSelectIconListener pOnSelectIconListener) {
		mOnSelectIconListener = pOnSelectIconListener;
	}
	
	@Override
    public void show() {
        super.show();
        refresh();  
    }

	public void refresh() {
		mIconsGridView.setAdapter(new ImageAdapter(getContext()));
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new Button is built on every call and convertView is ignored. The iconButton id
			// and the position tag route its click to onClick.
			Button btn = new Button(mContext);
			btn.setLayoutParams(new GridView.LayoutParams(95, 95));
			btn.setPadding(3, 3, 3, 3);
			btn.setTag(position);
			btn.setBackgroundResource(mThumbIds[position]);
			btn.setOnClickListener(ChooseIconDialog.this);
			btn.setId(R.id.iconButton);
			// These params are set last, so the isSmall resource decides the final size: 55 by 55
			// pixels when true, otherwise 95 by 95.
			if (getContext().getResources().getBoolean(R.bool.isSmall))  {
				btn.setLayoutParams(new GridView.LayoutParams(55, 55));
			} else  {
				btn.setLayoutParams(new GridView.LayoutParams(95, 95));
			}
			return btn;
		}
	}

}
