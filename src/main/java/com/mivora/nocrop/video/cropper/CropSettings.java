/*
 * Plain holder for a clip's start, end and position, all defaulting to 0, with getLength deriving
 * the span from start and end.
 */
package com.mivora.nocrop.video.cropper;

public class CropSettings {
    private String path;
    private int start = 0;
    private int end = 0;
    private int position = 0;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getEnd() {
        return this.end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * Not clamped: start 2000 and end 5000 give 3000, while an end before start gives a negative
     * length.
     */
    public int getLength() {
        return end - start;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }
}
