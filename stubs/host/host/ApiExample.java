/*
 * Runs the README's mobi.synotor.api example under Robolectric, which stands in for the Android
 * host, against the web-services stand-in (WebServices). Arguments: album artist.
 */
package host;

import mobi.synotor.api.musicbrainz.model.MusicBrainzRelease;
import mobi.synotor.api.utils.artgrabber.AlbumArtMetadata;
import mobi.synotor.api.utils.artgrabber.ArtGrabberUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiExample {
    public static void main(String[] args) {
        System.setProperty("example.album", args[0]);
        System.setProperty("example.artist", args[1]);
        Result result = JUnitCore.runClasses(ApiExample.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String album = System.getProperty("example.album"), artist = System.getProperty("example.artist");
        // The README's example:
        WebServices.start();
        AlbumArtMetadata art = ArtGrabberUtils.getAlbumArt(album, artist);
        System.out.println(art == null ? "no art" : art.getUrl() + " " + art.getWidth() + "x" + art.getHeight()
                + " MBID " + art.getMBID() + " ASIN " + art.getASIN());
        for (MusicBrainzRelease release : ArtGrabberUtils.getAlbumsForArtist(artist))
            System.out.println(release.getName() + " " + release.getId() + " ASIN " + release.getASIN());
    }
}
