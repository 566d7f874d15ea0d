// Stand-in for the login and pay SDK's login screen (cn.uc.gamesdk.LoginActivity), which UCGameSdk.login
// starts over the game: a plain screen with one word that stays until closed (back).
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(word());
        setContentView(text);
    }

    /** The word the screen shows. */
    String word() {
        return "登录";
    }
}
