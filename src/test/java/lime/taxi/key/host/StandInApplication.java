package lime.taxi.key.host;

import android.content.Context;

import java.io.File;

import lime.taxi.key.lib.ngui.ClientApplication;
import stubs.server.TaxiServerStub;

/**
 * The app's own ClientApplication, with its server URL settings pointed at the stand-in server of
 * stubs/, started on a free local port before the app starts.
 */
public class StandInApplication extends ClientApplication {
    private static TaxiServerStub server;

    public static synchronized TaxiServerStub server() {
        if (server == null) {
            try {
                server = TaxiServerStub.start(0, new File("stubs"));
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return server;
    }

    /** Where the app's URL settings point: the stand-in server. */
    protected String serverBase() {
        return server().baseUrl();
    }

    @Override
    public void onCreate() {
        String base = serverBase();
        getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("server_url1", base + "/api")
                .putString("server_url2", base + "/api")
                .putString("google_geo_url", base + "/google")
                .putString("yandex_geo_url", base + "/yandex")
                .commit();
        super.onCreate();
    }

    /** The same app with no server reachable: its URL settings point at a closed local port. */
    public static class Unreachable extends StandInApplication {
        @Override
        protected String serverBase() {
            return "https://localhost:1";
        }
    }
}
