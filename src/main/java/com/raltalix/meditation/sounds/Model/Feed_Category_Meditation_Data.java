/*
 * Holds one meditation item for a category list: its id, name, image, mp3 file name, time text and
 * background image name, plus a downloaded flag. The constructor sets all of these, while reqID is
 * only reachable through its setter. setDownloaded can flip the flag after construction, for
 * example once a file has been fetched.
 */
package com.raltalix.meditation.sounds.Model;

public class Feed_Category_Meditation_Data {

    private String itemId;
    private String itemImage;
    private String itemName;
    private String mp3_name;
    private String time;
    private String bgImageName;
    private boolean isDownloaded;
    /**
     * The constructor does not set this, so it reads 0 until setReqID is called.
     */
    private int reqID;

    /**
     * Parameter order differs from field order: the name comes second and the image third, so
     * swapping these two arguments at a call site compiles but stores them in the wrong fields.
     */
    public Feed_Category_Meditation_Data(String itemId, String itemName, String itemImage, String mp3_name, String time, String bgImageName, boolean isDownloaded) {

        this.itemId=itemId;
        this.itemImage = itemImage;
        this.itemName =  itemName;
        this.mp3_name= mp3_name;
        this.time=time;
        this.bgImageName=bgImageName;
        this.isDownloaded=isDownloaded;




    }

    public int getReqID() {
        return reqID;
    }

    public void setReqID(int reqID) {
        this.reqID = reqID;
    }

    /**
     * The getter and setter drop the "is" prefix from the field name, following the JavaBean
     * convention for booleans.
     */
    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getMp3_name() {
        return mp3_name;
    }

    public void setMp3_name(String mp3_name) {
        this.mp3_name = mp3_name;
    }

    public String getItemId() {
        return itemId;
    }
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    public String getItemImage() {
        return itemImage;
    }

    public void setItemImage(String itemImage) {
        this.itemImage = itemImage;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBgImageName() {
        return bgImageName;
    }

    public void setBgImageName(String bgImageName) {
        this.bgImageName = bgImageName;
    }
}
