/*
 * Download adapter that forwards each of its three download overloads to ApkDownloadSDK with the
 * EUSDK context, ignores the activity passed to its constructor, and claims support for every
 * method name.
 */
package com.eu.sdk;

import android.app.Activity;

public class SmartDownload implements IDownload {
	public SmartDownload(Activity context){
	}

	@Override
	public void download(String packageName, String name, String url, String version, String md5, boolean slience, boolean force) {
		ApkDownloadSDK.getInstance().download(EUSDK.getInstance().getContext(),packageName,name,url,version,md5,slience,force);
	}

	@Override
	public void download(String packageName, String name, String url, String md5, boolean slience, boolean force) {
		ApkDownloadSDK.getInstance().download(EUSDK.getInstance().getContext(),packageName,name,url,md5,slience,force);
	}

	@Override
	public void download(String url, boolean slience, boolean force) {
		ApkDownloadSDK.getInstance().download(EUSDK.getInstance().getContext(),url,slience,force);
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return true;
	}
}
