/*
 * Finds album cover art by searching MusicBrainz for releases and then taking an image from Amazon
 * by ASIN or from the Cover Art Archive by release id. getAlbumArt searches releases by title,
 * keeps those scoring at least 80, optionally narrows them to matched artists scoring at least 90,
 * and passes them to getBestUrl. With an artist given but no title hits, getBestMatch instead
 * lists that artist's releases and keeps names within a fuzzy edit distance of the query. Every
 * network call goes through NetworkUtils.getResponse and blocks, and failures are printed and
 * turned into null or empty results rather than thrown.
 */
package mobi.synotor.api.utils.artgrabber;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.OkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.synotor.api.musicbrainz.model.CoverArtMetadataResult;
import mobi.synotor.api.musicbrainz.model.MusicBrainzArtist;
import mobi.synotor.api.musicbrainz.model.MusicBrainzArtistAlbumsSearchResult;
import mobi.synotor.api.musicbrainz.model.MusicBrainzArtistSearchResult;
import mobi.synotor.api.musicbrainz.model.MusicBrainzRelease;
import mobi.synotor.api.musicbrainz.model.MusicBrainzReleaseSearchResult;
import mobi.synotor.api.utils.AmazonUtils;
import mobi.synotor.api.utils.NetworkUtils;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.HyphenStyle;

public class ArtGrabberUtils {

	private static OkHttpClient client;
	private static final String TAG = ArtGrabberUtils.class.getSimpleName();

	// This is the entry point to get an album
	public static AlbumArtMetadata getAlbumArt(String query) {
		// A null or empty query, or a search with no releases, returns null without further
		// network calls.
		AlbumArtMetadata mdata = null;

		if (query == null)
			return mdata;

		if (query.isEmpty())
			return mdata;

		List<MusicBrainzRelease> releases = getAlbums(query);
		if (releases == null || releases.isEmpty())
			return mdata;
		// Filtering can leave an empty list, in which case getBestUrl returns null.
		releases = filterScores(releases);
		mdata = getBestUrl(query, releases);

		return mdata;

	}

	public static AlbumArtMetadata getAlbumArt(String query, String artistName) {
		AlbumArtMetadata mdata = null;

		if (query == null)
			return mdata;
		if (query.isEmpty())
			return mdata;

		if (artistName == null)
			return mdata;
		if (artistName.isEmpty())
			return mdata;

		List<MusicBrainzRelease> releases = getAlbums(query);

		// Only an empty title search falls back to the artist's catalogue. A search whose releases
		// are all filtered out does not fall back and ends in null.
		if (releases == null || releases.isEmpty()) {
			mdata = getBestMatch(query, artistName);
		} else {
			releases = filterScores(releases);
			releases = filterByArtist(releases, artistName);
			mdata = getBestUrl(query, releases);
		}

		return mdata;
	}

	// Return Best URL
	private static AlbumArtMetadata getBestUrl(String query,
			List<MusicBrainzRelease> releases) {
		// Builds one candidate per release with its MBID and ASIN, then makes two passes. The
		// first pass takes the first Amazon image that exists as a provisional pick. The second
		// pass stops at the first candidate whose archive lookup gives a URL and may replace the
		// pick with it.
		ArrayList<AlbumArtMetadata> mdatas = new ArrayList<AlbumArtMetadata>();

		for (MusicBrainzRelease release : releases) {
			AlbumArtMetadata mdata = new AlbumArtMetadata(query);
			mdata.setMBID(release.getId());
			mdata.setASIN(release.getASIN());
			mdatas.add(mdata);
		}
		AlbumArtMetadata mdata = null;

		for (AlbumArtMetadata candidate : mdatas) {
			String ASIN = candidate.getASIN();

			if (ASIN == null)
				continue;

			// hasAmazonImage accepts only an image/jpeg content type, so a missing image usually
			// fails here before any size download.
			if (NetworkUtils.hasAmazonImage(AmazonUtils.getImageURL(ASIN))) {
				String candidateUrl = AmazonUtils.getImageURL(ASIN);
				Dimensions dmns = getDimensions(candidateUrl);
				mdata = new AlbumArtMetadata(query);
				mdata.setMBID(candidate.getMBID());
				mdata.setASIN(candidate.getASIN());
				mdata.setUrl(candidateUrl);
				if (dmns != null) {
					mdata.setHeight(dmns.height);
					mdata.setWidth(dmns.width);
				} else {
					// When measuring fails, 512x512 is assumed, and the second pass compares the
					// archive image against these numbers.
					mdata.setHeight(512);
					mdata.setWidth(512);
				}
				break;
			}
		}

		// If the pick measured 500x500 and the archive image is 1200x1200, the archive wins, but a
		// 300x300 archive image leaves the pick. Either way the loop stops, so later releases are
		// never tried.
		for (AlbumArtMetadata candidate : mdatas) {
			String mbId = candidate.getMBID();
			String candidateUrl = getCoverArt(mbId);
			if (candidateUrl == null || candidateUrl.isEmpty())
				continue;

			Dimensions dmns = getDimensions(candidateUrl);
			if (dmns != null && mdata != null) {
				int height = mdata.getHeight();
				int width = mdata.getWidth();
				if (height < dmns.height || width < dmns.width) {
					candidate.setHeight(dmns.height);
					candidate.setWidth(dmns.width);
					candidate.setUrl(candidateUrl);
					mdata = candidate;
				}
			} else {
				if (dmns != null) {
					candidate.setHeight(dmns.height);
					candidate.setWidth(dmns.width);
				}
				candidate.setUrl(candidateUrl);
				mdata = candidate;
			}
			break;
		}

		return mdata;
	}

	// Get Dimensions
	public static Dimensions getDimensions(String imageUrl) {
		// Downloads the image but decodes only its header through inJustDecodeBounds, so no bitmap
		// is allocated. Any failure, including a null response from getResponse, is caught and
		// yields null. An undecodable stream leaves outHeight and outWidth at -1, and these are
		// returned as they are.
		Dimensions dimens = null;

		try {

			Response response = NetworkUtils.getResponse(imageUrl);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(response.body()
					.byteStream(), null, options);
			response.body().close();
			dimens = new Dimensions();
			dimens.height = options.outHeight;
			dimens.width = options.outWidth;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dimens;
	}

	// Get Best Match
	private static AlbumArtMetadata getBestMatch(String query, String artistName) {

		// getAlbumsForArtist always returns a list, possibly empty, so there is no null check.
		List<MusicBrainzRelease> releases = getAlbumsForArtist(artistName);

		String lowerQuery = query.toLowerCase();

		ArrayList<MusicBrainzRelease> candidates = new ArrayList<MusicBrainzRelease>();
		for (MusicBrainzRelease release : releases) {
			String releaseName = release.getName().toLowerCase();
			// The allowed distance is a fifth of the longer name, rounded down. "abbey road" (10
			// chars) against "abey road" (9) gives thresh 2, and one deletion costs 1, so it
			// matches. When both names are 4 characters or fewer, they must match exactly.
			int thresh = Math.max(releaseName.length(), lowerQuery.length()) / 5;

			if (editDistance(releaseName, lowerQuery) <= thresh) {
				candidates.add(release);
			}

		}

		return getBestUrl(query, candidates);
	}

	private static int editDistance(String candidate, String query) {

		// dp[i][j] is the cost of turning the first j candidate chars into the first i query
		// chars. Inserts and deletes cost 1 but a substitution costs 2, so "cat" against "cut"
		// scores 2, the same as a delete plus an insert.
		int[][] dp = new int[query.length() + 1][candidate.length() + 1];

		// Base Case

		// if target is empty
		for (int i = 0; i < dp.length; i++)
			dp[i][0] = i;

		// if candidate is empty
		for (int j = 0; j < dp[0].length; j++)
			dp[0][j] = j;

		for (int i = 1; i <= query.length(); i++) {
			for (int j = 1; j <= candidate.length(); j++) {
				int replaceCost = dp[i - 1][j - 1]
						+ (query.charAt(i - 1) == candidate.charAt(j - 1) ? 0
								: 2);
				int deleteCost = dp[i - 1][j] + 1;
				int insertCost = dp[i][j - 1] + 1;
				dp[i][j] = Math.min(Math.min(deleteCost, insertCost),
						replaceCost);
			}
		}
		return dp[query.length()][candidate.length()];
	}

	private static List<MusicBrainzRelease> filterByArtist(
			List<MusicBrainzRelease> releases, String artistName) {
		// If the artist search yields no ids, the list passes through unfiltered; otherwise
		// releases whose artist id is missing from the matches are dropped.
		ArrayList<String> mbids = getArtistId(artistName);
		if (mbids == null || mbids.isEmpty())
			return releases;

		// Removal works on a copy, so looping over the original list is not disturbed.
		ArrayList<MusicBrainzRelease> bestReleases = new ArrayList<MusicBrainzRelease>(
				releases);
		for (MusicBrainzRelease release : releases) {
			String artistId = release.getArtistId();
			if (!mbids.contains(artistId))
				bestReleases.remove(release);
		}

		return bestReleases;
	}

	private static List<MusicBrainzRelease> filterScores(
			List<MusicBrainzRelease> releases) {
		// Scores arrive as strings and are parsed here, and releases scoring below 80 are removed
		// from a copy; scores 100, 85 and 79 keep the first two.
		ArrayList<MusicBrainzRelease> bestReleases = new ArrayList<MusicBrainzRelease>(
				releases);
		for (MusicBrainzRelease release : releases) {
			int score = Integer.parseInt(release.getScore());

			if (score < 80)
				bestReleases.remove(release);
		}

		return bestReleases;
	}

	// Get Cover Art
	public static String getCoverArt(String mbreleaseid) {
		// Returns null when the request or the body read fails; otherwise it returns what
		// getImageUrl gives, which getBestUrl skips when null or empty.
		String coverArtUrl = null;
		String coverArtQuery = "http://www.coverartarchive.org/release/"
				+ mbreleaseid;
		Response response = NetworkUtils.getResponse(coverArtQuery);

		if (response != null) {
			String json = null;

			try {
				json = response.body().string();
			} catch (IOException e) {
				e.printStackTrace();
				return coverArtUrl;
			}
			Gson gson = new GsonBuilder().create();
			CoverArtMetadataResult metadata = gson.fromJson(json,
					CoverArtMetadataResult.class);
			coverArtUrl = metadata.getImageUrl();
		}
		return coverArtUrl;
	}

	// Get Albums
	private static List<MusicBrainzRelease> getAlbums(String query) {
		// Searches MusicBrainz releases by title and parses the XML with Simple XML. HyphenStyle
		// maps hyphenated element names onto the model, and the false argument makes the read
		// non-strict. A network or parse failure returns null, which getAlbumArt treats like no
		// releases.
		String xmlStr = null;
		List<MusicBrainzRelease> releaseList = null;
		Uri.Builder uri = Uri.parse("http://musicbrainz.org/ws/1/release")
				.buildUpon();
		uri.appendQueryParameter("type", "xml");
		uri.appendQueryParameter("title", query);
		String queryStr = uri.build().toString();

		try {
			Response response = NetworkUtils.getResponse(queryStr);
			if (response != null)
				xmlStr = response.body().string();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (xmlStr != null) {
			HyphenStyle style = new HyphenStyle();
			Format format = new Format(style);
			Serializer serializer = new Persister(format);
			try {
				MusicBrainzReleaseSearchResult searchResults = serializer.read(
						MusicBrainzReleaseSearchResult.class, xmlStr, false);
				releaseList = searchResults.getList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return releaseList;
	}

	public static List<MusicBrainzRelease> getAlbumsForArtist(String artistName) {
		// Merges the releases of every matched artist id in order. An artist whose lookup fails
		// adds nothing, and no matches give an empty list.
		List<MusicBrainzRelease> retList = new ArrayList<MusicBrainzRelease>();
		// Get a list of artist matches
		ArrayList<String> artistList = getArtistId(artistName);

		if (artistList != null) {
			for (String artistId : artistList) {
				List<MusicBrainzRelease> tempList = getAlbumsForArtistId(artistId);

				if (tempList != null) {
					retList.addAll(tempList);
				}
			}
		}

		return retList;

	}

	// Get Album Matches for a particular artistId
	private static List<MusicBrainzRelease> getAlbumsForArtistId(String artistId) {

		// Looks up one artist with the inc value sa-Official and parses the reply with the same
		// non-strict Simple XML setup; it returns null on any failure.
		List<MusicBrainzRelease> tList = null;

		String xmlStr = null;
		Uri.Builder uri = Uri.parse(
				"http://musicbrainz.org/ws/1/artist/" + artistId).buildUpon();
		uri.appendQueryParameter("type", "xml");
		uri.appendQueryParameter("inc", "sa-Official");
		String queryStr = uri.build().toString();

		try {
			Response response = NetworkUtils.getResponse(queryStr);

			if (response != null)
				xmlStr = response.body().string();

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (xmlStr != null) {
			HyphenStyle style = new HyphenStyle();
			Format format = new Format(style);
			Serializer serializer = new Persister(format);
			try {
				MusicBrainzArtistAlbumsSearchResult searchResults = serializer
						.read(MusicBrainzArtistAlbumsSearchResult.class,
								xmlStr, false);
				tList = searchResults.getList();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return tList;

	}

	public static ArrayList<String> getArtistId(String artistName) {

		// Returns null when the request or parse fails or no artists come back. It returns an
		// empty list when none score 90 or more with a non-null id, and scores 100, 95 and 70 keep
		// the first two ids. A score that fails to parse ends the loop in the catch, keeping the
		// ids gathered so far.
		ArrayList<String> artistList = null;

		String xmlStr = null;
		Uri.Builder uri = Uri.parse("http://musicbrainz.org/ws/2/artist")
				.buildUpon();
		uri.appendQueryParameter("query", artistName);
		String queryStr = uri.build().toString();

		try {
			Response response = NetworkUtils.getResponse(queryStr);

			if (response != null)
				xmlStr = response.body().string();

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (xmlStr != null) {
			HyphenStyle style = new HyphenStyle();
			Format format = new Format(style);
			Serializer serializer = new Persister(format);
			try {
				MusicBrainzArtistSearchResult searchResults = serializer.read(
						MusicBrainzArtistSearchResult.class, xmlStr, false);
				List<MusicBrainzArtist> artists = searchResults.getList();
				if (artists != null && !artists.isEmpty()) {
					artistList = new ArrayList<String>();
					for (MusicBrainzArtist artist : artists) {
						int score = Integer.parseInt(artist.score());
						String id = artist.mbid();
						if (score >= 90 && id != null)
							artistList.add(id);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return artistList;
	}
}
