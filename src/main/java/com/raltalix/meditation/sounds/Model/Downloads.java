/*
 * Mutable record for one download row, holding two names, an image URL and four integer fields. It
 * is filled either by the six-argument constructor or field by field through the no-argument
 * constructor and setters.
 */
package com.raltalix.meditation.sounds.Model;

public class Downloads {
    /**
     * The six-argument constructor never assigns this, so it stays 0 until setSid is called.
     */
    private int sid;

    private String dname;

    private String sname;

    private String imageurl;

    private int did;

    private int playlistid;

    private int fav;
    /**
     * Leaves every int at 0 and every String null, so callers must fill the fields through the
     * setters.
     */
    public Downloads() {
    }

    public Downloads(String dname, String sname, String imageurl, int did, int playlistid, int fav) {
        this.dname = dname;
        this.sname = sname;
        this.imageurl = imageurl;
        this.did = did;
        this.playlistid = playlistid;
        this.fav = fav;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public int getPlaylistid() {
        return playlistid;
    }

    public void setPlaylistid(int playlistid) {
        this.playlistid = playlistid;
    }

    public int getFav() {
        return fav;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }
}
