/*
 * Hands out one Room database per process, stored on disk as historical_database and built lazily
 * through double-checked locking on a volatile field. Callers reach its tables through the
 * abstract getDAO.
 */
package com.aw.amirsiddique.recyclerview.databases;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.aw.amirsiddique.recyclerview.interfaces.HistoricalDataDao;

public abstract class HistoricalDatabase extends RoomDatabase {

    public abstract HistoricalDataDao getDAO();
    private static volatile HistoricalDatabase INSTANCE;

    /**
     * The outer null check avoids locking once the instance exists; the inner check inside the
     * class lock stops two threads that both saw null from each building a database.
     */
    public static HistoricalDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (HistoricalDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding an Activity; the
                    // destructive fallback drops and recreates all tables when the stored schema
                    // version has no migration path.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            HistoricalDatabase.class, "historical_database")
                            .allowMainThreadQueries().fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }

}
