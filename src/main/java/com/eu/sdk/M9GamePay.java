/*
 * Payment adapter that accepts any method name and hands each pay request to the shared M9GameSDK
 * singleton.
 */
package com.eu.sdk;

import android.app.Activity;

public class M9GamePay implements IPay {

	private Activity context;


	public M9GamePay(Activity context) {
		this.context = context;
	}


	@Override
	public String getExtension() {
		return "";
	}


	@Override
	public boolean isSupportMethod(String methodName) {
		return true;
	}

	@Override
	public void pay(PayParams params) {
		M9GameSDK.getInstance().pay(params);
	}
}
