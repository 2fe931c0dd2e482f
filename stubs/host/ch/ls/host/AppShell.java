/*
 * The start (the host's part): starts the API stand-in and the app from its launcher activity
 * under Robolectric, then reads commands from standard input, one a line:
 *   type <view id> <text>   tap <view id or text>   back   drawer <entry>
 *   show (prints the texts on screen)   shot <file.png>   wait <ms>   quit
 *   focus <view id>   scroll <list id> (to its last row)   pull <list id> (down at its top, to refresh)
 *   answer <image file>... (what the app asked a gallery or a camera for)
 *   allow <permission>... (grants e.g. CAMERA, as the phone's settings do)
 *   later <seconds> (moves the clock on)   touch <view id> <x> <y> (fractions of its size)
 *   push <message> {additional data as JSON} (leaves the app and taps a push notification)
 *   store <version> (the version that the app store publishes)
 * After each it prints the intents handed on to other apps and each toast shown.
 */
package ch.ls.host;

import ch.ls.si.view.login.SISplashScreenActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import android.content.Intent;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppShell {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppShell.class);
        if (!result.wasSuccessful())
            System.out.println(result.getFailures().get(0).getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Robolectric writes a line for each broadcast (the recorder's every second); the shell leaves them out
        System.setErr(new PrintStream(System.err, true) {
            @Override
            public PrintStream format(String format, Object... args) {
                return format.startsWith("Intent = %s; Matching wrappers") ? this : super.format(format, args);
            }
        });
        ApiServer.start();
        try {
            AppDriver app = new AppDriver().start(SISplashScreenActivity.class).settle(3000);
            System.out.println("started: " + app.current().getLocalClassName());
            int handed = 0, toasts = 0;
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                String[] cmd = line.trim().split(" ", 3);
                try {
                    switch (cmd[0]) {
                        case "type": app.type(cmd[1], cmd.length > 2 ? cmd[2] : ""); break;
                        case "tap": app.tap(line.trim().substring(4).trim()); break;
                        case "back": app.back(); break;
                        case "drawer": app.drawer(line.trim().substring(7).trim()); break;
                        case "wait": app.settle(Long.parseLong(cmd[1])); break;
                        case "shot": app.screenshot(new File(cmd[1])); break;
                        case "show": break;
                        case "focus": app.focus(cmd[1]); break;
                        case "scroll": app.scroll(cmd[1]); break;
                        case "pull": app.pull(cmd[1]); break;
                        case "answer": app.answer(Arrays.stream(line.trim().substring(6).trim().split(" +")).map(File::new).toArray(File[]::new)); break;
                        case "pick": app.pick(cmd[1], cmd[2]); break;
                        case "swipe": app.swipe(cmd[1], Integer.parseInt(cmd[2])); break;
                        case "drag": app.drag(cmd[1], cmd[2].split(" > ")[0], cmd[2].split(" > ")[1]); break;
                        case "allow": for (String p : line.trim().substring(5).trim().split(" +")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + p); break;
                        case "later": app.later(Long.parseLong(cmd[1])); break;
                        case "touch": app.touch(cmd[1], Float.parseFloat(cmd[2].split(" ")[0]), Float.parseFloat(cmd[2].split(" ")[1])); break;
                        case "push": app.push(line.substring(line.indexOf("push") + 4, line.indexOf('{')).trim(), line.substring(line.indexOf('{'))); break;
                        case "store": ApiServer.setPublishedVersion(cmd[1]); break;
                        default: if (!cmd[0].isEmpty()) System.out.println("unknown command: " + cmd[0]);
                    }
                    app.settle(1000);
                    System.out.println(app.current().getLocalClassName() + ": " + app.texts());
                    for (; handed < app.handedOn.size(); handed++)
                        System.out.println("intent: " + describe(app.handedOn.get(handed)));
                    for (List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts(); toasts < shown.size(); toasts++)
                        System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
                } catch (RuntimeException | AssertionError e) {
                    System.out.println("error: " + e.getMessage());
                }
            }
        } finally {
            ApiServer.stop();
        }
    }

    /** An intent's action, data and type, and the file or the addresses it hands on; for a chooser, the intent inside it too. */
    private static String describe(Intent intent) {
        Intent in = intent.getParcelableExtra(Intent.EXTRA_INTENT), i = in != null ? in : intent;
        return Stream.of(intent.getAction(), in != null ? in.getAction() : null, i.getDataString(), i.getType(), (Object) i.getParcelableExtra(Intent.EXTRA_STREAM),
                i.hasExtra(Intent.EXTRA_EMAIL) ? String.join(",", i.getStringArrayExtra(Intent.EXTRA_EMAIL)) : null)
                .filter(Objects::nonNull).map(String::valueOf).collect(Collectors.joining(" "));
    }
}
