/*
 * Holds one activity entry as text: id, source, points and point type, three date strings, a
 * description and two lists of detail strings. Values are stored and returned exactly as given,
 * with no parsing or checks, so dates and points keep whatever format the caller passed. The
 * fields and methods match RewardTabContentsModel one for one.
 */
package com.elratia.it.models;

import java.util.ArrayList;

public class ActivityTabContentsModel {

    /**
     * These empty-string defaults never survive construction, because the only constructor assigns
     * every field. Passing null therefore leaves null here.
     */
    String id = "";
    String source = "";
    String point = "";
    String point_type = "";
    String activity_date = "";
    String created_date = "";
    String formatted_start_date = "";
    String description = "";
    ArrayList<String> details_key;
    ArrayList<String> details_value;


    /**
     * The two lists are kept by reference, not copied, so later changes the caller makes to them
     * show up through the getters.
     */
    public ActivityTabContentsModel(String id, String source, String point, String point_type, String activity_date, String created_date, String formatted_start_date, String description, ArrayList<String> details_key, ArrayList<String> details_value) {
        this.id = id;
        this.source = source;
        this.point = point;
        this.point_type = point_type;
        this.activity_date = activity_date;
        this.created_date = created_date;
        this.formatted_start_date = formatted_start_date;
        this.description = description;
        this.details_key = details_key;
        this.details_value = details_value;
    }





    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getPoint_type() {
        return point_type;
    }

    public void setPoint_type(String point_type) {
        this.point_type = point_type;
    }

    public String getActivity_date() {
        return activity_date;
    }

    public void setActivity_date(String activity_date) {
        this.activity_date = activity_date;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getFormatted_start_date() {
        return formatted_start_date;
    }

    public void setFormatted_start_date(String formatted_start_date) {
        this.formatted_start_date = formatted_start_date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored list itself, so adding or removing items through it changes this model.
     */
    public ArrayList<String> getDetails_key() {
        return details_key;
    }

    public void setDetails_key(ArrayList<String> details_key) {
        this.details_key = details_key;
    }

    public ArrayList<String> getDetails_value() {
        return details_value;
    }

    public void setDetails_value(ArrayList<String> details_value) {
        this.details_value = details_value;
    }
}
