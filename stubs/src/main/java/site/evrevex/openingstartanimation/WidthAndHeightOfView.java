/*
 * Carries a view's width and height to the draw strategies. The setters are package-private, so
 * only this package changes the values.
 */
package site.evrevex.openingstartanimation;

public class WidthAndHeightOfView {
    private int width;
    private int height;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    void setHeight(int height) {
        this.height = height;
    }

    void setWidth(int width) {
        this.width = width;
    }
}
