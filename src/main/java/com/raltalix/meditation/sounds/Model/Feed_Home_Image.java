/*
 * Holds the three strings of one slider page exactly as the constructor receives them, with no
 * checks or conversion; there are no setters, and each getter returns its field unchanged, null
 * included.
 */
package com.raltalix.meditation.sounds.Model;

/**
 * One slider page of the home screen: its id, name and image file name.
 */
public class Feed_Home_Image {

    String pg_id;
    String pg_name;
    String pg_image;

    public Feed_Home_Image(String pg_id, String pg_name, String pg_image) {
        this.pg_id = pg_id;
        this.pg_name = pg_name;
        this.pg_image = pg_image;
    }

    public String getPg_id() {
        return pg_id;
    }

    public String getPg_name() {
        return pg_name;
    }

    public String getPg_image() {
        return pg_image;
    }
}
