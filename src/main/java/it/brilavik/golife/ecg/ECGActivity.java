/*
 * Full-screen activity showing one ECG recording, passed in the intent as the string extra
 * "ECGSyncData" with its date under "ECGSyncData_date". onCreate parses the extra into
 * ECGSyncData, draws the filtered trace into ecgImageView through ECGChartView and shows the
 * average bpm. It then builds a second, styled chart, pinkChartView, and reveals the share button
 * once that chart is delivered. Tapping share renders pinkChartView to a JPEG on external storage
 * through takeScreenshot and offers it in a share chooser. Without the extra, only the empty
 * layout is shown.
 */
package it.brilavik.golife.ecg;

import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import bluetooth.driver.beatgpscolhr.ECGSyncData;
import bluetooth.grafici.charts.ECGChartView;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utils.Utility;

public class ECGActivity extends AppCompatActivity {

    TextView ecgBpmRecapView;
    TextView ecgDateTimeView;
    TextView shareButtonTextView;
    ECGChartView ecgChartView;
    ECGChartView pinkChartView;
    private HorizontalScrollView ecgScrollView;
    private ImageView ecgImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Content draws under the system bars; the listener below pads the root content view by
        // the bar insets so nothing is hidden, and consumes them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        Fonts.init(getResources());
        setContentView(R.layout.activity_ecg);
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null) {
            // Dark status bar icons, for a light background.
            windowInsetsController.setAppearanceLightStatusBars(true);
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),  (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Apply the insets paddings to the view.
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

            return WindowInsetsCompat.CONSUMED;
        });

        // Must run before the extras branch, which uses these views.
        getViewsReferences();

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("ECGSyncData")) {
            final ECGSyncData ecgSyncData = new ECGSyncData(getIntent().getExtras().getString("ECGSyncData"));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The chart height is the image view's layout height times the screen density, e.g.
            // 200 at density 3 gives 600.
            ecgChartView = new ECGChartView(
                    (int) ((ecgImageView.getLayoutParams().height) * getResources().getDisplayMetrics().density),
                    ecgSyncData.getFilteredValues(),
                    false
            );
            // Fills the ecg_recap_bpm format string with the average bpm.
            String avgBPMRecap = String.format(getResources().getString(R.string.ecg_recap_bpm),ecgSyncData.getAvgBpm());

            ecgDateTimeView.setText(getIntent().getExtras().getString("ECGSyncData_date"));
            ecgBpmRecapView.setText(avgBPMRecap);

            ecgChartView.drawEcgGraphOnImageView(ecgImageView);
            ecgImageView.setAdjustViewBounds(true);
            ecgImageView.setScaleType(ImageView.ScaleType.FIT_START);
            shareButtonTextView.setTypeface(Fonts.getIconicFont());
            // preparePChartView runs at once on this thread when called; the schedulers only move
            // the emission. The subscriber runs on the main thread, so it may touch views.
            preparePChartView(ecgSyncData)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                        // The button appears only after pinkChartView exists, because
                        // takeScreenshot draws from it.
                        shareButtonTextView.setVisibility(View.VISIBLE);

                        shareButtonTextView.setOnClickListener(v -> {
                            File myFile = takeScreenshot();
                            // On a failed screenshot takeScreenshot returns null and the tap does
                            // nothing.
                            if (myFile != null) {
                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("image/*");

                                Intent chooserIntent = Intent.createChooser(shareIntent, getResources().getText(R.string.workout_completed_share_track));
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Utility.uriFromFile(myFile, this));

                                List<LabeledIntent> intentList = new ArrayList<>();

                                // The initial-intents list is empty, so the chooser offers only
                                // the normal share targets.
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));

                                startActivity(chooserIntent);
                            }
                        });
                    });
        }
    }


    /**
     * Builds a half-height copy of the trace with a caption of date and scale on top and a credit
     * line below, a stroke of 2, and line alpha 153 of 255, about 60 percent.
     */
    protected Observable<?> preparePChartView(ECGSyncData ecgSyncData) {
        pinkChartView = new ECGChartView(
                (int) ((ecgImageView.getLayoutParams().height / 2) * getResources().getDisplayMetrics().density),
                ecgSyncData.getFilteredValues(),
                false
        );

        pinkChartView.setTopMiddleString(ecgDateTimeView.getText() + " - 25 mm/s, 10 mm/mv");
        pinkChartView.setBottomMiddleString(getString(R.string.text_power_by_go_life));
        pinkChartView.setGraphPathStroke(2);
        pinkChartView.setGraphLineAlpha(153);
        pinkChartView.setColors(ContextCompat.getColor(this, R.color.colorRedActivity),
                ContextCompat.getColor(this, R.color.colorRedActivity),
                Color.DKGRAY);

        return Observable.just(pinkChartView);
    }

    private void getViewsReferences() {
        ecgBpmRecapView = findViewById(R.id.ecg_activity_bpm);
        ecgDateTimeView = findViewById(R.id.ecg_activity_datetime);
        shareButtonTextView = findViewById(R.id.ecg_share_button);
        ecgScrollView = findViewById(R.id.ecg_hor_scrollview);
        ecgImageView = findViewById(R.id.ecg_imageView);
    }


    public File takeScreenshot() {
        File file;

        try {
            // Renders the styled chart at a fixed 2900 by 320 size, independent of the screen.
            Bitmap bitmap = pinkChartView.getBitmap(this, 2900, 320);
            // The file name comes from the shown date text, with slashes turned to dashes and
            // spaces to underscores, e.g. "a/b c" gives "ECG_a-b_c.jpg".
            String mPath = Environment.getExternalStorageDirectory().toString() + "/ECG_" + ecgDateTimeView.getText().toString().replace("/", "-").replace(" ", "_") + ".jpg";

            file = new File(mPath);
            FileOutputStream outputStream = new FileOutputStream(file);
            int quality = 100;
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            return file;
        } catch (Throwable e) {
            // Errors may come out of bitmap creation or file handling
            e.printStackTrace();
        }
        // Reached after any Throwable, including errors such as running out of memory, so callers
        // get null instead of a crash.
        return null;
    }

    /**
     * Draws the view onto a new ARGB_8888 bitmap, painting its background drawable, or white when
     * it has none, first. Height is the first size parameter, while createBitmap takes width
     * first.
     */
    private Bitmap getBitmapFromView(View view, int totalHeight, int totalWidth) {
        Bitmap returnedBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);

        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);

        view.draw(canvas);
        return returnedBitmap;
    }

}
