/*
 * Value object for one downloaded history day: price and date can be read back, while volume is
 * only stored through the constructor.
 */
package com.aw.amirsiddique.recyclerview.models;

/**
 * One day of a symbol's history as downloaded for the portfolio charts. date is "MMM d, yyyy", or
 * "" for the placeholder that marks no entry found yet.
 */
public class HistoricalDataModel {

    private double price;
    private int volume;
    private String date;

    public HistoricalDataModel(double price, int volume, String date) {
        this.price = price;
        this.volume = volume;
        this.date = date;
    }

    public double getPrice() {
        return price;
    }

    public String getDate() {
        return date;
    }
}
