/*
 * Fetches the remote configuration through a Volley queue and decides whether the installed app
 * must update. The helper is both success and error listener of the request it queues, so Volley
 * calls back into onResponse or onErrorResponse, and both clear the stored request. On success,
 * the installed version code is checked against the server's exempt list before
 * ConfigurationListener hears of a forced update. Context and listener are held weakly: if the
 * Context is gone, no request is made and the result is ignored, and if the listener is gone, the
 * forced update reaches no one.
 */
package mobi.synotor.api.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.lang.ref.WeakReference;

import mobi.synotor.api.rtconfig.io.RealTimeConfigRequest;
import mobi.synotor.api.rtconfig.model.RealTimeConfiguration;

public class RealtimeConfigurationHelper implements ErrorListener,
        Listener<RealTimeConfiguration> {

	private final WeakReference<Context> mContext;
	private final WeakReference<ConfigurationListener> mListener;

	/**
	 * The in-flight request that cancel reaches; it is null before makeRequest and after either
	 * callback.
	 */
	private Request mRequest;

	public RealtimeConfigurationHelper(Context aContext,
			ConfigurationListener aListener) {
		mContext = new WeakReference<Context>(aContext);
		mListener = new WeakReference<RealtimeConfigurationHelper.ConfigurationListener>(
				aListener);
	}

	/**
	 * Nothing is queued once the Context has been collected. A second call overwrites mRequest, so
	 * only the newest request stays cancellable.
	 */
	public void makeRequest(RequestQueue aRequestQueue, String aAccessToken) {
		final Context context = mContext.get();
		if (context != null) {
			mRequest = aRequestQueue.add(new RealTimeConfigRequest.Builder(
					aAccessToken, context.getPackageName()).build(this, this));
		}
	}

	public void cancel() {
		if (mRequest != null) {
			mRequest.cancel();
		}
	}

	@Override
	public void onErrorResponse(VolleyError aError) {
		mRequest = null;
		Log.i("RESPONCE", "Error");
	}

	@Override
	public void onResponse(RealTimeConfiguration aResult) {
		mRequest = null;
		final Context context = mContext.get();
		if (context != null) {
			try {
				final int versionCode = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionCode;
				final boolean forceUpdate = aResult.isForceUpdate();
				final boolean versionIgnored = contains(versionCode,
						aResult.getVersionCodes());

				// With force_update true and version_codes [12, 13], installed version 14 gets
				// update_url passed to the listener, while installed version 13 gets nothing
				// because listed versions are exempt.
				if (forceUpdate && !versionIgnored) {
					final ConfigurationListener listener = mListener.get();
					if (listener != null) {
						listener.onForceUpdate(aResult.getUpdateUrl());
					}
				}
			}
			 catch (Exception aTh) {
				// Failures such as the package not being found are logged and dropped, so the
				// listener never hears of them.
				Log.e("THREAD", aTh.toString());
			}
		}
	}

	// versionCodes.contains(versionCode)
	private static boolean contains(int pVersionCode, int[] pVersionCodes) {
		// A linear scan that stops at the first match; an empty array leaves the result false.
		boolean contained = false;

		for (int versionCode : pVersionCodes) {
			if (versionCode == pVersionCode) {
				contained = true;
				break;
			}
		}

		return contained;
	}

	public static interface ConfigurationListener {

		void onForceUpdate(String aUpdateUrl);
	}
}
