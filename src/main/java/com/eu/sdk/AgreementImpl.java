/*
 * Shows a one-time consent dialog for the user agreement and privacy policy, with its text taken
 * from the SDK parameter AGREEMENT_TEXT. showDialog skips the dialog and reports true at once if
 * acceptance was saved in preferences earlier. Otherwise a single dialog is reused: declining
 * swaps its content to an exit confirmation, and continuing swaps it back, so the two setter
 * methods call each other. Accepting stores the flag and then reports true after a short delay on
 * the main thread.
 */
package com.eu.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.eu.sdk.plugin.EUBrowser;
import com.eu.sdk.ui.AgreementTextView;
import com.eu.sdk.ui.AgreementWindowDialog;
import com.eu.sdk.utils.PreferenceHelper;

public class AgreementImpl implements IAgreement {

	/**
	 * Preference key for the saved acceptance. Once it is true, later showDialog calls never build
	 * the dialog.
	 */
	private static final String SP_KEY_AGREED = "eu_plugin_agreement_agreed_agreement";

	private Activity context;
	private Callback mAgreedCallback;
	private AgreementWindowDialog mDialog;
	private String mAgreementText;

	public AgreementImpl(Activity act) {
		context = act;
		mAgreementText = EUSDK.getInstance().getSDKParams().getString("AGREEMENT_TEXT");
	}

	private String getAgreementText() {
		return mAgreementText;
	}

	private void setDialogAsAgreementAlert(final AgreementWindowDialog dialog) {
		String agreementText = getAgreementText();
		dialog.setTitle("用户协议和隐私政策")
				.setMessage(agreementText,
						new AgreementTextView.IOnUrlClickListener() {
							@Override
							public void onClick(String url) {
								EUBrowser.getInstance().openBrowserPage(url,
										true, false, "");
							}
						});
		// Swallow the search key so it cannot act on the dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		dialog.setPositiveButton("同意", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.setPositiveButton("加载中...", null);
				// The flag is saved before the callback is checked, so acceptance persists even
				// when no callback was stored.
				PreferenceHelper.setBoolean(context, SP_KEY_AGREED, true);
				if (mAgreedCallback != null) {
					Handler handler = new Handler(Looper.getMainLooper()) {
					};
					// The result is delivered 100 ms later on the main looper, and the dialog is
					// dismissed only after the callback returns. With no callback, the dialog
					// stays open showing the loading label.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mAgreedCallback.onResult(true);
							dialog.dismiss();
						}
					}, 100);
				}
			}
		});

		dialog.setNegativeButton("不同意", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDialogAsExitAlert(dialog);
			}
		});
	}

	private void setDialogAsExitAlert(final AgreementWindowDialog dialog) {
		dialog.setTitle("退出确认")
				.setMessage(
						"　　为支撑应用和服务的正常运行，如您不同意《用户协议》和《隐私政策》，将无法进行游戏。请确认是否退出游戏？",
						null);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		dialog.setPositiveButton("继续游戏", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDialogAsAgreementAlert(dialog);
			}
		});

		dialog.setNegativeButton("退出", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishes the SDK's current activity and then ends the whole process.
				EUSDK.getInstance().getContext().finish();
				System.exit(0);
			}
		});
	}

	@Override
	public boolean isSupportMethod(String method) {
		// Claims support for every method name.
		return true;
	}

	@Override
	public void showDialog(Callback callback) {
		if (PreferenceHelper.getBoolean(context, SP_KEY_AGREED)) {
			callback.onResult(true);
			return;
		}
		// Kept so the agree button can reach it; each new call that shows the dialog replaces it.
		mAgreedCallback = callback;

		mDialog = new AgreementWindowDialog(context);

		setDialogAsAgreementAlert(mDialog);
	}
}
