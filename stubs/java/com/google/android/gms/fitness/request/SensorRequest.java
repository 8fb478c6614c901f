// Stands in for SensorRequest of Google Fit in Google Play services (a device/account service that
// needs the Google Play services app): the data type a live listener wants; rate and accuracy are ignored.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class SensorRequest {
    public static final int ACCURACY_MODE_HIGH = 3;
    private DataType dataType;

    public static final class Builder {
        private final SensorRequest request = new SensorRequest();

        public Builder setDataType(DataType dataType) {
            request.dataType = dataType;
            return this;
        }

        public Builder setSamplingRate(long interval, TimeUnit unit) {
            return this;
        }

        public Builder setAccuracyMode(int accuracyMode) {
            return this;
        }

        public SensorRequest build() {
            return request;
        }
    }

    private SensorRequest() {
    }

    public DataType getDataType() {
        return dataType;
    }
}
