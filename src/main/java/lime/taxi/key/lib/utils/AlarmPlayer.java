/*
 * Plays a notification sound and vibrates the device repeatedly on a background thread, with a
 * fixed pause between repeats. The caller sets how many repeats to attempt. When a session check
 * is requested, the first repeat always runs, and each later one runs only while that session's
 * order is still in the auto-confirm state.
 */
package lime.taxi.key.lib.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import java.io.IOException;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.service.order.OrderController;
import lime.taxi.key.lib.service.order.state2.AutoConfirmState;

public class AlarmPlayer {

    /**
     * Vibration length per repeat in milliseconds; each repeat is followed by a 20 000 ms (20 s)
     * pause.
     */
    private static long vibrateDuration = 500;
    private static long pauseDuration = 20 * 1000;

    /**
     * True only when a watcher exists for the id, the id equals the client's current private key,
     * and that watcher is in AutoConfirmState.
     */
    private static boolean isSessionActive(String sessionId) {
        OrderController watcher = ClientService.getInstance().getOrderWatcher(sessionId);
        return 
                watcher != null
                        && sessionId.equals(ClientService.getInstance().getPrivateKey())
                        && watcher.isStateInstance(AutoConfirmState.class);
    }

    /**
     * Returns at once because the work runs on a new thread; a count of zero or less plays
     * nothing. Example: count 3 with checkSession always plays once, then plays again only if the
     * session is still active at each check, over roughly 60 s in total.
     */
    public static void playAlarm(final int count, final Context context, final boolean checkSession, final String sessionId) {
        new Thread(() -> {
            MediaPlayer mp = null;
            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_NORMAL);

                mp = new MediaPlayer();
                // Stays false if the data source or prepare fails; the loop then only vibrates.
                boolean prepared = false;
                Uri u = Uri.parse("android.resource://" + context.getPackageName() + "/2131623936");
                try {
                    mp.setDataSource(context, u);
                    mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                    mp.prepare();
                    prepared = true;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                int played = 0;
                // The played == 0 test short-circuits the session check, so the first repeat
                // happens even if the session is already inactive.
                while (played < count && (!checkSession || played == 0 || isSessionActive(sessionId))) {
                    played++;
                    if (prepared) {
                        mp.start();
                    }
                    v.vibrate(vibrateDuration);
                    // An interrupt during the pause throws InterruptedException, which the outer
                    // catch handles, ending the repeats.
                    Thread.sleep(pauseDuration);

                    Thread.yield();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (mp != null) {
                    mp.release();
                }
            }
        }).start();
    }
}
