// Stands in for DataSource of Google Fit in Google Play services (a device/account service that needs
// the Google Play services app): names a stream of data points (type, raw or derived, app, stream name).
package com.google.android.gms.fitness.data;

public final class DataSource {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;
    private DataType dataType;
    private int type;
    private String streamName = "", appPackageName = "";

    public static final class Builder {
        private final DataSource source = new DataSource();

        public Builder setDataType(DataType dataType) {
            source.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            source.type = type;
            return this;
        }

        public Builder setStreamName(String streamName) {
            source.streamName = streamName;
            return this;
        }

        public Builder setAppPackageName(String appPackageName) {
            source.appPackageName = appPackageName;
            return this;
        }

        public DataSource build() {
            return source;
        }
    }

    private DataSource() {
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getStreamIdentifier() {
        return (type == TYPE_RAW ? "raw" : "derived") + ":" + dataType.getName() + ":" + appPackageName + ":" + streamName;
    }
}
