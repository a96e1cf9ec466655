package com.jalbeza.audio;

/** Told when an AudioView has deleted its downloaded file. */
public interface FileDeleteListener {
    void onFileDeleted();
}
