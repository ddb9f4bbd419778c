/*
 * Runs the app once under Robolectric to look at it rather than to assert anything. It points the
 * Robolectric log at a file, starts a StandInServer over src/test/standin and a DiscPlayer, and
 * launches the activity. It then advances the main looper for a while, draws the window's decor
 * view into a bitmap and saves it as a PNG. The output folder comes from the app.out system
 * property and defaults to target.
 */
package fox.android.css;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import standin.DiscPlayer;
import standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app with Robolectric as its host, with the stand-in server (serving src/test/standin on
 * port 80) and the stand-in disc player running, and saves the screen and the log:
 * mvn test -Dtest=AppRun   (writes target/screen.png and target/app.log)
 * Not a test: its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class AppRun
{
    @Test
    public void run() throws Exception
    {
        File target = new File(System.getProperty("app.out", "target"));
        // mkdirs is needed so the log and PNG streams below can be opened when the folder is new;
        // the result is ignored when the folder already exists.
        target.mkdirs();
        // Autoflush keeps app.log current line by line, so the log is on disk even if the run
        // stops early.
        ShadowLog.stream = new PrintStream(new FileOutputStream(new File(target, "app.log")), true);
        Host.network(true, false);
        StandInServer server = new StandInServer(new File("src/test/standin"), 80);
        DiscPlayer player = new DiscPlayer(800, 0);
        CSSActivity activity = Host.launch().get();
        // Twenty rounds of 250 ms looper time give 5 s of posted UI work in all. Each round adds a
        // 50 ms real sleep, so worker threads and the servers get wall time to answer.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(target, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        player.close();
        server.close();
    }
}
