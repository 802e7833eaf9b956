// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdActivity), the activity that shows
// full-screen ads. The stand-in SDK never starts it; the code only compares its class name.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
