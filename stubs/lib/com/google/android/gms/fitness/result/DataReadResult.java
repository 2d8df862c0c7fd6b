// Stand-in for Google Fit's DataReadResult (play-services-fitness, not served): the data sets a read found.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.List;

public class DataReadResult implements Result {
    private final List<DataSet> dataSets;
    private final Status status;

    public DataReadResult(List<DataSet> dataSets, Status status) {
        this.dataSets = dataSets;
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public DataSet getDataSet(DataType dataType) {
        for (DataSet dataSet : dataSets)
            if (dataSet.getDataType() == dataType)
                return dataSet;
        // Google Fit returns an empty data set when no set matches. This stub returns null
        // instead.
        return null;
    }
}
