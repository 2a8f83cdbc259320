/* Part of the native engine stand-in (see Engine.java): takes XQGESurfaceView's native calls. */
package engine;

import android.view.Surface;

import com.dallerel.xqgelib.XQGESurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Each native XQGESurfaceView call only records its arguments with Engine; the Surface is dropped.
 */
@Implements(value = XQGESurfaceView.class, isInAndroidSdk = false)
public class ShadowXQGESurfaceView extends ShadowSurfaceView {

    @Implementation
    protected void nativeJavaSurfaceChanged(Surface sCanvas, int width, int height) {
        Engine.record("nativeJavaSurfaceChanged", width, height);
    }

    @Implementation
    protected void nativeJavaSurfaceInit(Surface sCanvas) {
        Engine.record("nativeJavaSurfaceInit");
    }

    @Implementation
    protected void nativeJavaSurfaceDestroy() {
        Engine.record("nativeJavaSurfaceDestroy");
    }

    @Implementation
    protected void nativeJavaTouchEvent(int i, float fx, float fy, int action, int pointer_count) {
        Engine.record("nativeJavaTouchEvent", i, fx, fy, action, pointer_count);
    }
}
