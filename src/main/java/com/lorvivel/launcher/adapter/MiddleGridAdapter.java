/*
 * Supplies the eight home-screen grid tiles, pairing each focus background drawable with a title
 * by shared index. Inflated item views are reused through a holder kept as the view's tag, and the
 * first tile is drawn 2% larger than the others.
 */
package com.lorvivel.launcher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvivel.launcher.R;
import com.lorvivel.launcher.util.DisplayMetricsUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MiddleGridAdapter extends BaseAdapter{
	String TAG = "GridScaleAdapter";
	GridView home_activity_grid;
	LayoutInflater inflater;
	Context mContext;
	/**
	 * This array and mTitles are read by the same position, so they must stay the same length and
	 * order; an extra drawable without a title would make getView index past mTitles.
	 */
	int [] drawableBack = {R.drawable.home_zixun_focus, R.drawable.home_shequ_focus,
			R.drawable.home_jiangtang_focus, R.drawable.home_dianbo_focus,
			R.drawable.home_quxian_focus, R.drawable.home_zhibo_focus,R.drawable.home_hudong_focus, R.drawable.home_dingzhi_focus, };
	String [] mTitles = {"党建资讯", "社区讲堂", "农村讲堂", "视频点播", "本区视频", "视频直播",
			"互动服务", "我的定制"};
	private DisplayImageOptions options;
	public MiddleGridAdapter(Context mContext) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		// Activates the shared DisplayMetricsUtils instance with this context before getView calls
		// px2dp on it.
		DisplayMetricsUtils.getInstance().active(mContext);
		ImageScaleType imageScaleType = ImageScaleType.NONE;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).
				imageScaleType(imageScaleType).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	@Override
	public int getCount() {
		// The tile count comes from drawableBack alone, so mTitles is never consulted here.
		return drawableBack != null ? (drawableBack.length) : 0;
	}
	@Override
	public Object getItem(int position) {
		return drawableBack != null ? drawableBack[position] : null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled views bring back their old holder, so every field set below must be reset on
		// each call, not only on first inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.home_grid_item, null);
			holder.ll = (RelativeLayout)convertView.findViewById(R.id.launcher_item);
			holder.textView = (TextView) convertView.findViewById(R.id.home_gird_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(mTitles[position]);
		holder.ll.setBackgroundResource(drawableBack[position]);
		holder.textView.setTextSize(DisplayMetricsUtils.getInstance().px2dp(55.0f));
		// the first item starts slightly enlarged
		if(position == 0){
			convertView.setScaleX(1.02f);
			convertView.setScaleY(1.02f);
		} else {
			// The scale is reset because a recycled view may have been tile 0 at 1.02, which would
			// leave another tile enlarged.
			convertView.setScaleX(1.0f);
			convertView.setScaleY(1.0f);
		}
		return convertView;
	}


	class ViewHolder {
		RelativeLayout ll;
		TextView textView;
	}
	
}
