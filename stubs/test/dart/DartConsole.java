// The example: runs the calls file that -Dcalls names against MainActivity (see README.md).
package dart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DartConsole {
    private final DartSide dart = new DartSide();
    private final List<DartSide.Reply> replies = new ArrayList<>();
    private final Set<DartSide.Reply> printed = new HashSet<>();
    private int heard;
    private int toasts;

    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Path.of(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            final String[] words = line.split(" ", 3);
            switch (words[0]) {
                case "intent": {
                    final JSONObject json = new JSONObject(line.substring(7));
                    final Intent intent = new Intent(Intent.ACTION_VIEW, json.has("data") ? Uri.parse(json.getString("data")) : null);
                    // Every extra becomes a String through String.valueOf, so a JSON number 5
                    // arrives as "5", and every intent is ACTION_VIEW.
                    toMap(json.optJSONObject("extras")).forEach((key, value) -> intent.putExtra(key, String.valueOf(value)));
                    dart.activity.setIntent(intent);
                    break;
                }
                case "grant":
                    shadowOf(dart.activity.getApplication()).grantPermissions(words[1]);
                    break;
                case "secure":
                    Settings.Secure.putString(dart.activity.getContentResolver(), words[1], words[2]);
                    break;
                case "writesettings":
                    dart.allowWriteSettings(words[1].equals("allow"));
                    break;
                case "result":
                    dart.activity.onActivityResult(Integer.parseInt(words[1]), Integer.parseInt(words[2]), null);
                    break;
                case "view":
                    dart.view(words[1], Integer.parseInt(words[2]));
                    break;
                case "frame":
                    dart.frame(line.substring(5).trim());
                    break;
                default: {
                    System.out.println("call " + replies.size() + ": " + line);
                    final DartSide.Reply reply = dart.send(words[0], words[1], words.length < 3 ? null : toMap(new JSONObject(words[2])));
                    replies.add(reply);
                    dart.await(reply);
                }
            }
            dart.settle();
            show();
        }
        for (int n = 0; n < replies.size(); n++) {
            if (!printed.contains(replies.get(n))) System.out.println("reply " + n + ": none");
        }
    }

    /** Prints what came since the last line. */
    private void show() {
        for (int n = 0; n < replies.size(); n++) {
            if (replies.get(n).text != null && printed.add(replies.get(n))) System.out.println("reply " + n + ": " + replies.get(n).text);
        }
        for (; heard < dart.heard.size(); heard++) System.out.println("dart: " + dart.heard.get(heard));
        for (Intent intent; (intent = shadowOf(dart.activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + intent.toUri(0));
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        final Map<String, Object> map = new HashMap<>();
        if (json == null) return map;
        for (String key : (Iterable<String>) json::keys) map.put(key, json.isNull(key) ? null : json.get(key));
        return map;
    }
}
