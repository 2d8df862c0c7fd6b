package it.brilavik.golife.hrcamera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

/**
 * Entry screen of the heart rate measurement with the camera: explains how to measure
 * and asks for the camera the measurement reads
 */
public class HRCameraWelcomeActivity extends AppCompatActivity {

    private static final int CAMERA_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_camera_welcome);
        Fonts.init(getResources());

        Toolbar toolbar = findViewById(R.id.hr_camera_toolbar);
        TextView toolbarTitle = findViewById(R.id.hr_camera_toolbar_title);
        TextView icon = findViewById(R.id.hr_camera_icon);
        TextView explanation = findViewById(R.id.hr_camera_explanation);
        Button button = findViewById(R.id.hr_camera_button);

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
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "HOM.HRCamera", null);
    }
}
