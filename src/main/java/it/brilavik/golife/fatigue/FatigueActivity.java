/*
 * Shows one fatigue measurement passed in the intent as a serialized FatigueItem. It displays the
 * score as a number, as a text band and as a progress bar, along with its time and a list of heart
 * rate variability values built as rows at run time. Fonts are initialized before any typeface is
 * read, and the screen view is reported to Firebase on each resume.
 */
package it.brilavik.golife.fatigue;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import device.BeatHRSummaryFragment;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

import org.joda.time.format.DateTimeFormat;

/**
 * Detail of a fatigue measurement: score and heart rate variability values
 */
public class FatigueActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fatigue);
        // Initialized before the typefaces are read below.
        Fonts.init(getResources());

        // The item comes from the extra key defined by BeatHRSummaryFragment and is read below
        // without a null check, so a caller must always put it.
        FatigueItem item = (FatigueItem) getIntent().getSerializableExtra(BeatHRSummaryFragment.FATIGUE_ITEM);

        Toolbar toolbar = findViewById(R.id.fatigue_activity_toolbar);
        TextView toolbarTitle = findViewById(R.id.fatigue_activity_toolbar_title);
        TextView measure = findViewById(R.id.fatigue_activity_measurement);
        TextView result = findViewById(R.id.fatigue_activity_result);
        TextView time = findViewById(R.id.fatigue_activity_time);
        ProgressBar progressBar = findViewById(R.id.fatigue_activity_progress);
        LinearLayout values = findViewById(R.id.fatigue_activity_values_ll);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The custom title TextView takes the place of the action bar title.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbarTitle.setText(getString(R.string.fatigue_activity_title).toUpperCase());
        toolbarTitle.setTypeface(Fonts.getRegularFont());
        measure.setTypeface(Fonts.getBoldFont());
        result.setTypeface(Fonts.getRegularFont());
        time.setTypeface(Fonts.getRegularFont());

        measure.setText(String.valueOf(item.getMeasure()));
        result.setText(getString(scoreText(item.getMeasure())));
        // Formats the time as day, short month name, year, then 24-hour time, in the device
        // locale.
        time.setText(item.getTime().toString(DateTimeFormat.forPattern("dd MMM yyyy, HH:mm")));
        progressBar.setProgress(item.getMeasure());

        addValue(values, "SDNN", item.getSdnn() + " ms");
        addValue(values, "RMSSD", item.getRmssd() + " ms");
        addValue(values, "pNN50", item.getPnn50() + " %");
        addValue(values, getString(R.string.fatigue_activity_mean_hrv), item.getMeanHrv() + " ms");
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "DEV.Fatigue", null);
    }

    // same score bands as the list of the summary
    private static int scoreText(int measure) {
        // Upper bounds are inclusive: 50 gives exhausted, 51 to 65 tired, 66 to 80 normal, 81 to
        // 100 good, and anything above 100 excellent. Negative scores fall in exhausted.
        if (measure <= 50) return R.string.fatigue_score_exhausted;
        if (measure <= 65) return R.string.fatigue_score_tired;
        if (measure <= 80) return R.string.fatigue_score_normal;
        if (measure <= 100) return R.string.fatigue_score_good;
        return R.string.fatigue_score_excellent;
    }

    private void addValue(LinearLayout values, String label, String value) {
        // The row keeps the default horizontal orientation, placing the label and value side by
        // side.
        LinearLayout row = new LinearLayout(this);
        TextView labelTv = new TextView(this);
        TextView valueTv = new TextView(this);
        labelTv.setText(label);
        labelTv.setTypeface(Fonts.getRegularFont());
        valueTv.setText(value);
        valueTv.setTypeface(Fonts.getMediumFont());
        // Zero width with weight 1 lets the label take all spare width, pushing the value to the
        // end of the row.
        row.addView(labelTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(valueTv);
        values.addView(row);
    }
}
