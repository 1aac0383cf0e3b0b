/*
 * Sends the library's Volley requests through a real RequestQueue to the services set up by
 * WebServices.start, and checks the parsed models, the cache entries each caching strategy leaves,
 * and the error and config callbacks. Responses arrive on the main looper, so await() idles it
 * between short sleeps until a callback fills an AtomicReference. send() queues a request through
 * BaseRequest.queue and waits on the reference that the request's listener sets.
 */
package mobi.synotor.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.lang.ref.Reference;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import host.WebServices;
import mobi.synotor.api.lastfm.io.LastFmAlbumSearchRequest;
import mobi.synotor.api.lastfm.io.LastFmTopAlbumsSearchRequest;
import mobi.synotor.api.lastfm.model.Album;
import mobi.synotor.api.lastfm.model.TopAlbum;
import mobi.synotor.api.musicbrainz.io.AmazonCoverArtRequest;
import mobi.synotor.api.musicbrainz.io.CoverArtMetadataRequest;
import mobi.synotor.api.musicbrainz.io.MusicBrainzReleaseSearchRequest;
import mobi.synotor.api.musicbrainz.model.AmazonResponse;
import mobi.synotor.api.musicbrainz.model.CoverArtMetadataResult;
import mobi.synotor.api.musicbrainz.model.MusicBrainzRelease;
import mobi.synotor.api.rtconfig.io.RealTimeConfigRequest;
import mobi.synotor.api.utils.RealtimeConfigurationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Volley requests against the web-services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {
    private RequestQueue queue;

    @Before
    public void setUp() throws Exception {
        WebServices.start();
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper, where Volley and AsyncTask deliver, until the value comes. */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // The loop stops after 1000 rounds of about 10 ms each, roughly ten seconds. It then
        // returns null, and the caller's assert fails.
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private <T> T send(BaseRequest<T> request, AtomicReference<T> result) throws InterruptedException {
        request.queue(queue);
        return await(result);
    }

    @Test
    public void searchesReleasesThenCoverArtAmazonLastFmAndConfig() throws Exception {
        AtomicReference<List<MusicBrainzRelease>> releases = new AtomicReference<>();
        send(new MusicBrainzReleaseSearchRequest.Builder("Let It Be").build(releases::set, null), releases);
        // Results keep the server's order: the first release carries an ASIN, and Laibach's is
        // second. The score is read back as the string "100".
        assertEquals(2, releases.get().size());
        MusicBrainzRelease laibach = releases.get().get(1);
        assertEquals("Laibach", laibach.getArtistName());
        assertEquals("Let It Be", laibach.getName());
        assertEquals("100", laibach.getScore());
        assertEquals("B000002UCR", releases.get().get(0).getASIN());

        AtomicReference<CoverArtMetadataResult> cover = new AtomicReference<>();
        send(new CoverArtMetadataRequest.Builder(laibach).build(cover::set, null), cover);
        // The metadata request is built from the release, and its image URL is formed from that
        // release's id.
        assertEquals("http://coverartarchive.org/release/" + laibach.getId() + "/1.jpg", cover.get().getImageUrl());

        AtomicReference<AmazonResponse> amazon = new AtomicReference<>();
        send(new AmazonCoverArtRequest.Builder(releases.get().get(0)).build(amazon::set, null), amazon);
        assertEquals("http://rcm-images.amazon.com/images/P/B000002UCR.01.LZZZZZZZ.jpg", amazon.get().url());
        // The Amazon URL is built from the ASIN. The response hands back the very release it was
        // asked for, which assertSame checks by identity.
        assertSame(releases.get().get(0), amazon.get().release());

        AtomicReference<List<Album>> albums = new AtomicReference<>();
        LastFmAlbumSearchRequest request = new LastFmAlbumSearchRequest.Builder("key", "Let It Be").build(albums::set, null);
        // The album name is percent-encoded into the URL, with spaces as %20.
        assertTrue(request.getUrl().contains("album=Let%20It%20Be"));
        send(request, albums);
        assertEquals("The Beatles", albums.get().get(0).getArtist());
        assertEquals("Laibach", albums.get().get(1).getArtist());
        // An album without art gives an empty image URL, not null.
        assertEquals("", albums.get().get(0).getImageUrl());
        assertTrue(albums.get().get(1).getImageUrl().endsWith("/1-300.jpg"));

        AtomicReference<List<TopAlbum>> top = new AtomicReference<>();
        // setLimit caps the count, and here the service returns only three albums.
        send(new LastFmTopAlbumsSearchRequest.Builder("key", "Pink Floyd").setLimit(10).build(top::set, null), top);
        assertEquals(3, top.get().size());
        assertEquals("The Dark Side of the Moon", top.get().get(0).getName());
        assertEquals("Pink Floyd", top.get().get(2).getArtist());

        AtomicReference<String> update = new AtomicReference<>();
        // The helper holds its listener weakly: keep it reachable until the answer comes.
        RealtimeConfigurationHelper.ConfigurationListener listener = update::set;
        new RealtimeConfigurationHelper(RuntimeEnvironment.getApplication(), listener).makeRequest(queue, "demo-token");
        assertEquals("http://market.example/details?id=com.pelrolix.music", await(update));
        // Because the fence comes after the await, the listener can't be collected while the
        // answer is pending.
        Reference.reachabilityFence(listener);
    }

    /** The entry that the queue's cache holds for the request once it is answered. */
    private Cache.Entry cached(Request<?> request) throws InterruptedException {
        AtomicReference<Request<?>> finished = new AtomicReference<>();
        // The finished listener fires whether the request succeeds or fails, so this waits for
        // either. The cache is then read under the request's key, and null means nothing was
        // stored.
        queue.addRequestFinishedListener(finished::set);
        queue.add(request);
        await(finished);
        return queue.getCache().get(request.getCacheKey());
    }

    @Test
    public void cachingStrategiesNeverServerAndManual() throws Exception {
        AtomicReference<List<MusicBrainzRelease>> found = new AtomicReference<>();
        List<MusicBrainzRelease> beatles = send(new MusicBrainzReleaseSearchRequest.Builder("Let It Be")
                .build(found::set, null), found);
        long now = System.currentTimeMillis();
        // SERVER follows the image's Cache-Control: max-age=86400
        Cache.Entry image = cached(new AmazonCoverArtRequest.Builder(beatles.get(0)).build(r -> { }, null));
        // now + 86400000 is the image's max-age of 86400 seconds in milliseconds, within 5
        // seconds.
        assertEquals(now + 86400000, image.ttl, 5000);
        // NEVER stores nothing, even when the response headers would allow caching.
        assertNull(cached(new AmazonCoverArtRequest.Builder(beatles.get(1)).build(r -> { }, null)
                .setCachingStrategy(BaseRequest.CachingStrategy.NEVER)));

        // No cache headers: nothing without TTLs, else the TTLs (soft 10 minutes, hard an hour)
        assertNull(cached(new MusicBrainzReleaseSearchRequest.Builder("Abbey Road").build(r -> { }, null)));
        // setCachingTtl takes the hard TTL then the soft one, so the soft TTL lands ten minutes
        // after now and the hard TTL an hour after now.
        Cache.Entry search = cached(new MusicBrainzReleaseSearchRequest.Builder("Animals").build(r -> { }, null)
                .setCachingTtl(BaseRequest.HOUR, 10 * BaseRequest.MIN));
        assertEquals(now + 600000, search.softTtl, 5000);
        assertEquals(now + 3600000, search.ttl, 5000);

        // MANUAL: the config is kept a week
        RealTimeConfigRequest config = new RealTimeConfigRequest.Builder("quiet-token", "p").build(r -> { }, null);
        // The token goes into the URL as application_id.
        assertTrue(config.getUrl().contains("application_id=quiet-token"));
        // DAY is in seconds, so 7 * DAY * 1000 is a week in milliseconds.
        assertEquals(now + 7 * BaseRequest.DAY * 1000, cached(config).ttl, 5000);
    }

    @Test
    public void errorsAndNoForceUpdateGiveNoCallback() throws Exception {
        AtomicReference<VolleyError> error = new AtomicReference<>();
        // A 400 reaches the error listener with its status code, and the success listener, which
        // would fail the test, is never called.
        new LastFmTopAlbumsSearchRequest.Builder("key", "Nobody").build(r -> fail(), error::set).queue(queue);
        assertEquals(400, await(error).networkResponse.statusCode);

        AtomicReference<String> update = new AtomicReference<>();
        RealtimeConfigurationHelper.ConfigurationListener listener = update::set;
        RealtimeConfigurationHelper helper = new RealtimeConfigurationHelper(RuntimeEnvironment.getApplication(), listener);
        AtomicReference<Request<?>> finished = new AtomicReference<>();
        queue.addRequestFinishedListener(finished::set);
        for (String token : new String[] {"quiet-token", "unknown-token"}) {
            // Clearing before each request makes the await wait for this request's finish rather
            // than the previous one's.
            finished.set(null);
            // Neither token's request reaches the config listener, so completion is detected
            // through the queue's finished listener instead.
            helper.makeRequest(queue, token);
            assertNotNull(await(finished));
        }
        assertNull(update.get());
        Reference.reachabilityFence(listener);
    }
}
