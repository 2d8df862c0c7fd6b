/*
 * Measures the pulse from camera frames over a fixed window. A button tap starts measure() at once
 * if the camera permission is held, or after the user grants it. measure() resets the counters,
 * opens the camera with the torch lit and sends each preview frame to onFrame(). onFrame() reduces
 * a frame to its mean red with red(), updates the running mean and swing fields and counts beats.
 * At the end of the window it releases the camera and shows the rate.
 */
package it.brilavik.golife.hrcamera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

import java.io.IOException;

import timber.log.Timber;

/**
 * Heart rate measurement with the camera: explains how to measure, asks for the camera, then reads the
 * preview frames of the back camera with its flash on, the fingertip on both, and counts the beats
 */
public class HRCameraWelcomeActivity extends AppCompatActivity {

    /**
     * Request code sent with the camera permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION = 1;
    /**
     * Length of a measurement in milliseconds, counted from the first preview frame rather than
     * from measure().
     */
    private static final long MEASURE_TIME = 15000;
    // below this mean red no finger lights up the lens
    private static final double MIN_RED = 60;

    private TextView explanation;
    private Button button;
    private Camera camera;
    /**
     * Times in elapsedRealtime milliseconds: start is the first frame's time, and firstBeat and
     * lastBeat are the first and latest beats counted.
     */
    private long start, firstBeat, lastBeat;
    private int frames, beats;
    /**
     * The running mean of the red value and the running mean of its absolute distance from that
     * mean; aboveMean remembers whether the previous frame was in the upper band.
     */
    private double meanRed, meanSwing;
    private boolean aboveMean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_camera_welcome);
        Fonts.init(getResources());

        Toolbar toolbar = findViewById(R.id.hr_camera_toolbar);
        TextView toolbarTitle = findViewById(R.id.hr_camera_toolbar_title);
        TextView icon = findViewById(R.id.hr_camera_icon);
        explanation = findViewById(R.id.hr_camera_explanation);
        button = findViewById(R.id.hr_camera_button);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbarTitle.setText(getString(R.string.hr_camera_title).toUpperCase());
        toolbarTitle.setTypeface(Fonts.getRegularFont());
        icon.setTypeface(Fonts.getIconicFont());
        explanation.setTypeface(Fonts.getRegularFont());
        button.setTypeface(Fonts.getRegularFont());

        button.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
            } else {
                measure();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request (empty grantResults) does nothing, and the button stays
        // enabled for another try.
        if (requestCode == CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            measure();
        }
    }

    private void measure() {
        // meanRed and meanSwing are not reset here because the first frame (frames == 0) seeds
        // them in onFrame().
        frames = beats = 0;
        aboveMean = false;
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        try {
            // Gives the preview an output that is never displayed, so frames reach the callback
            // without a visible view.
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            Timber.e(e);
        }
        // The callback receives each frame's bytes in the default NV21 preview format, which red()
        // assumes.
        camera.setPreviewCallback((frame, c) -> onFrame(frame));
        camera.startPreview();
        button.setEnabled(false);
        explanation.setText(R.string.hr_camera_measuring);
    }

    /**
     * A beat is a rise of the frame's red above a band around its running mean, half its running swing wide each side,
     * after it has been below it; the rate is taken between the first and the last beat
     */
    private void onFrame(byte[] frame) {
        long now = SystemClock.elapsedRealtime();
        double red = red(frame);
        if (frames++ == 0) {
            start = now;
            meanRed = red;
            meanSwing = 0;
        }
        // Exponential moving average with weight 1/20: from a mean of 100, a frame at 120 moves it
        // to 101.
        meanRed += (red - meanRed) / 20;
        // Uses the already updated mean. It stays 0 on the first frame because meanRed equals red
        // there.
        meanSwing += (Math.abs(red - meanRed) - meanSwing) / 20;
        // Counts a beat only on an upward crossing, so aboveMean must still be false from the
        // frame before. Example: with mean 100 and swing 8 the threshold is 104, so 105 counts
        // once, and later frames that stay above 96 do not count again.
        if (red > meanRed + meanSwing / 2 && !aboveMean && red >= MIN_RED) {
            if (beats++ == 0) {
                firstBeat = now;
            }
            lastBeat = now;
        }
        // Hysteresis: once red is above mean + swing/2, the flag stays set until red falls below
        // mean - swing/2, so noise around the mean gives no extra beats.
        aboveMean = red > meanRed + meanSwing / 2 || aboveMean && red >= meanRed - meanSwing / 2;
        // Checked after the frame has been used, so the frame that closes the window still counts.
        if (now - start >= MEASURE_TIME) {
            releaseCamera();
            // The rate comes from the span between the first and last beats, not the whole window:
            // 16 beats with 12000 ms between first and last give 15 × 60000 / 12000 = 75.
            int bpm = beats < 2 ? 0 : (int) Math.round((beats - 1) * 60000.0 / (lastBeat - firstBeat));
            // Fewer than 2 beats gives 0 and so the no-pulse text, as does any rate outside 30 to
            // 220.
            explanation.setText(bpm < 30 || bpm > 220 ? getString(R.string.hr_camera_no_pulse) : getString(R.string.hr_camera_result, bpm));
            button.setEnabled(true);
        }
    }

    /**
     * Mean red of an NV21 preview frame (luma plane, then V and U of each 2x2 block): R = Y + 1.402 (V - 128)
     */
    private static double red(byte[] frame) {
        // NV21 holds w·h luma bytes followed by w·h/2 chroma bytes, so luma is two thirds of the
        // length: a 640x480 frame has 460800 bytes, 307200 of them luma.
        int pixels = frame.length * 2 / 3;
        long y = 0, v = 0;
        for (int i = 0; i < pixels; i++) {
            y += frame[i] & 0xFF;
        }
        // Chroma bytes alternate V and U, starting with V, so stepping by 2 reads only V: one per
        // 2x2 block, pixels / 4 of them.
        for (int i = pixels; i < frame.length; i += 2) {
            v += frame[i] & 0xFF;
        }
        // Applies the formula to the mean luma and mean V: mean Y 100 and mean V 150 give 100 +
        // 1.402 × 22 ≈ 130.8.
        return (double) y / pixels + 1.402 * ((double) v / (pixels / 4) - 128);
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches onFrame() during or after release.
            // camera is then nulled so later calls do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera and torch whenever the screen leaves the foreground, which ends any
        // running measurement. Re-enabling the button lets a new measurement start.
        releaseCamera();
        button.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "HOM.HRCamera", null);
    }
}
