package com.torrarix.linkmanager;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One database for the whole app, so that every screen's LiveData sees the others' changes. All
 * database work runs in order on one background thread.
 */
@Database(entities = {Link.class}, version = 1, exportSchema = false)
public abstract class LinkDatabase extends RoomDatabase {
    static final ExecutorService databaseExecutor = Executors.newSingleThreadExecutor();
    private static volatile LinkDatabase instance;

    public abstract LinkDao linkDao();

    static synchronized LinkDatabase getDatabase(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), LinkDatabase.class, "links.db").build();
        }
        return instance;
    }
}
