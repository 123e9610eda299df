/*
 * Starts the Singular library once per app session and reports purchases to it. The constructor
 * registers this object for app lifecycle events and builds a configuration helper for the
 * "singular" section, with this object as its delegate. When configuration arrives, the fetched
 * key and secret start the library if it has not started yet. onResume clears that guard on a new
 * session or app restart, so the next configuration callback starts it again. reportPurchase
 * parses the price text and sends it as revenue.
 */
package com.privotec.publishingsdk.psdksingular;

import android.util.Log;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.PSDKSingular;

import java.util.Map;

public class SingularImpl extends AppLifeCycleDelegate implements ConfigurationFetcherDelegate, PSDKSingular {

	private static final String TAG = SingularImpl.class.getSimpleName();
	/**
	 * Names read from the fetched configuration; both values must be non-empty before the library
	 * is started.
	 */
	private static final String SINGULAR_KEY = "key";
	private static final String SINGULAR_SECRET = "secret";

	/**
	 * Written on the UI thread inside onConfigurationFetched and cleared by onResume, so each
	 * session starts the library at most once.
	 */
	private boolean                     mReported;
    private PublishingSDKAppInfo        mAppInfo;
	private ConfigurationFetcherHelper  mConfigurationFetcherHelper;
		
	public SingularImpl(PublishingSDKAppInfo appInfo, Map<String, Object> config, AppLifeCycleMgr appLifeCycleMgr) {
		this.mReported = false;
		this.mAppInfo = appInfo;
		this.mConfigurationFetcherHelper = new ConfigurationFetcherHelper(config, "singular", this);
		appLifeCycleMgr.register(this);
	}

	@Override
	public void onConfigurationFetched(boolean succeed) {
		// The succeed flag is not checked; only the values the helper holds decide. The check and
		// the guard update run together inside one runnable on the activity's UI thread.
		mAppInfo.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				String key 		= mConfigurationFetcherHelper.getString(SINGULAR_KEY);
				String secret 	= mConfigurationFetcherHelper.getString(SINGULAR_SECRET);
				if ((key != null) && (!key.isEmpty()) && (secret != null) && (!secret.isEmpty()) && (!mReported))
				{
					mReported = true;
					Log.d(TAG, "SingularImpl reported start session");
					// Passes the application context from the activity, not the activity itself.
					Singular.init(mAppInfo.getActivity().getApplicationContext(), 
							new SingularConfig(key, secret)); 
				}
			}
		});
	}

	@Override
	public void onConnectivityChanged() {
		
	}

	@Override
	public void onResume(AppLifeCycleResumeState appLifeCycleResumeState, Object extraState) {
		// Only a new session or an app restart re-arms the start; other resume states keep the
		// guard as it is.
		if ((appLifeCycleResumeState == AppLifeCycleResumeState.ALCRS_NEW_SESSION) || (appLifeCycleResumeState == AppLifeCycleResumeState.ALCRS_RESTART_APP))
			mReported = false;
		
	}

	@Override
	public void reportPurchase(String price, String currencyCode) {
		// A null or unparsable price leaves this at 0 and takes the zero-price exit below. For
		// example, "abc" logs the exception and returns, while "4.99" with currency "EUR" reaches
		// revenue with 4.99.
		double dPrice = 0;
		if (price != null)
		{	
			try 
		    { 
				dPrice = Double.parseDouble(price);
			}
		    catch(NumberFormatException nfe) 
		    {
		        Log.d(TAG, "SingularImpl Exception: " + nfe.getLocalizedMessage());
		    }
		}
		
		if (dPrice == 0)
		{
			Log.d(TAG, "SingularImpl reportPurchase called with price zero");
			return;
		}
		
		
		if ((currencyCode == null) || (currencyCode.isEmpty()))
		{
			Log.d(TAG, "SingularImpl reportPurchase called without currency");
			return;
		}
		
		Singular.revenue(currencyCode, dPrice);
	}

}
