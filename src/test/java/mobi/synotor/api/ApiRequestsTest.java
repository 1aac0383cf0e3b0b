package mobi.synotor.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import host.WebServices;
import mobi.synotor.api.lastfm.io.LastFmAlbumSearchRequest;
import mobi.synotor.api.lastfm.io.LastFmAlbumSearchRequest$Builder;
import mobi.synotor.api.lastfm.io.LastFmTopAlbumsSearchRequest$Builder;
import mobi.synotor.api.lastfm.model.Album;
import mobi.synotor.api.lastfm.model.TopAlbum;
import mobi.synotor.api.musicbrainz.io.AmazonCoverArtRequest;
import mobi.synotor.api.musicbrainz.io.CoverArtMetadataRequest;
import mobi.synotor.api.musicbrainz.io.MusicBrainzReleaseSearchRequest;
import mobi.synotor.api.musicbrainz.model.AmazonResponse;
import mobi.synotor.api.musicbrainz.model.CoverArtMetadataResult;
import mobi.synotor.api.musicbrainz.model.MusicBrainzRelease;
import mobi.synotor.api.utils.RealtimeConfigurationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J24: the Volley requests against the web-services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {
    private RequestQueue queue;

    @Before
    public void setUp() throws Exception {
        WebServices.start();
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper, where Volley and AsyncTask deliver, until the value comes. */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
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
        assertEquals(2, releases.get().size());
        MusicBrainzRelease laibach = releases.get().get(1);
        assertEquals("Laibach", laibach.getArtistName());
        assertEquals("Let It Be", laibach.getName());
        assertEquals("100", laibach.getScore());
        assertEquals("B000002UCR", releases.get().get(0).getASIN());

        AtomicReference<CoverArtMetadataResult> cover = new AtomicReference<>();
        send(new CoverArtMetadataRequest.Builder(laibach).build(cover::set, null), cover);
        assertEquals("http://coverartarchive.org/release/" + laibach.getId() + "/1.jpg", cover.get().getImageUrl());

        AtomicReference<AmazonResponse> amazon = new AtomicReference<>();
        send(new AmazonCoverArtRequest.Builder(releases.get().get(0)).build(amazon::set, null), amazon);
        assertEquals("http://rcm-images.amazon.com/images/P/B000002UCR.01.LZZZZZZZ.jpg", amazon.get().url());
        assertSame(releases.get().get(0), amazon.get().release());

        AtomicReference<List<Album>> albums = new AtomicReference<>();
        LastFmAlbumSearchRequest request = new LastFmAlbumSearchRequest$Builder("key", "Let It Be").build(albums::set, null);
        assertTrue(request.getUrl().contains("album=Let%20It%20Be"));
        send(request, albums);
        assertEquals("The Beatles", albums.get().get(0).getArtist());
        assertEquals("Laibach", albums.get().get(1).getArtist());
        assertEquals("", albums.get().get(0).getImageUrl());
        assertTrue(albums.get().get(1).getImageUrl().endsWith("/1-300.jpg"));

        AtomicReference<List<TopAlbum>> top = new AtomicReference<>();
        send(new LastFmTopAlbumsSearchRequest$Builder("key", "Pink Floyd").setLimit(10).build(top::set, null), top);
        assertEquals(3, top.get().size());
        assertEquals("The Dark Side of the Moon", top.get().get(0).getName());
        assertEquals("Pink Floyd", top.get().get(2).getArtist());

        AtomicReference<String> update = new AtomicReference<>();
        new RealtimeConfigurationHelper(RuntimeEnvironment.getApplication(), update::set).makeRequest(queue, "demo-token");
        assertEquals("http://market.example/details?id=com.pelrolix.music", await(update));
    }
}
