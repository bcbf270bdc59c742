// Stand-in for TakePhoto's com.jph.takephoto.model.TImage: a taken or picked image's file, and its compressed copy.
package com.jph.takephoto.model;

public class TImage {

    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.compressPath = compressPath;
    }

    /** The compressed copy's path; the original's when it was already small enough. */
    public String getCompressPath() {
        return compressPath;
    }
}
