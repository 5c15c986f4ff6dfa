/*
 * Forwards each lifecycle callback of activities that extend it to BelnezaSdk. When the SDK is
 * initialized, it also applies the SDK language on create and caches the offer list on pause.
 * Configuration changes reach the superclass only after BelnezaSdk has adjusted them.
 */
package com.belneza;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Base activity that forwards the activity states to the SDK
 * and applies the SDK language.
 *
 */
public class BelnezaSdkBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied only after SDK init, since Language.setSystemLanguage reads
        // BelnezaSdk.applicationContext.
        if(BelnezaSdk.isInit) {
            Language.setSystemLanguage(BelnezaSdk.lang);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		BelnezaSdk.onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BelnezaSdk.onActivityPause(this);
        if(BelnezaSdk.isInit) {
            BelnezaSdk.cacheOfferList(this);
        }
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		BelnezaSdk.onActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		BelnezaSdk.onActivityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BelnezaSdk.onActivityDestroy(this);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v("onConfigurationChanged");
        // The superclass receives the configuration that BelnezaSdk.getNewConfiguration derives
        // from newConfig, not newConfig itself.
        super.onConfigurationChanged(BelnezaSdk.getNewConfiguration(this, newConfig));
    }
}
