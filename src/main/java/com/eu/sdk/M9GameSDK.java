/*
 * Bridges the EU controller's init, login, pay and exit hooks to UCGameSdk through one lazily
 * created singleton. Init registers an event receiver that holds the init, login and pay
 * listeners, then starts the SDK. Later login and pay calls only start the SDK flow, and their
 * outcomes arrive through that receiver, so init must run first for results to reach a listener.
 * Exceptions thrown while starting a flow become failure callbacks on the listener passed to that
 * call.
 */
package com.eu.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.uc.gamesdk.UCGameSdk;

public class M9GameSDK extends EuChannelSdkController implements InitController.ISdk {
    private static M9GameSDK mInstance;

    private M9GameSDK() {
    }

    /**
     * Looked up from InitController on every call rather than cached, so each call uses whatever
     * activity InitController holds at that moment.
     */
    private Activity getActivity() {
        return InitController.getInstance().getActivity();
    }


    /**
     * Created on first use; M9GamePay and M9GameUser both reach this same instance through here.
     */
    public static M9GameSDK getInstance() {
        if (mInstance == null) {
            mInstance = new M9GameSDK();
        }

        return mInstance;
    }

    @Override
    protected void callChannelSdkExit(ExitListener listener) {
        try {
            // Exit is requested with no params. The result comes back through the event 15
            // handler, which calls EUSDK.onExit; if the SDK cannot exit, the listener reports
            // the exit itself.
            UCGameSdk.defaultSdk().exit(getActivity(), null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            listener.onExit();
        } catch (AliNotInitException e) {
            e.printStackTrace();
            listener.onExit();
        }

    }

    @Override
    protected void callChannelSdkInit(SDKParams params, final InitStateListener listener, final LoginStateListener loginStateListener, final PayListener payListener) {
        // Registered before initSdk so the init result events have a handler; the listeners
        // captured here serve all later login and pay results.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(new SDKEventReceiver() {
            @Subscribe(event = 1)
            private void onInitSucc() {
                listener.initSuccess();
            }

            @Subscribe(event = 2)
            private void onInitFailed(String msg) {
                listener.initFailure(msg);
            }

            @Subscribe(event = 4)
            private void onLoginSucc(String accountInfo) {
                // Empty or null account info is treated as a login failure with a fixed message
                // rather than a success.
                if (TextUtils.isEmpty(accountInfo)) {
                    if (loginStateListener != null)
                        loginStateListener.loginFailure("暂不支持离线试玩");

                } else
                    loginStateListener.loginSuccess(accountInfo);
            }

            @Subscribe(event = 5)
            private void onLoginFailed(String msg) {
                loginStateListener.loginFailure(msg);
            }

            @Subscribe(event = 15)
            private void onExit(String msg) {
                EUSDK.getInstance().onExit();
            }


            // A cancelled exit reports nothing to any listener.
            @Subscribe(event = 16)
            private void onExitCanceled(String arg) {

            }

            @Subscribe(event = 7)
            private void onPaySucc(Bundle data) {
                // Success is reported only when a pay listener was given at init, and before the
                // result bundle is touched.
                if (payListener != null) {
                    payListener.paySuccess();
                }
                String response = data.getString("response");
                // 获取支付信息
                data.putString("result", "00");
            }

            @Subscribe(event = 8)
            private void onPayFail(String msg) {
                if (payListener != null)
                    payListener.payFailure();
            }
        });

        try {

            int gameId = params.getInt("UCGameId"); //UC游戏编号
            ParamInfo gParams = new ParamInfo();
            gParams.setGameId(gameId);
            // Portrait is the default; an activity whose configuration reports
            // ORIENTATION_LANDSCAPE switches it to LANDSCAPE, while any error reading the
            // configuration leaves it portrait.
            UCOrientation orientation = UCOrientation.PORTRAIT;
            try {
                int orientationConfig = getActivity().getResources().getConfiguration().orientation;
                if (orientationConfig == Configuration.ORIENTATION_LANDSCAPE)
                    orientation = UCOrientation.LANDSCAPE;
            } catch (Exception e) {
                e.printStackTrace();
            }
            gParams.setOrientation(orientation); //SDK初始化游戏横竖屏方向，可选值：UCOrientation.LANDSCAPE / UCOrientation.PORTRAIT

            cn.gundam.sdk.shell.param.SDKParams sdkParams = new cn.gundam.sdk.shell.param.SDKParams();
            sdkParams.put("gameParams", gParams);
            sdkParams.put("game_had_request_permission", true);

            UCGameSdk.defaultSdk().initSdk(getActivity(), sdkParams);

        } catch (AliLackActivityException e) {
            // Only a missing activity is caught here and reported as init failure with the full
            // stack trace; other exceptions propagate out of this method.
            e.printStackTrace();
            listener.initFailure(Log.getStackTraceString(e));
        }
    }

    @Override
    protected void callChannelSdkLogin(LoginStateListener listener) {
        cn.gundam.sdk.shell.param.SDKParams sdkParams = null;
        try {
            // Only starts login; the outcome arrives through events 4 and 5 to the listener
            // registered at init, so this method's listener hears only of exceptions thrown here.
            UCGameSdk.defaultSdk().login(getActivity(), sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.loginFailure(Log.getStackTraceString(e));
        }
    }

    @Override
    protected void callChannelSdkPay(PayParams params, PayListener listener) {
        // The price goes in as text via String.valueOf, and the order ID is sent as cp_order_id.
        cn.gundam.sdk.shell.param.SDKParams sdkParams = new cn.gundam.sdk.shell.param.SDKParams();
        sdkParams.put("app_name", SDKTools.getApplicationName(getActivity()));    //游戏应用名称
        sdkParams.put("product_name", params.getProductName());    //商品名称
        sdkParams.put("order_amount", String.valueOf(params.getPrice()));            //订单金额
        sdkParams.put("notify_url", params.getPayNotifyUrl());//支付回调的服务器地址

        sdkParams.put("cp_order_id", params.getOrderID());//获取订单号
        try {
            // Success or failure later comes through events 7 and 8 to the init-time pay listener;
            // this listener only hears of exceptions thrown while starting the payment.
            UCGameSdk.defaultSdk().pay(getActivity(), sdkParams);
        } catch (Exception e) {
            {
                e.printStackTrace();
                Log.d("EUSDK", "charge failed - Exception: " + e.toString() + "\n");
                if (listener != null)
                    listener.payFailure();
            }
        }
    }
}
