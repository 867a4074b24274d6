/*
 * Builds each lock-screen key button from a KeyConfig: a round image plus the key's label in its
 * font color. A cropped bitmap, when given, is previewed on the key whose number matches the
 * number argument, or on every key in apply-all mode with no number. Other keys either load their
 * stored image path asynchronously through ImageLoader or show the round drawable. cleareAll drops
 * the adapter's references and items, after which getView can no longer run.
 */
package com.dallenia.screen.lock_utility.lock_adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.asyn_image_loading.ImageLoader;
import com.dallenia.R;
import com.dallenia.screen.dto.KeyConfig;

import java.io.File;
import java.util.List;

public class LockKeyAdapter extends ArrayAdapter<KeyConfig> {

	private Activity activity;
	private LayoutInflater layoutInflater;
	private List<KeyConfig> keyConfigList;
	private ImageLoader imageLoader;
	/**
	 * Cropped preview image supplied by the caller; it may be null.
	 */
	private Bitmap crop_bitmap;
	/**
	 * Last bitmap assigned to a key without a stored image. It is shared by all rows, so once set
	 * it changes which branch later getView calls take.
	 */
	private Bitmap btn_default;
	/**
	 * Key number that receives the cropped preview. When it is null and isApplyAll is true, every
	 * key gets the preview.
	 */
	private String number;
	private boolean isApplyAll;

	public LockKeyAdapter(Activity activity, List<KeyConfig> keyConfigs, Bitmap croped, String number, boolean _is_apply_all) {
		super(activity, 0, keyConfigs);
		this.activity = activity;
		this.keyConfigList = keyConfigs;
		this.crop_bitmap = croped;
		this.number = number;
		this.isApplyAll = _is_apply_all;
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity);
	}

	public void cleareCache() {
		if (imageLoader != null)
			imageLoader.clearCache();
	}

	/**
	 * Kept in the row's tag so a recycled row reuses its found views instead of calling
	 * findViewById again.
	 */
	private static class ViewHolder {
		private ImageView iv_Button;
		private TextView tv_FontText;

		public ViewHolder(View v) {
			iv_Button = (ImageView) v.findViewById(R.id.iv_Button);
			tv_FontText = (TextView) v.findViewById(R.id.tv_FontText);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.pass_btn_layout, parent, false);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		KeyConfig keyConfig = keyConfigList.get(position);

		try {
			// An empty stored path means the key has no saved image of its own.
			if ("".equals(keyConfig.getKey_circular_image_path())) {
				// The drawable resource is set directly only while there is neither a crop nor an
				// earlier bitmap.
				if (crop_bitmap == null && btn_default == null) {
					if (btn_default == null)
						viewHolder.iv_Button.setImageResource(R.drawable.round);
				} else {
					// Example: with number "3" and isApplyAll false, key 3 shows the crop. Key 5
					// falls through to a freshly decoded round drawable.
					if (number != null && number.equals(keyConfig.getKey_number()) && isApplyAll == false) {
						btn_default = crop_bitmap;
						viewHolder.iv_Button.setImageBitmap(btn_default);
					} else {
						if (number == null && isApplyAll == true) {
							btn_default = crop_bitmap;
							viewHolder.iv_Button.setImageBitmap(btn_default);
						} else {
							btn_default = BitmapFactory.decodeResource(activity.getResources(), R.drawable.round);
							viewHolder.iv_Button.setImageBitmap(btn_default);
						}
					}
				}
			} else {
				// The selected key shows the crop even when it has a saved image, so the preview
				// overrides that image.
				if (crop_bitmap != null && number != null && number.equals(keyConfig.getKey_number())) {
					viewHolder.iv_Button.setImageBitmap(crop_bitmap);
				} else {
					// In apply-all mode with no number, the crop replaces every key's stored image
					// as well.
					if (number == null && isApplyAll == true) {
						btn_default = crop_bitmap;
						viewHolder.iv_Button.setImageBitmap(btn_default);
					} else {
						String filepath = keyConfig.getKey_circular_image_path();
						// Stored image paths are relative to a DalleNia folder on external
						// storage.
						imageLoader.DisplayImage(Environment.getExternalStorageDirectory() + File.separator + "DalleNia" + File.separator + filepath, viewHolder.iv_Button);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		String strCode = "#" + Integer.toString(keyConfig.getKey_font_color(), 16);
		// The "[" key is shown rotated by -90 degrees; a recycled row starts upright.
		viewHolder.tv_FontText.setRotation(0);
		if (keyConfig.getKey_number().equals("[")) {
			viewHolder.tv_FontText.setText("[");
			viewHolder.tv_FontText.setRotation(-90);
		} else if (keyConfig.getKey_number().equals("←")) {
			viewHolder.tv_FontText.setText("←");
		} else {
			viewHolder.tv_FontText.setText(keyConfig.getKey_number());
		}
		// A font color of -2 selects black. Any other int is passed straight to setTextColor as a
		// color value.
		if (keyConfig.getKey_font_color() == -2) {
			viewHolder.tv_FontText.setTextColor(Color.BLACK);
		} else {
			try {
				viewHolder.tv_FontText.setTextColor(keyConfig.getKey_font_color());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return view;
	}

	/**
	 * Nulls the activity, loader, cached bitmap and inflater, then empties the adapter's item
	 * list. getView must not be called afterwards, because layoutInflater and imageLoader are
	 * null.
	 */
	public void cleareAll() {
		activity = null;
		if (imageLoader != null)
			imageLoader.clearCache();
		imageLoader = null;
		btn_default = null;
		layoutInflater = null;
		cleareCache();
		clear();
		keyConfigList = null;
	}
}
