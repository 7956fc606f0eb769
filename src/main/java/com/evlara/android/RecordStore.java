package com.evlara.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/** The ReportStates, one time per type and label, kept in shared preferences. */
public class RecordStore {
    private final SharedPreferences prefs;

    private RecordStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("evlara_states", Context.MODE_PRIVATE);
    }

    /** A store over the context's preferences (cheap: the context keeps the preferences). */
    public static RecordStore getInstance(Context context) {
        return new RecordStore(context);
    }

    private static String name(int type, String label) {
        return type + ":" + label;
    }

    /** The state, or null when none is stored. */
    public ReportState getState(int type, String label) {
        String name = name(type, label);
        if (!prefs.contains(name)) {
            return null;
        }
        ReportState state = new ReportState();
        state.setType(type);
        state.setLabel(label);
        state.setTime(prefs.getLong(name, 0L));
        return state;
    }

    public void saveState(ReportState state) {
        prefs.edit().putLong(name(state.getType(), state.getLabel()), state.getTime()).commit();
    }

    public void saveStates(List states) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Object o : states) {
            ReportState state = (ReportState) o;
            editor.putLong(name(state.getType(), state.getLabel()), state.getTime());
        }
        editor.commit();
    }
}
