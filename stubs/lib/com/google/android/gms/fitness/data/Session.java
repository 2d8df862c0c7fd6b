// Stand-in for Google Fit's Session (play-services-fitness, not served): a named workout over a time span.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {
    private final String name, activity;
    private final long startMillis, endMillis;

    private Session(Builder builder) {
        name = builder.name;
        activity = builder.activity;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
    }

    public static final class Builder {
        private String name, activity;
        private long startMillis, endMillis;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setActivity(String activity) {
            this.activity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            startMillis = unit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            endMillis = unit.toMillis(time);
            return this;
        }

        /**
         * Builds without checks; Google Fit's build throws IllegalStateException when no start
         * time was set or the end is not after the start.
         */
        public Session build() {
            return new Session(this);
        }
    }
}
