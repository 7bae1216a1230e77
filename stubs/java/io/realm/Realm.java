// Stand-in for Realm (io.realm, served, but its native library cannot load on this JVM): an object
// store kept in memory and written through to the app's files dir, one JSON file per model class
// (filesDir/realm/<class name>.json), so stored objects survive a restart. Stored are the
// non-static, non-transient, non-@Ignore fields of types String, long, int, double, float and
// boolean (boxed or not); objects with equal @PrimaryKey values replace one another. Like Realm
// instances of one file, all instances share one store: the one the last init() opened.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final List<Class<?>> STORED_TYPES = Arrays.<Class<?>>asList(String.class, long.class, Long.class,
            int.class, Integer.class, double.class, Double.class, float.class, Float.class, boolean.class, Boolean.class);
    private static final Realm INSTANCE = new Realm();
    private static File dir;
    private static Map<Class<?>, List<Object>> tables = new HashMap<>();

    private Realm() {
    }

    /** Opens the store in the app's files dir; its files are read when first queried. */
    public static synchronized void init(Context context) {
        dir = new File(context.getFilesDir(), "realm");
        tables = new HashMap<>();
    }

    public static synchronized Realm getDefaultInstance() {
        if (dir == null) throw new IllegalStateException("Call Realm.init(Context) first");
        // Realm gives each thread its own instance and throws when one is used from another
        // thread. Here every thread gets this one object, and the store is guarded by the class
        // lock instead.
        return INSTANCE;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** Runs the changes; each change is written to disk as it is made. */
    public void executeTransaction(Transaction transaction) {
        // Realm cancels the transaction when execute throws, but nothing is rolled back here:
        // changes written before the throw stay on disk.
        transaction.execute(this);
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        // There is no check for a running transaction here, whereas Realm throws
        // IllegalStateException when insertOrUpdate is called outside one.
        put(objects);
    }

    /** Unmanaged copies of the given objects. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        // Realm throws IllegalArgumentException for objects it does not manage, but here any
        // object is copied field by field.
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(copy(object));
        return copies;
    }

    private static synchronized void put(Collection<? extends RealmObject> objects) {
        Set<Class<?>> changed = new LinkedHashSet<>();
        for (RealmObject object : objects) {
            List<Object> table = table(object.getClass());
            Field key = primaryKey(object.getClass());
            Object copy = copy(object);
            int index = -1;
            for (int i = 0; key != null && i < table.size() && index < 0; i++) {
                if (Objects.equals(get(key, table.get(i)), get(key, copy))) index = i;
            }
            if (index < 0) table.add(copy);
            else table.set(index, copy);
            changed.add(object.getClass());
        }
        for (Class<?> clazz : changed) save(clazz);
    }

    static synchronized void delete(Class<?> clazz, Collection<?> objects) {
        table(clazz).removeAll(objects);
        save(clazz);
    }

    static synchronized List<Object> table(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
            File file = fileOf(clazz);
            if (file.exists()) {
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    byte[] bytes = new byte[(int) file.length()];
                    in.readFully(bytes);
                    JSONArray array = new JSONArray(new String(bytes, StandardCharsets.UTF_8));
                    for (int i = 0; i < array.length(); i++) table.add(fromJson(clazz, array.getJSONObject(i)));
                } catch (IOException | JSONException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
        }
        return table;
    }

    private static void save(Class<?> clazz) {
        JSONArray array = new JSONArray();
        try {
            for (Object object : table(clazz)) {
                JSONObject json = new JSONObject();
                for (Field field : fields(clazz)) json.put(field.getName(), get(field, object));
                array.put(json);
            }
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(fileOf(clazz))) {
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot write " + fileOf(clazz), e);
        }
    }

    private static File fileOf(Class<?> clazz) {
        return new File(dir, clazz.getName() + ".json");
    }

    private static Object fromJson(Class<?> clazz, JSONObject json) throws JSONException {
        Object object = newInstance(clazz);
        for (Field field : fields(clazz)) {
            String name = field.getName();
            if (!json.has(name) || json.isNull(name)) continue;
            Class<?> t = field.getType();
            Object value = t == long.class || t == Long.class ? json.getLong(name)
                    : t == int.class || t == Integer.class ? json.getInt(name)
                    : t == double.class || t == Double.class ? json.getDouble(name)
                    : t == float.class || t == Float.class ? (float) json.getDouble(name)
                    : t == boolean.class || t == Boolean.class ? json.getBoolean(name)
                    : (Object) json.getString(name);
            set(field, object, value);
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        E copy = (E) newInstance(object.getClass());
        for (Field field : fields(object.getClass())) set(field, copy, get(field, object));
        return copy;
    }

    static Object valueOf(Object object, String fieldName) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) return get(field, object);
        }
        throw new IllegalArgumentException("No stored field " + fieldName + " in " + object.getClass());
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(Ignore.class) || !STORED_TYPES.contains(field.getType())) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(clazz + " needs a no-argument constructor", e);
        }
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
