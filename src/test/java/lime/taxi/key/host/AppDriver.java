package lime.taxi.key.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app as its host would: the main looper, real time for the background work, started activities. */
public final class AppDriver {
    private static final long STEP_MS = 50;
    /** The activities created so far, in the order of the task: a singleTask/singleTop one gets the next intent for it. */
    private static final List<ActivityController<? extends Activity>> running = new ArrayList<>();

    private AppDriver() {
    }

    /** Starts the launcher activity. */
    public static <T extends Activity> T launch(Class<T> launcher) {
        running.clear();
        ActivityController<T> controller = Robolectric.buildActivity(launcher).setup();
        running.add(controller);
        T activity = controller.get();
        settle(1500);
        return activity;
    }

    /** Lets the main looper and background threads run for about ms milliseconds of real and app time. */
    public static void settle(long ms) {
        for (long t = 0; t < ms; t += STEP_MS) {
            step();
        }
    }

    /** Runs the app until the condition holds; fails after timeoutMs. */
    public static void until(BooleanSupplier condition, long timeoutMs) {
        for (long t = 0; t < timeoutMs; t += STEP_MS) {
            if (condition.getAsBoolean()) {
                return;
            }
            step();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app did not reach the expected state in " + timeoutMs + " ms");
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Follows the activities the app starts, one after another, until it starts no more. */
    public static Activity followAll(Activity from) {
        for (int i = 0; i < 20 && shadowOf(from).peekNextStartedActivity() != null; i++) {
            from = follow(from);
        }
        return from;
    }

    /** Creates the activity the app started last, if any, as Android would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return from;
        }
        try {
            ActivityController<? extends Activity> existing = null;
            for (ActivityController<? extends Activity> c : running) {
                if (c.get().getClass().getName().equals(next.getComponent().getClassName()) && !c.get().isFinishing() && !c.get().isDestroyed()) {
                    existing = c;
                }
            }
            if (existing != null && reusesInstance(existing.get(), next)) {
                // the activities above it in the task are cleared
                for (ActivityController<? extends Activity> c : running.subList(running.indexOf(existing) + 1, running.size())) {
                    c.get().finish();
                }
                existing.newIntent(next);
                settle(1000);
                return existing.get();
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            running.add(controller);
            settle(1000);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Android recreates the activity (a rotation, say): the new instance, its fragments restored from the saved state. */
    public static Activity recreate(Activity activity) {
        ActivityController<? extends Activity> controller = controllerOf(activity);
        controller.recreate();
        settle(1000);
        return controller.get();
    }

    /** The activity is paused and resumed again (the user looked at another app's window on top of it). */
    public static void pauseAndResume(Activity activity) {
        controllerOf(activity).pause().resume().postResume();
        settle(500);
    }

    private static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : running) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new IllegalStateException("not running: " + activity);
    }

    /** As Android: a singleTask/singleTop activity, or an intent asking for one on top, gets onNewIntent. */
    private static boolean reusesInstance(Activity activity, Intent next) {
        if ((next.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
            return true;
        }
        try {
            int mode = activity.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode;
            return mode != ActivityInfo.LAUNCH_MULTIPLE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The window on top: the activity's latest showing dialog, else the activity's own. */
    public static View top(Activity activity) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.getWindow() != null && owner(dialog.getContext()) == activity) {
                return dialog.getWindow().getDecorView();
            }
        }
        return activity.getWindow().getDecorView();
    }

    private static Activity owner(android.content.Context context) {
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Visible texts and controls of a window, one line each: "[Button] OK", "[EditText] hint", "text". */
    public static List<String> describe(View root) {
        List<String> lines = new ArrayList<>();
        describe(root, lines);
        return lines;
    }

    private static void describe(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText();
            if (view instanceof EditText && (shown == null || shown.length() == 0)) {
                shown = text.getHint();
            }
            String kind = view instanceof EditText ? "[EditText] "
                    : view instanceof CompoundButton ? "[" + view.getClass().getSimpleName() + (((CompoundButton) view).isChecked() ? " on] " : " off] ")
                    : view.isClickable() ? "[" + view.getClass().getSimpleName() + "] " : "";
            if (shown != null && shown.length() > 0 || !kind.isEmpty()) {
                lines.add(kind + (shown == null ? "" : shown.toString().replace('\n', ' ')));
            }
        } else if (view.isClickable() && view.getId() != View.NO_ID && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)) {
            lines.add("[" + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), lines);
            }
        }
    }

    /** Finds the first visible TextView (a button too) showing exactly this text. */
    public static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws a window into a PNG file. */
    public static File png(View root, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
