// Stand-in for Facebook Audience Network (com.facebook.ads.AdError): the error type of
// AdListener.onError. The stand-in SDK's plain local ad never fails, so none is made.
package com.facebook.ads;

/**
 * Has no getErrorCode or getErrorMessage, which the SDK's AdError provides.
 */
public class AdError {
}
