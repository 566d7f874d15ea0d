/*
 * Checks the agreement window that the main activity shows on start. On agreeing, the choice is
 * saved, EUAgreement callbacks answer true and the channel init is let to finish. On refusing, an
 * exit confirmation appears that can end the process. restartProcess() keeps the saved choice, so
 * a second start answers at once. One test checks AgreementWindowDialog's own listeners on another
 * activity. Another taps a link in the message text and inspects the browser intent.
 */
package com.eu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.eu.sdk.plugin.EUAgreement;
import com.eu.sdk.ui.AgreementWindowDialog;
import com.eu.sdk.utils.dev.Observers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.alletia.nga.R;

public class AgreementTest extends EuSdkTestBase {

    /**
     * Returns null when no view with that id is in the decor view. The tests use this to tell that
     * the agreement window is gone.
     */
    private static String text(Activity a, int id) {
        TextView v = a.getWindow().getDecorView().findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    private static void click(Activity a, int id) {
        a.getWindow().getDecorView().findViewById(id).performClick();
    }

    @Test
    public void agreeingStoresTheFlagCallsBackAndStartsTheChannelSdk() throws Exception {
        final List<Boolean> results = new ArrayList<Boolean>();
        // As the ad SDK does at the application's start.
        EUAgreement.getInstance().addCallback(new IAgreement.Callback() {
            public void onResult(boolean succeed) {
                results.add(succeed);
            }
        });
        // This observer shows that init starts before the user agrees but ends only after.
        Observers.Listener observer = new Observers.Listener() {
            public void onDoInitStart(Activity activity) {
                events.add("init start");
            }

            public void onDoInitEnd(Activity activity) {
                events.add("init end");
            }
        };
        Observers.addListener(observer);
        try {
            Activity main = createMain().get();
            idle();
            assertEquals("用户协议和隐私政策", text(main, R.id.title));
            assertTrue(text(main, R.id.message).startsWith("欢迎来到本游戏！请您仔细阅读《用户协议》和《隐私政策》"));
            assertTrue(results.isEmpty());
            // init start is already recorded while the window waits. results stays empty until a
            // button is pressed.
            assertEquals("[init start]", events.toString());

            click(main, R.id.btn_positive);
            // Advances the main looper 100 ms so delayed work posted by the click runs; idle()
            // then drains what that work queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            idle();
            assertEquals("[true]", results.toString());
            assertNull(text(main, R.id.title));
            // After agreeing, init ends and result 1 follows, and the title view is gone with the
            // window.
            assertEquals("[init start, init end, result 1]", events.toString());
        } finally {
            // The listener is static, so it is removed in finally to keep it out of later tests.
            Observers.removeListener(observer);
        }

        // The next start answers at once, without a window.
        restartProcess();
        results.clear();
        EUAgreement.getInstance().addCallback(new IAgreement.Callback() {
            public void onResult(boolean succeed) {
                results.add(succeed);
            }
        });
        Activity again = createMain().get();
        // No idle() is needed: with the flag saved, the callback answers true during the
        // activity's creation.
        assertEquals("[true]", results.toString());
        assertNull(text(again, R.id.title));
    }

    @Test
    public void refusingAsksToExitAndExitEndsTheApp() {
        Activity main = createMain().get();
        // Refusing swaps in the exit confirmation. Its positive button returns to the agreement,
        // and a second refusal shows a negative button labelled 退出.
        click(main, R.id.btn_negative);
        assertEquals("退出确认", text(main, R.id.title));
        click(main, R.id.btn_positive);
        assertEquals("用户协议和隐私政策", text(main, R.id.title));
        click(main, R.id.btn_negative);
        assertEquals("退出", ((TextView) main.getWindow().getDecorView().findViewById(R.id.btn_negative)).getText().toString());

        SecurityManager old = System.getSecurityManager();
        // This SecurityManager allows everything but turns System.exit into an exception, so the
        // test can see status 0 without the JVM ending. The old one is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(main, R.id.btn_negative);
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // The activity is finishing, and no result 1 was ever reported.
        assertTrue(main.isFinishing());
        assertFalse(events.contains("result 1"));
    }

    @Test
    public void theWindowsKeyAndDismissListenersHearItsKeysAndItsDismiss() {
        Activity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        AgreementWindowDialog dialog = new AgreementWindowDialog(other);
        final List<String> heard = new ArrayList<String>();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                heard.add("key " + keyCode);
                return true;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                heard.add("dismiss");
            }
        });
        idle();
        // A key sent to the host activity reaches the dialog's key listener. dismiss() then
        // reaches the dismiss listener, in that order.
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        dialog.dismiss();
        assertEquals("[key " + KeyEvent.KEYCODE_SEARCH + ", dismiss]", heard.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOnALinkInTheTextOpensTheBrowser() {
        Activity main = createMain().visible().get();
        TextView message = main.getWindow().getDecorView().findViewById(R.id.message);
        Spanned spanned = (Spanned) message.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The tap point is the midpoint of the last clickable span's text range. It is mapped
        // through the layout to just above that line's baseline, so the tap lands on the link's
        // glyphs.
        int at = (spanned.getSpanStart(links[links.length - 1]) + spanned.getSpanEnd(links[links.length - 1])) / 2;
        Layout layout = message.getLayout();
        float x = message.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at);
        float y = message.getTotalPaddingTop() + layout.getLineBaseline(layout.getLineForOffset(at)) - 1;
        // A down and then an up at the same point make one tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            message.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        // EUBrowser's start, not the framework's URLSpan's (which has no FLAG_ACTIVITY_NEW_TASK).
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/privacy-policy.html", intent.getDataString());
    }
}
