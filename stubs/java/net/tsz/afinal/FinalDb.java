// Stand-in for afinal's FinalDb (net.tsz.afinal), written for this app.
// A small object store over SQLite: each entity class gets a table (named after
// the class, dots replaced by '_') with one column per non-static field of a
// supported type (String, int/Integer, long/Long, boolean/Boolean, float/Float,
// double/Double). A field named "id" (or "_id") is the primary key; an integer
// one is AUTOINCREMENT and save() writes the generated id back to the object.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {

    private static final String DEFAULT_DB_NAME = "afinal.db";
    private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();

    private final SQLiteDatabase db;
    private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

    private FinalDb(Context context, String dbName) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                // tables are created on first use of each entity class
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        };
        db = helper.getWritableDatabase();
    }

    public static FinalDb create(Context context) {
        return create(context, DEFAULT_DB_NAME);
    }

    public static synchronized FinalDb create(Context context, String dbName) {
        FinalDb instance = INSTANCES.get(dbName);
        if (instance == null) {
            instance = new FinalDb(context, dbName);
            INSTANCES.put(dbName, instance);
        }
        return instance;
    }

    /**
     * Unlike afinal, whose save does not touch the entity and which has saveBindId for writing the
     * generated id back, this save sets the new row id on an integer id field.
     */
    public synchronized void save(Object entity) {
        Table t = table(entity.getClass());
        ContentValues values = t.values(entity, true);
        long rowId = db.insertOrThrow(t.name, null, values);
        if (t.autoId && rowId != -1) {
            Field id = t.id;
            try {
                Class<?> type = id.getType();
                if (type == int.class || type == Integer.class) {
                    id.set(entity, Integer.valueOf((int) rowId));
                } else {
                    id.set(entity, Long.valueOf(rowId));
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public synchronized void update(Object entity) {
        Table t = table(entity.getClass());
        if (t.id == null) {
            throw new IllegalStateException("no id field in " + entity.getClass().getName());
        }
        ContentValues values = t.values(entity, false);
        values.remove(t.id.getName());
        db.update(t.name, values, quote(t.id.getName()) + " = ?",
                new String[] {String.valueOf(get(t.id, entity))});
    }

    public <T> List<T> findAll(Class<T> cls) {
        return findAllByWhere(cls, null, null);
    }

    public <T> List<T> findAll(Class<T> cls, String orderBy) {
        return findAllByWhere(cls, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> cls, String where) {
        return findAllByWhere(cls, where, null);
    }

    public synchronized <T> T findById(Object id, Class<T> cls) {
        Table t = table(cls);
        if (t.id == null) {
            throw new IllegalStateException("no id field in " + cls.getName());
        }
        if (id == null) {
            return null;
        }
        List<T> rows = query(cls, t, quote(t.id.getName()) + " = ?",
                new String[] {String.valueOf(id)}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized void deleteAll(Class<?> cls) {
        db.delete(table(cls).name, null, null);
    }

    /**
     * This three-argument overload is private here, so callers can only reach it through findAll
     * and findAllByWhere(cls, where); afinal offers it publicly.
     */
    private synchronized <T> List<T> findAllByWhere(Class<T> cls, String where, String orderBy) {
        Table t = table(cls);
        return query(cls, t, empty(where) ? null : where, null, empty(orderBy) ? null : orderBy);
    }

    private <T> List<T> query(Class<T> cls, Table t, String where, String[] args, String orderBy) {
        List<T> result = new ArrayList<T>();
        Cursor c = db.query(t.name, null, where, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                result.add(t.read(cls, c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    private Table table(Class<?> cls) {
        Table t = tables.get(cls);
        if (t == null) {
            t = new Table(cls);
            t.create(db);
            tables.put(cls, t);
        }
        return t;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A field of any other type gets no column and is never stored or read; afinal also stores
     * java.util.Date fields.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) return "INTEGER";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        return null;
    }

    /** Table layout of one entity class. */
    private static final class Table {
        final String name;
        final List<Field> fields = new ArrayList<Field>();
        Field id;
        boolean autoId;

        Table(Class<?> cls) {
            name = cls.getName().replace('.', '_').replace('$', '_');
            Set<String> names = new HashSet<String>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || f.isSynthetic() || sqlType(f.getType()) == null
                            || !names.add(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                    if (id == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
                        id = f;
                    }
                }
            }
            if (id != null) {
                Class<?> type = id.getType();
                autoId = type == int.class || type == Integer.class || type == long.class || type == Long.class;
            }
        }

        void create(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(quote(f.getName())).append(' ');
                if (f == id) {
                    sql.append(autoId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : "TEXT PRIMARY KEY");
                } else {
                    sql.append(sqlType(f.getType()));
                }
            }
            if (fields.isEmpty()) {
                sql.append("\"_rowid_placeholder\" INTEGER");
            }
            sql.append(")");
            db.execSQL(sql.toString());
            // columns for fields added to the class after the table was made
            Set<String> existing = new HashSet<String>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + quote(name) + ")", null);
            try {
                while (c.moveToNext()) {
                    existing.add(c.getString(c.getColumnIndex("name")));
                }
            } finally {
                c.close();
            }
            // Missing columns are added when a class is first used; afinal only creates a table
            // that does not exist and adds no columns to one that does.
            for (Field f : fields) {
                if (f != id && !existing.contains(f.getName())) {
                    db.execSQL("ALTER TABLE " + quote(name) + " ADD COLUMN " + quote(f.getName()) + " "
                            + sqlType(f.getType()));
                }
            }
        }

        ContentValues values(Object entity, boolean forInsert) {
            ContentValues v = new ContentValues();
            for (Field f : fields) {
                Object value = get(f, entity);
                String col = f.getName();
                if (f == id && autoId && forInsert
                        && (value == null || ((Number) value).longValue() == 0)) {
                    continue; // let SQLite assign it
                }
                if (value == null) {
                    v.putNull(col);
                } else if (value instanceof String) {
                    v.put(col, (String) value);
                } else if (value instanceof Boolean) {
                    v.put(col, ((Boolean) value).booleanValue() ? 1 : 0);
                } else if (value instanceof Integer || value instanceof Long) {
                    v.put(col, ((Number) value).longValue());
                } else {
                    v.put(col, ((Number) value).doubleValue());
                }
            }
            return v;
        }

        <T> T read(Class<T> cls, Cursor c) {
            T entity;
            try {
                Constructor<T> ctor = cls.getDeclaredConstructor();
                ctor.setAccessible(true);
                entity = ctor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0) {
                        continue;
                    }
                    Class<?> type = f.getType();
                    if (c.isNull(i)) {
                        if (!type.isPrimitive()) {
                            f.set(entity, null);
                        }
                    } else if (type == String.class) {
                        f.set(entity, c.getString(i));
                    } else if (type == int.class || type == Integer.class) {
                        f.set(entity, Integer.valueOf(c.getInt(i)));
                    } else if (type == long.class || type == Long.class) {
                        f.set(entity, Long.valueOf(c.getLong(i)));
                    } else if (type == boolean.class || type == Boolean.class) {
                        f.set(entity, Boolean.valueOf(c.getInt(i) != 0));
                    } else if (type == float.class || type == Float.class) {
                        f.set(entity, Float.valueOf(c.getFloat(i)));
                    } else {
                        f.set(entity, Double.valueOf(c.getDouble(i)));
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("cannot read " + cls.getName(), e);
            }
            return entity;
        }
    }
}
