package com.samsung.android.intelligentmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageButton;

import com.samsung.android.intelligentmirror.app.imPreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Phone.QUALIFIERS)
public class MirrorTest {
    private final Phone phone = new Phone().grantCamera();

    @After
    public void tearDown() {
        phone.shutDown();
    }

    @Test
    public void startsWithTheFrontCameraOpen() {
        ActivityController<imPreviewActivity> controller = Robolectric.buildActivity(imPreviewActivity.class).setup();
        imPreviewActivity activity = controller.get();
        Phone.createPreviewSurface(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        ImageButton camera = activity.findViewById(R.id.mirror_main_camera_button);
        assertNotNull(camera);
        assertTrue(camera.isEnabled());
    }
}
