package com.torrarix.linkmanager;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A saved link: id is the Drive file id or the Dropbox path, unique, so saving the same link again
 * keeps the stored record. The name starts as the id and can be changed in LinkDetails.
 */
@Entity(tableName = "links", indices = {@Index(value = "id", unique = true)})
public class Link {
    // 0 means "not recognised" to the callers, so neither type may be 0.
    public static final int GOOGLE_DRIVE = 1;
    public static final int DROP_BOX = 2;

    @PrimaryKey(autoGenerate = true)
    int pk;
    String id;
    String name;
    String dateTime;
    int type;

    public Link(String id, String dateTime, int type) {
        this.id = id;
        this.name = id;
        this.dateTime = dateTime;
        this.type = type;
    }

    public int getPk() {
        return pk;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getType() {
        return type;
    }
}
