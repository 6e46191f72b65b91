package quabedor.flippad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import quabedor.flippad.activity.main.SplashActivity;
import quabedor.flippad.database.DatabaseHandler;

/**
 * Plays the Android system's part under Robolectric, for the start command and the tests: starts
 * the stand-in server of stubs/ if none runs, creates the activities the app starts (pausing the
 * one below, resuming it when the top one finishes), runs the services it starts, and lets
 * broadcasts and background work arrive, until the flow settles. Intents for other apps (choosers,
 * mail) are kept in {@link #external}. With -Dflippad.screens=DIR each screen reached is saved as
 * a PNG there (under @GraphicsMode(NATIVE)) and printed with its visible text.
 */
public class Host {

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> external = new ArrayList<>();
    private final String screens = System.getProperty("flippad.screens");
    private int shots;
    private Dialog shotDialog;

    /** A fresh app: the shared database handler of an earlier test is dropped and Flippad set up again. */
    public Host() throws Exception {
        serve();
        for (String name : new String[] {"instance", "mDatabaseHelper"}) {
            Field field = DatabaseHandler.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        RuntimeEnvironment.getApplication().onCreate();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The stand-in server, on the address that stubs/hosts gives the remote host names. */
    private static void serve() throws Exception {
        if (listening()) {
            return;
        }
        new File("target/stubs").mkdirs();
        String address = InetAddress.getByName("s3.amazonaws.com").getHostAddress();
        Process server = new ProcessBuilder("python3", "stubs/server.py", "--bind", address, "--state", "target/stubs")
                .redirectErrorStream(true).redirectOutput(new File("target/stubs/server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() throws IOException {
        try (Socket socket = new Socket(InetAddress.getByName("s3.amazonaws.com"), 443)) {
            return true;
        } catch (ConnectException e) {
            return false;
        }
    }

    public static void offline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The launcher's part: starts SplashActivity and lets the flow settle. */
    public Activity launch() {
        return start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    public Activity start(Intent intent) {
        open(intent);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (cls.isInstance(stack.get(i).get())) {
                return (T) stack.get(i).get();
            }
        }
        return null;
    }

    public void settle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int round = 0; round < 500; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = app.getNextStartedService();
            Intent activity = service == null ? app.getNextStartedActivity() : null;
            if (service != null) {
                run(service);
            } else if (activity != null) {
                open(activity);
            } else if (!closeFinished() && !waited()) {
                return;
            }
        }
    }

    /** Background threads (image loading, the web view) post back to the main looper. */
    private boolean waited() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Only the top activity runs; those below it were paused and stopped when it opened. */
    private boolean closeFinished() {
        boolean closed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                ActivityController<? extends Activity> closing = stack.remove(i);
                if (wasTop) {
                    closing.pause().stop();
                }
                closing.destroy();
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                closed = true;
            }
        }
        return closed;
    }

    private static boolean ours(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    private void open(Intent intent) {
        if (!ours(intent)) {
            external.add(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            controller.setup();
            shoot(controller.get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs an IntentService's work on a worker thread, as Android does, and waits for it. */
    private void run(Intent intent) {
        if (!ours(intent)) {
            external.add(intent);
            return;
        }
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(cls, intent).create().get();
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            Throwable[] failure = new Throwable[1];
            Thread worker = new Thread(() -> {
                Looper.prepare();
                try {
                    handle.invoke(service, intent);
                } catch (ReflectiveOperationException e) {
                    failure[0] = e;
                }
            });
            worker.start();
            worker.join();
            if (failure[0] != null) {
                throw new IllegalStateException(failure[0]);
            }
            service.onDestroy();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves a screen, and a dialog newly shown over it, when -Dflippad.screens is set. */
    public void shoot(Activity activity) {
        if (screens == null || screens.isEmpty()) {
            return;
        }
        shadowOf(Looper.getMainLooper()).idle();
        save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shotDialog && dialog.isShowing()) {
            shotDialog = dialog;
            save(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
        }
    }

    private void save(String screen, View view) {
        String name = String.format("%02d-%s", ++shots, screen);
        StringBuilder text = new StringBuilder();
        texts(view, text);
        System.out.println("SCREEN " + name + ":" + text);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File(screens).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
