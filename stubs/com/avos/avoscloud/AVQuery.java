// Stand-in for the LeanCloud SDK (in-process backend): a query over one class table, really
// filtered (equal / not equal, OR of sub-queries; also the condition of an AVSaveOption), sorted, skipped, limited (100 by default, as
// the service does) and counted. Results are new objects holding copies of the saved rows; a
// query on "_User" gives AVUser objects. Cache policies are accepted; no cache is kept, so every
// answer comes from the store.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class AVQuery<T extends AVObject> {
    public enum CachePolicy {
        CACHE_THEN_NETWORK
    }

    private final String className;
    private final List<Predicate<Map<String, Object>>> conditions = new ArrayList<>();
    private final List<AVQuery<T>> alternatives = new ArrayList<>();
    private Comparator<Map<String, Object>> order;
    private int limit = 100;
    private int skip;

    public AVQuery(String className) {
        this.className = className;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(String className) {
        return new AVQuery<>(className);
    }

    /** Matches what any of the queries (all on one class) matches. */
    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> query = new AVQuery<>(queries.get(0).className);
        query.alternatives.addAll(queries);
        return query;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.add(row -> Backend.same(row.get(key), value));
        return this;
    }

    public AVQuery<T> whereNotEqualTo(String key, Object value) {
        conditions.add(row -> !Backend.same(row.get(key), value));
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        order = (a, b) -> Backend.compare(a.get(key), b.get(key));
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        order = (a, b) -> Backend.compare(b.get(key), a.get(key));
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public AVQuery<T> setCachePolicy(CachePolicy policy) {
        return this;
    }

    public void findInBackground(final FindCallback<T> callback) {
        Backend.async(() -> {
            List<Map<String, Object>> rows = matchingRows();
            if (order != null) {
                rows.sort(order);
            }
            List<T> result = new ArrayList<>();
            for (int i = skip; i < rows.size() && i < skip + limit; i++) {
                result.add(toObject(rows.get(i)));
            }
            return result;
        }, callback::done);
    }

    public void getInBackground(final String objectId, final GetCallback<T> callback) {
        Backend.async(() -> toObject(Backend.row(className, objectId)), callback::done);
    }

    public void countInBackground(final CountCallback callback) {
        Backend.async(() -> matchingRows().size(), (count, e) -> callback.done(e == null ? count : 0, e));
    }

    private List<Map<String, Object>> matchingRows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : Backend.table(className).values()) {
            if (matches(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    boolean matches(Map<String, Object> row) {
        for (Predicate<Map<String, Object>> condition : conditions) {
            if (!condition.test(row)) {
                return false;
            }
        }
        if (alternatives.isEmpty()) {
            return true;
        }
        for (AVQuery<T> alternative : alternatives) {
            if (alternative.matches(row)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private T toObject(Map<String, Object> row) {
        T object = (T) Backend.newObject(className);
        object.load(row);
        return object;
    }
}
