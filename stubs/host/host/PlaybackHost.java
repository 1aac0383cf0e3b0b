package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.pelrolix.music.ui.MediaPlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part that Robolectric leaves out: creates the playback service and hands its
 * binder to every bindService for it, as Android would.
 */
public final class PlaybackHost {
    private PlaybackHost() {}

    /** Installs the media-library stand-in and the service; returns the service. */
    public static MediaPlaybackService start() {
        MediaStoreStandIn.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MediaPlaybackService.class);
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlaybackService.class), service.onBind(intent));
        return service;
    }
}
