/*
 * Lazily creates one shared FirebaseDatabase instance and turns on disk persistence, which must
 * happen before the instance is used for anything else.
 */
package com.evleren.app.Firebase;

import com.google.firebase.database.FirebaseDatabase;

public class firebase_db {

    private static FirebaseDatabase mDatabase;

    public static FirebaseDatabase getDatabase() {
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
            // Enable disk persistence
            mDatabase.setPersistenceEnabled(true);
        }
        return mDatabase;
    }

}
