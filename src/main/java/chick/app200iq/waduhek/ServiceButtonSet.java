/*
 * Sets the clip for the current MainActivity index as the device's default notification sound. It
 * registers the file copied earlier to waduHek/w{index}.mp3 in MediaStore as a notification sound,
 * then passes the returned content URI to RingtoneManager. Any exception along the way is shown to
 * the user as a permission toast.
 */
package chick.app200iq.waduhek;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.widget.Toast;

public class ServiceButtonSet extends Service {

    private Context thisContext = this;

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            ContentValues values = new ContentValues();
            // DATA points to the file that MainActivity.Copaderingtone writes, so the entry is
            // only useful after that copy has happened for the same index.
            values.put(MediaStore.MediaColumns.DATA, Environment.getExternalStorageDirectory() + "/waduHek/" + "w" + MainActivity.Sonido() + ".mp3");
            values.put(MediaStore.MediaColumns.TITLE, "w" + MainActivity.Sonido() + ".mp3");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

            Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(Environment.getExternalStorageDirectory() + "/waduHek/"), values);
            // Needs the write-settings grant requested in MainActivity.settingPermission; if that
            // grant is missing, the exception lands in the catch below.
            RingtoneManager.setActualDefaultRingtoneUri(thisContext, RingtoneManager.TYPE_NOTIFICATION, newUri);

            Toast.makeText(thisContext, "Wadu successfully heking", Toast.LENGTH_LONG).show();
        }
        catch(Exception X){
            // All failures produce the same message, whether the cause is the insert or the
            // ringtone update.
            Toast.makeText(thisContext, "Wadu needs Permission >:'v", Toast.LENGTH_LONG).show();
        }

        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
