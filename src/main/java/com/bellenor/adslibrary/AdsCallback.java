package com.bellenor.adslibrary;

/**
 * Receives the outcome of an ad load: failure text, loaded ad data, or a click.
 */
public interface AdsCallback {
    public void onAdFail(String info);
    public void onAdDataFinish(Object object);
    public void onAdClicked(Object object);
}
