package mobi.synotor.api.utils;

import static mobi.synotor.api.ApiRequestsTest.await;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import host.WebServices;
import mobi.synotor.api.musicbrainz.GetCoverArtTask;
import mobi.synotor.api.utils.artgrabber.AlbumArtGrabberBatch;
import mobi.synotor.api.utils.artgrabber.AlbumArtMetadata;
import mobi.synotor.api.utils.artgrabber.ArtGrabberUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The blocking album-art lookups on OkHttp, their tasks and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ArtGrabberTest {
    private static final String CAA = "http://coverartarchive.org/release/9c0d3e4f-1a2b-4c3d-8e9f-0a1b2c3d4e0";
    private static final String AMAZON = "http://rcm-images.amazon.com/images/P/";

    @Before
    public void setUp() throws Exception {
        WebServices.start();
    }

    @Test
    public void batchAndCoverArtTaskFindTheArt() throws Exception {
        AtomicReference<Map<String, AlbumArtMetadata>> done = new AtomicReference<>();
        AlbumArtGrabberBatch batch = new AlbumArtGrabberBatch();
        batch.setBatchOnCompleteListener(done::set);
        batch.add("Abbey Road");
        batch.add("Let It Be", "The Beatles");
        batch.add("No Such Album");
        batch.execute();
        Map<String, AlbumArtMetadata> art = await(done);
        assertEquals(2, art.size());
        // The archive's front image is bigger than Amazon's, so it replaces it
        AlbumArtMetadata abbey = art.get("Abbey Road");
        assertEquals(CAA + "1/1.jpg", abbey.getUrl());
        assertEquals("B000002UB3", abbey.getASIN());
        assertEquals(1200, abbey.getWidth());
        // Only the Beatles' "Let It Be" is left, whose art is on Amazon alone
        assertEquals(AMAZON + "B000002UCR.01.LZZZZZZZ.jpg", art.get("Let It Be").getUrl());
        assertEquals(500, art.get("Let It Be").getHeight());

        // Amazon has no image for this ASIN (a GIF comes back), so the archive is asked by MBID
        AtomicReference<GetCoverArtTask> task = new AtomicReference<>();
        new GetCoverArtTask(task::set, "B000024D4Q", "9c0d3e4f-1a2b-4c3d-8e9f-0a1b2c3d4e06").execute();
        assertEquals(CAA + "6/1.jpg", await(task).url());
    }

    @Test
    public void artistFilterSizeRuleAndFuzzyMatch() {
        // Without the artist, Laibach's bigger archive image beats the Beatles' Amazon one
        AlbumArtMetadata any = ArtGrabberUtils.getAlbumArt("Let It Be");
        assertEquals(CAA + "3/1.jpg", any.getUrl());
        assertEquals("9c0d3e4f-1a2b-4c3d-8e9f-0a1b2c3d4e03", any.getMBID());
        // Art from the archive alone keeps the size that was read
        assertEquals(1000, ArtGrabberUtils.getAlbumArt("The Dark Side of the Moon").getWidth());

        // The title search finds nothing: the artist's albums are matched by edit distance, and a
        // smaller archive image (250) leaves Amazon's (300)
        AlbumArtMetadata wish = ArtGrabberUtils.getAlbumArt("WishYouWereHere", "Pink Floyd");
        assertEquals(AMAZON + "B000024D4P.01.LZZZZZZZ.jpg", wish.getUrl());
        assertEquals(300, wish.getWidth());
        assertNull(ArtGrabberUtils.getAlbumArt("WishYouWereHereAgain", "Pink Floyd"));
        assertEquals(Arrays.asList("The Dark Side of the Moon", "Wish You Were Here", "Animals"),
                ArtGrabberUtils.getAlbumsForArtist("Pink Floyd").stream().map(r -> r.getName()).collect(Collectors.toList()));
    }

    @Test
    public void scoresBelowThresholdsAndMissingArtGiveNothing() {
        // "Pink" scores 50 for "Pink Floyd": artists need 90, releases 80
        assertEquals(Arrays.asList("5a1e2c0b-7f3d-4c1e-9b1a-0e5f6d7c8b02"), ArtGrabberUtils.getArtistId("Pink Floyd"));
        assertNull(ArtGrabberUtils.getAlbumArt("Abbey"));
        assertNull(ArtGrabberUtils.getCoverArt("9c0d3e4f-1a2b-4c3d-8e9f-0a1b2c3d4e02"));
        assertNull(ArtGrabberUtils.getDimensions(CAA + "2/1.jpg"));
        assertFalse(NetworkUtils.hasAmazonImage(AmazonUtils.getImageURL("B000024D4Q")));
        assertEquals(500, ArtGrabberUtils.getDimensions(AmazonUtils.getImageURL("B000002UB3")).height);
    }
}
