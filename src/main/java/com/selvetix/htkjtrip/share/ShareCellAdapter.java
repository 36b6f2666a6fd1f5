/*
 * Feeds the share grid from a list of maps, where each map has "image" (a web address String or an
 * Integer drawable id), "item" (the label text) and "sharetype" (a ShareType). getView reuses
 * recycled views through a CellHolder kept as the view's tag. It also tags the view with the map
 * it shows, which both skips rebinding the same item and lets an icon that loads late tell whether
 * its view has since moved to another item. Label size is reset to the inflated size on every bind
 * before any shrinking for English.
 */
package com.selvetix.htkjtrip.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.ui.TravelCircleImageView;
import com.selvetix.htkjtrip.share.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareCellAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<HashMap<String, Object>> listItems = null;

	/**
	 * Static accessor that the AsyncTask below uses to reach the adapter's context.
	 */
	public static Context getContext(ShareCellAdapter adapter) {
		return adapter.mContext;
	}

	public ShareCellAdapter(Context ctx, ArrayList<HashMap<String, Object>> list) {

		listItems = list;
		mContext = ctx;
	}

	@Override
	public int getCount() {

		// The list is held by reference, not copied, so changes to it appear after
		// notifyDataSetChanged.
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {

		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = listItems.get(position);
		CellHolder cellHolder = null;

		// Prints the parent's child count and the position to standard output on every call.
		System.out.println(parent.getChildCount() + "/" + position);

		if (null == convertView) {
			convertView = View.inflate(this.mContext, R.layout.alter_share_sdk_item, null);
			cellHolder = new CellHolder();
			cellHolder.icon = convertView.findViewById(R.id.item_imageView_share_sdk);
			cellHolder.label = convertView.findViewById(R.id.item_textView_share_sdk);
			// Saves the inflated text size (a Float, in px) under the label's own id so that later
			// binds can restore it; without this, a recycled view would keep a shrunken 8 or 11 sp
			// size.
			cellHolder.label.setTag(R.id.item_textView_share_sdk, cellHolder.label.getTextSize());

			convertView.setTag(cellHolder);
		} else {
			cellHolder = (CellHolder) convertView.getTag();
		}

		// A row is bound only when the view does not already show this item. Other calls return
		// the view as it is.
		if (convertView.getTag(R.id.item_imageView_share_sdk) == map)
			return convertView;
		// Marks the view as showing this map before any load starts, so a late result can detect
		// that the view was reused.
		convertView.setTag(R.id.item_imageView_share_sdk, map);
		cellHolder.setted = false;

		final CellHolder holderRef = cellHolder;
		final View cellView = convertView;

		if (!cellHolder.setted) {
			Object temp = map.get("image");
			if (temp instanceof String) {
				new AsyncTask<String, Void, Bitmap>() {
					@Override
					public Bitmap doInBackground(String... params) {

						if (params.length < 1)
							return null;

						// The bitmap is fetched through ShareUtil in the background.
						return ShareUtil.getShareIconFromWeb(getContext(ShareCellAdapter.this), params[0]);
					}

					@Override
					public void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						// If the view was rebound while loading, for example scrolled and reused
						// for another position's map, the tag differs and the bitmap is dropped.
						if (cellView.getTag(R.id.item_imageView_share_sdk) != map)
							return;
						holderRef.icon.setImageBitmap(result);
						holderRef.setted = true;
					}
				}.execute((String) temp);
			} else {
				// A non-String image must be an Integer drawable id; any other type fails the
				// cast, and null fails on unboxing.
				cellHolder.icon.setImageDrawable(mContext.getResources().getDrawable((Integer) temp));
			}
		}
		String item = (String) map.get("item");
		cellHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) cellHolder.label.getTag(R.id.item_textView_share_sdk));
		// In English, the WXWork label drops to 8 sp and the WeChat circle label to 11 sp, since
		// setTextSize(float) uses sp.
		if (com.selvetix.htkjtrip.corpfoundation.base.Config.CURRENT_LANGUAGE.equals("en")) {

			if (MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_wxwork).equals(item)) {
				cellHolder.label.setTextSize(8f);
			}

			if (MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_wechat_circle).equals(item)) {
				cellHolder.label.setTextSize(11f);
			}
		}
		cellHolder.label.setText(item);
		// "sharetype" must hold a ShareType, and its int value is kept in the holder.
		cellHolder.tag = ((ShareType) map.get("sharetype")).getValue();

		return convertView;
	}
}
