/*
 * Implements the AdMob interface with a banner AdView and an interstitial ad. show, hide and
 * showInterstitial only post message codes to a Handler, and the Handler does the actual view and
 * ad work on its own Looper thread. init must run first, because it stores the context used by
 * getBannerHeight and creates the interstitial. Its listener displays the interstitial as soon as
 * a load finishes. adView is a public field assigned by the caller, and show, hide, pause and
 * resume dereference it, so it has to be set before any of them is called.
 */
package ru.calrinor.eggscounter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import ru.calrinor.eggscounter.gui.AdMob;

public class OldAdMob implements AdMob {

    /**
     * Message codes read by the handler's switch: HIDE is 0, SHOW is 1 and SHOW_INTERSTITIAL is 2,
     * so each must stay distinct.
     */
    private final int SHOW  = 1;
    private final int HIDE = 0;
    private final int SHOW_INTERSTITIAL = 2;
    private final String ADMOB_INTERSTITIAL_ID = "ADMOB_INTERSTITIAL_ID_PLACEHOLDER";
    private final String TEST_DEVICE1 = "TEST_DEVICE_ID_1_PLACEHOLDER";
    private final String TEST_DEVICE2 = "TEST_DEVICE_ID_2_PLACEHOLDER";


    /**
     * Public and initially null: the hosting code creates the banner and its layout parameters and
     * assigns them here.
     */
    public AdView adView = null;
    public RelativeLayout.LayoutParams adParams = null;

    private InterstitialAd interstitialAd;

    private Context context;

    public OldAdMob() {
    }

    public void init (Context context) {
        this.context = context;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Showing from the load callback means one showInterstitial call leads to exactly
                // one display once its request finishes.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show ();
                }
            }
        });

    }

    @Override
    public void show() {
        handler.sendEmptyMessage(SHOW);
    }

    @Override
    public void hide() {
        handler.sendEmptyMessage(HIDE);
    }

    @Override
    public void pause() {
        adView.pause ();
    }

    @Override
    public void resume() {
        adView.resume ();
    }

    @Override
    public void showInterstitial() {
        handler.sendEmptyMessage(SHOW_INTERSTITIAL);
    }

    @Override
    public int getBannerHeight () {
        int height = AdSize.SMART_BANNER.getHeightInPixels(context);
        // When the smart banner height is not positive, 100 pixels is used, so callers always get
        // a usable layout offset.
        return (height > 0 ? height : 100);
    }

    /**
     * Created in a field initializer, so the no-argument Handler binds to the Looper of whichever
     * thread constructs OldAdMob; that thread's queue runs all the view and ad calls below.
     */
    private Handler handler = new Handler ()
    {
        @Override
        public void handleMessage (Message msg)
        {
            switch (msg.what)
            {
                case SHOW:
                {
                    adView.setVisibility (View.VISIBLE);
                    break;
                }
                case HIDE:
                {
                    adView.setVisibility (View.GONE);
                    break;
                }
                case SHOW_INTERSTITIAL:
                {

                    // Each request starts a new load; the listener set in init shows the ad once
                    // it arrives, so nothing is displayed here directly.
                    AdRequest request = new AdRequest.Builder().build();
                    interstitialAd.loadAd(request);

                    break;
                }

            }

        }
    };
}
