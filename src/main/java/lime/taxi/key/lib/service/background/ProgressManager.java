package lime.taxi.key.lib.service.background;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs screen tasks off the main thread and hands each finished task back on the main looper to
 * the listener registered for its owner. A task that finishes while its owner has no listener (a
 * screen being recreated) is kept until the owner registers again.
 */
public class ProgressManager {

    public interface ProgressListener {
        void onFinished(int progressId, Runnable progressRunnable);
    }

    private static final ProgressManager instance = new ProgressManager();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<ProgressListener> listeners = new SparseArray<>();
    private final SparseArray<List<Finished>> pending = new SparseArray<>();
    private int lastOwnerId = 0;
    private int lastProgressId = 0;

    public static ProgressManager getInstance() {
        return instance;
    }

    public synchronized int newOwnerId() {
        return ++lastOwnerId;
    }

    public int start(final int ownerId, final Runnable runnable) {
        final int progressId;
        synchronized (this) {
            progressId = ++lastProgressId;
        }
        executor.execute(() -> {
            try {
                runnable.run();
            } finally {
                // Handed back in a second turn on the main looper: a progress dialog that the caller
                // shows right after start() is committed in a turn queued before that one, so it is
                // in place when the result comes to dismiss it.
                mainHandler.post(() -> mainHandler.post(() -> finished(ownerId, new Finished(progressId, runnable))));
            }
        });
        return progressId;
    }

    public void register(int ownerId, ProgressListener listener) {
        listeners.put(ownerId, listener);
        List<Finished> kept = pending.get(ownerId);
        if (kept != null) {
            pending.remove(ownerId);
            for (Finished f : kept) {
                listener.onFinished(f.progressId, f.runnable);
            }
        }
    }

    public void unregister(int ownerId) {
        listeners.remove(ownerId);
    }

    private void finished(int ownerId, Finished f) {
        ProgressListener listener = listeners.get(ownerId);
        if (listener != null) {
            listener.onFinished(f.progressId, f.runnable);
        } else {
            List<Finished> kept = pending.get(ownerId);
            if (kept == null) {
                kept = new ArrayList<>();
                pending.put(ownerId, kept);
            }
            kept.add(f);
        }
    }

    private static class Finished {
        final int progressId;
        final Runnable runnable;

        Finished(int progressId, Runnable runnable) {
            this.progressId = progressId;
            this.runnable = runnable;
        }
    }
}
