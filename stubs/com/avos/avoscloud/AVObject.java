// Stand-in for the LeanCloud SDK (in-process backend): one object of a class table. Fields are
// kept locally until saveInBackground writes the changed ones (new objects: all of them) to
// Backend; fetch/refresh replace the local fields with the saved ones. A saved field holding an
// AVObject is a pointer and reads back as a copy of the pointed-to object. increment adds to the
// saved number at save time; a save with an AVSaveOption query changes the row only while the
// saved row matches it (else 305). The backend is always reachable, so saveEventually saves now.
package com.avos.avoscloud;

import org.json.JSONArray;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AVObject {
    private final String className;
    private String objectId;
    private Date createdAt;
    private Date updatedAt;
    private final Map<String, Object> fields = new HashMap<>();
    private final Set<String> changed = new HashSet<>();
    private final Map<String, Number> increments = new HashMap<>();

    public AVObject(String className) {
        this.className = className;
    }

    String getClassName() {
        return className;
    }

    public String getObjectId() {
        return objectId;
    }

    void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
        changed.add(key);
    }

    public void increment(String key, Number amount) {
        increments.merge(key, amount, Backend::add);
        fields.put(key, Backend.add((Number) fields.get(key), amount));
    }

    public Object get(String key) {
        switch (key) {
            case "objectId":
                return objectId;
            case "createdAt":
                return createdAt;
            case "updatedAt":
                return updatedAt;
            default:
                Object value = fields.get(key);
                if (value instanceof Backend.Pointer) {
                    value = Backend.resolve((Backend.Pointer) value);
                    fields.put(key, value);
                }
                return value;
        }
    }

    public String getString(String key) {
        return (String) get(key);
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public AVFile getAVFile(String key) {
        return (AVFile) get(key);
    }

    public JSONArray getJSONArray(String key) {
        return (JSONArray) get(key);
    }

    public void saveInBackground(final SaveCallback callback) {
        saveInBackground(new AVSaveOption(), callback);
    }

    public void saveInBackground(final AVSaveOption option, final SaveCallback callback) {
        Backend.async(() -> {
            if (objectId != null && option.query != null && !option.query.matches(Backend.row(className, objectId))) {
                throw new AVException(AVException.UPDATE_MISMATCH, "No effect on updating/deleting a document.");
            }
            saveNow();
            return null;
        }, (r, e) -> callback.done(e));
    }

    public void saveEventually() {
        saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
            }
        });
    }

    public void fetchInBackground(final GetCallback<AVObject> callback) {
        Backend.async(this::fetchNow, callback::done);
    }

    public void refreshInBackground(final RefreshCallback<AVObject> callback) {
        Backend.async(this::fetchNow, callback::done);
    }

    public void deleteInBackground() {
        deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
            }
        });
    }

    public void deleteInBackground(final DeleteCallback callback) {
        Backend.async(() -> Backend.table(className).remove(objectId), (r, e) -> callback.done(e));
    }

    void saveNow() throws AVException {
        Map<String, Object> row;
        Set<String> keys;
        Date now = new Date();
        if (objectId == null) {
            row = new HashMap<>();
            keys = fields.keySet();
            row.put("createdAt", now);
        } else {
            row = Backend.row(className, objectId);
            keys = changed;
        }
        for (String key : keys) {
            row.put(key, Backend.toStore(fields.get(key)));
        }
        if (objectId != null) { // a new object's fields already hold the sums
            for (Map.Entry<String, Number> increment : increments.entrySet()) {
                row.put(increment.getKey(), Backend.add((Number) row.get(increment.getKey()), increment.getValue()));
                fields.put(increment.getKey(), row.get(increment.getKey()));
            }
        }
        row.put("updatedAt", now);
        if (objectId == null) {
            objectId = Backend.newId();
            row.put("objectId", objectId);
            Backend.table(className).put(objectId, row);
        }
        createdAt = (Date) Backend.copy(row.get("createdAt"));
        updatedAt = new Date(now.getTime());
        changed.clear();
        increments.clear();
    }

    AVObject fetchNow() throws AVException {
        load(Backend.row(className, objectId));
        return this;
    }

    /** Replaces this object's state with copies of a saved row's values. */
    void load(Map<String, Object> row) {
        fields.clear();
        changed.clear();
        increments.clear();
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            fields.put(entry.getKey(), Backend.copy(entry.getValue()));
        }
        objectId = (String) fields.remove("objectId");
        createdAt = (Date) fields.remove("createdAt");
        updatedAt = (Date) fields.remove("updatedAt");
    }
}
