package lime.taxi.key.host;

import android.app.Activity;
import android.view.View;

import java.io.File;

import lime.taxi.key.lib.ngui.frmRedirect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): the stand-in server on a free port, ClientApplication and the launcher
 * frmRedirect under Robolectric; prints the screen it settles on and saves it as target/screens/start.png.
 * Not part of the test suite: run with -Dtest=AppStart.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity activity = AppDriver.launch(frmRedirect.class);
        AppDriver.settle(3000);
        activity = AppDriver.followAll(activity);
        View top = AppDriver.top(activity);
        System.out.println("=== screen: " + activity.getClass().getSimpleName());
        for (String line : AppDriver.describe(top)) {
            System.out.println("  " + line);
        }
        System.out.println("=== saved " + AppDriver.png(top, new File("target/screens/start.png")));
    }
}
