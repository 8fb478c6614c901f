package com.elratia.it.models;

/** One cached week of latest activities: the server's JSON and the week's start and end dates. */
public class ActivitiesArrayListModel {

    String jsonData = "";
    String start_date = "";
    String end_date = "";

    public ActivitiesArrayListModel() {
    }

    public ActivitiesArrayListModel(String jsonData, String start_date, String end_date) {
        this.jsonData = jsonData;
        this.start_date = start_date;
        this.end_date = end_date;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }
}
