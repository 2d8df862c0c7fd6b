/*
 * Gives AppCompat activities a spinner dialog that the user cannot dismiss and that blocks input
 * while work runs. The lock and unlock helpers post to the UI thread, so background code can call
 * them. The dialog is built lazily and dropped on hide.
 */
package utils.ui;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

import it.brilavik.golife.R;

public class GoLifeCompatActivity extends AppCompatActivity {

    protected ProgressDialog progressDialog;

    /*UI*/

    protected void lockUiOnUiThread() {
        runOnUiThread(() -> setProgressHidden(false));
    }

    protected void unlockUiOnUiThread() {
        runOnUiThread(() -> setProgressHidden(true));
    }

    protected void setProgressHidden(boolean hide) {
        if (hide) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Clearing the field makes the next lock build a new dialog, which rereads
                // progressDialogTitle().
                progressDialog = null;
            }
        }else {
            if (progressDialog == null) {
                initProgressDialog();
            }
            progressDialog.show();
        }
    }

    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(this, R.style.LoadingProgressDialogStyle);
        progressDialog.setMessage(progressDialogTitle());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    protected String progressDialogTitle() {
        return getString(R.string.core_button_connecting);
    }
}
