/*
 * Holds nine strings set once by the constructor and never changed, since it has no setters.
 */
package com.elratia.it.models;

/** One latest-activity entry, kept as the text received. */
public class ActivityContentsModel {

    /**
     * The "" defaults are always replaced by the constructor's arguments, so a null passed in
     * stays null.
     */
    String id = "";
    String source = "";
    String point = "";
    String point_type = "";
    String activity_date = "";
    String created_date = "";
    String formatted_start_date = "";
    String description = "";
    String details = "";

    public ActivityContentsModel(String id, String source, String point, String point_type, String activity_date, String created_date, String formatted_start_date, String description, String details) {
        this.id = id;
        this.source = source;
        this.point = point;
        this.point_type = point_type;
        this.activity_date = activity_date;
        this.created_date = created_date;
        this.formatted_start_date = formatted_start_date;
        this.description = description;
        this.details = details;
    }

    /**
     * Only source, point, point_type, formatted_start_date and description have getters; id,
     * activity_date, created_date and details are held without one.
     */
    public String getSource() {
        return source;
    }

    public String getPoint() {
        return point;
    }

    public String getPoint_type() {
        return point_type;
    }

    public String getFormatted_start_date() {
        return formatted_start_date;
    }

    public String getDescription() {
        return description;
    }
}
