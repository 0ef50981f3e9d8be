/*
 * Plain data object for one download: source URL, destination Uri, title, description, MIME type,
 * id and byte counts. Callers outside the package reach these through the setters and getters.
 */
package com.download.sdk;

import android.net.Uri;

public class DownTask {
	//下载ID
	String downId;
	//下载的网络地址
	String mSrcUrl;
	//下载后文件存放的目的地
	Uri mDestUri;
	//下载的文件的标题
	String mTitle;
	//下载的文件的描述
	String mDesc;
	//下载的文件的类型
	String mMimeType;
	/**
	 * There is no setter, so this stays null on tasks a caller builds; it is filled in within the
	 * package from the engine's cached record.
	 */
	Long mId;
	/**
	 * These byte counts are copied from the cached record when task lists are built; startTask
	 * does not read them.
	 */
	Long mCurSize;
	Long mTotalSize;
	
	public void setDescrition(String desc) {
		this.mDesc = desc;
	}
	public void setCurrentSize(Long curSize) {
		this.mCurSize = curSize;
	}
	public Long getCurrentSize() {
		return mCurSize;
	}
	public void setTotalSize(Long total) {
		this.mTotalSize = total;
	}
	public Long getTotalSize() {
		return mTotalSize;
	}

	public String getDownId() {
		return downId;
	}
	public void setDownId(String downId) {
		this.downId = downId;
	}
	public void setSrcUrl(String url) {
		this.mSrcUrl = url;
	}
	public void setDestUri(Uri uri) {
		this.mDestUri = uri;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public void setMimeType(String mimetype) {
		this.mMimeType = mimetype;
	}
	
	public Long getId() {
		return mId;
	}
	public String getSrcUrl() {
		return this.mSrcUrl;
	}
	public Uri getDestUri() {
		return this.mDestUri;
	}
	public String getTitle() {
		return this.mTitle;
	}
	public String getMimeType() {
		return this.mMimeType;
	}


}
