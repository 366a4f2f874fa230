/*
 * Carries one gallery image between components as a Parcelable. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them: id, path, selected, upload progress,
 * cancelled. Booleans travel as the bytes 1 or 0, and any nonzero byte reads back as true.
 */
package com.ixlero.imageplus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One gallery image: its media store id and path, whether it is selected, and its upload state.
 */
public class CameraRollModel implements Parcelable {
    private String id;
    private String path;
    private boolean selected;
    /**
     * A signed byte, so it only holds -128 to 127; a wider value must be cast down by the caller.
     */
    private byte uploadProgress;
    private boolean cancelled;

    public CameraRollModel() {
    }

    /**
     * Must read in the same order as writeToParcel; a new field has to go at the same position in
     * both or every later field is read wrongly.
     */
    protected CameraRollModel(Parcel in) {
        id = in.readString();
        path = in.readString();
        selected = in.readByte() != 0;
        uploadProgress = in.readByte();
        cancelled = in.readByte() != 0;
    }

    /**
     * Android's Parcelable contract needs this static field to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<CameraRollModel> CREATOR = new Creator<CameraRollModel>() {
        @Override
        public CameraRollModel createFromParcel(Parcel in) {
            return new CameraRollModel(in);
        }

        @Override
        public CameraRollModel[] newArray(int size) {
            return new CameraRollModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte(uploadProgress);
        dest.writeByte((byte) (cancelled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public byte getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(byte uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
