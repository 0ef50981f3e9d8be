/*
 * Runs the launcher home screen: a clock, a region label, a weather panel and two grids whose
 * items open a media app, system settings, a network chooser or a browser. onCreate registers
 * timerReceiver, builds the views and wires both grids, and initTime starts a handler message that
 * redraws the clock and reposts itself every five seconds. onResume reads the stored network
 * domain and either shows the chooser dialog or calls refreshRegion, whose response sets t_region
 * and the saved area id and then calls refreshWeather. t_region and the net_domain config value
 * are read by every launch helper, and onDestroy unregisters the receiver and drops the pending
 * clock message.
 */
package com.lorvivel.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivel.cloud.media.MediaCloudListener;
import com.lorvivel.cloud.media.MediaCloudManager;
import com.lorvivel.cloud.model.WeatherModel;
import com.lorvivel.cloud.util.LogHelper;
import com.lorvivel.cloud.util.WeathJsonParse;
import com.lorvivel.launcher.adapter.BottomGridAdapter;
import com.lorvivel.launcher.adapter.MiddleGridAdapter;
import com.lorvivel.launcher.model.Location;
import com.lorvivel.launcher.util.AreaUtil;
import com.lorvivel.launcher.util.CloudWeatcherUtil;
import com.lorvivel.launcher.util.Constant;
import com.lorvivel.launcher.util.DisplayMetricsUtils;
import com.lorvivel.launcher.util.JsonUtils;
import com.lorvivel.launcher.util.LunchUtil;
import com.lorvivel.launcher.util.ShareParenceUtils;
import com.lorvivel.launcher.util.SysProp;
import com.lorvivel.launcher.widget.KeyDownCallback;
import com.lorvivel.launcher.widget.ZoomGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 桌面Activity
 **/
public class IndexActivity extends Activity {

	String TAG = IndexActivity.class.getSimpleName();
	/**
	 * Actions handled by timerReceiver: the time action redraws the clock, the weather action
	 * fetches the forecast again, and the exit action finishes this activity.
	 */
	public static final String TIME_ACTION = "com.lorvivel.time.change.action";
	public static final String WEATHER_ACTION = "com.lorvivel.weather.refresh.action";
	public static final String EXIT_ACTION = "com.lorvivel.update.finish.action";

	public static final int WLSP = 0x07;
	public static final int WLLL = 0x08;
	private Context mContext;
	TextView home_activity_address_txt;
	TextView home_activity_date_time_txt;
	TextView home_activity_day_time_txt;
	TextView home_activity_week_time_txt;
	ImageView home_acitivty_top_weather_img;
	TextView home_activity_bottom_temperature_txt;
	TextView home_activity_bottom_weather_txt;
	LinearLayout home_activity_video_index_lay;
	LinearLayout home_activity_browser_index_lay;
	LinearLayout home_activity_settings_index_lay;
	ZoomGridView home_activity_grid;
	ZoomGridView home_activity_grid_bottom;
	MiddleGridAdapter adapter;
	BottomGridAdapter bottom_adapter;
	/**
	 * Region name shown in the header and passed to the media app; it stays empty until a region
	 * response or handleErrorRegion fills it.
	 */
	private String  t_region="";
	/**
	 * Set by registerTimerBroadcast and cleared by unRegisterTimerBroadcast, so the receiver is
	 * unregistered only while it is registered.
	 */
	private boolean isRegister=false;
	//domain
	private AlertDialog mAlertDialog = null;
	
	/**
	 * Key for the chosen network domain in SysProp; the same name is used as the extra key for the
	 * update services and the media activity.
	 */
	private static final String prop_name="net_domain";
	/**
	 * Parallel to mNetDomainList: label i belongs to domain i. getListPosition relies on this
	 * order, and showDialog's listener writes the same two domains for items 0 and 1.
	 */
	private String[] mNetList = { "政务网","互联网" };
	private String[] mNetDomainList = { "172.24.158.7","jdh.media.example"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		registerTimerBroadcast();
		setContentView(R.layout.launcher);
		adapter=new MiddleGridAdapter(this);
		bottom_adapter=new BottomGridAdapter(this);
		// Activated before initView, which sizes its text through the same singleton's px2dp.
		DisplayMetricsUtils.getInstance().active(this);
		initView();
		// Order matters: initGridData uses the grids that initView looked up, and initTime writes
		// into the text views.
		initGridData();
		initTime();
	}
	
	
	private void registerTimerBroadcast(){
		IntentFilter timerfilter = new IntentFilter();
		timerfilter.addAction(TIME_ACTION);
		timerfilter.addAction(WEATHER_ACTION);
		timerfilter.addAction(EXIT_ACTION);
		timerfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Priority decides this receiver's place only for ordered broadcasts; ordinary broadcasts
		// ignore it.
		timerfilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(timerReceiver, timerfilter);
		isRegister=true;
	}
	private void unRegisterTimerBroadcast(){
		if(isRegister){
			unregisterReceiver(timerReceiver);
			isRegister=false;
		}
	}
	
	private void initView(){
		home_activity_grid=(ZoomGridView)findViewById(R.id.home_activity_grid);
		home_activity_address_txt=(TextView)findViewById(R.id.home_activity_address_txt);
		// Each text size is written as a pixel value and converted by px2dp before setTextSize.
		home_activity_address_txt.setTextSize(DisplayMetricsUtils.getInstance().px2dp(55f));
		home_activity_date_time_txt=(TextView)findViewById(R.id.home_activity_date_time_txt);
		home_activity_date_time_txt.setTextSize(DisplayMetricsUtils.getInstance().px2dp(45f));
		home_activity_day_time_txt=(TextView)findViewById(R.id.home_activity_day_time_txt);
		home_activity_day_time_txt.setTextSize(DisplayMetricsUtils.getInstance().px2dp(50f));
		home_activity_week_time_txt=(TextView)findViewById(R.id.home_activity_week_time_txt);
		home_activity_week_time_txt.setTextSize(DisplayMetricsUtils.getInstance().px2dp(50f));
		home_acitivty_top_weather_img=(ImageView)findViewById(R.id.home_acitivty_top_weather_img);
		home_activity_bottom_temperature_txt=(TextView)findViewById(R.id.home_activity_bottom_temperature_txt);
		home_activity_bottom_temperature_txt.setTextSize(DisplayMetricsUtils.getInstance().px2dp(50f));
		home_activity_bottom_weather_txt=(TextView)findViewById(R.id.home_activity_bottom_weather_txt);
		home_activity_bottom_weather_txt.setTextSize(DisplayMetricsUtils.getInstance().px2dp(45f));
		home_activity_grid_bottom=(ZoomGridView)findViewById(R.id.home_other);
		// The middle grid takes focus first, so remote key presses reach its KeyDownCallback.
		home_activity_grid.requestFocus();
	}
	private class LayOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Views are matched by identity: video opens media category 7, browser opens category
			// 8, settings opens system settings.
			if(v==home_activity_video_index_lay){
				startIntentActivity("7", t_region);
			}else if(v==home_activity_browser_index_lay){
				startIntentActivity("8", t_region);
			}else if(v==home_activity_settings_index_lay){
				startSetting();
			}
		}
		
	}
	@Override
	 @SuppressLint("NewApi")
	protected void onResume() {
		 super.onResume();
		  Log.i(TAG, "enter onResume.......");
		 initTime();
		 startUpdateService();
		 String net_domain = SysProp.getConfig(this, prop_name, "");
		 Log.i(TAG, "enter onResume: "+net_domain);
		 // An empty domain means no network has been chosen yet, so the user is asked; otherwise
		 // the region is fetched at once.
		 if (net_domain.isEmpty()) {
			   showDialog();
		} else {
			   refreshRegion();
		}
	}
	
	/**
	 * Sends the same service action to two packages, each with the current domain; when nothing is
	 * stored, the second entry of mNetDomainList is used as the default.
	 */
	private void startUpdateService(){
		Intent intentService = new Intent("com.lorvivel.update.service.action");
	    intentService.setPackage("com.lorvivel.update");
	    String domain=SysProp.getConfig(this, prop_name,"jdh.media.example");
	    intentService.putExtra(prop_name, domain);
		startService(intentService);
		
		Intent _intentService = new Intent("com.lorvivel.update.service.action");
		_intentService.setPackage("com.lorvivel.upgrade");
		_intentService.putExtra(prop_name, domain);
		startService(_intentService);
	}
	
	@SuppressLint("NewApi")
	private int getListPosition(){
		String _domain=SysProp.getConfig(this, prop_name,"");
		int pos=-1;
		int i=0;
		Log.d(TAG, _domain+"");
		for (String temp : mNetDomainList) {
			pos++;
			if(!_domain.isEmpty() && _domain.equals(temp)){
				i=pos;
				break;
			}
		}
		return i;
	}
	
	
	public void showDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int pos=getListPosition();
		builder.setSingleChoiceItems(mNetList, pos,
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The old value is read before writing, so refreshRegion and the update
						// services run again only when the choice really changes; picking the
						// current network just closes the dialog.
						String old_domain=SysProp.getConfig(mContext, prop_name, "");
						if(which==0){
							  SysProp.setConfig(mContext, prop_name, "172.24.158.7");
						}else if(which==1){
							  SysProp.setConfig(mContext, prop_name, "jdh.media.example");
						}
						String new_domain=SysProp.getConfig(mContext, prop_name, "");
						Log.d(TAG, "old_domain:"+old_domain);
						Log.d(TAG, "new_domain:"+new_domain);
						 if(!new_domain.equals(old_domain)){
							    refreshRegion();
							    startUpdateService();
						}
						mAlertDialog.dismiss();
					}
				});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}
	
	
	@SuppressLint("SimpleDateFormat")
	private void initTime(){
		Log.i(TAG, "refresh Time");
		// The day view gets yyyy-MM-dd, the date view gets HH:mm, and the week view gets the full
		// weekday name in the default locale.
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat weekFormat=new SimpleDateFormat("EEEE");
		Date now = new Date();
		home_activity_day_time_txt.setText(dateFormat.format(now));
		Calendar calendar = Calendar.getInstance();
		home_activity_date_time_txt.setText(new SimpleDateFormat("HH:mm")
				.format(calendar.getTime()));
		home_activity_week_time_txt.setText(weekFormat.format(calendar.getTime()));
		
		// initTime is called from onCreate, onResume, the receiver and the handler. Removing any
		// pending 1001 before posting keeps a single five-second loop instead of starting another
		// one on each call.
		mHandler.removeMessages(1001);
		mHandler.sendEmptyMessageDelayed(1001, 5000);
	}
	
	
	
	private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.i("result", "receive timer intent");
			String action=intent.getAction();
			if (action.equals(TIME_ACTION)) {
				initTime();
			} else if (action.equals(WEATHER_ACTION)) {
				refreshWeather();
			}else if (action.equals(EXIT_ACTION)){  
				Log.i(TAG, "enter exit Action");
				finish();
			}else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")){
				// Only a change that leaves the device connected refreshes the region and clock; a
				// disconnect does nothing.
				if(LunchUtil.isNetworkConnected(mContext)){
					Log.i(TAG,"isNetWorkConnected");
					refreshRegion();
					initTime();
				}
			}
		};
	};
	
	/**
	 * 定时刷新时间
	 * */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Message 1001 runs initTime, which posts 1001 again, so the clock keeps refreshing
			// until onDestroy removes the message.
			switch (msg.what) {
			case  1001:
				initTime();
				break;

			default:
				break;
			}
		};
	};
	
	
	private void startIntentActivity(String position,String region){
		Intent intent=new Intent();
		intent.putExtra("media_category", position+"");
		// An empty region becomes the default city only in this intent; t_region itself is left
		// unchanged, unlike in startApp.
		intent.putExtra("region", TextUtils.isEmpty(region)?"北京":region);
		String domain=SysProp.getConfig(this, prop_name,"jdh.media.example");
	    intent.putExtra(prop_name, domain);
		intent.setClassName("com.lorvivel.media", "com.lorvivel.media.activity.MediaActivity");
		startActivity(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Colour keys open fixed media categories: red 5, green 3, yellow 2 or 1, blue 0. Their
		// events still reach super.onKeyDown below.
		if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_RED) {
			startApp(5);
		}else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_GREEN) {
			startApp(3);
		}else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_YELLOW) {
			// A jiangtang_type of "shenqu" opens category 2. Every other value, including
			// "nongcun" and an empty property, opens category 1.
			String _type=SysProp.get("jiangtang_type", "");
			LogHelper.d(TAG, "jiangtang_type:"+_type);
			if(_type.equals("shenqu")){
				startApp(2);
			}else if(_type.equals("nongcun")){
				startApp(1);
			}else {
				startApp(1);
			}
		}else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_BLUE) {
			startApp(0);
		}
		// Returning false without calling super keeps the default back handling from closing the
		// home screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			LogHelper.d(TAG, " KEYCODE_BACK");
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	public void startApp(int position){
		Intent intent=new Intent();
		intent.putExtra("media_category", position+"");
		// Unlike startIntentActivity, the default city is written back into t_region, so later
		// launches and the header logic see it as already set.
		if(TextUtils.isEmpty(t_region)){
			t_region="北京";
		}
		intent.putExtra("region", t_region);
		String domain=SysProp.getConfig(this, prop_name,"jdh.media.example");
		intent.putExtra(prop_name, domain);
		intent.setClassName("com.lorvivel.media", "com.lorvivel.media.activity.MediaActivity");
		startActivity(intent);
	}
	public void startSetting() {
		Intent intent = LunchUtil.getLaunchActivity("com.android.settings",
				this);
		startActivity(intent);
	}

	/**
	 * The single view shown enlarged. Each selection change unzooms the old view before this field
	 * is reassigned, so only the current one stays scaled.
	 */
	View mSelectedView = null;
	@SuppressLint("NewApi")
	private void zoomGridView() {
		if (mSelectedView != null) {
			// A 2% enlargement serves as the highlight for the focused item.
			mSelectedView.setScaleX(1.02f);
			mSelectedView.setScaleY(1.02f);
		}
	}

	@SuppressLint("NewApi")
	private void unZoomGridView() {
		if (mSelectedView != null) {
			mSelectedView.setScaleX(1.0f);
			mSelectedView.setScaleY(1.0f);
		}
	}
	
	private void bottomRequestFocus(){
		// The bottom grid is created unfocusable (see initGridData), so it must be made focusable
		// before requestFocus can move focus to it; selection resets to its first item.
		home_activity_grid_bottom.setFocusable(true);
		home_activity_grid_bottom.setSelection(0);
		home_activity_grid_bottom.requestFocus();
	}
	
	private void middleRequestFocus(){	
		home_activity_grid.setFocusable(true);
		home_activity_grid.requestFocus();
	}

	@SuppressLint("NewApi")
	private void initGridData() {
		home_activity_grid.setAdapter(adapter);
		middleRequestFocus();
		home_activity_grid.setSelection(0);
		home_activity_grid.setCallback(new KeyDownCallback() {
			@Override
			@SuppressLint("NewApi")
			public void onKeyDown() {
				int position = home_activity_grid.getSelectedItemPosition();
				Log.d(TAG, "onKeyDown:POSITION:" + position);
				unZoomGridView();
				// Down moves to the bottom grid only from the lower half of the middle grid.
				// Example: with 8 items, positions 4 to 7 jump down and positions 0 to 3 do not.
				if (position >= home_activity_grid.getCount() / 2) {
					Log.d(TAG, "setFocusable:" + position);
					bottomRequestFocus();
					mSelectedView = home_activity_grid_bottom.getChildAt(0);
					// The bottom grid's first child is reset to normal scale after it becomes
					// mSelectedView.
					unZoomGridView();
				}
			}

			@Override
			@SuppressLint("NewApi")
			public void onKeyUp() {
			}

			@Override
			@SuppressLint("NewApi")
			public void onKeyRight() {
				unZoomGridView();
				// Right on the last middle item also jumps to the bottom grid.
				if (home_activity_grid.getSelectedItemPosition() == home_activity_grid.getCount() - 1) {
					bottomRequestFocus();
					mSelectedView = home_activity_grid_bottom.getChildAt(0);
					unZoomGridView();
				}
			}

			@Override
			public void onKeyLeft() {
			}
		});
		home_activity_grid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "onItemSelected.." + position);
				unZoomGridView();
				mSelectedView = home_activity_grid.getSelectedView();
				zoomGridView();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		home_activity_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is sent as the media category, so item 0 opens category
				// "0".
				startIntentActivity(position+"", t_region);
		}
		});
		
		home_activity_grid_bottom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				unZoomGridView();
				mSelectedView = home_activity_grid_bottom.getSelectedView();
				zoomGridView();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		home_activity_grid_bottom.setAdapter(bottom_adapter);
		// Unfocusable at start so that focus stays in the middle grid until its key callbacks move
		// it here.
		home_activity_grid_bottom.setFocusable(false);
		home_activity_grid_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Bottom items: 0 launches a package's entry activity if one is found, 1 opens
				// settings, 2 opens the network dialog, and 3 opens a fixed page in the browser.
				if (position == 0) {
					Intent intent = LunchUtil.getLaunchActivity("com.android.rockchip",
							mContext);
					if(intent!=null){
						startActivity(intent);
					}
				} else if (position == 1) {
					startSetting();
				} else if (position == 2) {
					showDialog();
				} else if (position == 3) { 
					String url = "http://www.portal.example/";  
		            Intent viewIntent = new Intent("android.intent.action.VIEW",Uri.parse(url));  
		            startActivity(viewIntent);
				}
			}
		});
	
		home_activity_grid_bottom.setCallback(new KeyDownCallback() {
			@Override
			@SuppressLint("NewApi")
			public void onKeyUp() {
				unZoomGridView();
				// Up from the bottom grid returns focus to the middle grid and enlarges its
				// selected item again.
				middleRequestFocus();
				mSelectedView = home_activity_grid.getSelectedView();
				zoomGridView();
			}

			@Override
			public void onKeyRight() {
			}

			@Override
			public void onKeyLeft() {
				// Left on the first bottom item goes to the last middle item. getChildAt uses the
				// item count as a child index, which matches the position only while every item is
				// laid out as a child.
				if (home_activity_grid_bottom.getSelectedItemPosition() == 0) {
					unZoomGridView();
					middleRequestFocus();
					home_activity_grid.setSelection(home_activity_grid.getCount()-1);
					mSelectedView = home_activity_grid.getChildAt(home_activity_grid.getCount()
									- 1);
					zoomGridView();
				}
			}

			@Override
			public void onKeyDown() {
			}
		});
	}
	
	/*****云平台交互*********************************************************************************************/
	/**
	 * 获取地域信息
	 * */
	private void refreshRegion(){
		MediaCloudManager.getInstance(this).getRegion(new MediaCloudListener() {	
			@Override
			public void onResponse(String response) {
				Log.i(TAG,"getRegion is:"+response);
				if(!TextUtils.isEmpty(response)){
					if(response.contains("<html>") && response.contains("arubalp")){
						String url=response.substring(response.lastIndexOf("url=")+"url=".length());
						Log.i(TAG,"url is:"+url);
						url = url.substring(0, url.lastIndexOf('\''));
						Log.i(TAG,"url is:"+url);
						Uri portalUri = Uri.parse(url);
						String scheme = portalUri.getScheme();
						// Only http and https links are opened; any other scheme is dropped.
						if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
							Intent viewIntent = new Intent("android.intent.action.VIEW",portalUri);  
							viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					        startActivity(viewIntent);
						}
					}else if( response.contains("http://")){
						String url = "http://www.portal.example/";  
			            Intent browserIntent = new Intent("android.intent.action.VIEW",Uri.parse(url));  
			            startActivity(browserIntent);
					}else{
						try{
							List<String> keys = new ArrayList<String>();
							keys.add("data");
							// The Location is read from the JSON "data" key. equipAreaInfo sets
							// both the label and t_region, and a non-empty areaId is saved before
							// refreshWeather reads it back.
							Location location=JsonUtils.getBean(response, keys, "", Location.class);
							if(location!=null){
								Log.i(TAG,"location is:"+location);
								Log.i(TAG,"location.equipAreaInfo is:"+location.equipAreaInfo);
								Log.i(TAG,"location.areaId is:"+location.areaId);
								if(!TextUtils.isEmpty(location.equipAreaInfo)){
									home_activity_address_txt.setText(location.equipAreaInfo);
									t_region=location.equipAreaInfo; 
								}
								if(!TextUtils.isEmpty(location.areaId)){
									ShareParenceUtils.getInstance().saveLocationId(mContext, location.areaId);
									refreshWeather();
								}
							}
						}catch(Exception e){
							e.printStackTrace();
							// A parse exception is handled like a request error.
							handleErrorRegion();
						}
					}
				}
			}

			@Override
			public void onError(int err, String msg) {
				Log.i(TAG,"get regin err msg is:"+msg);
				handleErrorRegion();
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void handleErrorRegion(){
		// The default city and Constant.AREA_ID are used only when no region is known yet; the
		// weather is refreshed either way with whatever area id is saved.
		if(t_region.isEmpty()){
			home_activity_address_txt.setText("北京");
			t_region="北京";
			ShareParenceUtils.getInstance().saveLocationId(mContext, Constant.AREA_ID);
		}
		refreshWeather();
	}
	
	/**
	 * 获取天气信息
	 * */
	private void refreshWeather(){
		 String areaId=ShareParenceUtils.getInstance().getLocationId(mContext);
		 String forecastType="";
		 // The forecast type depends on whether AreaUtil lists the saved area id.
		 if(AreaUtil.isContains(areaId)){
			 forecastType="forecast_f";
		 }else{
			 forecastType="forecast_v";
		 }
		Log.i(TAG,"enter refreshWeather() areaId is:"+areaId+" forecast_type:"+forecastType);
		 MediaCloudManager.getInstance(this).getWeather(
				new MediaCloudListener() {	   
					@Override
					public void onResponse(String response) {
						Log.i(TAG,"response is:"+response);
						if(!TextUtils.isEmpty(response)){ 
							WeatherModel model=WeathJsonParse.getInstance().getWeathModel(response);
							if(model!=null){
								Log.i(TAG,"model.getDayWeather()"+model.getDayWeather());
								String resStr=model.getDayWeather();
								String timeTwo=model.getDayNightInterval();
								// An empty or "0" code becomes "00", which builds drawable names
								// such as day_weather_00. For the name lookup, parseInt drops
								// leading zeros: "00" becomes "0" and "07" becomes "7". A
								// non-numeric code goes to the catch, which shows a fixed sunny
								// label.
								if(TextUtils.isEmpty(resStr) || resStr.equals("0")){
									resStr="00";
								}
								try{
									String weatherBefore=Integer.parseInt(resStr)+"";
									Log.i(TAG,"weatherBefore is:"+weatherBefore);
									String weatherCN=CloudWeatcherUtil.mWeatheNames_CN.get(weatherBefore);
									home_activity_bottom_weather_txt.setText(weatherCN);
								}catch(Exception e){
									home_activity_bottom_weather_txt.setText("晴");
								}
								// The interval has the form "begin|end". Example: "06:00|18:00" at
								// 07:30 selects day_weather_<code>, and at 19:00 it selects
								// night_weather_<code>.
								String beginT=timeTwo.substring(0,timeTwo.indexOf("|"));
								String endT=timeTwo.substring(timeTwo.indexOf("|")+1,timeTwo.length());
								Date nowTime=new Date();
								// Zero-padded as HH:mm, like the bounds, so comparing them as text
								// orders them by time.
								String time=new SimpleDateFormat("HH:mm").format(nowTime);
								Log.i(TAG,"time is:"+time);
								String resultStr="";
								if(time.compareTo(beginT)>=0  && time.compareTo(endT)<=0) {
									resultStr="day_weather_"+resStr;
								}else{
									resultStr="night_weather_"+resStr;
								}
								Log.i(TAG,"resultStr is:"+resultStr);
								// getIdentifier returns 0 when no drawable has the built name.
								int resId=	getResources().getIdentifier(resultStr, "drawable", getPackageName());
								Log.i(TAG, "resId is:"+resId);
								home_acitivty_top_weather_img.setBackgroundResource(resId);
								// The temperature is shown as the day degree, then "℃~", then the
								// night degree and "℃".
								home_activity_bottom_temperature_txt.setText(model.getDayDegree()+"℃~"+model.getNightDegree()+"℃");
							}
						}
					}
					@Override
					public void onError(int err, String msg) {
						Log.i(TAG,"refreshWeather onError msg:"+msg);
						 
					}
		}, areaId,forecastType);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here and removing 1001 stops the clock loop and the receiver from touching
		// the views of a destroyed activity.
		unRegisterTimerBroadcast();
		mHandler.removeMessages(1001);
	}

}
