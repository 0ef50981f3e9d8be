/*
 * Supplies four tiles with an icon and a title each. A recycled view keeps its ViewHolder in the
 * tag, so findViewById runs only when a view is first inflated. The constructor activates
 * DisplayMetricsUtils before any getView call uses it to size the title text.
 */
package com.lorvivel.launcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivel.launcher.R;
import com.lorvivel.launcher.util.DisplayMetricsUtils;

/**
 * The four bottom tiles: local media, settings, network chooser and portal page, in the order
 * IndexActivity's click handler expects.
 */
public class BottomGridAdapter extends BaseAdapter{
	LayoutInflater inflater;
	Context mContext;
	/**
	 * Parallel to mTitles: the icon and the title at the same index form one tile, so the two
	 * arrays must be reordered together.
	 */
	int [] drawableIcons = {R.drawable.local_resource, R.drawable.home_settings_index,
			R.drawable.net_switch, R.drawable.local_brower_icon};
	String [] mTitles = {"本地媒体", "系统设置", "网络切换", "门户网站"};
	public BottomGridAdapter(Context mContext) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		DisplayMetricsUtils.getInstance().active(mContext);
	}
	@Override
	public int getCount() {
		// The count comes from the icons alone, so mTitles needs at least as many entries or
		// getView throws.
		return drawableIcons.length;
	}
	@Override
	public Object getItem(int position) {
		// Returns the drawable resource id, boxed as an Integer.
		return drawableIcons[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the item's root layout params are not applied against
			// the grid.
			convertView = inflater.inflate(R.layout.home_grid_item_other, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.launcher_item_image);
			holder.textView = (TextView) convertView.findViewById(R.id.home_gird_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imageView.setImageResource(drawableIcons[position]);
		holder.textView.setText(mTitles[position]);
		// setTextSize reads its value as sp. This value is 45 passed through
		// DisplayMetricsUtils.px2dp, which needs the active call made in the constructor.
		holder.textView.setTextSize(DisplayMetricsUtils.getInstance().px2dp(45.0f));
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
