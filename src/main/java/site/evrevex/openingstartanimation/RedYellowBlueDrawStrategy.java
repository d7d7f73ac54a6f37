/*
 * Draws one frame of a start animation. The image is handed to a state controller, while the
 * centered text and the arc with text along it are painted here. Each text method brackets its
 * work in save and restore, so canvas state does not leak into the next draw.
 */
package site.evrevex.openingstartanimation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RedYellowBlueDrawStrategy implements DrawStrategy {

    private RYBDrawStrategyStateController stateController = new RYBDrawStrategyStateController();

    @Override
    public void drawImage(Canvas canvas, float progress, Drawable originDrawable, int backgroundColor, WidthAndHeightOfView width) {
        // Forwards all five arguments unchanged; this class has no image drawing of its own.
        stateController.drawImage(canvas, progress, originDrawable, backgroundColor, width);
    }

    @Override
    public void drawText(Canvas canvas, float progress, String text, int textColor, WidthAndHeightOfView width) {
        canvas.save();
        int widthOfView = width.getWidth();
        int heightOfView = width.getHeight();


        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(50);
        // Integer halving centers x, and the baseline sits 50 px below center, so the text lies
        // just under the vertical middle.
        canvas.drawText(text, widthOfView / 2, heightOfView / 2 + 50, paint);
        canvas.restore();

    }

    @Override
    public void drawTextOnArc(Canvas canvas, float progress, String text, int textColor, WidthAndHeightOfView width) {
        canvas.save();
        int widthOfView = width.getWidth();
        int heightOfView = width.getHeight();
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(textColor);
        p.setStyle(Paint.Style.STROKE);
        p.setTextSize(45);
        p.setTextSkewX(-0.2f);
        p.setTextAlign(Paint.Align.CENTER);
        // The oval runs from a quarter of the width, less one pixel per character, to three view
        // widths, within the bottom eighth of the view.
        RectF rectf = new RectF(widthOfView / 4 - text.length(),
                heightOfView * 7 / 8,
                3 * widthOfView,
                heightOfView
        );
        // The sweep grows as progress*40*1.67: 0.3 gives about 20 degrees and 0.6 about 40. Past
        // 0.6, the full 40-degree arc from 193 degrees is drawn with the text on it.
        if (progress <= 0.6f) {
            Path path = new Path();
            path.addArc(rectf, 180 + 13, progress * 40 * 1.67f);
            canvas.drawPath(path, p);
        } else {
            Path path = new Path();
            path.addArc(rectf, 180 + 13, 40);
            canvas.drawPath(path, p);
            canvas.drawTextOnPath(text, path, 0, 0, p);
        }
        canvas.restore();
    }
}
