/*
 * Shows a bitmap fitted inside the view and lets the user place a nested window on it. The window
 * is either a four-cornered quad chain (listPath) or a chain of shapes from
 * CRU_InfotechsetRect.DrawShape (listCanvas). Each later member of a chain is half the size of the
 * one before and repeats the first one's relative position. Whichever list is non-null selects the
 * drawing and touch branch. While the static animating flag is set, onDraw zooms into the active
 * window and redraws clipped copies of the bitmap at the scales in viewArray, growing them every
 * frame. getBitmap renders the same animation offscreen, and saveGif writes it as a GIF and
 * announces the file. rectf, the fitted bitmap rectangle, is the bound every move or resize must
 * stay inside.
 */
package com.pelverio.repeatphoto.photowindoweffect.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.pelverio.repeatphoto.photowindoweffect.CRU_InfotechPhotoActivity;
import com.pelverio.repeatphoto.photowindoweffect.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CRU_InfotechWindowView extends View {
    private Paint outlinePaint;
    private Paint handlePaint;
    /**
     * Shape chain, largest first; its first element becomes activeShape. Being non-null puts the
     * view in shape mode.
     */
    private List<CRU_InfotechSetCanvas> listCanvas;
    private CRU_InfotechSetCanvas activeShape;
    /**
     * Quad chain, largest first; its first element becomes activeQuad.
     */
    private List<CRU_InfotechsetPath> listPath;
    private CRU_InfotechsetPath activeQuad;
    /**
     * Set on each down event when the touch lands in the square handle at the active shape's
     * bottom-right corner. It is reassigned on every down, so release does not need to clear it.
     */
    private boolean resizing;
    /**
     * True when the down touch falls inside the inner half of the active window, which is its rect
     * scaled by 0.5 about its centre.
     */
    private boolean dragging;
    private Bitmap bitmap;
    private boolean useDither = true;
    /**
     * Current zoom scales, largest first, shared by the live animation and both frame exporters.
     */
    private ArrayList<ZoomLevel> viewArray;
    /**
     * Previous touch position. Move deltas are measured from it, and it is refreshed after every
     * move.
     */
    float lastTouchX;
    float lastTouchY;
    private float unusedScale = 0;
    /**
     * Fitted bitmap rect in view coordinates, set by getShape or setViewPath. onDraw draws nothing
     * while it is null.
     */
    private RectF rectf;
    /**
     * This is the smallest level built by buildZoomLevels. growZoomLevels appends each new level at
     * this value so the cycle repeats.
     */
    private float minViewScale;
    int index;
    /**
     * Each constructor hands its arguments to the matching View constructor, then does the same
     * set-up. The four-argument View constructor needs API 21, hence the NewApi suppression.
     */
    @SuppressLint("NewApi")
    public CRU_InfotechWindowView(Context context, AttributeSet attrs, int defStyle,
                                  int defStyleRes) {

        super(context, attrs, defStyle, defStyleRes);
        // animating is static, so constructing any instance turns animation off for all of them.
        animating = false;
        index = 0;
        this.context = context;
    }

    public CRU_InfotechWindowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        animating = false;
        index = 0;
        this.context = context;
    }

    public CRU_InfotechWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animating = false;
        index = 0;
        this.context = context;
    }

    public CRU_InfotechWindowView(Context context) {
        super(context);
        animating = false;
        index = 0;
        this.context = context;
    }
    /**
     * Scales source about its own centre, then shifts it by fractions of the source size. Example:
     * (0,0,100,80) at scale 0.5 gives (25,20,75,60), and an offsetXRatio of 0.1 then moves it 10
     * right. Both callers pass zero offsets, so they get a centred half-size rect.
     */
    private RectF scaleAndOffsetRect(RectF source, float offsetXRatio, float offsetYRatio,
                                     float scale) {
        RectF result = new RectF(source);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale, source.centerX(), source.centerY());
        matrix.mapRect(result);
        result.offset(offsetXRatio * source.width(), offsetYRatio * source.height());
        return result;
    }
    /**
     * Returns the largest rect with the bitmap's aspect ratio that fits rectDst, centred in it.
     * Example: a 1080x1920 destination and a 2000x1000 bitmap give ratio 0.5 and a 1080x540 result
     * with top 690. A 1000x3000 bitmap gives ratio 3, so height is capped at 1920 and width
     * becomes 640, left 220.
     */
    private RectF fitBitmapInRect(RectF rectDst, Bitmap srcBmp) {
        float bitmapRatio = (float) srcBmp.getHeight() / srcBmp.getWidth();
        float newH, newW;
        newW = rectDst.width();
        newH = newW * bitmapRatio;
        if (newH > rectDst.height()) {
            newH = rectDst.height();
            newW = newH / bitmapRatio;
        }
        RectF result = new RectF(0, 0, newW, newH);
        result.offsetTo(rectDst.centerX() - result.centerX(), rectDst.centerY() - result.centerY());
        return result;
    }
    private Context context;
    private void broadCastGif(Context context, File file) {
        Uri fileUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Intent mediaScanIntent = new Intent("android.hardware.action.NEW_PICTURE", fileUri);
            mediaScanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.sendBroadcast(mediaScanIntent);
        }
        final Intent intent = new Intent("com.android.camera.NEW_PICTURE", fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.sendBroadcast(intent);
        final Intent scanFileIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        scanFileIntent.setData(fileUri);
        context.sendBroadcast(scanFileIntent);
    }
    /**
     * Static, so it is shared by every instance. onDraw reads it to choose the editing display or
     * the animation.
     */
    public static boolean animating;
    /**
     * Scales the canvas so the active shape's bounding rect fills the canvas width and moves its
     * centre to the canvas centre. Example: canvas width 1080 and rect width 270 give screenF 4.
     * The full bitmap is drawn first. Then, for each zoom level, the whole bitmap is squeezed into
     * the rect and clipped to the shape path, so larger levels are painted first and smaller ones
     * on top.
     */
    private void drawAnimatedShape(Canvas canvas) {

        RectF r = activeShape.rect();
        float screenF = canvas.getWidth() / r.width();
        float dx = canvas.getWidth() / 2 - (r.centerX());
        float dy = canvas.getHeight() / 2 - (r.centerY());

        // Centre of the smallest shape in the chain. Every level is scaled about it, so the copies
        // converge on that point.
        int x = (int) listCanvas.get(listCanvas.size()-1).rect().centerX();
        int y = (int) listCanvas.get(listCanvas.size()-1).rect().centerY();
        Log.e("center",x+" "+y);


        Path p = activeShape.path();

        Log.e("screenF",""+screenF);
        canvas.save();
        canvas.translate(dx, dy);
        canvas.scale(screenF, screenF, r.centerX(), r.centerY());
        // Limits all output to the active shape's bounding box, so the zoomed view shows only the
        // window area.
        canvas.clipRect(r);
        canvas.drawBitmap(bitmap, null, rectf, null);
        for (int i = 0; i < viewArray.size(); i++){ 

            float scale = viewArray.get(i).scale;
            // Save and restore around each level keep its scale and clip from stacking onto the
            // next level.
            canvas.save();
            canvas.scale(scale, scale, x, y);
            canvas.clipPath(p);
            canvas.drawBitmap(bitmap, null, r, null);
            canvas.restore();
        }
        canvas.restore();
        // Advancing the levels and re-posting the redraw keeps the animation running while animating
        // is true. Once it is false, onDraw stops coming here and the loop ends.
        growZoomLevels();

        // About 11 redraws per second.
        postInvalidateDelayed(90);
    }
    /**
     * Corner moves take priority over whole-window drags. Either kind of move is undone if it
     * would take a point or the bounding rect outside rectf.
     */
    private void moveQuad(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                grabbedCorner = null;

                // Whatever activeQuad.pointF returns for this touch. When it is non-null, later
                // moves shift only that point.
                grabbedCorner = activeQuad.pointF(event);

                RectF r = new RectF(activeQuad.rect());
                Matrix matrix = new Matrix();
                matrix.postScale(0.5f, 0.5f, r.centerX(), r.centerY());
                matrix.mapRect(r);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // Example: a quad with rect (100,100,500,300) is dragged only by touches inside
                // (200,150,400,250), which leaves the outer band for its corners.
                dragging = r.contains(lastTouchX, lastTouchY);

                break;
            }

            case MotionEvent.ACTION_MOVE:

                if (grabbedCorner !=null){

                    grabbedCorner.offset(event.getX()-lastTouchX, event.getY()-lastTouchY);
                    // resetPath follows every change to a point, so the path used for clipping and
                    // outlining matches the points.
                    activeQuad.resetPath();

                    if (!rectf.contains(  grabbedCorner.x ,grabbedCorner.y)){
                        grabbedCorner.offset(-(event.getX()-lastTouchX), -(event.getY()-lastTouchY));
                        activeQuad.resetPath();}

                    // Passes the new corner fractions down the rest of the quad chain.
                    setWindowViewPoint();

                }else {
                    if (dragging) {
                        // All four corners shift by the same delta, so the quad keeps its form
                        // while moving.
                        activeQuad.pf3.offset(event.getX() - lastTouchX, event.getY() - lastTouchY);
                        activeQuad.pf4.offset(event.getX() - lastTouchX, event.getY() - lastTouchY);
                        activeQuad.pf2.offset(event.getX() - lastTouchX, event.getY() - lastTouchY);
                        activeQuad.pf1.offset(event.getX() - lastTouchX, event.getY() - lastTouchY);
                        activeQuad.resetPath();

                        if (!rectf.contains(activeQuad.rect())) {
                            activeQuad.pf3.offset(-(event.getX() - lastTouchX), -(event.getY() - lastTouchY));
                            activeQuad.pf4.offset(-(event.getX() - lastTouchX), -(event.getY() - lastTouchY));
                            activeQuad.pf2.offset(-(event.getX() - lastTouchX), -(event.getY() - lastTouchY));
                            activeQuad.pf1.offset(-(event.getX() - lastTouchX), -(event.getY() - lastTouchY));
                            activeQuad.resetPath();
                        }

                        setWindowViewPoint();

                    }
                }
                // Refreshed even when the move was undone, so the window stops at the edge instead
                // of jumping when the finger comes back.
                lastTouchX = event.getX();
                lastTouchY = event.getY();

                break;

            case MotionEvent.ACTION_UP:
                grabbedCorner = null;
                dragging = false;
                break;
        }
    }
    /**
     * Moves are applied to this object directly and are followed by activeQuad.resetPath().
     */
    PointF   grabbedCorner;
    /**
     * Offscreen version of drawAnimatedQuad. Each pass draws one frame into a view-sized bitmap
     * and crops it, then advances the zoom levels.
     */
    private List<Bitmap> getBitmapList(boolean isPhoto) {
        Bitmap frameBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas frameCanvas = new Canvas(frameBitmap);

        List<Bitmap> images = new ArrayList<>();
        RectF r = activeQuad.rect();
        float screenF = frameCanvas.getWidth() / r.width();
        float dx = frameCanvas.getWidth() / 2 - (r.centerX());
        float dy = frameCanvas.getHeight() / 2 - (r.centerY());

        int x = (int) listPath.get(listPath.size()-1).rect().centerX();
        int y = (int) listPath.get(listPath.size()-1).rect().centerY();
        Path p = activeQuad.getPath();
        // Resetting the levels makes the export always start from the same phase. The loop then
        // stops when growZoomLevels reports the wrap, so exactly 14 frames are produced.
        buildZoomLevels();
        do {
        // frameBitmap is reused for every frame, so it is cleared first. Otherwise pixels from the
        // previous frame would show through transparent areas.
        frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            frameCanvas.save();
            frameCanvas.translate(dx, dy);
            frameCanvas.scale(screenF, screenF, r.centerX(), r.centerY());
            frameCanvas.clipRect(r);
            frameCanvas.drawBitmap(bitmap, null, rectf, null);
            for (int i = 0; i < viewArray.size(); i++){

                float scale = viewArray.get(i).scale;
                frameCanvas.save();
                frameCanvas.scale(scale, scale, x, y);
                frameCanvas.clipPath(p);
                frameCanvas.drawBitmap(bitmap, null, r, null);
                frameCanvas.restore();
                Log.e("ok", i + "");
            }
            frameCanvas.restore();
            // The crop uses r in view pixels. The touch handlers keep the shape within rectf,
            // which lies inside the view, and truncating both left and width rounds down, so the
            // crop stays inside frameBitmap.
            Bitmap bitmapFinal = Bitmap.createBitmap(frameBitmap, (int) r.left, (int) r.top, (int) r.width(), (int) r.height());
            images.add(bitmapFinal);
        } while (!growZoomLevels());

        return images;
    }

    /**
     * Builds the shape chain of shape type i. The halving loop runs for sizes 50, 25, 12.5, 6.25,
     * 3.125 and 1.5625, so up to six shapes are made; any shape narrower or shorter than one pixel
     * is skipped.
     */
    private void getShape(int i) {
        listCanvas = new ArrayList<>();

        Rect sb = new Rect(0, 0, getWidth(), getHeight());

        RectF bmp = fitBitmapInRect(new RectF(sb), bitmap);

        rectf = bmp;

        RectF result = bmp;
        // Screen density times ten, truncated, is passed to flt. Example: density 2.75 gives 27.
        int density = (int) (getResources().getDisplayMetrics().density * 10);
        for (float size = 50.0f; size >= 1.0f; size /= 2) {

            result = scaleAndOffsetRect(result, 0, 0, 0.5f);
            if (result.width() < 1 || result.height() < 1) continue;
            CRU_InfotechSetCanvas shape = new CRU_InfotechSetCanvas();
            shape.canPath(CRU_InfotechsetRect.DrawShape(i, new Rect((int) result.left, (int) result.top, (int) result.right, (int) result.bottom)));
            shape.flt(density);

            listCanvas.add(shape);
            // setShape clears activeShape before calling here, so the first and largest shape
            // becomes the active one.
            if (activeShape == null) {
                activeShape = shape;
            }
        }
    }
    /**
     * Same as drawAnimatedShape but for the quad, redrawn every 40 ms (25 per second).
     */
    private void drawAnimatedQuad(Canvas canvas) {

        RectF r = activeQuad.rect();
        float screenF = canvas.getWidth() / r.width();
        float dx = canvas.getWidth() / 2 - (r.centerX());
        float dy = canvas.getHeight() / 2 - (r.centerY());

        int x = (int) listPath.get(listPath.size()-1).rect().centerX();
        int y = (int) listPath.get(listPath.size()-1).rect().centerY();
        Path p = activeQuad.getPath();

        canvas.save();
        canvas.translate(dx, dy);
        canvas.scale(screenF, screenF, r.centerX(), r.centerY());
        canvas.clipRect(r);
        canvas.drawBitmap(bitmap, null, rectf, null);
        for (int i = 0; i < viewArray.size(); i++){ 

            float scale = viewArray.get(i).scale;
            canvas.save();
            canvas.scale(scale, scale, x, y);
            canvas.clipPath(p);
            canvas.drawBitmap(bitmap, null, r, null);
            canvas.restore();
        }

        canvas.restore();

        growZoomLevels();

        postInvalidateDelayed(40);
    }

       /**
        * Dragging is tested before resizing, so a touch that qualifies for both only moves the
        * shape. Both kinds of change end with setViewArea, which re-places the rest of the chain.
        */
       private void moveShape(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                // Square of side f centred on the rect's bottom-right corner. Example: f 30 and
                // corner (500,400) give (485,385,515,415).
                RectF rsf =  new RectF(activeShape.rect().right - activeShape.f / 2, activeShape.rect().bottom - activeShape.f / 2, activeShape.rect().right + activeShape.f / 2, activeShape.rect().bottom + activeShape.f / 2);
                resizing = rsf.contains(event.getX(),event.getY());

                RectF r = new RectF(activeShape.rect());
                Matrix matrix = new Matrix();
                matrix.postScale(0.5f, 0.5f, r.centerX(), r.centerY());
                matrix.mapRect(r);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                dragging = r.contains(lastTouchX, lastTouchY);

                break;
            }

            case MotionEvent.ACTION_UP:
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    activeShape.path().offset(event.getX() - lastTouchX, event.getY() - lastTouchY);
                    // canRect is called after each path change so that rect() reflects the moved
                    // path.
                    activeShape.canRect();
                    if (!rectf.contains(activeShape.rect())) {
                        activeShape.path().offset(-(event.getX() - lastTouchX), -(event.getY() - lastTouchY));
                        activeShape.canRect();
                    }
                    setViewArea();
                } else {
                    if (resizing) {
                        Matrix matrix = new Matrix();

                        // Each axis's growth is taken relative to its size, and the larger one
                        // wins, so the shape keeps its proportions. Example: width 200 with dx +20
                        // gives 1.1, height 100 with dy +5 gives 1.05, so scale is 1.1.
                        float scaleW = (activeShape.rect().width() + (event.getX() - lastTouchX)) / (activeShape.rect().width());
                        float scaleH = (activeShape.rect().height() + (event.getY() - lastTouchY)) / (activeShape.rect().height());
                        float scale = (scaleW > scaleH ? scaleW : scaleH);
                        RectF r = new RectF(activeShape.rect());
                        // The pivot sits inside the shape at the same relative place that the
                        // shape's centre has inside rectf. Example: with rectf left 0 and width
                        // 1000, a centre at x 250 gives ofx 0.25, so growth pushes more to the
                        // right than to the left.
                        float ofx = (r.centerX() - rectf.left) / rectf.width();
                        float ofy = (r.centerY() - rectf.top) / rectf.height();
                        matrix.postScale(scale, scale, r.left + r.width() * ofx, r.top + r.height() * ofy);
                        activeShape.path().transform(matrix);
                        activeShape.canRect();
                        if (!rectf.contains(activeShape.rect())) {

                            matrix.reset();
                            // Scaling by the inverse about the same pivot returns the path to its
                            // size before this move.
                            matrix.postScale(1 / scale, 1 / scale, r.width() * ofx + r.left, r.height() * ofy + r.top);
                            activeShape.path().transform(matrix);
                            activeShape.canRect();
                        }

                        setViewArea();
                    }
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;

        }
    }

    /**
     * Builds six quads, from sizes 50 down to 1.5625 by halving, each set to the corners of a
     * centred half-size rect. The first and largest becomes activeQuad.
     */
    private void setViewPath() {
        activeQuad = null;
        listPath = new ArrayList<>();
        Rect sb = new Rect(0, 0, getWidth(), getHeight());
        RectF bmp = fitBitmapInRect(new RectF(sb), bitmap);

        Log.e("view w h",getWidth()+" "+getHeight() );
        rectf = bmp;
        RectF result = bmp;

        int density = (int) (getResources().getDisplayMetrics().density * 10);
        for (float size = 50.0f; size >= 1.0f; size /= 2) {

            result = scaleAndOffsetRect(result, 0, 0, 0.5f);
            CRU_InfotechsetPath quad = new CRU_InfotechsetPath();
            quad.setPoint(new PointF(result.left,result.top) ,new PointF(result.right,result.top) ,new PointF(result.right,result.bottom) ,new PointF(result.left,result.bottom));
            quad.flt(density);
            listPath.add(quad);
            if (activeQuad == null) {
                activeQuad = quad;
            }

        }
    }
    private List<Float> listFloat = new ArrayList<>();
    /**
     * Turns the active quad's corners into fractions of rectf. Each later quad then gets its
     * corners at those fractions of the previous quad's rect. Example: rectf (0,0,1000,500) and
     * pf1 at (200,100) give 0.2 and 0.2, so a previous rect (100,50,400,250) places p1 at
     * (160,90).
     */
    private void setWindowViewPoint() {

        float f = (activeQuad.pf1.x - rectf.left)/rectf.width();
        float f1 = (activeQuad.pf1.y - rectf.top)/rectf.height();
        float f2 = (activeQuad.pf2.x - rectf.left)/rectf.width();
        float f3 = (activeQuad.pf2.y - rectf.top)/rectf.height();
        float f4 = (activeQuad.pf4.x - rectf.left)/rectf.width();
        float f5 = (activeQuad.pf4.y - rectf.top)/rectf.height();
        float f6 = (activeQuad.pf3.x - rectf.left)/rectf.width();
        float f7 = (activeQuad.pf3.y - rectf.top)/rectf.height();

        Log.e("scale",f+" "
                +f1+" "+
                f2+" "+f3+" "+
                f4+" "+f5+" "+
                f6+" "+f7+" "
        );




        // Runs in order, so when i is above 1 the quad at i-1 has already been re-placed in this
        // pass.
        for (int i = 1; i < listPath.size() ; i++) {

            CRU_InfotechsetPath beforeCanvas = listPath.get(i - 1);
            CRU_InfotechsetPath nowCanvas = listPath.get(i);

            PointF p1 = new PointF();
            p1.x = beforeCanvas.rect().left + beforeCanvas.rect().width() * f;
            p1.y = beforeCanvas.rect().top + beforeCanvas.rect().height() * f1;

            PointF p2 = new PointF();
            p2.x = beforeCanvas.rect().left + beforeCanvas.rect().width() * f2;
            p2.y = beforeCanvas.rect().top + beforeCanvas.rect().height() * f3;

            // p3 takes pf4's fractions and p4 takes pf3's.
            PointF p3 = new PointF();
            p3.x = beforeCanvas.rect().left + beforeCanvas.rect().width() * f4;
            p3.y = beforeCanvas.rect().top + beforeCanvas.rect().height() * f5;

            PointF p4 = new PointF();
            p4.x = beforeCanvas.rect().left + beforeCanvas.rect().width() * f6;
            p4.y = beforeCanvas.rect().top + beforeCanvas.rect().height() * f7;
            nowCanvas.setPoint(p1,p2,p3,p4);

        }
    }

    /**
     * Only the left and top fractions (f and f1) affect the chain; the rest are just logged. Each
     * later shape is only moved, never resized, so that its top-left corner sits at the same
     * fraction of the previous shape's rect.
     */
    private void setViewArea() {
        float f = (activeShape.rect().left -rectf.left)/rectf.width();
        float f1 = (activeShape.rect().top - rectf.top)/rectf.height();
        float f2 = (activeShape.rect().top - rectf.top)/rectf.height();
        float f3 = (activeShape.rect().right -rectf.left)/rectf.width();
        float f4 = (activeShape.rect().bottom - rectf.top)/rectf.height();
        float f5 = (activeShape.rect().left -rectf.left)/rectf.width();
        float f6 = (activeShape.rect().bottom - rectf.top)/rectf.height();
        float f7 = (activeShape.rect().right -rectf.left)/rectf.width();


        Log.e("scale",f+" "
                +f1+" "+
                f7+" "+f2+" "+
                f3+" "+f4+" "+
                f5+" "+f6+" "
        );

        for (int i = 1; i < listCanvas.size() ; i++) {
            CRU_InfotechSetCanvas beforeCanvas = listCanvas.get(i - 1);
            CRU_InfotechSetCanvas nowCanvas = listCanvas.get(i);

            float dx = beforeCanvas.rect().left + beforeCanvas.rect().width() * f;
            float dy = beforeCanvas.rect().top + beforeCanvas.rect().height() * f1;

            // Moving by the gap between the target point and the current top-left puts the corner
            // exactly on target.
            nowCanvas.path().offset(dx-nowCanvas.rect().left,dy-nowCanvas.rect().top);
            nowCanvas.canRect();
        }
    }

    // Builds the zoom levels: starts at 2 and keeps every 14th step of division by 1.05.
    private void buildZoomLevels() {
        viewArray = new ArrayList<>();
        ZoomLevel head = new ZoomLevel();
        head.scale = 2;
        minViewScale =  2;
        viewArray.add(head);
        // With 14 divisions between kept levels, each level is about 1.98 times smaller than the
        // last: 2, about 1.01, about 0.51, and so on. Twelve levels are kept, the smallest near
        // 0.0011.
        float size = 2;
        int i =0;
        while (size >= 0.000976562f) {
            size /= 1.05f;
            i++;
            if (i==14){
                ZoomLevel level = new ZoomLevel();
                level.scale = size;
                viewArray.add(level);
                minViewScale = size;
                i=0;
            }
        }
        Log.e("size",viewArray.size()+"");
    }
    // Grows every level; returns true once the largest one wrapped around to the smallest.
    private boolean growZoomLevels() {
        // Each level is multiplied by 1.05 per frame, so after 14 frames every level has roughly
        // doubled into the place of the one ahead of it.
        for (ZoomLevel level:viewArray
                ) {
            level.scale *= 1.05f;
        }

        // 2 times 1.05 to the 14th is just above this limit, so the first level wraps after 14
        // growths.
        if (viewArray.get(0).scale <= 3.9598f) {
            return false;
        }

        Log.e("scale last",viewArray.get(0).scale+"");
        viewArray.remove(0);

        // The new tail gets minViewScale without growing this frame. That keeps the roughly 1.98
        // spacing from the previous smallest level, which has already grown 14 times.
        ZoomLevel level = new ZoomLevel();
        level.scale = minViewScale;
        viewArray.add(level);
        return true;
    }
    /**
     * Shape version of getBitmapList. It builds the frames the same way, with the active shape's
     * rect and path in place of the quad's.
     */
    private List<Bitmap> getFinalBitmapListShape() {
        Bitmap frameBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas frameCanvas = new Canvas(frameBitmap);

        List<Bitmap> images = new ArrayList<>();
        RectF r = new RectF();
        // If activeShape.rect() throws, the error is logged and r stays an empty RectF.
        try {
        r = activeShape.rect();
        }catch (Exception e){
            Log.e("Rect","error"+e.getMessage().toString());
        }
        float screenF = frameCanvas.getWidth() / r.width();
        float dx = frameCanvas.getWidth() / 2 - (r.centerX());
        float dy = frameCanvas.getHeight() / 2 - (r.centerY());

        int x = (int) listCanvas.get(listCanvas.size()-1).rect().centerX();
        int y = (int) listCanvas.get(listCanvas.size()-1).rect().centerY();
        Path p = activeShape.path();
        buildZoomLevels();
        do {
            frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            frameCanvas.save();
            frameCanvas.translate(dx, dy);
            frameCanvas.scale(screenF, screenF, r.centerX(), r.centerY());
            frameCanvas.clipRect(r);
            frameCanvas.drawBitmap(bitmap, null, rectf, null);
            for (int i = 0; i < viewArray.size(); i++){

                float scale = viewArray.get(i).scale;
                frameCanvas.save();
                frameCanvas.scale(scale, scale, x, y);
                frameCanvas.clipPath(p);
                frameCanvas.drawBitmap(bitmap, null, r, null);
                frameCanvas.restore();
                Log.e("ok1", i + "");
            }
            frameCanvas.restore();
            Bitmap bitmapFinal = Bitmap.createBitmap(frameBitmap, (int) r.left, (int) r.top, (int) r.width(), (int) r.height());
            images.add(bitmapFinal);
        } while (!growZoomLevels());

        return images;
    }
    public String saveGif(List<Bitmap> bitmapList) throws IOException{

        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        // A repeat count of 0 makes the GIF loop forever. With 150 ms per frame, a 14-frame export
        // loops every 2.1 s.
        encoder.setRepeat(0);
        encoder.setDelay(150); 
        String path = getCameraDirectory().getPath();
        Log.e("GIF Path", path);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Naming by the current time in milliseconds gives each export its own file in the folder.
        File file = new File(dir, System.currentTimeMillis() + ".gif");
        try {
            file.createNewFile();
            // The path is published to CRU_InfotechPhotoActivity.gifPath as soon as the file is
            // created, before any frames are written.
            CRU_InfotechPhotoActivity.gifPath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        encoder.start(fos);
        for (Bitmap frame: bitmapList
                ) {
            encoder.addFrame(frame);
        }
        encoder.finish();
        // Lets the media scanner and camera listeners pick up the new file.
        broadCastGif(getContext(),file);
        return file.getPath();
    }

    /**
     * Shape mode exports the shape chain; otherwise the quad chain is exported, and isPhoto is
     * passed along to getBitmapList.
     */
    public String getBitmap(boolean isPhoto) throws IOException{
        if (listCanvas ==null) {
            return saveGif(getBitmapList(isPhoto));
        } else {
            return saveGif(getFinalBitmapListShape());
        }
    }
    /**
     * Toggles the shared flag and requests a redraw, so onDraw starts or stops the self-posting
     * animation loop.
     */
    public void setAnimFlg() {
        CRU_InfotechWindowView.animating =  !CRU_InfotechWindowView.animating;
        invalidate();
    }
    /**
     * Switches to shape mode: clearing the quad state makes onDraw and touch handling take the
     * shape branch. buildZoomLevels restarts the zoom levels.
     */
    public void setShape(int i){
        listPath = null;
        activeQuad= null;
        listCanvas =null;
        activeShape=null;
        outlinePaint = new Paint();
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setAlpha(127);
        outlinePaint.setStrokeWidth(4);
        outlinePaint.setStyle(Paint.Style.STROKE);

        handlePaint = new Paint();
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
        // getShape fits the current bitmap, so setBitmap must have been called first.
        getShape(i);
        // While animating, the animation loop is already posting redraws.
        if (!CRU_InfotechWindowView.animating) {
            invalidate();
        }
        buildZoomLevels();
    }
    /**
     * Replaces the bitmap and returns to quad mode. If the view has no size yet, onSizeChanged
     * rebuilds the quads once it is laid out.
     */
    public void setBitmap(Bitmap bitmap){
        listPath= null;
        activeQuad =null;
        listCanvas =null;
        activeShape=null;
        this.bitmap = bitmap;

        outlinePaint = new Paint();
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setAlpha(127);
        outlinePaint.setStrokeWidth(4);
        outlinePaint.setStyle(Paint.Style.STROKE);

        handlePaint = new Paint();
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
        setViewPath();
        if (!CRU_InfotechWindowView.animating) {
            invalidate();
        }
        buildZoomLevels();
    }

    public void refreshViewPath() {
        // Rebuilds the quad chain only when there is none, which also leaves shape mode. If a quad
        // chain exists it is kept and only redrawn.
        if (listPath ==null) {
            listCanvas = null;
            activeShape =null;
            activeQuad = null;
            listPath= null;
            setViewPath();
        }
        if (!CRU_InfotechWindowView.animating) {
            invalidate();
        }
    }
    public File getCameraDirectory() {
        // Folder named after the app_name string at the root of external storage. mkdir creates
        // only that single level.
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdir();
        }

        return folder;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || rectf == null) return;
    
            // Editing display: the bitmap, then each chain member clipped to its own path. The
            // saves are nested, so each later member also stays inside every earlier clip. One
            // restore per member undoes them all.
            if (!CRU_InfotechWindowView.animating) {
                canvas.drawBitmap(bitmap, null, rectf, null);
                if (listCanvas != null) {
                    for (CRU_InfotechSetCanvas scr : listCanvas) {
                        canvas.save();
                        canvas.clipPath(scr.path());
                        scr.canvas(canvas, bitmap);
                    }
                    for (CRU_InfotechSetCanvas scr : listCanvas) {
                        canvas.restore();
                    }
                }

                if (listPath != null) {
                    for (CRU_InfotechsetPath scr : listPath) {
                        canvas.save();
                        canvas.clipPath(scr.getPath());
                        scr.drawClipped(canvas, bitmap);
                    }
                    for (CRU_InfotechsetPath scr : listPath) {
                        canvas.restore();
                    }
                }

                // Handles are drawn only for the active window: a single resize circle for a
                // shape, or the outline plus four corner circles for a quad.
                if (activeShape != null) {
                    canvas.drawCircle(activeShape.rect().right, activeShape.rect().bottom, activeShape.f, handlePaint);
                }
                if (activeQuad != null) {

                    canvas.drawPath(activeQuad.getPath(), outlinePaint);
                    canvas.drawCircle(activeQuad.pf1.x, activeQuad.pf1.y, activeQuad.f, handlePaint);
                    canvas.drawCircle(activeQuad.pf2.x, activeQuad.pf2.y, activeQuad.f, handlePaint);
                    canvas.drawCircle(activeQuad.pf4.x, activeQuad.pf4.y, activeQuad.f, handlePaint);
                    canvas.drawCircle(activeQuad.pf3.x, activeQuad.pf3.y, activeQuad.f, handlePaint);
                }


            } else {
                if (listCanvas != null) {
                    drawAnimatedShape(canvas);
                } else {
                    if (listPath != null) {
                        drawAnimatedQuad(canvas);
                    }
                }
            }

    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap == null) return;
        // The quad chain is rebuilt for the new size. In shape mode the shapes keep their old
        // coordinates.
        if (listCanvas == null) {
            setViewPath();
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listCanvas !=null) {
            moveShape(event);
        } else {
            if (listPath !=null) {
                moveQuad(event);
            }
        }

        if (!CRU_InfotechWindowView.animating) {
            invalidate();
        }
        // Returning true keeps the view receiving the rest of the gesture's move and up events.
        return true;
    }
    /**
     * Unlike setAnimFlg, no redraw is requested here.
     */
    public void setAnimating(boolean animating) {
        CRU_InfotechWindowView.animating = animating;
    }
    /**
     * Mutable holder so that growZoomLevels can scale each level in place within viewArray.
     */
    private class ZoomLevel{
        public float scale;
    }
}
