package com.elratia.it.models;

/** One week's range, start and end in milliseconds. */
public class ActivityDatesModel {

    long start_time;
    long end_time;

    public ActivityDatesModel(long start_time, long end_time) {
        this.start_time = start_time;
        this.end_time = end_time;
    }
}
