// Stand-in for com.google.firebase.database.DatabaseError: only a parameter type; the in-process tree
// never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
}
