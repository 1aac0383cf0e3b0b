/*
 * Builds a Volley request that posts to a fixed configuration endpoint and turns the JSON reply
 * into a RealTimeConfiguration with Gson. The constructor is package-private, so outside code goes
 * through Builder. Builder puts the access token and package name into the Settings as GET
 * parameters, then sets manual caching with a one-week time-to-live on the request.
 */
package mobi.synotor.api.rtconfig.io;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.Gson;

import mobi.synotor.api.BaseRequest;
import mobi.synotor.api.rtconfig.model.RealTimeConfiguration;

public class RealTimeConfigRequest extends BaseRequest<RealTimeConfiguration>
{
	private static final String CONFIG_EXT = "/config";

	RealTimeConfigRequest(BaseRequest.Settings aSettings,
						  Listener<RealTimeConfiguration> aListener,
						  ErrorListener aErrorListener)
	{
		super(aSettings, aListener, aErrorListener);
	}

	@Override
	protected RealTimeConfiguration parseResponse(String aResponse)
	{
		// Gson runs the model's no-argument constructor, so keys missing from the JSON keep the
		// field initializer defaults.
		return new Gson().fromJson(aResponse, RealTimeConfiguration.class);
	}

	public static class Builder
	{
		private final String mAccessToken;
		private final String mPackageName;

		public Builder(String aAccessToken, String aPackageName) {
			mAccessToken = aAccessToken;
			mPackageName = aPackageName;
		}

		public RealTimeConfigRequest build(Listener<RealTimeConfiguration> aListener,
										   ErrorListener aErrorListener)
		{
			final BaseRequest.Settings settings =
					new BaseRequest.Settings(Method.POST, "https://config-service.example" + CONFIG_EXT);

			// Both values go in as GET parameters even though the method is POST, and the access
			// token is sent under the name application_id.
			settings.setGetParam("application_id", mAccessToken);
			settings.setGetParam("package", mPackageName);

			final RealTimeConfigRequest request =
					new RealTimeConfigRequest(settings, aListener, aErrorListener);
			request.setCachingStrategy(BaseRequest.CachingStrategy.MANUAL);
			// one week in seconds
			request.setCachingTtl(604800L);

			return request;
		}
	}
}
