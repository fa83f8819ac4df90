package com.dorviza.pay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.game.gamecenter.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as Android would, and waits for what its jobs do on other threads. */
class TestHost {
    static MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.WAKE_LOCK");
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /**
     * Whether Firebase Analytics has queued this event with a param written as these values: its
     * name, the Parcel's type tag of the value (6 long, 0 string) and the value. Rows show only in
     * the first test of a JVM that starts the measurement.
     */
    static boolean queued(Context context, String event, Object... param) {
        File db = context.getDatabasePath("google_app_measurement_local.db");
        if (!db.exists()) {
            return false;
        }
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = database.rawQuery("select entry from messages where type = 0", null)) {
            while (rows.moveToNext()) {
                List<Object> values = parcelValues(rows.getBlob(0));
                if (values.contains(event) && Collections.indexOfSubList(values, List.of(param)) >= 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /** The values written into a Robolectric Parcel, as its marshalled bytes hold them. */
    private static List<Object> parcelValues(byte[] bytes) throws Exception {
        List<Object> values = new ArrayList<>();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        while (true) {
            try {
                values.add(in.readObject());
            } catch (OptionalDataException e) {
                if (e.eof) {
                    return values;
                }
                in.skipBytes(e.length);
            } catch (EOFException e) {
                return values;
            }
        }
    }
}
