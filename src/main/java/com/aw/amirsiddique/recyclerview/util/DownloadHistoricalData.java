package com.aw.amirsiddique.recyclerview.util;

import android.util.Log;

import com.aw.amirsiddique.recyclerview.interfaces.HistoricalDataListener;
import com.aw.amirsiddique.recyclerview.models.HistoricalDataModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Fetches Historical Data for Stocks in a List
 * returns Data to Callback interface
 * as Map (HashMap)<String (symbol),Map<String (date),HistoricalDataModel>>.
 */
public class DownloadHistoricalData {


    private ArrayList<String> stocksList;
    private Map<String, Map<String, HistoricalDataModel>> dataMap;
    private HistoricalDataListener listener;
    /**
     * Indexes stocksList during the download chain and again during correctEntries.
     */
    private int count=0;//initialized to 0

    // constructor for DownloadHistoricalData
    public DownloadHistoricalData(ArrayList<String> stocks,HistoricalDataListener listen) {
        // stocks List
        stocksList = stocks;
        // Call Back Listener
        listener = listen;
        // initialized empty map
        dataMap = new HashMap<>();
        // Start Download
        startDownload();
    }


    /**
     * It downloads history of ALL Stocks in stocksList one by one ...
     * Stocks history is downloaded for the last 600 entries
     * From Firebase Node "historical-data" with symbol-name.
     * After Download is finished all stocks Data is added to variable dataMap
     * and interface is triggered to notify download is finished
     */
    private void startDownload() {
        // count < Size of stocksList
        if (count<stocksList.size()) {
            // Get data from Firebase
            FirebaseDatabase.getInstance().getReference().child("historical-data").child(stocksList.get(count)).limitToLast(600).addListenerForSingleValueEvent(new ValueEventListener() {
                // Fetches run one at a time: the next starts only from this callback, so count is
                // stable here.
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // if data exist
                    if (dataSnapshot.exists()) {
                        // Hash Map will be for <String (date),HistoricalDataModel>
                        Map<String,HistoricalDataModel> entries=new HashMap<>();
                        // Iterate Data set
                        for (DataSnapshot dSnap:dataSnapshot.getChildren())
                        {
                            // volume traded
                            double volTrd;
                            // date time stamp
                            String timeStamp;
                            // Missing fields default to price 0, an empty timestamp and volume 0.
                            // Volume is parsed with Integer.parseInt, so a decimal string throws.
                            double stockPrice=0;
                            // if stockPrice exist then add the stockPrice to variable stockPrice
                            if(dSnap.child("stockPrice").exists())
                                stockPrice=  Double.parseDouble(Objects.requireNonNull(dSnap.child("stockPrice").getValue()).toString());
                            // if timeStamp exist then add the timeStamp to variable timeStamp
                            if(dSnap.child("timeStamp").exists())
                                timeStamp= Objects.requireNonNull(dSnap.child("timeStamp").getValue()).toString();
                            else
                                timeStamp="";
                            // if volTrd  exist then add the volTrd to variable volTrd
                            if(dSnap.child("volTrd").exists())
                                volTrd=  Integer.parseInt(Objects.requireNonNull(dSnap.child("volTrd").getValue()).toString());
                            else
                                volTrd=0;
                            // if timeStamp does not equals to empty string then convert it to a date
                            // in custom format
                            if(!timeStamp.equals(""))
                            {
                                // Expects "year-month-day", e.g. "2020-03-05" becomes "Mar 5,
                                // 2020". Calendar months are 0-based, hence the minus one. The
                                // pattern must match correctEntries, or its date lookups miss.
                                String[] parts = timeStamp.split("-");
                                Calendar cal=Calendar.getInstance();
                                cal.set(Calendar.YEAR, Integer.parseInt(parts[0]));
                                cal.set(Calendar.MONTH, Integer.parseInt(parts[1])-1);
                                cal.set(Calendar.DATE, Integer.parseInt(parts[2]));
                                SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
                                timeStamp=formatter.format(cal.getTime());
                            }
                            //Log the logs
                            Log.d(stocksList.get(count),timeStamp+" : "+stockPrice);
                            // add the date and data into entries
                            entries.put(timeStamp,new HistoricalDataModel(stockPrice,(int)volTrd, timeStamp));
                            // Entries whose dates format to the same key overwrite earlier ones in
                            // entries.
                            Log.d(stocksList.get(count)+"L","Adding Entry for date : "+timeStamp+" Data: "+stockPrice);
                        }
                        // The map is stored under the current symbol before count is advanced; the
                        // recursive call then fetches the next symbol.
                        dataMap.put(stocksList.get(count),entries);
                        count++;
                        startDownload();
                    } else {
                        // A symbol with no history gets an empty map and the chain goes on; it
                        // used to stop here for good, so the listener was never called.
                        dataMap.put(stocksList.get(count), new HashMap<>());
                        count++;
                        startDownload();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        else
        {
            // Every symbol has been fetched. Gaps are filled before the listener sees the map.
            Log.d("DATA_DOWNLOAD","Count: "+count+" Ends  ");
            correctEntries(dataMap);
            listener.OnDataDownloaded(dataMap);
        }
    }

    /**
     * Fills every date of the last two years that has no entry with the
     * latest earlier entry (looking back up to 30 days before the first date),
     * skipping dates for which no earlier entry is found.
     */
    private void correctEntries(Map<String,Map<String, HistoricalDataModel>> map) {
        // count is reset so the log tags below follow the same symbol as i.
        count=0;
        // Loop Through Data Map
        for(int i=0;i<map.size();i++)
        {

            Log.d("JHS", "Checking Data for : "+stocksList.get(i));
            // Assumes map position i and stocksList position i refer to the same symbol.
            Map<String,HistoricalDataModel> data=map.get(stocksList.get(i));

            // The window runs from two years ago up to, but not including, today.
            Calendar calToday = Calendar.getInstance();
            Calendar calPast=Calendar.getInstance();
            calPast.add(Calendar.YEAR, -2);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
            String strPast=formatter.format(calPast.getTime());
            String strToday=formatter.format(calToday.getTime());
            // Scratch calendar for the backward search below.
            Calendar cal=Calendar.getInstance();
            // Placeholder until a real entry is found. The getDate() checks below tell the two
            // apart.
            HistoricalDataModel lastEntry=new HistoricalDataModel(0,0,"");
            // Compares formatted day strings, so the loop stops on today's calendar day whatever
            // the time of day.
            while(!strPast.equals(strToday))
            {
                if(data.containsKey(strPast))
                {
                    Log.d(stocksList.get(count)+"_","Found Date: "+strPast+" Price: "+ Objects.requireNonNull(data.get(strPast)).getPrice());
                    // Remembers the latest real entry so later gaps reuse it, e.g. Mar 3 and Mar 4
                    // get Mar 2's entry when Mar 5 is the next real date.
                    lastEntry=data.get(strPast);
                }
                else
                {

                    // The backward search runs only while no entry has been seen yet. Later gaps
                    // reuse lastEntry.
                    if(lastEntry.getDate().equals("")) {

                        cal.setTime(calPast.getTime());
                        cal.add(Calendar.DATE, -1);
                        String one_day_old = formatter.format(cal.getTime());
                        // Checks the 30 days before the current date, nearest first.
                        for (int j = 0; j < 30; j++) {
                            if (data.containsKey(one_day_old)) {
                                lastEntry = data.get(one_day_old);
                                break;
                            }
                            cal.add(Calendar.DATE, -1);
                            one_day_old = formatter.format(cal.getTime());
                        }
                        // Nothing was found, so this date stays empty and the next date searches
                        // again.
                        if (lastEntry.getDate().equals("")) {
                            Log.d(stocksList.get(count)+"_","Skipping Date: "+strPast);
                            calPast.add(Calendar.DATE, 1);
                            strPast = formatter.format(calPast.getTime());
                            continue;
                        }
                    }


                    Log.d(stocksList.get(count)+"_","Adding dummy data for Date: "+strPast+" Price: "+lastEntry.getPrice());
                    // Filled dates share the same instance as the entry they copy, so changing one
                    // changes all of them.
                    data.put(strPast,lastEntry);
                }
                calPast.add(Calendar.DATE, 1);
                strPast=formatter.format(calPast.getTime());
            }
            count++;
        }
    }
}
