// Stand-in for the NGA ad network SDK's banner controller (cn.alletia.nga.properties
// .NGABannerController). showAd puts a placeholder in the request's container; closeAd takes it out.
package cn.alletia.nga.properties;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class NGABannerController implements NGAdController {
    private final NGABannerProperties properties;
    private TextView placeholder;

    public NGABannerController(NGABannerProperties properties) {
        this.properties = properties;
    }

    @Override
    public void showAd() {
        placeholder = new TextView(properties.getActivity());
        placeholder.setText("广告");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.rgb(0, 150, 136));
        placeholder.setTextColor(Color.WHITE);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                properties.getListener().onClickAd();
            }
        });
        float density = placeholder.getResources().getDisplayMetrics().density;
        properties.getContainer().addView(placeholder, (int) (320 * density), (int) (50 * density));
        properties.getListener().onShowAd();
    }

    @Override
    public void closeAd() {
        if (placeholder != null && placeholder.getParent() == properties.getContainer()) {
            properties.getContainer().removeView(placeholder);
        }
        properties.getListener().onCloseAd();
    }
}
