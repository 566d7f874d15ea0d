// Stand-in for the login and pay SDK's pay screen (cn.uc.gamesdk.PayActivity), which UCGameSdk.pay
// starts over the game: the login screen's plain screen with another word, until closed (back).
package cn.uc.gamesdk;

public class PayActivity extends LoginActivity {
    @Override
    String word() {
        return "支付";
    }
}
