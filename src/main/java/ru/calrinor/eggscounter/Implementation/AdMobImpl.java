/*
 * Android implementation of the AdMob interface. init builds a smart banner pinned bottom-centre
 * and an interstitial. show, hide and showInterstitial only post message codes to a Handler, so
 * the view work runs on that Handler's thread. A requested interstitial is shown by its own load
 * listener as soon as it loads.
 */
package ru.calrinor.eggscounter.Implementation;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import ru.calrinor.eggscounter.R;
import ru.calrinor.eggscounter.gui.AdMob;

public class AdMobImpl implements AdMob{
	// admob
	private Context context;
	
    public AdView adView;
    public RelativeLayout.LayoutParams adParams;
    private InterstitialAd interstitialAd;

    /**
     * Codes carried in msg.what; each trigger method sends exactly one of them to the handler.
     */
    private final int SHOW = 1;
    private final int HIDE = 0;
    private final int SHOW_INTERSTITIAL = 2;

    private final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    private final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
	private final String ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";

	// ID устройств для тестов
    private final String TEST_DEVICE1 = "YOUR_TEST_DEVICE_ID";

    public AdMobImpl(){
    	adView = null;
		adParams = null;
		// Handler() binds to the Looper of the thread running this constructor, so messages are
		// handled there; the view calls are valid only if that is the UI thread.
		handler = new Handler() {
        	public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case SHOW:
	                	// adView stays null until init, so a SHOW or HIDE handled before init
	                	// throws.
	                	adView.setVisibility(View.VISIBLE);
	                	break;
                    case HIDE:
	                	adView.setVisibility(View.GONE);
	                	break;
                    case SHOW_INTERSTITIAL:
                    	// This only starts a load; the listener set in init shows the ad once it
                    	// arrives.
                    	AdRequest adRequestInterstitial = new AdRequest.Builder().build();
                    	interstitialAd.loadAd(adRequestInterstitial);
                    	break;
                }

            }
        };
    }
    
    /**
     * Must run before the other methods, since it creates both ad objects and stores the context
     * that getBannerHeight measures with.
     */
    public void init(Context context){
    	this.context = context;
		MobileAds.initialize(this.context,ADMOB_APP_ID);

		adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// FILL_PARENT is -1, the same value as RelativeLayout.TRUE, so both rules are switched on.
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.FILL_PARENT);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.LayoutParams.FILL_PARENT);

        adView = new AdView(this.context);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(ADMOB_BANNER_ID);
		adView.setId(R.id.adViewId);
		adView.setBackgroundColor(Color.BLACK);
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		adView.loadAd(adBuilder.build());

		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_ID);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		});
    }
    
    public void show(){
    	handler.sendEmptyMessage(SHOW);
    }
    
    public void hide(){
    	handler.sendEmptyMessage(HIDE);
    }
    
    public void pause(){
    	adView.pause();
    }
    
    public void resume(){
    	adView.resume();
    }
    
	public void showInterstitial() {
		handler.sendEmptyMessage(SHOW_INTERSTITIAL);
	}
    
	public void onDestroy(){
		if(adView!=null){adView.destroy();}
	}

	private Handler handler;

	@Override
	public int getBannerHeight() {
		// Smart banner height depends on the screen; a reported height of zero or less falls back
		// to 100 pixels.
		int heightInPixels = AdSize.SMART_BANNER.getHeightInPixels(context);
		if (heightInPixels <= 0) {
			heightInPixels = 100;
		}
		return heightInPixels;
	}
}
