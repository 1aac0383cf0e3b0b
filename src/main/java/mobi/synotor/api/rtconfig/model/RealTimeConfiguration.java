/*
 * Holds the update settings that Gson reads from the configuration JSON, mapping snake_case keys
 * onto fields. The initializers give empty strings, false and an empty array when a key is absent.
 */
package mobi.synotor.api.rtconfig.model;

import com.google.gson.annotations.SerializedName;

public class RealTimeConfiguration
{
	@SerializedName("upgrade_url")
	private String upgradeUrl = "";

	@SerializedName("update_url")
	private String updateUrl = "";

	@SerializedName("force_update")
	private boolean forceUpdate = false;

	@SerializedName("version_codes")
	private int[] versionCodes = new int[0];

	RealTimeConfiguration() {}

	public String getUpgradeUrl() {
		return upgradeUrl;
	}

	public int[] getVersionCodes() {
		return versionCodes;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}
}
