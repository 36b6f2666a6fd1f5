package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

/**
 * A rectangle as left, top, width and height.
 */
public class Rect implements Serializable {
    private float left;
    private float top;
    private float width;
    private float height;

    public Rect(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
