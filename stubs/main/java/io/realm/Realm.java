package io.realm;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm (io.realm:realm-android-library), whose native database does not run on the
 * JVM. A plain in-memory store of RealmObjects, one per app data folder (so a fresh app starts
 * empty), with the members the app calls. Writes apply at once; the transaction calls only mark
 * where the app groups them.
 */
public class Realm {

    private static File dataDir;
    private static final List<RealmObject> objects = new ArrayList<>();

    public static synchronized void init(Context context) {
        File dir = context.getFilesDir();
        if (!dir.equals(dataDir)) {
            dataDir = dir;
            objects.clear();
        }
    }

    /**
     * Ignored, where Realm makes the configuration the default for getDefaultInstance.
     */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /**
     * Adds the object, or replaces the stored one of its class with the same @PrimaryKey value.
     */
    public void insertOrUpdate(RealmObject object) {
        // Stores the caller's object itself, so its later changes show here; Realm copies it and
        // needs a write transaction.
        synchronized (Realm.class) {
            Field key = primaryKey(object.getClass());
            for (int i = 0; key != null && i < objects.size(); i++) {
                RealmObject stored = objects.get(i);
                if (stored.getClass() == object.getClass() && equal(valueOf(key, stored), valueOf(key, object))) {
                    objects.set(i, object);
                    return;
                }
            }
            objects.add(object);
        }
    }

    /**
     * No check for an open write transaction, where Realm throws IllegalStateException.
     */
    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (Realm.class) {
            objects.removeIf(o -> o.getClass() == clazz);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> found = new ArrayList<>();
        synchronized (Realm.class) {
            for (RealmObject o : objects) {
                if (o.getClass() == clazz) {
                    found.add(clazz.cast(o));
                }
            }
        }
        return new RealmQuery<>(found);
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    private static Object valueOf(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
