/*
 * Tests MainActivity under Robolectric by launching it, clicking its views and running each
 * service it starts by hand, then checking views, the reflected conga player, permission requests,
 * toasts, started intents and files on external storage. Most tests use shared helpers:
 * launchAllowingStorage grants storage and drains the service started at launch, so the next
 * queued service comes from a tap. tapStart runs the ServiceAudio that a Start click queues, and
 * copy() names the file the tests expect for the current sound. Services are queued until popped,
 * so each helper must pop them in the order the activity started them.
 */
package chick.app200iq.waduhek;

import android.app.AppOpsManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Order matters: permission requests are compared with assertArrayEquals, so the activity must
     * ask for write before read.
     */
    private static final String[] STORAGE = {
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * The fourteen views that stay GONE at launch and are all VISIBLE after thirteen Start taps.
     */
    private static final int[] FLOATING = {R.id.wad, R.id.wad1, R.id.wad2, R.id.wad3, R.id.wad4, R.id.wad5,
            R.id.lul, R.id.lul1, R.id.pog, R.id.pog1, R.id.tri, R.id.tri1, R.id.cmo, R.id.cmo1};

    @Before
    public void everySoundPlays() {
        // Giving every data source an empty MediaInfo lets the shadow MediaPlayer accept any
        // sound, so prepare and start do not fail for lack of registered media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Reads the activity's private field named conga by reflection; renaming that field makes
     * every caller throw.
     */
    private static MediaPlayer conga(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "conga");
    }

    @Test
    public void launchShowsTheScreenPlaysAndAsksForStorage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Seven views must be visible right after create, start and resume.
        for (int id : new int[]{R.id.imageView, R.id.btnStart, R.id.btnShare, R.id.btnSet, R.id.swConga, R.id.swVibra, R.id.adView}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        for (int id : FLOATING) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertTrue(((Switch) activity.findViewById(R.id.swConga)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.swVibra)).isChecked());
        // getNextStartedService pops the oldest queued service intent, so launch must have started
        // ServiceAudio first.
        assertEquals(ServiceAudio.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(conga(activity).isPlaying());
        // The delta of 0 demands exactly 0.04 as the left volume.
        assertEquals(0.04f, shadowOf(conga(activity)).getLeftVolume(), 0);
        assertTrue(conga(activity).isLooping());
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void congaSwitchAndLeavingTheScreenPauseTheMusic() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Switch swConga = activity.findViewById(R.id.swConga);

        // The switch starts checked, so this click turns it off; the pause and resume after it
        // must not restart the music.
        swConga.performClick();
        assertFalse(conga(activity).isPlaying());
        controller.pause().resume();
        assertFalse(conga(activity).isPlaying());

        swConga.performClick();
        assertTrue(conga(activity).isPlaying());
        // With the switch back on, leaving the screen pauses the music and coming back resumes it.
        controller.pause();
        assertFalse(conga(activity).isPlaying());
        controller.resume();
        assertTrue(conga(activity).isPlaying());
    }

    @Test
    public void storageAnswerFinishesTheScreenUnlessGranted() {
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // Three cases: write granted but read denied, an empty answer as for a cancelled request,
        // and both granted.
        int[][] answers = {{granted, denied}, {}, {granted, granted}};
        for (int[] answer : answers) {
            // A fresh activity per case keeps the finishing state of one case out of the next.
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            activity.onRequestPermissionsResult(200, answer.length == 0 ? new String[0] : STORAGE, answer);
            // The length check short-circuits, so answer[1] is never read for the empty case; only
            // {granted, granted} leaves the activity running.
            assertEquals(answer.length == 0 || answer[1] == denied, activity.isFinishing());
        }
    }

    @Test
    public void storageRationaleAsksBehindADialog() {
        // With a rationale wanted for both permissions, launch must show a dialog instead of
        // requesting at once.
        for (String permission : STORAGE) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, true);
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button's click queued on the main looper before the request
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void grantedStorageIsNotAskedAgain() {
        // Only the read permission is granted, and that alone must stop the launch from asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE[1]);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Pops the next started service, checks its class, then runs onCreate and onStartCommand with
     * flags 0 and start id 1. If nothing was started, the null intent makes the caller throw.
     */
    private static <T extends Service> T runStartedService(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    private static MainActivity launchAllowingStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        runStartedService(ServiceAudio.class);
        return activity;
    }

    private static ServiceAudio tapStart(MainActivity activity) {
        activity.findViewById(R.id.btnStart).performClick();
        return runStartedService(ServiceAudio.class);
    }

    private static MainActivity launchAndTapStart() {
        MainActivity activity = launchAllowingStorage();
        tapStart(activity);
        return activity;
    }

    /**
     * Follows the current pick, so call it after a tap: if Sonido() returns 3, the path is
     * waduHek/w3.mp3 under external storage.
     */
    private static File copy() {
        return new File(Environment.getExternalStorageDirectory(), "waduHek/w" + MainActivity.Sonido() + ".mp3");
    }

    @Test
    public void startTapVibratesCopiesAndPlaysTheSameSound() throws Exception {
        MainActivity activity = launchAllowingStorage();
        // The vibrate switch starts off, so this click turns it on.
        activity.findViewById(R.id.swVibra).performClick();
        // The test expects the vibration length to equal the value put in random, 300 ms here.
        activity.random = 300;
        ServiceAudio audio = tapStart(activity);

        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        int sonido = MainActivity.Sonido();
        // Looks up the raw resource w<sonido> so the copied file can be compared byte for byte
        // with it.
        InputStream raw = activity.getResources().openRawResource(
                activity.getResources().getIdentifier("w" + sonido, "raw", activity.getPackageName()));
        assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(copy().toPath()));
        // The service's players array is indexed by the same number that named the copied file.
        assertTrue(audio.players[sonido].isPlaying());

        // Taps 2 to 13, twelve more clicks, making thirteen with the first.
        for (int tap = 2; tap < 14; tap++) {
            activity.findViewById(R.id.btnStart).performClick();
        }
        for (int id : FLOATING) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void startTapToastsWhyTheCopyFailed() throws Exception {
        // A plain file named waduHek blocks the directory, so the copy must fail and its toast
        // must name the target path.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "waduHek").createNewFile());
        launchAndTapStart();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(copy().getPath()));
    }

    @Test
    public void shareSendsTheCopiedSound() {
        // The Share click queues ServiceButtonShare, which opens a chooser around an audio/mp3
        // SEND intent whose stream is the copied file's Uri.
        launchAndTapStart().findViewById(R.id.btnShare).performClick();
        runStartedService(ServiceButtonShare.class);

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("wadu hek", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        assertEquals(Uri.fromFile(copy()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsksToWriteSettingsAndMakesTheCopyTheNotificationSound() {
        MainActivity activity = launchAndTapStart();
        // Setting the write-settings app op to errored denies that access, so the Set click must
        // open the manage-write-settings screen for this package.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity.findViewById(R.id.btnSet).performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:chick.app200iq.waduhek", settings.getDataString());
        ServiceButtonSet set = runStartedService(ServiceButtonSet.class);
        // The first insert on the service's resolver is the media row for the copied file; the
        // notification sound must be a row Uri under that insert's Uri.
        ShadowContentResolver.InsertStatement insert = shadowOf(set.getContentResolver()).getInsertStatements().get(0);
        assertTrue(Settings.System.getString(set.getContentResolver(), Settings.System.NOTIFICATION_SOUND)
                .startsWith(insert.getUri() + "/"));
        assertEquals(copy().getName(), insert.getContentValues().getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals(copy().getPath(), insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("Wadu successfully heking", ShadowToast.getTextOfLatestToast());
    }
}
