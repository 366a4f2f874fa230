/*
 * Stand-in for the system's part of running the app, which Robolectric records without carrying
 * out: it registers the media store stand-in, starts the server stand-in, launches the launcher
 * activity that the manifest names, and then carries out what the app asks for: the activities
 * it starts (with their intents, the starter paused, stopped or finished), the services it
 * starts, the results of finished activities back to the activity or fragment that asked, and
 * the permission requests, answered as the user would: granted, unless deny() was called.
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {
    private static final long TIMEOUT_MS = 30_000;

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    private final Set<String> denied = new HashSet<>();
    private final Set<Activity> stopped = new HashSet<>();
    private final Set<Object> answeredRequests = new HashSet<>();
    private final AtomicInteger backgroundTasks = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Runnable> held = new ArrayList<>();
    private volatile boolean holding = false;
    public final StubServer server;

    private AppHost() throws Exception {
        server = StubServer.start();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Background work of the app's AsyncTasks, counted so that settle() can wait for it
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (holding) {
                held.add(task);
            } else {
                runInBackground(task);
            }
        });
    }

    private void runInBackground(Runnable task) {
        backgroundTasks.incrementAndGet();
        executor.execute(() -> {
            try {
                task.run();
            } finally {
                backgroundTasks.decrementAndGet();
            }
        });
    }

    /** From now on the app's background tasks wait (a slow network) until runHeld() runs them. */
    public void holdBackground() {
        holding = true;
    }

    /** Runs the background tasks that wait, and settles. */
    public void runHeld() {
        List<Runnable> tasks = new ArrayList<>(held);
        held.clear();
        tasks.forEach(this::runInBackground);
        settle();
    }

    /** Prepares the host without launching the app (a test may set up the device first). */
    public static AppHost create() throws Exception {
        return new AppHost();
    }

    /** Launches the app from its launcher and carries out what follows. */
    public AppHost launch() {
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        start(launcher);
        settle();
        return this;
    }

    /** The user's answer to later requests for this permission: denied. */
    public AppHost deny(String permission) {
        denied.add(permission);
        return this;
    }

    /** The activity on top, the one the user sees. */
    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The user taps the view (after a pause, as the app ignores taps within a second). */
    public void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        settle();
    }

    /** The user taps the view with this id on the top activity. */
    public void click(int id) {
        click(top().findViewById(id));
    }

    /** The text of the Snackbar shown on the top activity, or null. */
    public String snackbar() {
        return snackbar(top().getWindow().getDecorView());
    }

    /** The text of the Snackbar shown within this view (a dialog's, say), or null. */
    public String snackbar(View root) {
        TextView text = root.getRootView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The user leaves the app for a while (Home button), during which this happens, and returns. */
    public void away(Runnable meanwhile) {
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
        controller.pause().stop();
        settle();
        meanwhile.run();
        settle();
        controller.restart().resume();
        settle();
    }

    /** The user presses Back on the top activity. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Runs the main thread and the app's background tasks until nothing is left to do. */
    public void settle() {
        until(() -> false, true);
    }

    /** Settles until the condition holds; fails after the timeout. */
    public void until(BooleanSupplier condition) {
        until(condition, false);
    }

    private void until(BooleanSupplier condition, boolean quiet) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean acted = carryOut();
            if (condition.getAsBoolean()) {
                return;
            }
            if (quiet && !acted && backgroundTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            if (!acted) {
                sleep();
            }
        }
        throw new AssertionError("the app did not settle in time");
    }

    private boolean carryOut() {
        boolean acted = false;
        Intent service;
        while ((service = shadowOf(application).getNextStartedService()) != null) {
            startService(service);
            acted = true;
        }
        Intent next;
        while ((next = shadowOf(application).getNextStartedActivity()) != null) {
            // The permission dialog's intent has no component: permissions are answered below
            if (next.getComponent() != null) {
                start(next);
            }
            acted = true;
        }
        if (!stack.isEmpty()) {
            acted |= answerPermissions(top());
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                finish(i);
                acted = true;
            }
        }
        return acted;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> activityClass =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> starter = stack.isEmpty() || top().isFinishing() ? null : stack.get(stack.size() - 1);
            if (starter != null) {
                starter.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
            if (starter != null) {
                starter.stop();
                stopped.add(starter.get());
            }
            stack.add(controller);
            startIntents.add(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends android.app.Service> serviceClass =
                    (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the finished activity; the one below gets its result and comes back to the front. */
    private void finish(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Intent startIntent = startIntents.remove(index);
        ShadowActivity finished = shadowOf(controller.get());
        boolean wasTop = index == stack.size();
        if (!stopped.remove(controller.get())) {
            controller.pause().stop();
        }
        if (wasTop && index > 0) {
            ActivityController<? extends Activity> below = stack.get(index - 1);
            stopped.remove(below.get());
            below.restart();
            try {
                shadowOf(below.get()).receiveResult(startIntent, finished.getResultCode(), finished.getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without asking for a result
            }
            below.resume();
        }
        controller.destroy();
    }

    private boolean answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answeredRequests.add(request)) {
            return false;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (denied.contains(permission)) {
                shadowOf(application).denyPermissions(permission);
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(application).grantPermissions(permission);
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
