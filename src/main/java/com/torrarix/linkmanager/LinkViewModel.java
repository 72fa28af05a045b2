/*
 * Wraps LinkDao for the activities. insert, deleteAll and rename are queued on the shared
 * single-thread executor and return at once. allLinks is built once per ViewModel and handed to
 * every observer. Because the executor runs tasks in order, a getLink issued after an insert sees
 * that insert.
 */
package com.torrarix.linkmanager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * The screens' access to the saved links. Writes and getLink run off the main thread; getLink
 * hands its result back on the main thread.
 */
public class LinkViewModel extends AndroidViewModel {
    LinkDao linkDao;
    LiveData<List<Link>> allLinks;

    public LinkViewModel(@NonNull Application application) {
        super(application);
        // getDatabase returns the one shared instance, so every screen's ViewModel works on the
        // same tables.
        linkDao = LinkDatabase.getDatabase(application).linkDao();
        // Room's LiveData runs its query off the main thread when it is first observed, so nothing
        // is read here.
        allLinks = linkDao.getAllLinks();
    }

    public LiveData<List<Link>> getAllLinks() {
        return allLinks;
    }

    public void insert(Link link) {
        LinkDatabase.databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                linkDao.insert(link);
            }
        });
    }

    public void deleteAll() {
        LinkDatabase.databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                linkDao.deleteAll();
            }
        });
    }

    public void rename(int pk, String name) {
        LinkDatabase.databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                linkDao.rename(pk, name);
            }
        });
    }

    public void getLink(String id, Callback<Link> callback) {
        // Bound to the main looper, so the callback lands on the main thread whichever thread
        // getLink was called from.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        LinkDatabase.databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Link link = linkDao.getLink(id);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // link is null when no row has this id, so callbacks must expect null.
                        callback.receive(link);
                    }
                });
            }
        });
    }
}
