/*
 * Returns a barcode string to its caller, either typed into the text field or read by an external
 * scanner app through an intent. Both paths go through returnCode(), which sets RESULT_OK and
 * closes the screen only for a non-empty code.
 */
package it.brilavik.golife.nutrition;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

/**
 * Barcode of a dish for the dish search: typed by the user or read by a barcode scanner app,
 * given back in the "result" extra
 */
public class ScannerActivity extends AppCompatActivity {

    /**
     * Intent action of the ZXing barcode scanner app, whose result comes back in the SCAN_RESULT
     * extra.
     */
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private static final int SCAN_REQUEST = 1;

    private EditText codeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        Fonts.init(getResources());

        Toolbar toolbar = findViewById(R.id.scanner_toolbar);
        TextView toolbarTitle = findViewById(R.id.scanner_toolbar_title);
        codeText = findViewById(R.id.scanner_code);
        Button scanButton = findViewById(R.id.scanner_scan_button);
        Button confirmButton = findViewById(R.id.scanner_confirm_button);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbarTitle.setText(getString(R.string.scanner_title).toUpperCase());
        toolbarTitle.setTypeface(Fonts.getRegularFont());
        codeText.setTypeface(Fonts.getRegularFont());

        Intent scanIntent = new Intent(SCAN_ACTION);
        // If no installed app handles the scan action, the button is removed and typing is the
        // only way in.
        if (scanIntent.resolveActivity(getPackageManager()) != null) {
            scanButton.setOnClickListener(v -> startActivityForResult(scanIntent, SCAN_REQUEST));
        } else {
            scanButton.setVisibility(View.GONE);
        }
        // Typed text is trimmed, so input made only of spaces counts as empty and keeps the screen
        // open.
        confirmButton.setOnClickListener(v -> returnCode(codeText.getText().toString().trim()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "NUT.Scanner", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a different request code leaves the screen open for typing.
        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK && data != null) {
            returnCode(data.getStringExtra("SCAN_RESULT"));
        }
    }

    private void returnCode(String code) {
        // A missing or empty code is ignored, so the screen stays open instead of returning
        // nothing.
        if (code == null || code.isEmpty()) return;
        Intent result = new Intent();
        result.putExtra("result", code);
        setResult(RESULT_OK, result);
        finish();
    }
}
