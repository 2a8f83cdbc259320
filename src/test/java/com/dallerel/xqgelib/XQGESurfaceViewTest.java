/*
 * Checks how XQGESurfaceView passes its holder's surface callbacks and its touch events to the
 * native engine, reading the engine's calls back from Engine. No window system runs here, so the
 * callbacks are taken from the view's fake holder and called by hand with holders from
 * Start.surface. Touches go through dispatchTouchEvent as MotionEvents built with chosen pointer
 * ids and positions.
 */
package com.dallerel.xqgelib;

import static org.junit.Assert.assertEquals;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import engine.Engine;
import host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XQGESurfaceViewTest {
    private XQGESurfaceView view;

    @Before
    public void launch() {
        view = Start.engineView(Start.launch().get());
        Engine.reset();
    }

    /**
     * Passes the same size both in the holder's frame and as the callback's width and height.
     */
    private void surfaceChanged(SurfaceHolder.Callback callback, int width, int height) {
        callback.surfaceChanged(Start.surface(width, height), PixelFormat.RGBA_8888, width, height);
    }

    private List<String> calls(String method) {
        List<String> calls = new ArrayList<>();
        for (Object[] args : Engine.callsTo(method)) {
            calls.add(Arrays.toString(args));
        }
        return calls;
    }

    @Test
    public void surfaceCallbacksReachTheEngine() {
        SurfaceHolder.Callback callback = Start.surfaceCallbacks(view).iterator().next();

        callback.surfaceCreated(Start.surface(720, 1280));
        assertEquals(1, calls("nativeJavaSurfaceInit").size());
        // Trace: a frame equal to the size at creation (720x1280) gives no change call, and
        // 720x1200 gives one. The landscape frames 1200x720 and 1280x600 give none, so only a
        // portrait size that differs from the last one reaches the engine.
        surfaceChanged(callback, 720, 1280);
        assertEquals(List.of(), calls("nativeJavaSurfaceChanged"));
        surfaceChanged(callback, 720, 1200);
        assertEquals(List.of("[720, 1200]"), calls("nativeJavaSurfaceChanged"));
        surfaceChanged(callback, 1200, 720);
        surfaceChanged(callback, 1280, 600);
        assertEquals(List.of("[720, 1200]"), calls("nativeJavaSurfaceChanged"));
        callback.surfaceDestroyed(Start.surface(720, 1200));
        assertEquals(1, calls("nativeJavaSurfaceDestroy").size());
    }

    @Test
    public void aLandscapeFrameLeavesTheSizePendingUntilAPortraitOneComes() {
        SurfaceHolder.Callback callback = Start.surfaceCallbacks(view).iterator().next();

        // When the surface is created landscape, the landscape change that follows is held back.
        // The later portrait 720x1280 is reported, although it matches neither earlier size.
        callback.surfaceCreated(Start.surface(1280, 720));
        surfaceChanged(callback, 1280, 720);
        surfaceChanged(callback, 720, 1280);
        assertEquals(List.of("[720, 1280]"), calls("nativeJavaSurfaceChanged"));
    }

    /**
     * Builds a MotionEvent with one pointer per id, taking the x and y pairs from xy in order. The
     * pointer index in the action selects which pointer acts.
     */
    private MotionEvent touch(int action, int[] ids, float[] xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineWithTheirPointerIds() {
        // POINTER_DOWN for pointer index 1, with the index shifted into the action's upper bits.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] {0}, new float[] {10, 20}));
        view.dispatchTouchEvent(touch(secondDown, new int[] {0, 1}, new float[] {10, 20, 30, 40}));
        // With no index shifted in, this POINTER_UP is for index 0, which is the pointer with id
        // 0.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, new int[] {0, 1}, new float[] {10, 20, 30, 40}));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[] {1}, new float[] {35, 45}));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new int[] {1}, new float[] {35, 45}));

        // Each entry is pointer id, x, y, action code and pointer count. The codes sent are 3 for
        // DOWN and POINTER_DOWN, 4 for UP and POINTER_UP, and 5 for MOVE. For a pointer down or up
        // only the acting pointer is sent, with the event's full count: the second line gives id 1
        // at 30,40 with count 2.
        assertEquals(List.of(
                "[0, 10.0, 20.0, 3, 1]",
                "[1, 30.0, 40.0, 3, 2]",
                "[0, 10.0, 20.0, 4, 2]",
                "[1, 35.0, 45.0, 5, 1]",
                "[1, 35.0, 45.0, 4, 1]"), calls("nativeJavaTouchEvent"));
    }
}
