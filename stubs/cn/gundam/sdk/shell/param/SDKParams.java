// Stand-in for the login and pay SDK's parameter map, passed to init, login and pay.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
