package bluetooth.driver;

import android.content.Context;

/*
 * possible features:
 *
 * Driver:
 *   - 'allowed' field for a given driver entry
 *   - "supported" field for a given driver entry
 *
 *   - optional supported functions (e.g. hr-support, low battery, etc)
 *   - optional setup prerequisites (e.g. charge for at least some minutes)
 *
 * tricks for:
 *   - debugging
 *
 * Daemon:
 *   - disable a driver if reconnect fails to often
 *
 * Other:
 *   - locale to string helper
 *
 */
public interface GHWDriver {
    /**
     * Minimal contract shared by drivers: a context plus connect and disconnect. None of the
     * possible features listed above are declared here.
     */
    Context getContext();

    void connect();
    void disconnect();
}
