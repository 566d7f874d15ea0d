// Stand-in for the login and pay SDK's event annotation (cn.gundam.sdk.shell.even.Subscribe),
// which can't be had here: marks a receiver method that takes the SDK event with this number.
package cn.gundam.sdk.shell.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int event();
}
