package bluetooth;

import rx.Single;

/**
 * Implemented by drivers that can pull stored data from a device, reporting progress through the
 * listener.
 */
public interface Syncable {
    // emits true if sync was successful, false otherwise
    Single<Boolean> sync(PedometerSyncParamContainer syncParamContainer, GHWSyncProgressListener syncProgressListener);
}
