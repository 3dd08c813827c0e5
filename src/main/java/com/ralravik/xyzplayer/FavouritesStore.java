/*
 * Persists favourite videos as one JSON array string in a private preferences file. Every call
 * reads the whole array again, and every change rewrites all of it. Each entry keeps the fields
 * needed to rebuild a Video. Entries are matched by their path, which is the key that callers pass
 * to isFavourite and removeFavourite.
 */
package com.ralravik.xyzplayer;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite videos, in the order they were added, kept as one JSON array in the app's
 * preferences so that they outlast a restart.
 */
public class FavouritesStore {

    /**
     * Serves both as the preferences file name and as the key of the array inside that file.
     */
    private static final String KEY = "favourites";

    private final SharedPreferences preferences;

    public FavouritesStore(Context context) {
        preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

    /**
     * Fields missing from an entry fall back to the opt defaults: 0 for numbers, an empty string
     * for text and NaN for size.
     */
    public List<Video> getFavourites(Context context) {
        List<Video> videos = new ArrayList<Video>();
        JSONArray array = load();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            videos.add(new Video(o.optLong("id"), o.optString("name"), o.optString("album"),
                    o.optString("path"), o.optLong("duration"), o.optDouble("size")));
        }
        return videos;
    }

    public boolean isFavourite(String key) {
        return indexOf(load(), key) >= 0;
    }

    public void addFavourite(Video video) {
        JSONArray array = load();
        try {
            array.put(new JSONObject().put("id", video.getId()).put("name", video.getDisplayName())
                    .put("album", video.getAlbum()).put("path", video.getPath())
                    .put("duration", video.getDuration()).put("size", video.getSize()));
        } catch (JSONException e) {
            // put rejects a non-finite double such as a NaN size. That surfaces here as an
            // unchecked exception, and nothing is saved.
            throw new IllegalArgumentException(e);
        }
        save(array);
    }

    public void removeFavourite(String key) {
        JSONArray array = load();
        int index = indexOf(array, key);
        if (index >= 0) {
            // Only the first entry with that path is removed.
            array.remove(index);
            save(array);
        }
    }

    private JSONArray load() {
        try {
            // A missing value reads as an empty array. Unparsable text also yields an empty array,
            // which the next save then overwrites.
            return new JSONArray(preferences.getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void save(JSONArray array) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right after this call already sees the change.
        preferences.edit().putString(KEY, array.toString()).apply();
    }

    private static int indexOf(JSONArray array, String key) {
        for (int i = 0; i < array.length(); i++) {
            if (key.equals(array.optJSONObject(i).optString("path"))) {
                return i;
            }
        }
        return -1;
    }
}
