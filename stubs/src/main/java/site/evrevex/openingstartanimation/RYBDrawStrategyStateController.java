/*
 * Stand-in for the start-animation library's RYBDrawStrategyStateController (no registry here serves
 * the library): draws the red-yellow-blue strategy's image frame. Plainly: the background colour,
 * then the image centred, growing with progress to its own size.
 */
package site.evrevex.openingstartanimation;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class RYBDrawStrategyStateController {
    public void drawImage(Canvas canvas, float progress, Drawable originDrawable, int backgroundColor, WidthAndHeightOfView width) {
        canvas.drawColor(backgroundColor);
        int halfWidth = (int) (originDrawable.getIntrinsicWidth() * progress / 2);
        int halfHeight = (int) (originDrawable.getIntrinsicHeight() * progress / 2);
        int centerX = width.getWidth() / 2;
        int centerY = width.getHeight() / 2;
        originDrawable.setBounds(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        originDrawable.draw(canvas);
    }
}
