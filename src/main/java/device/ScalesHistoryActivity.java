package device;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.main.CoreActivity;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * History of the body composition measurements, month by month
 */
public class ScalesHistoryActivity extends AppCompatActivity {

    private TextView mMonthText;
    private ItemHistoryAdapter adapter;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scales_history);
        Fonts.init(getResources());

        Toolbar toolbar = findViewById(R.id.scales_history_toolbar);
        TextView toolbarTitle = findViewById(R.id.scales_history_toolbar_title);
        TextView toolbarLogoIcon = findViewById(R.id.scales_history_toolbar_logo_icon);
        mMonthText = findViewById(R.id.scales_history_month_text);
        RecyclerView recyclerView = findViewById(R.id.scales_history_recyclerview);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbarTitle.setText(getString(R.string.scales_history_title).toUpperCase());
        toolbarTitle.setTypeface(Fonts.getRegularFont());
        toolbarLogoIcon.setTypeface(Fonts.getIconicFont());
        mMonthText.setTypeface(Fonts.getRegularFont());

        adapter = new ItemHistoryAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // the month of the first visible measurement stays on top
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                showMonth(layoutManager.findFirstVisibleItemPosition());
            }
        });
        showMonth(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "DEV.Scale.History", null);
    }

    private void showMonth(int position) {
        Pair<Integer, Integer> monthAndYear = adapter.getMonthAndYearForItem(Math.max(position, 0));
        if (monthAndYear.first == 0) {
            mMonthText.setText(R.string.scales_history_empty);
        } else {
            mMonthText.setText(new LocalDate(monthAndYear.second, monthAndYear.first, 1).toString(DateTimeFormat.forPattern("MMMM yyyy")));
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, CoreActivity.class));
        finishAffinity();
    }
}
