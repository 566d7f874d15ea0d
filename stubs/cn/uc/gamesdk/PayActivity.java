// Stand-in for the login and pay SDK's pay screen (cn.uc.gamesdk.PayActivity), which UCGameSdk.pay
// starts over the game: a plain screen with one word that stays until closed (back).
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("支付");
        setContentView(text);
    }
}
