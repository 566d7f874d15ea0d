// Stand-in for the login and pay SDK's event receiver (cn.gundam.sdk.shell.even.SDKEventReceiver):
// the game subclasses it with @Subscribe methods, which the UCGameSdk stand-in calls.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
