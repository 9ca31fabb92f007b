// Stands in for LitePal's DatabaseListener; LitePal itself can't be had here.
package org.litepal.tablemanager.callback;

/** Told when the database is first created or its version rises. */
public interface DatabaseListener {
    void onCreate();

    void onUpgrade(int oldVersion, int newVersion);
}
