/*
 * Opens the system share chooser for the clip file of the current MainActivity index. It builds an
 * ACTION_SEND intent carrying a file URI to waduHek/w{index}.mp3 in external storage and starts
 * the chooser from the service context.
 */
package chick.app200iq.waduhek;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.annotation.Nullable;

import java.io.File;

public class ServiceButtonShare extends Service {

    private Context thisContext = this;

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/mp3");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The file exists only if MainActivity has copied the clip for this index at least once.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/waduHek/" + "w" + MainActivity.Sonido() + ".mp3")));
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity context
        // such as a service, and the chooser intent gets the flag too for the same reason.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        thisContext.startActivity(Intent.createChooser(shareIntent, "wadu hek").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
