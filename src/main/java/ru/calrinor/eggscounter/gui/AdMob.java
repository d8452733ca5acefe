/*
 * Banner and interstitial ad controls, kept free of ad SDK types.
 */
package ru.calrinor.eggscounter.gui;

public interface AdMob {

    public void show();
    public void hide();
    public void pause();
    public void resume();
    public void showInterstitial();
    public int getBannerHeight();

}
