// Stand-in for the login and pay SDK's screen orientation setting.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT,
    LANDSCAPE
}
