/*
 * Sets up the main screen: a ViewPager with its tab strip, plus the mini-player and now-playing
 * fragments, which are added on first creation and found again by tag after recreation. A receiver
 * for the service's meta and play-state broadcasts refreshes the mini player and every page. When
 * the service binding completes, both player fragments refresh. It serves fragments as
 * ServiceProvider and Countable and shows an interstitial ad on each start.
 */
package com.pelrolix.music.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.pelrolix.music.R;
import com.pelrolix.music.remote.Countable;
import com.pelrolix.music.remote.MusicPlayerService;
import com.pelrolix.music.remote.ServiceProvider;
import com.pelrolix.music.ui.widgets.SlidingUpPanelLayout;
import com.pelrolix.music.utils.InterstitialAdManager;
import com.pelrolix.music.utils.MusicUtils;

/**
 * The launcher: the six pages under their tab strip, and the sliding panel with the mini player as
 * its handle and the now-playing view inside. Its count is the player's audio session, which the
 * equalizer reads.
 */
public class MainActivity extends BaseMusicActivity implements ServiceProvider, Countable {
    private MainPagerAdapter pagerAdapter;
    private SlidingUpPanelLayout slidingPanel;
    private MiniPlayerFragment miniPlayer;
    private NowPlayingFragment nowPlaying;
    private InterstitialAdManager adManager;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a handler, so it runs on the main thread, which is where these UI
            // calls must be made.
            miniPlayer.updateUi();
            pagerAdapter.refreshAll();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);

        // On recreation the fragment manager restores both fragments itself; adding them again
        // would duplicate them.
        if (savedInstanceState == null) {
            miniPlayer = new MiniPlayerFragment();
            nowPlaying = NowPlayingFragment.newInstance(false, null);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mini_player, miniPlayer, MiniPlayerFragment.TAG)
                    .add(R.id.now_playing, nowPlaying, "now_playing")
                    .commit();
        } else {
            // These tags must match the ones used in the add transaction above.
            miniPlayer = (MiniPlayerFragment) getSupportFragmentManager().findFragmentByTag(MiniPlayerFragment.TAG);
            nowPlaying = (NowPlayingFragment) getSupportFragmentManager().findFragmentByTag("now_playing");
        }
        // Registered only after miniPlayer and pagerAdapter are set, because onReceive uses both.
        IntentFilter filter = new IntentFilter(MediaPlaybackService.META_CHANGED);
        filter.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
        registerReceiver(receiver, filter);
        getSupportActionBar().setLogo(R.drawable.ic_logo);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        adManager = new InterstitialAdManager(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // show in onStart is paired with release in onStop, once per visible period.
        adManager.show(this);
    }

    @Override
    protected void onStop() {
        adManager.release();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Binding starts in super.onCreate, but this callback arrives on the main thread after
        // onCreate returns, so both fragment fields are already set.
        miniPlayer.updateUi();
        nowPlaying.refresh();
    }

    @Override
    public MusicPlayerService getPlayerService() {
        // Null until the binding completes.
        return MusicUtils.service;
    }

    @Override
    public SlidingUpPanelLayout getSlidingPanel() {
        return slidingPanel;
    }

    /**
     * The audio session of the service's player. The service interface has no call for it, so it
     * is read from the service object, which runs in this process; 0 (the output mix) without it.
     */
    @Override
    public int getCount() {
        MediaPlaybackService service = MusicUtils.service instanceof ServiceStub
                ? ((ServiceStub) MusicUtils.service).serviceRef.get() : null;
        // Gives 0 before binding, when the service runs in another process, or while it has no
        // player. For example, with no binding MusicUtils.service is null and the result is 0.
        return service != null && service.player != null ? service.player.getAudioSessionId() : 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.menu_equalizer:
                // Overlays the content view and is put on the back stack, so Back removes the
                // equalizer.
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, new EqualizerFragment(), "equalizer")
                        .addToBackStack(null)
                        .commit();
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        // Other items get the default handling.
        return super.onOptionsItemSelected(item);
    }
}
