/*
 * Holds one lazily created instance. Its deleteAllLogFiles removes the entries directly inside the
 * app-specific external "logs" directory.
 */
package utils.log;

import java.io.File;

import it.brilavik.golife.GoLifeApplication;

public class GoLifeBetaLogger {

    private static final String LOG_FOLDER = "logs";

    private static GoLifeBetaLogger instance;

    public static GoLifeBetaLogger getInstance() {
        if (instance == null)
            instance = new GoLifeBetaLogger();
        return instance;
    }

    public void deleteAllLogFiles() {
        File[] files = GoLifeApplication.getContext().getExternalFilesDir(LOG_FOLDER).listFiles();
        // listFiles returns null when the directory can't be listed, and the guard then skips
        // deletion. File.delete leaves non-empty subdirectories in place.
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
