/*
 * Holds one notification for display. It keeps the numeric id and sensorId, text fields for the
 * title, subtitle, description, date and type, a millisecond timestamp and a read flag. The read
 * flag is written with setIsRead and read back with isRead.
 */
package com.fenbevia.model;

public class NotificationModel {

    private int id, sensorId;
    /**
     * date is stored as an already formatted string, and nothing in this class links it to
     * milisecond.
     */
    private String discription, title, subTitle, date, type;
    /**
     * Utils' getDateFromMilisecond helpers take epoch milliseconds, unlike its seconds-based ones,
     * so a value passed to them from here must be in milliseconds.
     */
    private long milisecond;
    private boolean read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSensorId(int sensorId) {
        this.sensorId = sensorId;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public long getMilisecond() {
        return milisecond;
    }

    public void setMilisecond(long milisecond) {
        this.milisecond = milisecond;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isRead() {
        return read;
    }

    public void setIsRead(boolean read) {
        this.read = read;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
