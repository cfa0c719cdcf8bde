// Stand-in for the LeanCloud SDK (in-process backend): a file. Its bytes are written to a file in
// the app's files folder when the object holding it is saved; its URL is that file's file:// URL
// (null before then). Thumbnails are the file itself.
package com.avos.avoscloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AVFile {
    private final String name;
    private byte[] data;
    private String url;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
        return url;
    }

    void saveNow() throws AVException {
        if (url != null) {
            return;
        }
        File file = new File(Backend.filesDir, Backend.newId() + "-" + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw new AVException(AVException.OTHER_CAUSE, "Could not save " + name + ": " + e.getMessage());
        }
        url = "file://" + file.getAbsolutePath();
        data = null;
    }
}
