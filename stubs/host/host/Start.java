package host;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app with Robolectric as its host (see Screen and PlaybackHost),
 * takes the steps given, prints what the screen shows and writes it as a PNG.
 * <pre>
 * host.Start [--activity NAME] [--queue IDS] [--action A] [--data URI] [--extra KEY[:long|int|bool|longs]=VALUE]...
 *            [--page N] [--tap N] [--context N[:ID]] [--menu ID] [--click ID] [--text ID=VALUE]
 *            [--key NAME] [--dialog N|ok|cancel] [--cmd COMMAND] [--wait MS] [--back] [--show]
 *            [--out FILE.png]
 * </pre>
 * NAME is an activity class (simple names are looked up in com.pelrolix.music.ui), IDS track ids
 * that the service plays before the activity starts, ID a resource id name; steps run in their
 * order, and --show prints the screen between them.
 */
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public static class Run {
        @Test
        public void start() throws Exception {
            String[] args = System.getProperty("start.args", "").split("\n");
            String activity = "MainActivity", out = "target/start.png";
            Intent intent = new Intent();
            long[] queue = {};
            int i = 0;
            for (; i < args.length && isLaunchOption(args[i]); i += 2) {
                String opt = args[i], value = args[i + 1];
                if (opt.equals("--activity")) activity = value;
                else if (opt.equals("--action")) intent.setAction(value);
                else if (opt.equals("--data")) intent.setData(Uri.parse(value));
                else if (opt.equals("--out")) out = value;
                else if (opt.equals("--queue")) queue = longs(value);
                else extra(intent, value);
            }
            if (!activity.contains(".")) activity = "com.pelrolix.music.ui." + activity;
            intent.setClassName(Screen.app(), activity);
            Screen screen = Screen.start(intent, queue);
            while (i < args.length) {
                String opt = args[i++];
                boolean bare = opt.equals("--back") || opt.equals("--show") || opt.isEmpty();
                String value = bare ? "" : args[i++];
                switch (opt) {
                    case "--page": screen.page(Integer.parseInt(value)); break;
                    case "--tap": screen.tap(Integer.parseInt(value)); break;
                    case "--context":
                        String[] parts = value.split(":");
                        screen.context(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : -1);
                        break;
                    case "--menu": screen.menu(value); break;
                    case "--click": screen.click(value); break;
                    case "--text": screen.text(value.substring(0, value.indexOf('=')), value.substring(value.indexOf('=') + 1)); break;
                    case "--key": screen.key(value); break;
                    case "--dialog": screen.dialog(value); break;
                    case "--cmd": screen.command(value); break;
                    case "--wait": screen.waitFor(Long.parseLong(value)); break;
                    case "--back": screen.back(); break;
                    case "--show": System.out.print(screen.describe()); break;
                    case "": continue;
                    default: throw new IllegalArgumentException("unknown option " + opt);
                }
                System.out.println("> " + opt + " " + value);
            }
            System.out.print(screen.describe());
            screen.png(out);
            System.out.println("png: " + out);
        }
    }

    private static boolean isLaunchOption(String opt) {
        return opt.equals("--activity") || opt.equals("--action") || opt.equals("--data")
                || opt.equals("--extra") || opt.equals("--out") || opt.equals("--queue");
    }

    private static long[] longs(String value) {
        String[] parts = value.split(",");
        long[] list = new long[parts.length];
        for (int i = 0; i < parts.length; i++) list[i] = Long.parseLong(parts[i]);
        return list;
    }

    /** KEY=VALUE as a string extra, KEY:long=5, KEY:int=5, KEY:bool=true, KEY:longs=1,2,3. */
    private static void extra(Intent intent, String spec) {
        String key = spec.substring(0, spec.indexOf('=')), value = spec.substring(spec.indexOf('=') + 1);
        String type = key.contains(":") ? key.substring(key.indexOf(':') + 1) : "";
        key = key.contains(":") ? key.substring(0, key.indexOf(':')) : key;
        switch (type) {
            case "long": intent.putExtra(key, Long.parseLong(value)); break;
            case "int": intent.putExtra(key, Integer.parseInt(value)); break;
            case "bool": intent.putExtra(key, Boolean.parseBoolean(value)); break;
            case "longs": intent.putExtra(key, longs(value)); break;
            default: intent.putExtra(key, value);
        }
    }
}
