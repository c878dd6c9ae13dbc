/*
 * Runs the single screen of a sound-board: each press of the start button picks a random clip
 * index from 0 to 20, copies that raw clip to external storage, plays it through ServiceAudio and
 * adds visual effects. The chosen index lives in the static field sonido, which ServiceAudio,
 * ServiceButtonSet and ServiceButtonShare read through Sonido(), so it must be set before those
 * services are started. Separate buttons share the copied file or set it as the notification
 * sound. Looping background music and vibration are controlled by two switches, and storage
 * permissions are checked during onCreate.
 */
package chick.app200iq.waduhek;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.easyandroidanimations.library.BounceAnimation;
import com.easyandroidanimations.library.FadeInAnimation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity {

    /**
     * Used both for the runtime storage-permission request and for the write-settings screen;
     * onRequestPermissionsResult only handles results that carry this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Index of the current clip, in the range 0 to 20 once a press has happened; it defaults to 0
     * before then, so the first ServiceAudio start in onCreate plays clip 0.
     */
    private static int sonido;

    public static int Sonido(){
        return sonido;
    }

    private Context thisContext = this;

    /**
     * cuenta counts calls to ImageFondo, maxX and maxY hold the display size in pixels used as
     * placement bounds, and length holds the music position saved on pause.
     */
    private int cuenta, maxX, maxY, length;

    /**
     * Set to the last bounce duration, 0 to 699 ms; the start button also uses it as the vibration
     * length.
     */
    public  int random;

    private Switch swConga,swVibra;

    private AdView mAdView;

    /**
     * Looping background track, started and paused by swConga and the lifecycle methods.
     */
    private MediaPlayer conga;

    private ImageView gif, wadu, wadu1, wadu2, wadu3,
            wadu4, wadu5, lul, lul1, pog, pog1,
            tri, tri1, cmo, cmo1;

    @Override
    protected void onResume() {
        super.onResume();
        // Music only resumes when the switch is on, so turning it off keeps the track silent
        // across pause and resume.
        if (swConga.isChecked()) {
            conga.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        conga.pause();
        // Records where the music was paused.
        length = conga.getCurrentPosition();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        cmo = findViewById(R.id.cmo);
        cmo.setVisibility(View.GONE);

        cmo1 = findViewById(R.id.cmo1);
        cmo1.setVisibility(View.GONE);

        lul = findViewById(R.id.lul);
        lul.setVisibility(View.GONE);

        lul1 = findViewById(R.id.lul1);
        lul1.setVisibility(View.GONE);

        pog = findViewById(R.id.pog);
        pog.setVisibility(View.GONE);

        pog1 = findViewById(R.id.pog1);
        pog1.setVisibility(View.GONE);

        tri = findViewById(R.id.tri);
        tri.setVisibility(View.GONE);

        tri1 = findViewById(R.id.tri1);
        tri1.setVisibility(View.GONE);

        wadu = findViewById(R.id.wad);
        wadu.setVisibility(View.GONE);

        wadu1 = findViewById(R.id.wad1);
        wadu1.setVisibility(View.GONE);

        wadu2 = findViewById(R.id.wad2);
        wadu2.setVisibility(View.GONE);

        wadu3 = findViewById(R.id.wad3);
        wadu3.setVisibility(View.GONE);

        wadu4 = findViewById(R.id.wad4);
        wadu4.setVisibility(View.GONE);

        wadu5 = findViewById(R.id.wad5);
        wadu5.setVisibility(View.GONE);

        gif = findViewById(R.id.imageView);
        // Ion loads the animated drawable by building an android.resource URI from the package
        // name and the drawable's numeric id.
        Ion.with(gif).
                load("android.resource://chick.app200iq.waduhek/" + R.drawable.wadu_hek);
        gif.getAdjustViewBounds();
        gif.getPaddingTop();

        // The screen size gives the upper bounds for the random positions of the floating images.
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        maxX = point.x;
        maxY = point.y;

        // Initial run on the root content view: it starts ServiceAudio with the current sonido,
        // colours the background and raises cuenta to 1, so later presses reach the image
        // thresholds one call earlier.
        onClickListenerBtnStart(findViewById(android.R.id.content));

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        //AudioPlay
        try {
            conga = MediaPlayer.create(thisContext, R.raw.conga);
            // Volume is 0.04 on both channels and the track loops; any failure here is swallowed,
            // so the screen still works without music.
            conga.setVolume(0.04f, 0.04f);
            conga.setLooping(true);
            onResume();
        }
        catch (Exception ignored){

        }

        // R.id hacia a la variable xd
        Button btnStart = findViewById(R.id.btnStart);
        Button btnShare = findViewById(R.id.btnShare);
        Button btnSet = findViewById(R.id.btnSet);
        swConga = findViewById(R.id.swConga);
        swVibra = findViewById(R.id.swVibra);
        // Held in a final local so the start button's listener can use it.
        final Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        // checkPermission returns true only when both storage permissions are missing, and only
        // that case leads to requestPermissionAndContinue.
        if (!checkPermission()) {
            openActivity();
        } else {
            if (checkPermission()) {
                requestPermissionAndContinue();
            } else {
                openActivity();
            }
        }

        swConga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch state is read after the click, so checked means the user just turned
                // music on.
                if (swConga.isChecked()) {
                    conga.start();
                }
                else{
                    conga.pause();
                    length=conga.getCurrentPosition();
                }
            }
        });


        // al apretar Set
        btnSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickListenerBtnSet(v);
            }
        });

        // al apretar Empezar :Wadu heking:
        btnStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    if (swVibra.isChecked()) {
                        // The vibration length is the random value left by the previous press,
                        // because onClickListenerBtnStart only sets a new one later; for example,
                        // a previous value of 350 gives 350 ms.
                        vibrator.vibrate(random);
                    }
                // (int)(Math.random()*21) yields 0 to 20, which matches the 21 slots in
                // ServiceAudio.players and the resource names w0 to w20.
                int i = (int) (Math.random() * 21);
                // The index is stored before copying and before the service starts because
                // Copaderingtone, ServiceAudio and the share/set services all derive the file or
                // resource from it.
                sonido=i;
                Copaderingtone(i);
                onClickListenerBtnStart(v);
            }
        });

        // al apretar Compartir
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickListenerBtnShare(v);
            }
        });
    }

    /**
     * Copies raw resource w{i} to waduHek/w{i}.mp3 in external storage, so that ServiceButtonShare
     * and ServiceButtonSet have a real file path to use.
     */
    private void Copaderingtone(int i) {
        try {
            // Resolves the raw resource by type and name rather than by numeric id.
            Uri src = Uri.parse("android.resource://chick.app200iq.waduhek/raw/w"+i);
            InputStream inputStream = getContentResolver().openInputStream(src);
            File mydir= new File(Environment.getExternalStorageDirectory()+"/waduHek/");
            // Creates the directory before opening the output file, because FileOutputStream fails
            // if the parent is missing.
            if (!mydir.exists()){
                mydir.mkdirs();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory()+"/waduHek/", "w" + i + ".mp3"));
            byte[] buff = new byte[1024];
            int read = 0;
            // Copies in 1 KiB chunks until read returns -1 at end of stream; an existing file with
            // the same name is overwritten.
            while ((read = inputStream.read(buff)) > 0) {
                fileOutputStream.write(buff,0,read);
            }
            inputStream.close();
            fileOutputStream.close();
        } catch (IOException ex) {ex.printStackTrace();
        // An I/O error, for example a missing storage permission, is shown to the user as a long
        // toast with its message.
        Toast.makeText(thisContext,ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /* Da inicio cada que se vuelve a hacer un nuevo sonido
    * -Hace empezar el audio
    * -Cambia el color de fondo
    * -Da animacion al GIF
    * -Imagenes flotantes
    */
    private void onClickListenerBtnStart(View view) {
        // A zero-duration animation snaps the view back to its resting translation and full
        // opacity.
        view.animate().translationY(0).alpha(1).setDuration(0).setInterpolator(new DecelerateInterpolator());

        // Each call delivers a new onStartCommand to ServiceAudio, which plays the clip for the
        // current sonido.
        startService(new Intent(thisContext, ServiceAudio.class));

        ImageFondo(view);
        RelativeLayout mainLayout = findViewById(R.id.mainLayout);
        // Each channel falls in the range 1 to 255, because the random value 0..254 has 1 added to
        // it.
        mainLayout.setBackgroundColor(Color.rgb(
                (int) (Math.random() * 255) + 1,
                (int) (Math.random() * 255) + 1,
                (int) (Math.random() * 255) + 1));
        // The new value is 0 to 699 ms and is reused as the next vibration length.
        random= (int) (Math.random() * 700);
        new BounceAnimation(gif)
                .setBounceDistance((int) (Math.random() * 25))
                .setBounceDistance(50)
                .setDuration(random)
                .animate();
    }

    /* Hace share los audios que haya escuchado
    * */
    private void onClickListenerBtnShare(View view) {
        // ServiceButtonShare shares the file for the current sonido, so it relies on a previous
        // start press having copied that file.
        startService(new Intent(thisContext, ServiceButtonShare.class));
    }

    /* Pide el permiso para cambiar ajustes
    * y pone el audio como sonido de notificacion
    * */
    private void onClickListenerBtnSet(View view) {
        // The settings screen opens asynchronously, and ServiceButtonSet starts straight after
        // without waiting for its result; that service shows its own toast if setting the sound
        // fails.
        settingPermission();
        startService(new Intent(thisContext, ServiceButtonSet.class));
    }

    /* imagenes flotantes
    * Cada cierto numero de toques aparecen mas imagenes
    * en posiciones al azar con un fade in
    * */
    private void ImageFondo(View view) {
        // Each call raises cuenta, and every two calls one more pair of images is placed: at
        // cuenta 5, for example, the blocks for 2 and 4 run, so wadu through wadu3 move and fade
        // in, while wadu4 onward stay hidden.
        cuenta++;

        if (cuenta >= 2) {
            // Coordinates fall in [0, maxX) and [0, maxY), so an image can sit partly off-screen
            // near the right or bottom edge.
            wadu.setX((int) (Math.random() * (maxX)));
            wadu.setY((int) (Math.random() * (maxY)));
            new FadeInAnimation(wadu).animate();

            wadu1.setX((int) (Math.random() * (maxX)));
            wadu1.setY((int) (Math.random() * (maxY)));
            new FadeInAnimation(wadu1).animate();

        }

        if (cuenta >= 4) {
            wadu2.setX((int) (Math.random() * (maxX)));
            wadu2.setY((int) (Math.random() * (maxY)));
            new FadeInAnimation(wadu2).animate();

            wadu3.setX((int) (Math.random() * (maxX)));
            wadu3.setY((int) (Math.random() * (maxY)));
            new FadeInAnimation(wadu3).animate();

        }

        if (cuenta >= 6) {
            wadu4.setX((int) (Math.random() * (maxX)));
            wadu4.setY((int) (Math.random() * (maxY)));
            new FadeInAnimation(wadu4).animate();

            wadu5.setX((int) (Math.random() * (maxX)));
            wadu5.setY((int) (Math.random() * (maxY)));
            new FadeInAnimation(wadu5).animate();
        }
        if (cuenta >= 8) {
            lul.setX((int) (Math.random() * (maxX)));
            lul.setY((int) (Math.random() * (maxY)));
            new FadeInAnimation(lul).animate();

            lul1.setX((int) (Math.random() * (maxX)));
            lul1.setY((int) (Math.random() * (maxY)));
            new FadeInAnimation(lul1).animate();

        }
        if (cuenta >= 10) {
            pog.setX((int) (Math.random() * (maxX)));
            pog.setY((int) (Math.random() * (maxY)));
            new FadeInAnimation(pog).animate();

            pog1.setX((int) (Math.random() * (maxX)));
            pog1.setY((int) (Math.random() * (maxY)));
            new FadeInAnimation(pog1).animate();

        }
        if (cuenta >= 12) {
            tri.setX((int) (Math.random() * (maxX)));
            tri.setY((int) (Math.random() * (maxY)));
            new FadeInAnimation(tri).animate();

            tri1.setX((int) (Math.random() * (maxX)));
            tri1.setY((int) (Math.random() * (maxY)));
            new FadeInAnimation(tri1).animate();

        }
        if (cuenta >= 14) {
            cmo.setX((int) (Math.random() * (maxX)));
            cmo.setY((int) (Math.random() * (maxY)));
            new FadeInAnimation(cmo).animate();

            cmo1.setX((int) (Math.random() * (maxX)));
            cmo1.setY((int) (Math.random() * (maxY)));
            new FadeInAnimation(cmo1).animate();
        }
    }

    // Support Android 6.0 Permission Model

    //Returns true when neither storage permission is granted
    private boolean checkPermission() {
        // Uses &&, so the result is true only when both permissions are missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    //Request Permission for Android 6.0+
    private void requestPermissionAndContinue() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

            // The explanatory dialog appears only when rationale is wanted for both permissions;
            // its yes button sends the same request as the else branch.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setCancelable(true);
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_CODE);
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
                Log.e("", "permission denied, see you later >:(");
            } else {
                // The system dialog asks for both storage permissions under
                // PERMISSION_REQUEST_CODE.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_CODE);
            }
        } else {
            openActivity();
        }
    }

    //On Request permission method to check the permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {

            // Empty arrays mean the request was interrupted or cancelled, and that case closes the
            // activity.
            if ((permissions.length > 0) && (grantResults.length > 0)) {

                boolean flag = true;

                // One denied permission is enough to clear the flag, so the activity continues
                // only when every permission is granted.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        flag = false;
                    }
                }

                if (flag) {
                    openActivity();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void settingPermission() {
        // Writing system settings needs this separate grant from API 23 on; below that, or once it
        // is granted, nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, PERMISSION_REQUEST_CODE);
        }
    }

    private void openActivity() {
    }

}
