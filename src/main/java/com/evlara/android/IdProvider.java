package com.evlara.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The app install's own id: a random UUID made on first use and kept in shared preferences. */
public class IdProvider {
    public static synchronized String getId(Context context) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences("evlara_id", Context.MODE_PRIVATE);
        String id = p.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString("id", id).apply();
        }
        return id;
    }
}
