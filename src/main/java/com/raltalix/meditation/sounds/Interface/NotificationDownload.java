/*
 * One-method callback that receives a Context plus three strings: tid, tname and timage.
 */
package com.raltalix.meditation.sounds.Interface;

import android.content.Context;

public interface NotificationDownload {
    public void setDownloadNotification(Context context,String tid,String tname,String timage);
}
