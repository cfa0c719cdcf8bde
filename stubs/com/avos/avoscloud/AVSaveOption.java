// Stand-in for the LeanCloud SDK (in-process backend): options of a save. A query makes the save
// conditional: an existing object is changed only while its saved row matches the query.
package com.avos.avoscloud;

public class AVSaveOption {
    AVQuery<? extends AVObject> query;

    public AVSaveOption query(AVQuery<? extends AVObject> query) {
        this.query = query;
        return this;
    }
}
