/*
 * Room generates these queries on the links table. LinkViewModel runs each of them on the database
 * executor, except getAllLinks, whose LiveData Room re-queries whenever the table changes.
 */
package com.torrarix.linkmanager;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LinkDao {
    // A link whose id is saved already is ignored.
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(Link link);

    @Query("DELETE FROM links")
    void deleteAll();

    /**
     * Returns null when no row has this id. The unique index on id allows at most one match.
     */
    @Query("SELECT * FROM links WHERE id = :id")
    Link getLink(String id);

    @Query("SELECT * FROM links ORDER BY pk DESC")
    LiveData<List<Link>> getAllLinks();

    /**
     * Matches by pk, not id. A pk with no row changes nothing.
     */
    @Query("UPDATE links SET name = :name WHERE pk = :pk")
    void rename(int pk, String name);
}
