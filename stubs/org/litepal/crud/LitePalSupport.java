// Stands in for LitePal's LitePalSupport, which can't be had here: models extend it to be saved.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * Links only saved models in List fields, through one &lt;owner&gt;_id column, unlike LitePal's
 * save, which also handles one-to-one and many-to-many associations.
 */
public class LitePalSupport {
    /** Row id; 0 while unsaved. Set by save() and when loaded by LitePal. */
    private long baseObjId;

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * Inserts this object (and sets its id field) or updates its own columns if already saved,
     * then links each saved model in its List fields to it through their &lt;owner&gt;_id column.
     */
    public boolean save() {
        Class<?> c = getClass();
        String table = LitePal.tableName(c);
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field f : LitePal.columnFields(c)) {
                if ("id".equalsIgnoreCase(f.getName())) {
                    idField = f;
                    continue;
                }
                Object v = f.get(this);
                if (v != null || isSaved()) {
                    LitePal.put(values, f.getName(), v);
                }
            }
            long rowId = baseObjId;
            if (isSaved()) {
                if (values.size() > 0
                        && db.update(table, values, "id = ?", new String[] {String.valueOf(rowId)}) == 0) {
                    return false;
                }
            } else {
                rowId = db.insert(table, "id", values);
                if (rowId == -1) {
                    return false;
                }
            }
            String ownerColumn = table + "_id";
            for (Field f : c.getDeclaredFields()) {
                if (LitePal.listElementType(f) == null) {
                    continue;
                }
                f.setAccessible(true);
                Object list = f.get(this);
                if (!(list instanceof Collection)) {
                    continue;
                }
                for (Object item : (Collection<?>) list) {
                    if (item instanceof LitePalSupport && ((LitePalSupport) item).isSaved()) {
                        ContentValues link = new ContentValues();
                        link.put(ownerColumn, rowId);
                        db.update(LitePal.tableName(item.getClass()), link, "id = ?",
                                new String[] {String.valueOf(((LitePalSupport) item).baseObjId)});
                    }
                }
            }
            Class<?> idType = idField == null ? null : idField.getType();
            if (idType == int.class || idType == Integer.class) {
                idField.set(this, (int) rowId);
            } else if (idType == long.class || idType == Long.class) {
                idField.set(this, rowId);
            }
            baseObjId = rowId;
            db.setTransactionSuccessful();
            return true;
        } catch (IllegalAccessException e) {
            // This stub throws here, unlike LitePal's save, which catches failures and returns
            // false.
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }
}
