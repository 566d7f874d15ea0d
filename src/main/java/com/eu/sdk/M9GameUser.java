/*
 * User adapter that exposes only login and exit, forwards both to the M9GameSDK singleton, and
 * registers that singleton with InitController when constructed.
 */
package com.eu.sdk;

import android.app.Activity;

import com.eu.sdk.utils.Arrays;

public class M9GameUser extends EUUserAdapter {

	private Activity context;
	private String[] supportedMethods = {"login", "exit"};


	public M9GameUser(Activity context) {
		this.context = context;
		InitController.getInstance().setEusdkReady(M9GameSDK.getInstance());
	}


	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods, methodName);
	}

	@Override
	public void exit() {
		M9GameSDK.getInstance().exit();
	}

	@Override
	public void login() {
		M9GameSDK.getInstance().login();
	}
}
