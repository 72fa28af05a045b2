package com.torrarix.linkmanager;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the links that the old version stored: a JSON array of {"id", "date", "type"} under the
 * key data of preferences com.torrarix.linkmanager.DATA. Nothing is written here.
 */
public class DataManager {
    Context context;

    public DataManager(Context context) {
        this.context = context;
    }

    /**
     * Empty when nothing is stored.
     */
    public List<Link> getDataList() {
        List<Link> links = new ArrayList<>();
        String data = context.getSharedPreferences("com.torrarix.linkmanager.DATA", Context.MODE_PRIVATE).getString("data", "[]");
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                links.add(new Link(object.getString("id"), object.getString("date"), object.getInt("type")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return links;
    }
}
