/*
 * Works out the app-private songs folder under external music storage, creates it, and hands the
 * same File to every caller.
 */
package com.raltalix.meditation.sounds.Utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Holds the folder the downloaded songs live in, getExternalFilesDir(MUSIC)/meditation, and
 * creates it when missing.
 */
public class SongsManager {
    private File songsDir;

    public SongsManager(Context context) {
        try {
            File root = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            songsDir = new File(root.getAbsolutePath() + "/meditation");
            // mkdirs also creates missing parents; a folder that already exists is fine.
            songsDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when external storage was not available.
     */
    public File getSongsDir() {
        return songsDir;
    }
}
