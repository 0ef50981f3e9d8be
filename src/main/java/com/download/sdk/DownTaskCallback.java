/*
 * Listener for one download's progress, completion and failure events, each carrying the download
 * id.
 */
package com.download.sdk;

public interface DownTaskCallback {

	void onProgress(Long id, int curSize, int totalSize, String percent);
	void onFinish(Long id);
	void onFailed(Long id, String reason);

}
