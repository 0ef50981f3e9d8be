/*
 * Shared constants: key names for passing download data, a default weather area id, the download
 * folder, message codes and update broadcast names.
 */
package com.lorvivel.launcher.util;

import android.os.Environment;

public class Constant {
	public final static String PACKAGENAME = "PACKAGENAME";
	public final static String MID = "MID";
	public final static String ID = "ID";
	public final static String PATH = "PATH";
	public final static String MD5 = "MD5";
    public final static String STATES = "STATES";
    
    public static final String AREA_ID = "101010300"; // 天气预设区域 默认的是北京
    
    public static final String DOWNMINETYPE = "application/cn.trinea.download.file";
    /**
     * DOWNPATH is declared below but is a compile-time String constant, so it is inlined here and
     * the path ends in ".launcher_nky/", not "null".
     */
    public static final String DOWNLOADDIR = Environment.getExternalStorageDirectory() + "/" + Constant.DOWNPATH;
    public static final String DOWNPATH = ".launcher_nky/";
    public static final String DOWN_PATH = DOWNPATH;
    
    
//  处理事件
    public static final int EXIT = 0x1001;
    /**
     * 0x3E9 is 1001 decimal, while EXIT is 0x1001, 4097, so a handler switching on both never
     * confuses them.
     */
    public static final int INSTALL_FINISH = 0x3E9;

//  更新广播
    public static final String UPDATE_ACTION = "com.lorvivel.update.receiver";
    public static final String UPDATE_PKG = "com.lorvivel.update";
}
