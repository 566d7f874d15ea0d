/*
 * Adapts one channel SDK to EUSDK by tracking an SDKState and turning channel callbacks into EUSDK
 * result codes. Subclasses supply the channel calls for init, login and pay, and may override the
 * logout and exit hooks. init hands the channel one shared login listener and one shared pay
 * listener, so later callbacks update the same state. login calls init first when the SDK is not
 * yet inited and runs again after initSuccess. pay requires a logged-in state and an available
 * network.
 */
package com.eu.sdk;

import android.text.TextUtils;

import com.eu.sdk.log.Log;

abstract class EuChannelSdkController implements InitController.ISdk {

    /**
     * Keep this declaration order, because isInited and isLogined compare ordinals: StateLogin
     * counts as inited but not as logged in.
     */
    enum SDKState {
        StateDefault,
        StateIniting,
        StateInited,
        StateLogin,
        StateLogined
    }

    /**
     * LoginListener
     */
    interface LoginStateListener {
        /**
         * LoginCallback, Login failure interface callback
         *
         * @param msg 错误信息
         */
        void loginFailure(String msg);

        /**
         * LoginCallback,  Login success the interface callback
         *
         * @param Uid login result
         */
        void loginSuccess(String Uid);
    }

    interface InitStateListener {
        /**
         * Initialization failure interface callback
         *
         * @param msg 错误信息
         */
        void initFailure(String msg);

        /**
         * Initialization success the interface callback
         */
        void initSuccess();
    }

    interface PayListener {
        /**
         * Pay failure interface callback.
         **/
        void payFailure();


        /**
         * Pay success the interface callback.
         **/
        void paySuccess();


        /**
         * Pay cancel the interface callback.
         **/
        void payCancel();
    }

    interface LogoutListener {
        /**
         * SDK Logout callback.
         **/
        void onLogout();
    }

    interface ExitListener {
        /**
         * SDK Exit callback.
         **/
        void onExit();
    }


    /**
     * One instance is used for every login, so a login result that arrives at any time updates the
     * same state field.
     */
    private LoginStateListener mLoginStateListener = new LoginStateListener() {

        @Override
        public void loginSuccess(String Uid) {
            // Moving to StateLogined is what lets pay pass its isLogined check.
            state = SDKState.StateLogined;
            EUSDK.getInstance().onLoginResult(Uid);
        }

        @Override
        public void loginFailure(String msg) {
            if (TextUtils.isEmpty(msg)) {
                msg = "login failure";
            }

            // 改成初始化完成状态，保证可以重新调用 login()
            state = SDKState.StateInited;
            // A login failure is reported with code 5, and "login failure" replaces an empty or
            // null message.
            EUSDK.getInstance().onResult(5, msg);
        }
    };

    /**
     * Channel pay outcomes map to code 10 for success, 11 for failure and 33 for cancel; pay also
     * uses 11 for its own rejections.
     */
    private PayListener mPayListener = new PayListener() {

        @Override
        public void paySuccess() {
            EUSDK.getInstance().onResult(10, "支付成功");
        }


        @Override
        public void payFailure() {
            EUSDK.getInstance().onResult(11, "支付失败");
        }


        @Override
        public void payCancel() {
            EUSDK.getInstance().onResult(33, "支付取消");
        }
    };

    /**
     * Set when login is called before init has finished, and cleared by whichever init callback
     * arrives first.
     */
    private boolean loginAfterInited = false;
    private EuChannelSdkController.SDKState state = EuChannelSdkController.SDKState.StateDefault;

    private boolean isInited() {
        // True for StateInited, StateLogin and StateLogined.
        return this.state.ordinal() >= EuChannelSdkController.SDKState.StateInited.ordinal();
    }

    private boolean isLogined() {
        return this.state.ordinal() >= EuChannelSdkController.SDKState.StateLogined.ordinal();
    }


    /**
     * The third argument gets the shared login listener and the fourth the shared pay listener.
     */
    protected abstract void callChannelSdkInit(final SDKParams params, final InitStateListener initStateListener,
                                               final LoginStateListener loginStateListener, final PayListener payListener);

    protected abstract void callChannelSdkLogin(final LoginStateListener loginStateListener);

    protected abstract void callChannelSdkPay(final PayParams payParams, PayListener payListener);

    protected void callChannelSdkLogout(final LogoutListener logoutListener) {
    }

    protected void callChannelSdkExit(final ExitListener exitListener) {
    }

    @Override
    public void init() {
        // Only a call made during StateIniting is ignored. From any other state init runs again;
        // a login (StateLogined) is kept through it, so pay still works after the main activity
        // is recreated.
        if (state == EuChannelSdkController.SDKState.StateIniting) {
            Log.d("EUSDK", "sdk now initing...");
            return;
        }

        // A logged-in state is left unchanged, so a repeated init does not drop the login.
        if (!isLogined()) {
            state = SDKState.StateIniting;
        }

        callChannelSdkInit(EUSDK.getInstance().getSDKParams(), new InitStateListener() {
            @Override
            public void initFailure(String msg) {
                // This sets StateDefault unconditionally, so the next login starts init again.
                state = SDKState.StateDefault;
                if (TextUtils.isEmpty(msg)) {
                    msg = "init fail";
                }

                EUSDK.getInstance().onResult(2, msg);
                // A login that was waiting for this init is reported as failed with code 5, and no
                // channel login is attempted.
                if (loginAfterInited) {
                    loginAfterInited = false;
                    EUSDK.getInstance().onResult(5, "login failed");
                }
            }

            @Override
            public void initSuccess() {
                if (!isLogined()) {
                    state = SDKState.StateInited;
                }
                EUSDK.getInstance().onResult(1, "init success");
                if (loginAfterInited) {
                    // The flag is cleared before login is called, so the waiting login runs once;
                    // state is now at least StateInited, so login goes on to the channel.
                    loginAfterInited = false;
                    EuChannelSdkController.this.login();
                }
            }
        }, mLoginStateListener, mPayListener);
    }

    void login() {
        // For example, a login from StateDefault sets the flag and starts init (StateIniting). A
        // second login during init sets the flag again, but init returns early, so one login
        // follows initSuccess.
        if (!isInited()) {
            loginAfterInited = true;
            init();
            return;
        }

        if (!SDKTools.isNetworkAvailable(EUSDK.getInstance().getContext())) {
            // Fails with code 0 and leaves the state unchanged.
            EUSDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }

        // StateLogin still counts as inited, so another login call during a login reaches the
        // channel again instead of being deferred.
        this.state = SDKState.StateLogin;
        callChannelSdkLogin(mLoginStateListener);
    }

    public void logout() {
        callChannelSdkLogout(new LogoutListener() {
            @Override
            public void onLogout() {
                EUSDK.getInstance().onLogout();
            }
        });
    }

    public void pay(PayParams params) {
        if (!isLogined()) {
            EUSDK.getInstance().onResult(11, "The sdk is not logined.");
            return;
        }

        if (!SDKTools.isNetworkAvailable(EUSDK.getInstance().getContext())) {
            EUSDK.getInstance().onResult(11, "The network now is unavailable");
            return;
        }

        callChannelSdkPay(params, mPayListener);
    }

    public void exit() {
        callChannelSdkExit(new ExitListener() {
            @Override
            public void onExit() {
                EUSDK.getInstance().onExit();
            }
        });
    }
}
