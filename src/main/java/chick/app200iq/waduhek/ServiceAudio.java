/*
 * Plays the clip chosen in MainActivity each time the service is started. It reads the index from
 * MainActivity.Sonido() and keeps one lazily created MediaPlayer per index, so repeated presses on
 * the same index reuse that player.
 */
package chick.app200iq.waduhek;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class ServiceAudio extends Service {

    private Context thisContext = this;

    private MediaPlayer w1, w2, w3, w4, w5,
            w6, w7, w8, w9, w10,
            w11, w12, w13, w14, w15,
            w16, w17, w18, w19, w20,
            w21, w22;

    /**
     * Has one slot per clip index 0 to 20; a slot stays null until its clip is first played.
     */
    MediaPlayer[] players = new MediaPlayer[21];

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (players[MainActivity.Sonido()]==null){
            // The player is created from the raw resource named w plus the index and cached for
            // later starts.
            players[MainActivity.Sonido()] = MediaPlayer.create(thisContext, Uri.parse("android.resource://chick.app200iq.waduhek/raw/w"+MainActivity.Sonido()));
        }
        try{
            // Errors from start, including a null player when create fails, are ignored, so a bad
            // clip stays silent.
            players[MainActivity.Sonido()].start();
        }
        catch (Exception ignored){
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
