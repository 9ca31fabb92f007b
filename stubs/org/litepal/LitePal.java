// Stands in for LitePal, which can't be had here: a small working store over Android's SQLite.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;
import org.litepal.tablemanager.callback.DatabaseListener;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LitePal {
    private static Context context;
    private static volatile DatabaseListener listener;
    private static SQLiteOpenHelper helper;
    private static SQLiteDatabase database;
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext();
        Context next = app != null ? app : ctx;
        if (next != context && helper != null) {
            helper.close();
            helper = null;
            database = null;
        }
        context = next;
    }

    public static void registerDatabaseListener(DatabaseListener l) {
        listener = l;
    }

    /** The shared database, opened (and created or upgraded) on first use. */
    public static SQLiteDatabase getDatabase() {
        SQLiteDatabase db;
        boolean created = false;
        int[] upgrade = null;
        synchronized (LitePal.class) {
            if (database == null) {
                if (context == null) {
                    throw new IllegalStateException("LitePal.initialize(Context) was not called");
                }
                Helper h = open(context);
                database = h.getWritableDatabase();
                helper = h;
                created = h.created;
                upgrade = h.upgrade;
            }
            db = database;
        }
        // Outside the lock and after the helper returned, so a listener may start other threads.
        DatabaseListener l = listener;
        if (l != null && created) {
            l.onCreate();
        } else if (l != null && upgrade != null) {
            l.onUpgrade(upgrade[0], upgrade[1]);
        }
        return db;
    }

    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static <T> T find(Class<T> c, long id) {
        return where("id = ?", String.valueOf(id)).findFirst(c);
    }

    public static <T> List<T> findAll(Class<T> c) {
        return where().find(c);
    }

    public static int deleteAll(Class<?> c, String... conditions) {
        Query q = new Query(conditions);
        return getDatabase().delete(tableName(c), q.where, q.args);
    }

    public static int updateAll(Class<?> c, ContentValues values, String... conditions) {
        Query q = new Query(conditions);
        return getDatabase().update(tableName(c), values, q.where, q.args);
    }

    /** A WHERE clause with its arguments, plus an optional ORDER BY. */
    public static class Query {
        final String where;
        final String[] args;
        private String order;

        Query(String[] conditions) {
            boolean any = conditions != null && conditions.length > 0;
            where = any ? conditions[0] : null;
            args = any && conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        }

        public Query order(String order) {
            this.order = order;
            return this;
        }

        public <T> List<T> find(Class<T> c) {
            return load(c, null);
        }

        public <T> T findFirst(Class<T> c) {
            List<T> list = load(c, "1");
            return list.isEmpty() ? null : list.get(0);
        }

        public int count(Class<?> c) {
            return (int) DatabaseUtils.queryNumEntries(getDatabase(), tableName(c), where, args);
        }

        private <T> List<T> load(Class<T> c, String limit) {
            List<T> result = new ArrayList<>();
            Cursor cursor = getDatabase().query(tableName(c), null, where, args, null, null, order, limit);
            try {
                while (cursor.moveToNext()) {
                    result.add(read(c, cursor));
                }
            } finally {
                cursor.close();
            }
            return result;
        }
    }

    // ---- Internal helpers, public only so LitePalSupport can share them. ----

    public static String tableName(Class<?> c) {
        return c.getSimpleName().toLowerCase(Locale.ROOT);
    }

    /** Stored fields of a model, `id` included, sorted by name. */
    public static List<Field> columnFields(Class<?> c) {
        List<Field> fields = FIELDS.get(c);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            Collections.sort(fields, new Comparator<Field>() {
                @Override
                public int compare(Field a, Field b) {
                    return a.getName().compareTo(b.getName());
                }
            });
            FIELDS.put(c, fields);
        }
        return fields;
    }

    /** The model class held by a List field, or null if it holds no model. */
    public static Class<?> listElementType(Field f) {
        if (Modifier.isStatic(f.getModifiers()) || !Collection.class.isAssignableFrom(f.getType())
                || !(f.getGenericType() instanceof ParameterizedType)) {
            return null;
        }
        Type t = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
        // Real LitePal keeps a List of models held on both sides of a pair in a join table, and
        // stores Lists of basic types in tables of their own; this stub knows only a one-sided
        // model List, mapped to an owner_id column.
        return t instanceof Class && LitePalSupport.class.isAssignableFrom((Class<?>) t) ? (Class<?>) t : null;
    }

    public static void put(ContentValues cv, String name, Object v) {
        if (v == null) {
            cv.putNull(name);
        } else if (v instanceof Boolean) {
            cv.put(name, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Integer) {
            cv.put(name, (Integer) v);
        } else if (v instanceof Long) {
            cv.put(name, (Long) v);
        } else {
            cv.put(name, v.toString());
        }
    }

    /**
     * Only int, long, boolean, their boxed types and String map to columns; real LitePal also
     * stores fields such as float, double, char and Date, which this stub leaves out of the table
     * and never loads.
     */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        return t == String.class ? "TEXT" : null;
    }

    private static <T> T read(Class<T> c, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<T> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            T obj = ctor.newInstance();
            for (Field f : columnFields(c)) {
                int i = cursor.getColumnIndex(f.getName());
                if (i < 0) {
                    continue;
                }
                Class<?> t = f.getType();
                if (cursor.isNull(i)) {
                    if (!t.isPrimitive()) {
                        f.set(obj, null);
                    }
                } else if (t == int.class || t == Integer.class) {
                    f.set(obj, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(obj, cursor.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(obj, cursor.getInt(i) != 0);
                } else {
                    f.set(obj, cursor.getString(i));
                }
            }
            int idIndex = cursor.getColumnIndex("id");
            if (obj instanceof LitePalSupport && idIndex >= 0) {
                Field base = LitePalSupport.class.getDeclaredField("baseObjId");
                base.setAccessible(true);
                base.setLong(obj, cursor.getLong(idIndex));
            }
            return obj;
        } catch (Exception e) {
            throw new RuntimeException("Cannot load " + c.getName(), e);
        }
    }

    private static Helper open(Context ctx) {
        String name = "litepal";
        int version = 1;
        List<Class<?>> classes = new ArrayList<>();
        try {
            InputStream in = ctx.getAssets().open("litepal.xml");
            try {
                XmlPullParser p = Xml.newPullParser();
                p.setInput(in, "UTF-8");
                for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                    if (e != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("dbname".equals(p.getName())) {
                        name = p.getAttributeValue(null, "value").trim();
                    } else if ("version".equals(p.getName())) {
                        version = Integer.parseInt(p.getAttributeValue(null, "value").trim());
                    } else if ("mapping".equals(p.getName())) {
                        classes.add(Class.forName(p.getAttributeValue(null, "class").trim()));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot read assets/litepal.xml", e);
        }
        return new Helper(ctx, name.endsWith(".db") ? name : name + ".db", version, classes);
    }

    private static class Helper extends SQLiteOpenHelper {
        private final List<Class<?>> classes;
        boolean created;
        int[] upgrade;

        Helper(Context ctx, String name, int version, List<Class<?>> classes) {
            super(ctx, name, null, version);
            this.classes = classes;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
            created = true;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // On an upgrade, real LitePal alters existing tables to match the models, adding and
            // removing columns; this stub only creates missing tables, so a field added to an
            // existing model gets no column.
            createTables(db);
            upgrade = new int[] {oldVersion, newVersion};
        }

        private void createTables(SQLiteDatabase db) {
            for (Class<?> c : classes) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                        .append(tableName(c)).append(" (id integer primary key autoincrement");
                for (Field f : columnFields(c)) {
                    if ("id".equalsIgnoreCase(f.getName())) {
                        continue;
                    }
                    sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
                    Column col = f.getAnnotation(Column.class);
                    if (col != null && !col.defaultValue().isEmpty()) {
                        sql.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(col.defaultValue()));
                    }
                }
                // One <owner>_id column for every mapped class holding a List of this one.
                for (Class<?> owner : classes) {
                    for (Field f : owner.getDeclaredFields()) {
                        if (listElementType(f) == c) {
                            sql.append(", ").append(tableName(owner)).append("_id INTEGER");
                            break;
                        }
                    }
                }
                db.execSQL(sql.append(')').toString());
            }
        }
    }
}
