package host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrolix.music.remote.MusicPlayerService;
import com.pelrolix.music.remote.MusicPlayerServiceStub;
import com.pelrolix.music.ui.MediaPlaybackService;
import com.pelrolix.music.ui.PagerSlidingTabStrip;
import com.pelrolix.music.utils.MusicUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's screen for the start command (and the tests): starts activities as Android would,
 * takes the user's steps on the screen on top (taps, context and options menu items, clicks,
 * keys, dialog choices, service commands), follows the activities they start or finish, and tells
 * what the screen shows, in text and as a PNG.
 */
public final class Screen {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

    /**
     * Installs the media-library stand-in and the playback service, plays the queue of track ids
     * when one is given (as another app or a widget could), then starts the intent.
     */
    public static Screen start(Intent intent, long... queue) throws RemoteException {
        MediaPlaybackService service = PlaybackHost.start();
        // Android tells a connection nothing when it is unbound; Robolectric calls onServiceDisconnected
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        // installed just now, as a user's first start finds it
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).firstInstallTime =
                System.currentTimeMillis();
        if (queue.length > 0) MusicPlayerServiceStub.asInterface(service.onBind(intent)).enqueue(queue, 1);
        Screen screen = new Screen();
        screen.launch(intent);
        return screen;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity on top. */
    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Destroys the activities, so that their service bindings end. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) stack.get(i).pause().stop().destroy();
        stack.clear();
        idle();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        idle();
    }

    /**
     * Runs after each step: draws frames for 0.6 s, as Robolectric draws none by itself and
     * scrolling pagers and sliding panels move only when drawn; then starts what the activities
     * started and drops what finished.
     */
    private void settle() {
        idle();
        View root = top().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 24; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            root.draw(canvas);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Intent next = shadowOf(stack.get(i).get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app().getPackageName())) {
                launch(next);
                return;
            }
        }
        while (stack.size() > 1 && top().isFinishing()) stack.remove(stack.size() - 1).destroy();
    }

    /** Shows page n: a tap on its tab, or the first pager set to it. */
    public Screen page(int n) {
        PagerSlidingTabStrip tabs = find(root(), PagerSlidingTabStrip.class);
        if (tabs != null) ((ViewGroup) tabs.getChildAt(0)).getChildAt(n).performClick();
        else ((ViewPager) find(root(), ViewPager.class)).setCurrentItem(n, false);
        settle();
        return this;
    }

    /** A tap on row n of the shown list. */
    public Screen tap(int n) {
        AdapterView<?> list = list();
        list.performItemClick(row(list, n), n, list.getAdapter().getItemId(n));
        settle();
        return this;
    }

    /** A long press on row n of the shown list; then item id of its context menu, unless id < 0. */
    public Screen context(int n, int id) {
        AdapterView<?> list = list();
        top().openContextMenu(row(list, n));
        idle();
        if (id >= 0) {
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            Adapter items = menu.getListView().getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                if (((MenuItem) items.getItem(i)).getItemId() == id) {
                    menu.getListView().performItemClick(null, i, i);
                    break;
                }
            }
        }
        settle();
        return this;
    }

    /** The options menu item with the resource id of that name. */
    public Screen menu(String idName) {
        shadowOf(top()).clickMenuItem(id(idName));
        settle();
        return this;
    }

    /** A click on the shown view with the id of that name. */
    public Screen click(String idName) {
        view(idName).performClick();
        settle();
        return this;
    }

    /** Types value into the shown text field with the id of that name. */
    public Screen text(String idName, String value) {
        ((TextView) view(idName)).setText(value);
        settle();
        return this;
    }

    /** Presses and releases the key KEYCODE_name. */
    public Screen key(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle();
        return this;
    }

    public Screen back() {
        top().onBackPressed();
        settle();
        return this;
    }

    /** In the dialog on top: item n, or the button "ok", "cancel" or "neutral". */
    public Screen dialog(String choice) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (choice.matches("\\d+")) {
            ListView items = ((AlertDialog) dialog).getListView();
            items.performItemClick(null, Integer.parseInt(choice), 0);
        } else {
            int which = choice.equals("ok") ? AlertDialog.BUTTON_POSITIVE
                    : choice.equals("cancel") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
            ((AlertDialog) dialog).getButton(which).performClick();
        }
        settle();
        return this;
    }

    /**
     * A command to the service as widgets and other apps send it: the action
     * musicservicecommand.name where the service listens for it (name itself when it is a full
     * action), else musicservicecommand with the extra command=name.
     */
    public Screen command(String name) {
        String action = name.startsWith("com.") ? name : MediaPlaybackService.SERVICECMD + "." + name;
        boolean heard = false;
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            heard |= w.getIntentFilter().hasAction(action);
        }
        app().sendBroadcast(new Intent(heard ? action : MediaPlaybackService.SERVICECMD).putExtra("command", name));
        settle();
        return this;
    }

    /** Lets ms of time pass (playback moves on). */
    public Screen waitFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
        return this;
    }

    /** The shown list: the dialog's, if a dialog is showing, else the first on screen. */
    public AdapterView<?> list() {
        return find(root(), AdapterView.class);
    }

    /** The view on screen with the id of that name. */
    public View view(String idName) {
        View v = find(root(), id(idName));
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on screen");
        return v;
    }

    private int id(String name) {
        int id = app().getResources().getIdentifier(name, "id", app().getPackageName());
        return id != 0 ? id : app().getResources().getIdentifier(name, "id", "android");
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    private static View row(AdapterView<?> list, int n) {
        View child = list.getChildAt(n - list.getFirstVisiblePosition());
        return child != null ? child : list.getAdapter().getView(n, null, list);
    }

    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** The first view on screen that is a kind (Class) or has an id (Integer). */
    @SuppressWarnings("unchecked")
    private static <T> T find(View v, Object what) {
        if (!onScreen(v)) return null;
        if (what instanceof Class ? ((Class<?>) what).isInstance(v) : v.getId() == (Integer) what) return (T) v;
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the screen shows: tabs, list rows, texts and bars on screen, the dialog, the service. */
    public String describe() {
        StringBuilder out = new StringBuilder("screen: " + top().getClass().getSimpleName() + "\n");
        describe(top().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog: ").append(shadowOf(dialog).getTitle()).append('\n');
            describe(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getLatestToast() != null) out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        MusicPlayerService s = MusicUtils.service;
        if (s != null) {
            try {
                out.append(String.format("service: %s, track %d of %d \"%s\" by %s, %ds of %ds, shuffle %d, repeat %d\n",
                        s.isPlaying() ? "playing" : "paused", s.getQueuePosition() + 1, s.getQueueSize(),
                        s.getTitle(), s.getArtist(), s.getPosition() / 1000, s.getDuration() / 1000,
                        s.getShuffleMode(), s.getRepeatMode()));
            } catch (Exception e) {
                out.append("service: ").append(e).append('\n');
            }
        }
        return out.toString();
    }

    private void describe(View v, StringBuilder out) {
        if (!onScreen(v)) return;
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "text";
        if (v instanceof PagerSlidingTabStrip) {
            ViewGroup tabs = (ViewGroup) ((ViewGroup) v).getChildAt(0);
            ViewPager pager = find(top().getWindow().getDecorView(), ViewPager.class);
            out.append("tabs:");
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View tab = tabs.getChildAt(i);
                CharSequence label = tab instanceof TextView ? ((TextView) tab).getText() : tab.getContentDescription();
                out.append(pager != null && pager.getCurrentItem() == i ? " [" + label + "]" : " " + label);
            }
            out.append('\n');
        } else if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            out.append("list ").append(name).append(": ").append(count).append(" rows\n");
            for (int i = 0; i < Math.min(count, 30); i++) {
                View row = adapter.getView(i, null, (ViewGroup) v);
                StringBuilder texts = new StringBuilder();
                rowTexts(row, texts);
                out.append(String.format("  %2d.%s\n", i, texts));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), out);
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(name).append(": ").append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) v;
            out.append(name).append(": ").append(bar.getProgress()).append('/').append(bar.getMax()).append('\n');
        }
    }

    /** A row's texts, and * where an indicator image of it shows. */
    private static void rowTexts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(' ').append(((TextView) v).getText()).append(" |");
        } else if (v instanceof ImageView && v.getId() > 0 && ((ImageView) v).getDrawable() != null
                && v.getResources().getResourceEntryName(v.getId()).contains("indicator")) {
            out.append(" *");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rowTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Draws the screen, and the dialog over it, into a PNG file. */
    public void png(String file) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
