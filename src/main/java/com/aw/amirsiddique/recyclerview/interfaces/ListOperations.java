/*
 * Callback receiving the sorted list of PortfolioStocks once a sort has finished.
 */
package com.aw.amirsiddique.recyclerview.interfaces;

import com.aw.amirsiddique.recyclerview.activities.PortfolioStocks;

import java.util.ArrayList;

public interface ListOperations {
    public void onSortComplete(ArrayList<PortfolioStocks> stocks);

}
