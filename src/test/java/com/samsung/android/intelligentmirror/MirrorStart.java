/*
 * A single runnable test that starts the mirror as the launcher would and prints what its screen
 * shows, instead of asserting. It builds a Phone and grants the camera unless told not to. It then
 * starts the local update server on a catalogue file and launches the activity through the
 * package's launch intent. If the mirror is still running, it creates the preview surface. Three
 * seconds of real sleep interleaved with main-looper idling let the update check finish. The test
 * then prints controls, dialog, toast and next activity, writes the drawn window to
 * target/mirror.png and stops the server.
 */
package com.samsung.android.intelligentmirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.intelligentmirror.app.imPreviewActivity;
import com.samsung.android.intelligentmirror.app.ui.mirror.MirrorFrameRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * Starts the mirror as the phone would and prints what its screen shows. Run it with
 * "mvn -q test -Dtest=MirrorStart"; -Dmirror.camera=denied starts without the CAMERA permission,
 * -Dmirror.catalogue=FILE answers the update check from another catalogue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Phone.QUALIFIERS)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorStart {
    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        // Any value of mirror.camera other than "denied", including none, grants the permission.
        if (!"denied".equals(System.getProperty("mirror.camera"))) {
            phone.grantCamera();
        }
        // Without the property, the catalogue is read from stubs/catalogue.json, relative to the
        // working directory.
        phone.updateServer(Paths.get(System.getProperty("mirror.catalogue", "stubs/catalogue.json")));

        // The launcher intent for the app's own package is used, so the start follows the same
        // route a tap on the app icon takes.
        imPreviewActivity activity = Robolectric.buildActivity(imPreviewActivity.class,
                phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName())).setup().get();
        // The surface is only created while the mirror is still running; a finished activity, such
        // as one without the permission, is left as it is.
        if (!activity.isFinishing()) {
            Phone.createPreviewSurface(activity.getWindow().getDecorView());
        }
        for (int i = 0; i < 30; i++) { // 3 s for the update check, which runs on its own thread
            // The real sleep lets the update check's own thread progress. Idling the looper by the
            // same 100 ms then runs whatever it posted back, and 30 rounds give 3 seconds.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }

        System.out.println("Mirror started: " + !activity.isFinishing());
        if (!activity.isFinishing()) {
            ImageButton camera = activity.findViewById(R.id.mirror_main_camera_button);
            SeekBar zoom = activity.findViewById(R.id.mirror_main_seekbar);
            MirrorFrameRecyclerView frames = activity.findViewById(R.id.mirror_main_frame_recycler);
            System.out.println("Camera open, camera button enabled: " + camera.isEnabled());
            System.out.println("Zoom: " + zoom.getProgress() + " of 0.." + zoom.getMax());
            System.out.println("Controls shown: " + (activity.findViewById(R.id.mirror_main_interactionlayout)
                    .getVisibility() == View.VISIBLE) + " (frame button, zoom bar, camera button)");
            System.out.println("Frames: " + frames.getAdapter().getItemCount() + ", strip shown: "
                    + frames.getVisible());
        }
        // getLatestAlertDialog is null when no dialog was ever created, hence the null check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // peekNextStartedActivity reads the next start without consuming it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            // An intent with only an action, such as the permission request, has no component, so
            // the whole intent is printed.
            System.out.println("Went to: " + (next.getComponent() != null ? next.getComponent().getClassName() : next));
        }

        View window = activity.getWindow().getDecorView();
        // NATIVE graphics mode lets draw produce real pixels into this bitmap.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // Quality 100 is passed; PNG compression is lossless. The file goes under target/ in the
        // working directory.
        try (FileOutputStream out = new FileOutputStream("target/mirror.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/mirror.png");
        phone.shutDown();
    }
}
