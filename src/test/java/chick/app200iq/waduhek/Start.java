/*
 * Launches the app the way a launcher would, then draws its window until the main image has a
 * size, so the printed screen shows a loaded image. runStarted drains and runs the services that
 * launch and each tap start, and prints the activities they open and the latest toast. After the
 * taps, print walks the main layout's view tree. The output then ends with the background colour,
 * the copied files and the notification sound setting.
 */
package chick.app200iq.waduhek;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/* The phone's part, for the README's start command: launches the app as the launcher would
 * and prints what the screen shows, after the taps that -Dtap names. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Robolectric decodes no audio: every sound is taken as playable
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        // Limiting the launcher intent to this app's package and resolving it picks the activity
        // from the manifest rather than a hard-coded class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo;
        // Making the intent explicit gives the activity the same intent a real launcher start
        // would.
        launch.setClassName(info.packageName, info.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();

        // Draw the window, as a screen would, until Ion has loaded the gif
        View screen = activity.getWindow().getDecorView();
        ImageView gif = activity.findViewById(R.id.imageView);
        // At most 50 passes, each advancing the main looper 100 ms and sleeping 100 ms of real
        // time for loading off the main thread, so about five seconds at most. It expects
        // imageView to hold a drawable from the start.
        for (int i = 0; i < 50 && gif.getDrawable().getIntrinsicWidth() <= 0; i++) {
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Runs the audio service that launch queued before any tap.
        runStarted();

        // Then the taps that -Dtap names, one view id after another
        for (String tap : System.getProperty("tap", "").split(",")) {
            // Skips empty entries, so the default "" and stray commas, as in
            // -Dtap=btnStart,,btnShare, tap nothing.
            if (!tap.isEmpty()) {
                System.out.println("Tap " + tap);
                activity.findViewById(activity.getResources().getIdentifier(tap, "id", info.packageName)).performClick();
                runStarted();
            }
        }

        System.out.println("Screen of " + info.name + ":");
        print(activity.findViewById(R.id.mainLayout), "  ");
        // %08X prints the ARGB colour as eight hex digits, alpha first.
        System.out.printf("Background colour: #%08X%n",
                ((ColorDrawable) activity.findViewById(R.id.mainLayout).getBackground()).getColor());
        // Prints null if the waduHek directory does not exist.
        System.out.println("Copied sounds: " + Arrays.toString(new File(Environment.getExternalStorageDirectory(), "waduHek").list()));
        System.out.println("Notification sound: "
                + Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
    }

    // Android runs each service that the app starts; prints what they open and toast
    private static void runStarted() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Loops until the queue is empty, so a service queued while another runs is run in the
        // same call.
        for (Intent service; (service = app.getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                    .create().startCommand(0, 1);
            // Sonido() is read after the service has run, so it shows the sound that run used.
            System.out.println("  ran " + service.getComponent().getShortClassName() + " for sound w" + MainActivity.Sonido());
        }
        for (Intent opened; (opened = app.getNextStartedActivity()) != null; ) {
            // Only a chooser carries EXTRA_INTENT; other opened intents are printed alone.
            Intent sent = opened.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("  opened " + opened
                    + (sent == null ? "" : " sending " + sent + " " + sent.getParcelableExtra(Intent.EXTRA_STREAM)));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            // Clearing the toast keeps it from being printed again after the next tap.
            ShadowToast.reset();
        }
    }

    /**
     * Every view in the tree needs an id, as getResourceEntryName throws for a view without one.
     */
    private static void print(View view, String indent) {
        String line = indent + view.getResources().getResourceEntryName(view.getId())
                + " " + view.getClass().getSimpleName()
                + (view.getVisibility() == View.VISIBLE ? " visible" : " hidden");
        // CompoundButton is a TextView, so it must be tested first to get its on or off state
        // printed.
        if (view instanceof CompoundButton) {
            line += " \"" + ((TextView) view).getText() + "\" " + (((CompoundButton) view).isChecked() ? "on" : "off");
        } else if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            line += " image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight();
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
