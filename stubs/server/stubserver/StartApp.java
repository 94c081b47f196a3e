/*
 * The app's start on the host: runs the stand-in LineServer on the port that the api_lines
 * setting names, then MainActivity under Robolectric until it starts MainWebActivity, then that.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alex.voice.SPlayer;
import com.jalteto.vue.MainActivity;
import com.jalteto.vue.R;
import com.jalteto.vue.webview.MainWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String line = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.api_lines)[0];
        int port = Uri.parse(line).getPort();
        LineServer server = LineServer.start(port, new File("stubs/server/www"), List.of());
        // the never-prepared player fails on start() as a device's does, instead of Robolectric's NPE
        shadowOf(SPlayer.instance().getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next = null;
            for (int i = 0; i < 600 && next == null && ShadowToast.getLatestToast() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                next = shadowOf(main).getNextStartedActivity();
            }
            ShadowLog.getLogsForTag("MainActivity").forEach(log -> System.out.println(log.msg));
            if (next == null) {
                System.out.println("no line opened: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class, next).setup().get();
            WebView webView = (WebView) ((LinearLayout) web.findViewById(R.id.container)).getChildAt(0);
            System.out.println("main screen loaded " + shadowOf(webView).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }
}
