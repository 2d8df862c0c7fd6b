/*
 * Contract for a target that exposes a CompositeSubscription queue and takes named Single workers
 * through execute.
 */
package bluetooth.driver;

import androidx.annotation.NonNull;

import rx.Single;
import rx.subscriptions.CompositeSubscription;

public interface GHWDriverExecutionTarget {

    @NonNull
    CompositeSubscription getExecutionQueue();
    <R> void execute(@NonNull String description, @NonNull Single<R> worker);

}
