/*
 * Stand-in for the start-animation library's DrawStrategy (no registry here serves the library):
 * one strategy draws a frame of the animation, at a progress from 0 to 1, into a view of the given
 * size. Only the members that the app's strategies implement.
 */
package site.evrevex.openingstartanimation;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public interface DrawStrategy {
    void drawImage(Canvas canvas, float progress, Drawable originDrawable, int backgroundColor, WidthAndHeightOfView width);

    void drawText(Canvas canvas, float progress, String text, int textColor, WidthAndHeightOfView width);

    void drawTextOnArc(Canvas canvas, float progress, String text, int textColor, WidthAndHeightOfView width);
}
