/*
 * Runs an action while holding a ReadWriteLock's write lock. The finally block releases the lock
 * even when the action throws, and the action's result is discarded.
 */
package lime.taxi.key.lib.service.appstates;

import java.util.concurrent.locks.ReadWriteLock;

import kotlin.jvm.functions.Function0;

public final class LockHelper {
    public static final void withWriteLock(ReadWriteLock $receiver, Function0 action) {
        runWithWriteLock($receiver, action);
    }

    private static final <T> void runWithWriteLock(ReadWriteLock $receiver,Function0<? extends T> action) {
        $receiver.writeLock().lock();
        try {
            action.invoke();
        } finally {
            $receiver.writeLock().unlock();
        }
    }
}
