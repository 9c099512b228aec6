/*
 * Holds one portfolio entry: share count, symbol name, symbol, current price and an integer
 * progress value. The constructor sets every field, and each one can be replaced through its
 * setter. Nothing is derived here, so a product such as numOfShares times priceNow is not computed
 * by this class.
 */
package com.aw.amirsiddique.recyclerview.models;

public class PortfolioItemModel {

    private int numOfShares;
    private String symbolName;
    private String symbol;
    private double priceNow;
    /**
     * Stored as given, with no range check.
     */
    private int progressNumber;

    public PortfolioItemModel(int numOfShares, String symbolName, String symbol, double priceNow, int progressNumber) {
        this.numOfShares = numOfShares;
        this.symbolName = symbolName;
        this.symbol = symbol;
        this.priceNow = priceNow;
        this.progressNumber = progressNumber;
    }

    public int getProgressNumber() {
        return progressNumber;
    }

    public void setProgressNumber(int progressNumber) {
        this.progressNumber = progressNumber;
    }

    public int getNumOfShares() {
        return numOfShares;
    }

    public void setNumOfShares(int numOfShares) {
        this.numOfShares = numOfShares;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public double getPriceNow() {
        return priceNow;
    }

    public void setPriceNow(double priceNow) {
        this.priceNow = priceNow;
    }
}
