/*
 * Checks that ProgressManager hands a finished task only to the listener registered for the owner
 * id it was started with. The listener must receive the very same Runnable instance. A second
 * registered owner must get nothing.
 */
package lime.taxi.key.lib.service.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import lime.taxi.key.host.AppTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ProgressManagerTest {

    @Test
    public void finishedTaskGoesToItsOwnerOnly() throws Exception {
        ProgressManager pm = ProgressManager.getInstance();
        int owner = pm.newOwnerId();
        int other = pm.newOwnerId();
        List<Runnable> ownerGot = new ArrayList<>();
        List<Runnable> otherGot = new ArrayList<>();
        pm.register(owner, (id, r) -> ownerGot.add(r));
        pm.register(other, (id, r) -> otherGot.add(r));
        Runnable task = () -> { };

        pm.start(owner, task);
        // The loop sleeps and then runs the main looper's queued work, up to 50 times (about one
        // second). It stops as soon as the owner has received the task.
        for (int i = 0; i < 50 && ownerGot.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, ownerGot.size());
        assertSame(task, ownerGot.get(0));
        assertEquals(0, otherGot.size());
        // Both listeners are removed so they do not stay registered in the shared instance after
        // the test.
        pm.unregister(owner);
        pm.unregister(other);
    }
}
