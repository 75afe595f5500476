// Stand-in for com.google.firebase.database.DatabaseReference: a path into the in-process tree of its
// FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(db, FirebaseDatabase.normalize(path + "/" + child));
    }

    // null removes the node.
    public void setValue(Object value) {
        // The write happens at once and returns nothing, unlike the real client, which returns a
        // Task.
        db.write(path, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.remove(path, listener);
    }
}
