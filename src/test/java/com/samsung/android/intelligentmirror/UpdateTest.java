/*
 * Runs the app's update check against a local update server. Each test publishes a catalogue
 * through phone.updateServer, starts the mirror or UpdateCheckerActivity, and then polls with
 * await until a dialog shows or the activity finishes. The app is installed at 100_000_000
 * (1.0.00), so a catalogue at 1.1.00 or 2.0.00 means a required update, while 1.0.01 or 1.0.00
 * does not, following the rules in StandardVersionHelperTest. The later tests call the repository
 * and the interactor directly.
 */
package com.samsung.android.intelligentmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.samsung.android.intelligentmirror.app.imPreviewActivity;
import com.samsung.android.intelligentmirror.app.update.interactor.AppVersionInteractorImpl;
import com.samsung.android.intelligentmirror.app.update.interactor.PackageNotFoundException;
import com.samsung.android.intelligentmirror.app.update.model.AppVersion;
import com.samsung.android.intelligentmirror.app.update.model.LatestAppVersion;
import com.samsung.android.intelligentmirror.app.update.repository.AppVersionRepository;
import com.samsung.android.intelligentmirror.app.update.repository.AppVersionRepositoryImpl;
import com.samsung.android.intelligentmirror.app.update.ui.UpdateCheckerActivity;
import com.samsung.android.intelligentmirror.app.update.util.stub.StubHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The update check against the update server on this machine; the app is installed at 1.0.00.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Phone.QUALIFIERS)
public class UpdateTest {
    private static final String PACKAGE = "com.samsung.android.intelligentmirror";
    private final Phone phone = new Phone().grantCamera();

    @After
    public void tearDown() {
        phone.shutDown();
    }

    /**
     * Lets the check's own threads and then the main looper run until the condition holds.
     */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 100 rounds of a 50 ms sleep plus 50 ms of looper time, so a
        // condition that never holds costs about 5 s of sleep before false comes back; the
        // negative tests below pay this whole wait. The sleep lets the check's background work
        // move on, and the idle then delivers its results on the main thread.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            MirrorTest.idle(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ShadowAlertDialog still reports the latest dialog after it has been dismissed, so only a
        // dialog that is still showing counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private imPreviewActivity mirrorWithCatalogueAt(int versionCode, String versionName) throws Exception {
        phone.updateServer(Phone.catalogue(versionCode, versionName));
        return MirrorTest.start().get();
    }

    @Test
    public void aRequiredUpdateOffersTheStorePageAndEndsTheMirror() throws Exception {
        // 110_000_000 is 1.1.00, a minor step above the installed 1.0.00, so the update is
        // required.
        imPreviewActivity mirror = mirrorWithCatalogueAt(110_000_000, "1.1.00");
        assertTrue(await(() -> shownDialog() != null));
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the button's handler run before the activity's state is
        // checked.
        MirrorTest.idle(Duration.ZERO);
        // The update is required, so the mirror finishes even while the store page opens.
        assertTrue(mirror.isFinishing());
        Intent store = shadowOf(mirror).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("samsungapps://ProductDetail/" + PACKAGE, store.getDataString());
    }

    @Test
    public void aCheckThatEndsAfterTheMirrorShowsNothing() throws Exception {
        // The io scheduler is swapped for a TestScheduler, so the check's background step waits in
        // a queue until triggerActions; the mirror can therefore pause, stop and be destroyed
        // first.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            phone.updateServer(Phone.catalogue(110_000_000, "1.1.00"));
            MirrorTest.start().pause().stop().destroy();
            // The check completes only now, after destroy, and no dialog may appear from it.
            io.triggerActions();
            MirrorTest.idle(Duration.ZERO);
            assertNull(shownDialog());
        } finally {
            // Restores the default schedulers so that later tests run the check on real io
            // threads.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void laterEndsTheMirror() throws Exception {
        imPreviewActivity mirror = mirrorWithCatalogueAt(200_000_000, "2.0.00");
        assertTrue(await(() -> shownDialog() != null));
        // Declining still ends the mirror, because the update is required; the only difference is
        // that no store intent starts.
        shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        MirrorTest.idle(Duration.ZERO);
        assertTrue(mirror.isFinishing());
        assertNull(shadowOf(mirror).getNextStartedActivity());
    }

    @Test
    public void anOptionalPatchShowsNothing() throws Exception {
        // 1.0.01 is an odd patch over 1.0.00, which is not required, so the await runs out and the
        // mirror stays open.
        imPreviewActivity mirror = mirrorWithCatalogueAt(100_100_000, "1.0.01");
        assertFalse(await(() -> shownDialog() != null));
        assertFalse(mirror.isFinishing());
    }

    @Test
    public void noServerOrAnUnknownPackageShowsNothing() throws Exception {
        // Points the check at a loopback port where this test starts no server, so the request
        // fails; a failed check leaves the mirror running with no dialog.
        Settings.Global.putString(phone.app.getContentResolver(), StubHelper.SERVER_URL_SETTING, "http://127.0.0.1:9/");
        imPreviewActivity mirror = MirrorTest.start().get();
        assertFalse(await(() -> shownDialog() != null));
        assertFalse(mirror.isFinishing());

        Path empty = Files.createTempFile("catalogue", ".json");
        empty.toFile().deleteOnExit();
        // An empty list has no entry for the package, so the check finds it nowhere, and that too
        // leaves the mirror alone.
        Files.writeString(empty, "[]");
        phone.updateServer(empty);
        imPreviewActivity unknown = MirrorTest.start().get();
        assertFalse(await(() -> shownDialog() != null));
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void theRepositoryKeepsTheLatestVersionForTheDayAndElseFallsBackToTheInstalledOne() throws Exception {
        phone.updateServer(Phone.catalogue(110_000_000, "1.1.00"));
        AppVersionRepository repository = AppVersionRepositoryImpl.getInstance(phone.app);
        // Nothing is cached yet, so this first call has to fetch from the server.
        assertEquals(110_000_000, repository.getLatestAppVersion(PACKAGE).getVersionCode());
        // With the server gone, the same answer can only come from the copy stored by the earlier
        // fetch.
        phone.shutDown();
        assertEquals(110_000_000, repository.getLatestAppVersion(PACKAGE).getVersionCode());

        // Sets the saved-at time, in epoch milliseconds, one day back, which makes this cached
        // entry stale.
        LatestAppVersion yesterday = new LatestAppVersion(PACKAGE, 110_000_000, "1.1.00", "000001", "Mirror",
                "1048576", System.currentTimeMillis() - Duration.ofDays(1).toMillis());
        // Writes straight into the repository's preferences under the key it is expected to read,
        // replacing the fresh entry; commit makes the write synchronous.
        phone.app.getSharedPreferences("AppVersionRepositoryImpl", 0).edit()
                .putString("LatestAppVersionOf" + PACKAGE, yesterday.toJson()).commit();
        // A stale cache and no server leave only the installed version: code 100_000_000 with an
        // empty product id.
        LatestAppVersion fallback = repository.getLatestAppVersion(PACKAGE);
        assertEquals(100_000_000, fallback.getVersionCode());
        assertEquals("", fallback.getProductId());
    }

    @Test
    public void checkScreenOfflineOffersWifiSettingsOrEnds() {
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UpdateCheckerActivity screen = Robolectric.buildActivity(UpdateCheckerActivity.class).setup().get();
        // The network dialog is already showing after setup(), so no await is needed.
        AlertDialog dialog = shownDialog();
        assertEquals(phone.app.getString(R.string.check_your_network_dialog_title),
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MirrorTest.idle(Duration.ZERO);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertFalse(screen.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        MirrorTest.idle(Duration.ZERO);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void checkScreenOnlineReturnsDoneWhenNothingIsRequired() throws Exception {
        phone.updateServer(Phone.catalogue(100_000_000, "1.0.00"));
        UpdateCheckerActivity screen = Robolectric.buildActivity(UpdateCheckerActivity.class).setup().get();
        long started = System.currentTimeMillis();
        assertTrue(await(screen::isFinishing));
        // The screen must stay up for at least 1900 ms even though the answer comes fast; this is
        // measured in wall time because the check runs on its own threads.
        assertTrue(System.currentTimeMillis() - started >= 1900);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The default is false, so a missing isDone extra fails the test.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isDone", false));
    }

    @Test
    public void checkScreenOnlineShowsTheUpdateDialogWhenOneIsRequired() throws Exception {
        phone.updateServer(Phone.catalogue(110_000_000, "1.1.00"));
        Robolectric.buildActivity(UpdateCheckerActivity.class).setup();
        assertTrue(await(() -> shownDialog() != null));
        // The message is filled in with the product name "Mirror" that the catalogue is expected
        // to carry.
        assertEquals(phone.app.getString(R.string.stub_update_check_activity_available_msg, "Mirror"),
                shadowOf(shownDialog()).getMessage().toString());
    }

    /**
     * A repository of a package that is neither installed nor in the store.
     */
    static class NowhereRepository implements AppVersionRepository {
        @Override
        public LatestAppVersion getCachedLatestAppVersion(String packageName) {
            return null;
        }

        @Override
        public LatestAppVersion getLatestAppVersion(String packageName) {
            // Code 0, an invalid name and a save time of 1 ms after the epoch: the store offers
            // nothing usable.
            return new LatestAppVersion(packageName, 0, AppVersion.INVALID_VERSION_NAME, "", "", "0", 1);
        }

        @Override
        public AppVersion getPreviousInstalledAppVersion(String packageName) {
            return null;
        }

        @Override
        public AppVersion getInstalledAppVersion(String packageName) {
            // An invalid version code marks the package as not installed either.
            return new AppVersion(packageName, AppVersion.INVALID_VERSION_CODE, AppVersion.INVALID_VERSION_NAME);
        }

        @Override
        public AppVersion getDependentAppVersion(String packageName) {
            return null;
        }

        @Override
        public void invalidateCachedLatestAppVersion(String packageName) {
        }
    }

    @Test
    public void theInteractorReportsAPackageFoundNowhere() {
        // With neither version valid, the check fails with PackageNotFoundException instead of
        // giving a result.
        new AppVersionInteractorImpl(new NowhereRepository()).isThereAnyUpdatesRequired().test()
                .assertError(PackageNotFoundException.class);
    }

    @Test
    public void checkScreenShowsTheFailureToastAndEndsWhenTheCheckFails() throws Exception {
        // Replaces the private static field named instance by reflection, so the string must match
        // the field name in AppVersionRepositoryImpl.
        ReflectionHelpers.setStaticField(AppVersionRepositoryImpl.class, "instance", new NowhereRepository());
        UpdateCheckerActivity screen = Robolectric.buildActivity(UpdateCheckerActivity.class).setup().get();
        assertTrue(await(screen::isFinishing));
        // A failed check ends the screen with a failure toast rather than a dialog.
        assertEquals(phone.app.getString(R.string.stub_update_check_failure), ShadowToast.getTextOfLatestToast());
    }
}
