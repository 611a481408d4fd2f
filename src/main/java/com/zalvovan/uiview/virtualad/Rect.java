package com.zalvovan.uiview.virtualad;

/**
 * Where an ad goes, in percent of the screen: x and y of its top-left corner, its width and height.
 */
public class Rect {
    public float x;
    public float y;
    public float width;
    public float height;

    public Rect(float left, float top, float width, float height) {
        this.x = left;
        this.y = top;
        this.width = width;
        this.height = height;
    }
}
