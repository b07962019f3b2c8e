/*
 * Carries one home-feed entry's id, name and banner as strings, all set by the constructor and
 * changeable through setters.
 */
package com.raltalix.meditation.sounds.Model;

public class Feed_Home_Data {

    String mt_id;
    String mt_name;
    String image;

    String banner;

    /**
     * The banner is passed last, after the id and name.
     */
    public Feed_Home_Data(String mt_id, String mt_name,String banner) {
        this.mt_id = mt_id;
        this.mt_name = mt_name;
        this.banner=banner;
    }


    public String getMt_name() {
        return mt_name;
    }

    public void setMt_name(String mt_name) {
        this.mt_name = mt_name;
    }

    public String getMt_id() {
        return mt_id;
    }

    public void setMt_id(String mt_id) {
        this.mt_id = mt_id;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
