// Stand-in for Google Fit's HistoryApi (play-services-fitness, not served); implemented in Fitness.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

/**
 * Only insertData and readData are declared; Google Fit's HistoryApi also declares calls such as
 * deleteData and readDailyTotal.
 */
public interface HistoryApi {
    PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet);

    PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request);
}
