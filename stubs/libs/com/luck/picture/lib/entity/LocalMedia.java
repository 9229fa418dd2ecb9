// Stand-in written for this project for PictureSelector 2.2.x (com.luck.picture.lib), which no registry serves here.
package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * One picked file. This stand-in never crops or compresses, so the selector always returns
 * isCut() == false and isCompressed() == false (cutPath / compressPath stay null).
 */
public class LocalMedia implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private String pictureType;
    private long duration;
    private int width;
    private int height;
    private String compressPath;
    private String cutPath;
    private boolean compressed;
    private boolean cut;

    public LocalMedia() {
    }

    /** @param pictureType mime type such as "image/jpeg" or "video/mp4" */
    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    public LocalMedia(String path, String pictureType, long duration, int width, int height) {
        this(path, pictureType);
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    /** Mime type, e.g. "image/jpeg" or "video/mp4". */
    public String getPictureType() { return pictureType; }
    public void setPictureType(String pictureType) { this.pictureType = pictureType; }

    /** Video length in milliseconds, 0 for images. */
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }

    public String getCompressPath() { return compressPath; }
    public void setCompressPath(String compressPath) { this.compressPath = compressPath; }

    public String getCutPath() { return cutPath; }
    public void setCutPath(String cutPath) { this.cutPath = cutPath; }

    public boolean isCompressed() { return compressed; }
    public void setCompressed(boolean compressed) { this.compressed = compressed; }

    /**
     * No setCut here, unlike PictureSelector's LocalMedia, so isCut() always returns false.
     */
    public boolean isCut() { return cut; }

    @Override
    public String toString() {
        return "LocalMedia{" + path + ", " + pictureType + "}";
    }
}
