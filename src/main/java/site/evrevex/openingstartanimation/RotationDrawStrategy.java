/*
 * Animates a folded bitmap opening in three phases, and draws text effects. drawImage turns
 * progress 0..1 into an integer 0..540, and drawRotatingBitmap picks a phase by 180-step block:
 * front widens a clip, side swings a flap about Y, back swings the lower half about X. Every phase
 * scales by 1.7 about a point 200 px above screen center and pivots Camera rotations there.
 */
package site.evrevex.openingstartanimation;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class RotationDrawStrategy implements DrawStrategy{
    /**
     * Upper bounds are inclusive, so 180 draws the front phase and 360 the side phase, and values
     * above 540 draw nothing. Example: progress 0.5 gives 270, which is drawn by drawSideHalf with
     * 90.
     */
    private void drawRotatingBitmap(Canvas canvas, int rotatePercentage, Bitmap bitmap, int screenWidth, int screenHeight) {

        if (rotatePercentage <= 180) {
            drawFrontHalf(canvas,  (float) rotatePercentage / 180.0f, bitmap, screenWidth, screenHeight);
        }

        if (rotatePercentage > 180 && rotatePercentage <= 360) {
            drawSideHalf(canvas, rotatePercentage - 180, bitmap, screenWidth, screenHeight);
        }

        if (rotatePercentage > 360 && rotatePercentage <= 540) {
            drawBackHalf(canvas, rotatePercentage - 360, bitmap, screenWidth, screenHeight);
        }
    }

    private void drawFrontHalf(Canvas canvas, float progress, Bitmap bitmap, int screenWidth, int screenHeight) {
        Camera camera = new Camera();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.save();
        int centerX = screenWidth / 2;
        int centerY = (screenHeight / 2) - 200;
        int left = centerX - bitmap.getWidth() / 2;
        int top = centerY - bitmap.getHeight() / 2;

        Matrix matrix = new Matrix();
        // Scaling about the center keeps that point fixed. Because concat comes before the clip,
        // clip and draw coordinates stay in unscaled bitmap space.
        matrix.postScale(1.7f, 1.7f, centerX, centerY);
        canvas.concat(matrix);
        // The clip grows from the top-left corner to half the bitmap on each side: a 200 px bitmap
        // at progress 0.5 shows a 50 by 50 area.
        canvas.clipRect(left, top, left + bitmap.getWidth() * progress * 0.5f, top + bitmap.getHeight() * progress * 0.5f);

        // Translating to the center first makes the rotation pivot there. Turning 180 degrees
        // about X and then about Y amounts to turning the bitmap upside down in the plane.
        canvas.translate(centerX, centerY);
        camera.save();
        camera.rotateX(180);
        camera.rotateY(-180);
        camera.applyToCanvas(canvas);
        camera.restore();
        canvas.translate(-centerX, -centerY);

        canvas.drawBitmap(bitmap, left, top, paint);
        canvas.restore();
    }

    /**
     * Back phase, with rotatePercentage from 0 to 180: the top half is drawn flat, then the bitmap
     * is drawn again with its X rotation falling from 180 to 0 degrees.
     */
    private void drawBackHalf(Canvas canvas, int rotatePercentage, Bitmap bitmap, int screenWidth, int screenHeight) {
        Camera camera = new Camera();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int centerX = screenWidth / 2;
        int centerY = (screenHeight / 2) - 200;
        int left = centerX - bitmap.getWidth() / 2;
        int top = centerY - bitmap.getHeight() / 2;

        Matrix matrix = new Matrix();
        matrix.postScale(1.7f, 1.7f, centerX, centerY);

        canvas.save();
        canvas.concat(matrix);
        canvas.clipRect(left, top, left + bitmap.getWidth(), top + bitmap.getHeight() / 2);
        canvas.drawBitmap(bitmap, left, top, paint);
        canvas.restore();

        canvas.save();
        canvas.concat(matrix);
        // The flap is clipped to the top half until it is edge-on at 90, and to the bottom half
        // after that. At 180 the whole bitmap shows flat.
        if (rotatePercentage <= 90) {
            canvas.clipRect(left, top, left + bitmap.getWidth(), top + bitmap.getHeight() / 2);
        } else {
            canvas.clipRect(left, top + (bitmap.getHeight() / 2), left + bitmap.getWidth(), top + bitmap.getHeight());
        }
        canvas.translate(centerX, centerY);
        camera.save();
        camera.rotateX(180 - rotatePercentage);
        camera.applyToCanvas(canvas);
        camera.restore();
        canvas.translate(-centerX, -centerY);
        canvas.drawBitmap(bitmap, left, top, paint);
        canvas.restore();
    }

    /**
     * Side phase: the top-left quarter shows the bitmap flipped about X. A second copy, also
     * flipped about X, then turns about Y from 180 to 0 degrees.
     */
    private void drawSideHalf(Canvas canvas, int rotatePercentage, Bitmap bitmap, int screenWidth, int screenHeight) {
        Camera camera = new Camera();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int centerX = screenWidth / 2;
        int centerY = (screenHeight / 2) - 200;
        int left = centerX - bitmap.getWidth() / 2;
        int top = centerY - bitmap.getHeight() / 2;

        Matrix matrix = new Matrix();
        matrix.postScale(1.7f, 1.7f, centerX, centerY);

        canvas.save();
        canvas.concat(matrix);
        canvas.clipRect(left, top, left + bitmap.getWidth() / 2, top + bitmap.getHeight() / 2);
        canvas.translate(centerX, centerY);
        camera.save();
        camera.rotateX(180);
        camera.applyToCanvas(canvas);
        camera.restore();
        canvas.translate(-centerX, -centerY);
        canvas.drawBitmap(bitmap, left, top, paint);
        canvas.restore();

        canvas.save();
        canvas.concat(matrix);
        // The turning copy is clipped to the top-left quarter until 90 and to the top-right
        // quarter after, so the flap swings from left to right.
        if (rotatePercentage <= 90) {
            canvas.clipRect(left, top, left + bitmap.getWidth() / 2, top + bitmap.getHeight() / 2);
        } else {
            canvas.clipRect(left + bitmap.getWidth() / 2, top, left + bitmap.getWidth(), top + bitmap.getHeight() / 2);
        }
        canvas.translate(centerX, centerY);
        camera.save();
        camera.rotateX(180);
        camera.rotateY(180 - rotatePercentage);
        camera.applyToCanvas(canvas);
        camera.restore();
        canvas.translate(-centerX, -centerY);
        canvas.drawBitmap(bitmap, left, top, paint);
        canvas.restore();
    }

    @Override
    public void drawImage(Canvas canvas, float progress, Drawable originDrawable, int backgroundColor, WidthAndHeightOfView width) {
        // Progress 1.0 maps to 540, the last back-phase frame. The cast needs a BitmapDrawable;
        // any other Drawable throws ClassCastException.
        int rotate = (int) (progress * 540);
        drawRotatingBitmap(canvas, rotate, ((BitmapDrawable) originDrawable).getBitmap(), width.getWidth(), width.getHeight());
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
        RectF rectf = new RectF(widthOfView / 4 - text.length(),
                heightOfView * 7 / 8,
                3 * widthOfView,
                heightOfView
        );
        // Same arc logic as the other strategy: the sweep reaches about 40 degrees at progress
        // 0.6, and then text runs along it.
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
    @Override
    public void drawText(Canvas canvas, float progress, String text, int textColor, WidthAndHeightOfView width) {
        canvas.save();
        int widthOfView = width.getWidth();
        int heightOfView = width.getHeight();
        // The clip runs from 150 px left of center to 150*progress right of it, and from 80 px
        // above center to 65*progress below. With the baseline 50 px below center, the text is
        // uncovered rightward and downward, fully at progress 1.
        canvas.clipRect(widthOfView / 2 - 150, heightOfView / 2 - 80, widthOfView / 2 + 150 * progress, heightOfView / 2 + 65 * progress);
        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(50);
        int x = widthOfView / 2;
        int y = heightOfView / 2 + 50;
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }
}
