// Stand-in for the LeanCloud SDK (in-process backend): the "server" itself. Class tables of rows
// (objectId, createdAt, updatedAt and the saved fields), user passwords, pending SMS codes, the
// current user and the folder AVFile bytes are written to. Everything is answered on the main
// looper, later, the way the real SDK's network callbacks arrive.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

final class Backend {
    /** A saved reference to another object; AVObject.get turns it back into an AVObject. */
    record Pointer(String className, String objectId) {
    }

    interface Op<R> {
        R run() throws AVException;
    }

    static final Map<String, Map<String, Map<String, Object>>> tables = new HashMap<>();
    static final Map<String, String> passwords = new HashMap<>();
    static final Map<String, String> smsCodes = new HashMap<>();
    static final SecureRandom random = new SecureRandom();
    static AVUser currentUser;
    static File filesDir;

    private Backend() {
    }

    static void reset(Context context) {
        tables.clear();
        passwords.clear();
        smsCodes.clear();
        currentUser = null;
        filesDir = new File(context.getFilesDir(), "avoscloud");
        File[] old = filesDir.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        filesDir.mkdirs();
    }

    /** Runs op on the main looper later and hands its result, or its error, to done. */
    static <R> void async(Op<R> op, BiConsumer<R, AVException> done) {
        new Handler(Looper.getMainLooper()).post(() -> {
            R result;
            try {
                result = op.run();
            } catch (AVException e) {
                done.accept(null, e);
                return;
            }
            done.accept(result, null);
        });
    }

    static Map<String, Map<String, Object>> table(String className) {
        return tables.computeIfAbsent(className, k -> new LinkedHashMap<>());
    }

    static Map<String, Object> row(String className, String objectId) throws AVException {
        Map<String, Object> row = objectId == null ? null : table(className).get(objectId);
        if (row == null) {
            throw new AVException(AVException.OBJECT_NOT_FOUND, "Object not found: " + className + "/" + objectId);
        }
        return row;
    }

    static String newId() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        return id.toString();
    }

    static AVObject newObject(String className) {
        switch (className) {
            case AVUser.CLASS_NAME:
                return new AVUser();
            case AVInstallation.CLASS_NAME:
                return new AVInstallation();
            default:
                return new AVObject(className);
        }
    }

    static AVObject resolve(Pointer pointer) {
        AVObject object = newObject(pointer.className());
        Map<String, Object> row = table(pointer.className()).get(pointer.objectId());
        if (row != null) {
            object.load(row);
        } else {
            object.setObjectId(pointer.objectId());
        }
        return object;
    }

    /** The form a field value is saved in: new pointed-to objects and files are saved first. */
    static Object toStore(Object value) throws AVException {
        if (value instanceof AVObject) {
            AVObject object = (AVObject) value;
            if (object.getObjectId() == null) {
                object.saveNow();
            }
            return new Pointer(object.getClassName(), object.getObjectId());
        }
        if (value instanceof AVFile) {
            ((AVFile) value).saveNow();
            return value;
        }
        return copy(value);
    }

    /** Dates and JSON values are mutable, so the store and each object keep their own copies. */
    static Object copy(Object value) {
        try {
            if (value instanceof Date) {
                return new Date(((Date) value).getTime());
            } else if (value instanceof JSONArray) {
                return new JSONArray(value.toString());
            } else if (value instanceof JSONObject) {
                return new JSONObject(value.toString());
            }
            return value;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Equality of a saved value and a query value: numbers by value, objects by pointer. */
    static boolean same(Object stored, Object wanted) {
        if (wanted instanceof AVObject) {
            wanted = new Pointer(((AVObject) wanted).getClassName(), ((AVObject) wanted).getObjectId());
        }
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return Objects.equals(stored, wanted);
    }

    /** The sum an increment leaves: whole numbers stay whole, a missing value counts as 0. */
    static Number add(Number a, Number b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        if (a instanceof Integer && b instanceof Integer) {
            return a.intValue() + b.intValue();
        }
        return a.doubleValue() + b.doubleValue();
    }

    /** Sort order of saved values: missing first, numbers by value, else natural order. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return 0;
    }
}
