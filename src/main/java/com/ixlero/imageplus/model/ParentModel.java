package com.ixlero.imageplus.model;

import java.util.ArrayList;

/**
 * One upload of the history: its type and value, date and time, and the paths of its images.
 */
public class ParentModel {
    private final String type;
    private final String value;
    private final String date;
    private final String time;
    private final ArrayList<String> img;

    public ParentModel(String type, String value, String date, String time, ArrayList<String> img) {
        this.type = type;
        this.value = value;
        this.date = date;
        this.time = time;
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public ArrayList<String> getImg() {
        return img;
    }
}
