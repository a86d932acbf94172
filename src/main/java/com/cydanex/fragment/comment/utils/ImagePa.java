/*
 * Mutable holder for a single image path, read and set through its accessors.
 */
package com.cydanex.fragment.comment.utils;

public class ImagePa {
    String path;

    public ImagePa() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
