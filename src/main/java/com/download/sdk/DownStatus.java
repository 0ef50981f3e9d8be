/*
 * Plain holder for one download's id, downloaded and total bytes, and status code.
 */
package com.download.sdk;

public class DownStatus {

	Long mId;
	int mCurrentBytes;
	int mTotalBytes;
	int mStatus;

}
