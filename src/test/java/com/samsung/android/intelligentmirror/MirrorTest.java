/*
 * Robolectric tests of the running mirror with the camera permission granted: preview sizing, the
 * frame strip, zoom by seek bar and pinch, the camera button's click and long press, control
 * fading, back handling and the inactivity timeout. The static helpers start, idle, cropRegion and
 * event are package-visible and also used by MirrorConditionsTest. start builds the activity,
 * creates the preview surface through Phone and idles; cropRegion reads the preview request that
 * zoom changes. Each test gets its own Phone, and tearDown stops any update server it started.
 */
package com.samsung.android.intelligentmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.samsung.android.intelligentmirror.app.imPreviewActivity;
import com.samsung.android.intelligentmirror.app.ui.mirror.InteractionLayout;
import com.samsung.android.intelligentmirror.app.ui.mirror.MirrorFrameRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The mirror as the launcher starts it, with the camera permission granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Phone.QUALIFIERS)
public class MirrorTest {
    /**
     * The grant is made when the test instance is created, before any test builds the activity, so
     * every mirror here passes the permission check.
     */
    private final Phone phone = new Phone().grantCamera();

    @After
    public void tearDown() {
        phone.shutDown();
    }

    /**
     * The order matters: setup inflates the TextureView that createPreviewSurface searches for,
     * and the idle then runs whatever the surface callback posted.
     */
    static ActivityController<imPreviewActivity> start() {
        ActivityController<imPreviewActivity> controller = Robolectric.buildActivity(imPreviewActivity.class).setup();
        Phone.createPreviewSurface(controller.get().getWindow().getDecorView());
        idle(Duration.ZERO);
        return controller;
    }

    static void idle(Duration duration) {
        // idleFor advances the main looper's fake clock by the duration and runs every task that
        // falls due; a zero duration runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Reads the preview request builder held in a private field of the fragment tagged
     * "cameraFragment". Its crop region is the part of the sensor's active array that zoom
     * currently shows.
     */
    static Rect cropRegion(FragmentActivity activity) {
        CaptureRequest.Builder request = ReflectionHelpers.getField(
                activity.getSupportFragmentManager().findFragmentByTag("cameraFragment"), "mPreviewRequestBuilder");
        return request.get(CaptureRequest.SCALER_CROP_REGION);
    }

    /**
     * xy holds x,y pairs, one per pointer, so xy.length / 2 pointers are built with ids 0, 1 and
     * so on; an odd trailing value is ignored.
     */
    static MotionEvent event(int action, float... xy) {
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both the current uptime. Meta state, buttons, device, edge
        // flags, source and flags are 0, and x/y precision is 1.
        return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void startsWithTheFrontCameraAndThePreviewSizedToTheScreen() {
        imPreviewActivity activity = start().get();
        assertTrue(((ImageButton) activity.findViewById(R.id.mirror_main_camera_button)).isEnabled());
        // With no zoom, the crop is the whole 4000x3000 active array.
        assertEquals(Phone.ACTIVE_ARRAY, cropRegion(activity));
        // The 18.5:9 screen previews at 2224x1088, scaled to the 1440 px wide screen.
        View preview = activity.findViewById(R.id.previewlayout);
        assertEquals(1440, preview.getLayoutParams().width);
        // 2224 × (1440 / 1088) = 2943.5, truncated to 2943 px high.
        assertEquals((int) (2224 * (1440f / 1088)), preview.getLayoutParams().height);
    }

    @Test
    public void framesStripShowsAndAChosenFrameIsOverlaidAndRemembered() {
        ActivityController<imPreviewActivity> controller = start();
        imPreviewActivity activity = controller.get();
        MirrorFrameRecyclerView strip = activity.findViewById(R.id.mirror_main_frame_recycler);
        // The strip's adapter holds 7 frames.
        assertEquals(7, strip.getAdapter().getItemCount());
        activity.findViewById(R.id.mirror_main_frame_button).performClick();
        // One second lets the strip's show animation finish.
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, strip.getVisibility());

        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(Duration.ofSeconds(5));
        ImageView overlay = activity.findViewById(R.id.mirror_main_frame_image);
        assertEquals(R.drawable.illust_2, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.mirror_main_frame_button).performClick();
        idle(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, strip.getVisibility());
        // The activity is fully destroyed and a new one started to show that the chosen frame
        // outlives the activity.
        controller.pause().stop().destroy();

        ImageView next = start().get().findViewById(R.id.mirror_main_frame_image);
        assertEquals(R.drawable.illust_2, shadowOf(next.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void seekBarAndPinchZoomWithinTheCameraMaximum() {
        imPreviewActivity activity = start().get();
        SeekBar bar = activity.findViewById(R.id.mirror_main_seekbar);
        // A maximum zoom of 4x gives (4 − 1) × 10 = 30 levels, one per 0.1x.
        int max = (int) ((Phone.MAX_DIGITAL_ZOOM - 1) * 10);
        assertEquals(max, bar.getMax());

        // The listener is called directly, as a user drag would, without moving the bar through
        // setProgress.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 10, true);
        // Level 10 is 2x: 4000 / 2 = 2000 by 3000 / 2 = 1500, centred at left 1000 and top 750.
        assertEquals(new Rect(1000, 750, 3000, 2250), cropRegion(activity));
        // Asking for 35 leaves the bar at the maximum of 30.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, max + 5, true);
        assertEquals(max, bar.getProgress());
        // Going back to level 0 makes the pinch start from no zoom.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 0, true);

        // Two fingers from 400 px apart to 500 (the pinch starts) then to 750: a factor of 1.5
        // adds 16 zoom levels.
        // Two fingers 800 px apart, then 1000 (the pinch starts), then 1500: a factor of 1.5 adds
        // 16 zoom levels.
        activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 720, 1000));
        // The second finger's pointer index 1 is shifted into the action, as the platform encodes
        // it.
        activity.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                720, 1000, 720, 1800));
        activity.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 720, 900, 720, 1900));
        activity.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 720, 650, 720, 2150));
        assertEquals(16, bar.getProgress());
        // Level 16 is 2.6x: 4000 / 2.6 = 1538 wide, 3000 / 2.6 = 1153 high, in the middle.
        assertEquals(new Rect(1231, 923, 2769, 2076),
                cropRegion(activity));
    }

    @Test
    public void cameraButtonClosesTheCameraAndOpensTheSelfieCamera() {
        imPreviewActivity activity = start().get();
        ImageButton button = activity.findViewById(R.id.mirror_main_camera_button);
        button.performClick();
        // Idling lets the posted camera close and launch run before they are checked.
        idle(Duration.ZERO);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sec.android.app.camera", intent.getPackage());
        assertEquals("com.sec.android.app.camera.shootingmode.selfie", intent.getStringExtra("activity_name"));
        assertFalse(button.isEnabled());
        // A null camera device shows the mirror closed its camera before handing over; the
        // disabled button blocks a second press.
        assertNull(ReflectionHelpers.getField(
                activity.getSupportFragmentManager().findFragmentByTag("cameraFragment"), "mCameraDevice"));
    }

    @Test
    public void longPressOpensTheVisionCamera() {
        imPreviewActivity activity = start().get();
        ImageButton button = activity.findViewById(R.id.mirror_main_camera_button);
        // Only a press is sent, never a release, so holding past the long-press timeout (plus 100
        // ms of slack) triggers the long press instead of a click.
        button.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        idle(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals("samsung.intentfilter.visionintelligence.camera", intent.getAction());
        assertEquals("com.samsung.android.visionintelligence", intent.getPackage());
    }

    @Test
    public void controlsFadeFiveSecondsAfterShowingAndATouchBringsThemBack() {
        imPreviewActivity activity = start().get();
        InteractionLayout controls = activity.findViewById(R.id.mirror_main_interactionlayout);
        // Still visible at 4 s and hidden by 6 s: the fade comes 5 seconds after the controls
        // show.
        idle(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, controls.getVisibility());
        idle(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, controls.getVisibility());

        activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 700, 700));
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, controls.getVisibility());
        // The timer runs from the release: 4 s after lifting the finger the controls remain, and 6
        // s after it they are gone.
        activity.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 700, 700));
        idle(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, controls.getVisibility());
        idle(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, controls.getVisibility());
    }

    @Test
    public void backClosesTheFrameStripFirstThenLeaves() {
        imPreviewActivity activity = start().get();
        MirrorFrameRecyclerView strip = activity.findViewById(R.id.mirror_main_frame_recycler);
        activity.findViewById(R.id.mirror_main_frame_button).performClick();
        // The first back press only hides the open strip; the second leaves.
        activity.onBackPressed();
        assertFalse(strip.getVisible());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tenMinutesWithoutATouchEndTheMirror() {
        imPreviewActivity activity = start().get();
        // The touch at 9 minutes restarts the count. At 18 minutes only 9 have passed since it,
        // and the mirror ends at 19, 10 minutes after the touch.
        idle(Duration.ofMinutes(9));
        activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 700, 700));
        idle(Duration.ofMinutes(9));
        assertFalse(activity.isFinishing());
        idle(Duration.ofMinutes(1));
        assertTrue(activity.isFinishing());
    }
}
