/*
 * Builds Amazon URLs from an ASIN or from search text. Image links are plain string concatenation,
 * while item and search links go through Uri.Builder so that query values get encoded, and each
 * carries the associate tag. All builders except getMarketURI are static; getMarketURI needs an
 * instance and a Context to append the package name.
 */
package mobi.synotor.api.utils;

import android.content.Context;
import android.net.Uri;

public class AmazonUtils {

	private static final String AMAZON_DOMAIN = "http://www.amazon.com";
	private static final String SEARCH_DOMAIN = AMAZON_DOMAIN + "/gp/search";
	private static final String IMAGE_DOMAIN = "http://rcm-images.amazon.com/images/P/";
	private static final String ITEM_DOMAIN = AMAZON_DOMAIN + "/exec/obidos/ASIN/";
	private static final String ASSOCIATE_ID = "YOUR_ASSOCIATE_TAG";
	private static String marketLink = "http://www.amazon.com/gp/mas/dl/android?p=";

	/**
	 * The ASIN is concatenated without escaping, so a null ASIN becomes the text null in the URL.
	 */
	public static String getImageURL(String ASIN) {
		return IMAGE_DOMAIN + ASIN + ".01.LZZZZZZZ.jpg";
	}

	/**
	 * Differs from getImageURL only in the file suffix; ArtGrabberUtils probes and measures the
	 * getImageURL form.
	 */
	public static String getImageThumbnailURL(String ASIN) {
		return IMAGE_DOMAIN + ASIN + ".01.MZZZZZZZ.jpg";
	}

	public static String getItemURL(String ASIN) {
		Uri.Builder uri = Uri.parse(ITEM_DOMAIN + ASIN).buildUpon();
		uri.appendQueryParameter("tag", ASSOCIATE_ID);
		return uri.build().toString();
	}

	public static String getSearchUrl(String query) {
		Uri.Builder uri = Uri.parse(SEARCH_DOMAIN).buildUpon();
		uri.appendQueryParameter("ie", "UTF8");
		// appendQueryParameter percent-encodes the query, so "abbey road" is sent as abbey%20road.
		uri.appendQueryParameter("keywords", query);
		uri.appendQueryParameter("tag", ASSOCIATE_ID);
		uri.appendQueryParameter("index", "music");
		uri.appendQueryParameter("linkCode", "ur2");
		uri.appendQueryParameter("camp", "1789");
		uri.appendQueryParameter("creative", "9325");
		return uri.build().toString();
	}

	public AmazonUtils() {
	}

	public Uri getMarketURI(Context context) {
		return Uri.parse(marketLink + context.getPackageName());
	}
}
