/*
 * The host's part, played by Robolectric: not the app, and not run as a test. It launches the
 * app from the manifest's launcher intent, takes it through create, start and resume, and creates
 * the engine view's surface with a portrait frame, as the window system would; the engine
 * stand-in prints what it receives. Run it with `mvn -q test-compile exec:exec`.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.dallerel.xqgelib.XQGESurfaceView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Activity activity = launch().get();
        System.out.println("host: started " + activity.getClass().getName());
        XQGESurfaceView view = engineView(activity);
        // Each registered callback is created and then changed once, both times with the same
        // portrait frame. Unlike a window system, nothing here ever calls surfaceDestroyed.
        for (SurfaceHolder.Callback callback : surfaceCallbacks(view)) {
            callback.surfaceCreated(surface(720, 1280));
            callback.surfaceChanged(surface(720, 1280), PixelFormat.RGBA_8888, 720, 1280);
        }
        System.out.println("host: surface created, 720x1280");
    }

    /** Launches the manifest's launcher activity through create, start and resume. */
    public static ActivityController<? extends Activity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> launcher =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(launcher, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static XQGESurfaceView engineView(Activity activity) {
        return (XQGESurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The callbacks that the view added to its holder, which the window system calls. */
    public static Set<SurfaceHolder.Callback> surfaceCallbacks(XQGESurfaceView view) {
        return shadowOf(view).getFakeSurfaceHolder().getCallbacks();
    }

    /** A holder whose surface has a frame of that size. */
    public static SurfaceHolder surface(int width, int height) {
        return new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, width, height);
            }
        };
    }
}
