/*
 * Holds one image url and an on-screen Rect for the preview library, and moves both across a
 * Parcel. writeToParcel writes the url and then the bounds, and CREATOR rebuilds the object
 * through the private Parcel constructor, which reads them back in that order.
 */
package cn.alvidor.qingcanyin.entity;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * One picture for the image preview: its url and where it stands on screen.
 */
public class ImageViewInfo implements IThumbViewInfo {
    private final String url;
    private final Rect bounds;

    public ImageViewInfo(String url) {
        this.url = url;
        // An empty Rect instead of null; getBounds hands out this same mutable object, so a
        // position can be set on it in place.
        this.bounds = new Rect();
    }

    private ImageViewInfo(Parcel in) {
        // Must read in the order writeToParcel writes: url first, then bounds.
        url = in.readString();
        bounds = in.readParcelable(Rect.class.getClassLoader());
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeParcelable(bounds, flags);
    }

    public static final Parcelable.Creator<ImageViewInfo> CREATOR = new Parcelable.Creator<ImageViewInfo>() {
        @Override
        public ImageViewInfo createFromParcel(Parcel source) {
            return new ImageViewInfo(source);
        }

        @Override
        public ImageViewInfo[] newArray(int size) {
            return new ImageViewInfo[size];
        }
    };
}
