// Stand-in for the login and pay SDK's exception thrown when it is called before init succeeded.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException() {
        super("sdk not inited");
    }
}
