/*
 * Holds one MediaStore video row as listed by SVideo.
 */
package com.mivora.nocrop.video.cropper;

public class VideoItem {

    public long id;
    public String path;
    public String thumbPath;
    public String displayName;
}
