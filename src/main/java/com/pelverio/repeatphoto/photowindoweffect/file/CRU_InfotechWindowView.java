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
    private Paint point1;
    private Paint point2;
    private List<CRU_InfotechSetCanvas> listCanvas;
    private CRU_InfotechSetCanvas cRU_InfotechSetCanvas;
    private List<CRU_InfotechsetPath> listPath;
    private CRU_InfotechsetPath SetPath;
    private boolean resizing;
    private boolean dragging;
    private Bitmap bitmap;
    private boolean useDither = true;
    private ArrayList<setWindowView> viewArray;
    float lastTouchX;
    float lastTouchY;
    private float unusedScale = 0;
    private RectF rectf;
    /**
     * This is the smallest level built by setView. scaleWindowView appends each new level at this
     * value so the cycle repeats.
     */
    private float minViewScale;
    int index;
    @SuppressLint("NewApi")
    public CRU_InfotechWindowView(Context context, AttributeSet attrs, int defStyle,
                                  int defStyleRes) {

        super(context, attrs, defStyle, defStyleRes);
        // flg3 is static, so constructing any instance turns animation off for every instance.
        flg3 = false;
        index = 0;
        this.context = context;
    }

    public CRU_InfotechWindowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        flg3 = false;
        index = 0;
        this.context = context;
    }

    public CRU_InfotechWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        flg3 = false;
        index = 0;
        this.context = context;
    }

    public CRU_InfotechWindowView(Context context) {
        super(context);
        flg3 = false;
        index = 0;
        this.context = context;
    }
    /**
     * Scales about the centre, then shifts by fractions of the source size. For example,
     * (0,0,100,100) at scale 0.5 with no offset gives (25,25,75,75).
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
     * Returns the largest rectangle with the bitmap's aspect ratio that fits inside rectDst,
     * centred in it. A 4000×3000 bitmap in a 1080×1920 view gives 1080×810 with its top at 555. A
     * 1000×3000 bitmap would be 3240 tall, so it is limited to 1920 tall and 640 wide.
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
     * Shared by all instances; when true, onDraw takes the animated branch.
     */
    public static boolean flg3;
    private void GifView(Canvas canvas) {

        RectF r = cRU_InfotechSetCanvas.rect();
        // These values move the active shape's bounds to the middle of the canvas, with its width
        // filling the canvas width. For example, a 270 px wide shape on a 1080 px canvas gives
        // screenF 4.
        float screenF = ((float) canvas.getWidth() / r.width());
        float dx = canvas.getWidth() / 2 - (r.centerX());
        float dy = canvas.getHeight() / 2 - (r.centerY());

        int x = (int) listCanvas.get(listCanvas.size()-1).rect().centerX();
        int y = (int) listCanvas.get(listCanvas.size()-1).rect().centerY();
        Log.e("center",x+" "+y);


        Path p = cRU_InfotechSetCanvas.path();

        Log.e("screenF",""+screenF);
        canvas.save();
        canvas.translate(dx, dy);
        canvas.scale(screenF, screenF, r.centerX(), r.centerY());
        canvas.clipRect(r);
        canvas.drawBitmap(bitmap, null, rectf, null);
        // Levels run from largest to smallest, so each smaller copy is painted over the larger
        // ones. Each is scaled about the centre of the innermost shape and clipped to the active
        // path after scaling, which gives a shrinking picture-in-window tunnel.
        for (int i = 0; i < viewArray.size(); i++){ 

            float scale = viewArray.get(i).scale;
            canvas.save();
            canvas.scale(scale, scale, x, y);
            canvas.clipPath(p);
            canvas.drawBitmap(bitmap, null, r, null);
            canvas.restore();
        }
        canvas.restore();
        // Advancing the levels and re-posting the redraw keeps the animation running while flg3 is
        // true. Once flg3 is false, onDraw stops coming here and the loop ends.
        scaleWindowView();

        // This gives about 11 redraws per second.
        postInvalidateDelayed(90);
    }
    private void moveShape(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                ponitf = null;

                // A non-null point means a corner was grabbed, and moves then shift that corner
                // alone. Otherwise, a touch in the middle half of the quad drags all four corners.
                ponitf = SetPath.pointF(event);

                RectF r = new RectF(SetPath.rect());
                Matrix matrix = new Matrix();
                matrix.postScale(0.5f, 0.5f, r.centerX(), r.centerY());
                matrix.mapRect(r);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                dragging = r.contains(lastTouchX, lastTouchY);

                break;
            }

            case MotionEvent.ACTION_MOVE:

                if (ponitf !=null){

                    ponitf.offset(event.getX()-lastTouchX, event.getY()-lastTouchY);
                    SetPath.resetPath();

                    float disx1 = Math.abs(SetPath.pf1.x-SetPath.pf2.x);
                    float disx2 = Math.abs(SetPath.pf3.x-SetPath.pf4.x);

                    float disy1 = Math.abs(SetPath.pf1.y-SetPath.pf3.y);
                    float disy2 = Math.abs(SetPath.pf2.y-SetPath.pf4.y);

                    float w2 = SetPath.rect().width()/2;
                    float h2 = SetPath.rect().height()/2;

                    // A corner may not leave the picture, so the step is taken back.
                    if (!rectf.contains(  ponitf.x ,ponitf.y)){
                        ponitf.offset(-(event.getX()-lastTouchX), -(event.getY()-lastTouchY));
                        SetPath.resetPath();}

                    setWindowViewPoint();

                }else {
                    if (dragging) {
                        SetPath.pf3.offset(event.getX() - lastTouchX, event.getY() - lastTouchY);
                        SetPath.pf4.offset(event.getX() - lastTouchX, event.getY() - lastTouchY);
                        SetPath.pf2.offset(event.getX() - lastTouchX, event.getY() - lastTouchY);
                        SetPath.pf1.offset(event.getX() - lastTouchX, event.getY() - lastTouchY);
                        SetPath.resetPath();

                        // The whole quad is moved back if any part of it would leave the picture.
                        if (!rectf.contains(SetPath.rect())) {
                            SetPath.pf3.offset(-(event.getX() - lastTouchX), -(event.getY() - lastTouchY));
                            SetPath.pf4.offset(-(event.getX() - lastTouchX), -(event.getY() - lastTouchY));
                            SetPath.pf2.offset(-(event.getX() - lastTouchX), -(event.getY() - lastTouchY));
                            SetPath.pf1.offset(-(event.getX() - lastTouchX), -(event.getY() - lastTouchY));
                            SetPath.resetPath();
                        }

                        setWindowViewPoint();

                    }
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();

                break;

            case MotionEvent.ACTION_UP:
                // Clearing both ends the gesture, so further moves do nothing until a new down.
                ponitf = null;
                dragging = false;
                break;
        }
    }
    PointF   ponitf;
    private List<Bitmap> getBitmapList(boolean isPhoto) {
        Bitmap bitmap1 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas11 = new Canvas(bitmap1);

        List<Bitmap> images = new ArrayList<>();
        RectF r = SetPath.rect();
        float screenF = ((float) canvas11.getWidth() / r.width());
        float dx = canvas11.getWidth() / 2 - (r.centerX());
        float dy = canvas11.getHeight() / 2 - (r.centerY());

        int x = (int) listPath.get(listPath.size()-1).rect().centerX();
        int y = (int) listPath.get(listPath.size()-1).rect().centerY();

        float scale1 = (float) 1 / listPath.size();
        Path p = SetPath.getPath();
        // Resetting the levels makes the export always start from the same phase. The loop then
        // stops when scaleWindowView reports the wrap, so exactly 14 frames are produced.
        setView();
        do {
        // Clearing to transparent stops the previous frame from showing through areas this frame
        // leaves undrawn.
        canvas11.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas11.save();
            canvas11.translate(dx, dy);
            canvas11.scale(screenF, screenF, r.centerX(), r.centerY());
            canvas11.clipRect(r);
            canvas11.drawBitmap(bitmap, null, rectf, null);
            for (int i = 0; i < viewArray.size(); i++){

                float scale = viewArray.get(i).scale;
                canvas11.save();
                canvas11.scale(scale, scale, x, y);
                canvas11.clipPath(p);
                canvas11.drawBitmap(bitmap, null, r, null);
                canvas11.restore();
                Log.e("ok", i + "");
            }
            canvas11.restore();
            // The crop uses r in view pixels. The touch handlers keep the shape within rectf,
            // which lies inside the view, and truncating both left and width rounds down, so the
            // crop stays inside bitmap1.
            Bitmap bitmapFinal = Bitmap.createBitmap(bitmap1, (int) r.left, (int) r.top, (int) r.width(), (int) r.height());
            images.add(bitmapFinal);
        } while (!scaleWindowView());

        return images;
    }

    private void getShape(int i) {
        listCanvas = new ArrayList<>();

        Rect sb = new Rect(0, 0, getWidth(), getHeight());

        RectF bmp = fitBitmapInRect(new RectF(sb), bitmap);

        rectf = bmp;

        RectF result = bmp;
        // For example, a density of 2.0 gives 20.
        int density = (int) (getResources().getDisplayMetrics().density * 10);
        // size takes the values 50, 25, 12.5, 6.25, 3.125 and 1.5625, so six nested levels are
        // built. Each is half the size of the previous one and shares its centre; the first is
        // half the fitted picture.
        for (float size = 50.0f; size >= 1.0f; size /= 2) {

            result = scaleAndOffsetRect(result, 0, 0, 0.5f);
            // Levels smaller than one pixel are skipped rather than built.
            if (result.width() < 1 || result.height() < 1) continue;
            CRU_InfotechSetCanvas cRU_InfotechSetCanvas = new CRU_InfotechSetCanvas();
            cRU_InfotechSetCanvas.canPath(CRU_InfotechsetRect.DrawShape(i, new Rect((int) result.left, (int) result.top, (int) result.right, (int) result.bottom)));
            cRU_InfotechSetCanvas.flt(density);

            listCanvas.add(cRU_InfotechSetCanvas);
            // The outermost level becomes the active shape. setShape nulls it first, so a new
            // shape never keeps the old one.
            if (this.cRU_InfotechSetCanvas == null) {
                this.cRU_InfotechSetCanvas = cRU_InfotechSetCanvas;
            }
        }
    }
    /**
     * Same as GifView but for the quad, redrawn every 40 ms (25 per second).
     */
    private void GifView1(Canvas canvas) {

        RectF r = SetPath.rect();
        float screenF = ((float) canvas.getWidth() / r.width());
        float dx = canvas.getWidth() / 2 - (r.centerX());
        float dy = canvas.getHeight() / 2 - (r.centerY());

        int x = (int) listPath.get(listPath.size()-1).rect().centerX();
        int y = (int) listPath.get(listPath.size()-1).rect().centerY();

        float scale1 = (float) 1 / listPath.size();
        Path p = SetPath.getPath();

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

        scaleWindowView();

        postInvalidateDelayed(40);
    }

       private void moveShape1(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                // The resize handle is a square of side f centred on the bottom-right corner of
                // the active shape's bounds, where onDraw draws the filled circle.
                RectF rsf =  new RectF(cRU_InfotechSetCanvas.rect().right - cRU_InfotechSetCanvas.f / 2, cRU_InfotechSetCanvas.rect().bottom - cRU_InfotechSetCanvas.f / 2, cRU_InfotechSetCanvas.rect().right + cRU_InfotechSetCanvas.f / 2, cRU_InfotechSetCanvas.rect().bottom + cRU_InfotechSetCanvas.f / 2);
                resizing = rsf.contains(event.getX(),event.getY());

                RectF r = new RectF(cRU_InfotechSetCanvas.rect());
                Matrix matrix = new Matrix();
                matrix.postScale(0.5f, 0.5f, r.centerX(), r.centerY());
                matrix.mapRect(r);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // Only a touch in the middle half of the bounds, in each direction, starts a drag.
                dragging = r.contains(lastTouchX, lastTouchY);

                break;
            }

            case MotionEvent.ACTION_UP:
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    cRU_InfotechSetCanvas.path().offset(event.getX() - lastTouchX, event.getY() - lastTouchY);
                    cRU_InfotechSetCanvas.canRect();
                    // A drag that would push the shape outside the picture is undone by the
                    // opposite offset.
                    if (!rectf.contains(cRU_InfotechSetCanvas.rect())) {
                        cRU_InfotechSetCanvas.path().offset(-(event.getX() - lastTouchX), -(event.getY() - lastTouchY));
                        cRU_InfotechSetCanvas.canRect();
                    }
                    setViewArea();
                } else {
                    if (resizing) {
                        Matrix matrix = new Matrix();

                        // Growth ratio from the drag: a 200 px wide shape dragged 20 px right
                        // gives 1.1. The larger of the two axes wins.
                        float scaleW = (cRU_InfotechSetCanvas.rect().width() + (event.getX() - lastTouchX)) / (cRU_InfotechSetCanvas.rect().width());
                        float scaleH = (cRU_InfotechSetCanvas.rect().height() + (event.getY() - lastTouchY)) / (cRU_InfotechSetCanvas.rect().height());
                        float scale = (scaleW > scaleH ? scaleW : scaleH);
                        RectF r = new RectF(cRU_InfotechSetCanvas.rect());
                        // The pivot sits inside the shape at the same fractional position as the
                        // shape's centre within rectf. A centred shape therefore grows about its
                        // centre, and one near the left edge grows mostly to the right.
                        float ofx = (r.centerX() - rectf.left) / rectf.width();
                        float ofy = (r.centerY() - rectf.top) / rectf.height();
                        matrix.postScale(scale, scale, r.left + r.width() * ofx, r.top + r.height() * ofy);
                        cRU_InfotechSetCanvas.path().transform(matrix);
                        cRU_InfotechSetCanvas.canRect();
                        // A resize that would leave the picture is undone by scaling by 1/scale
                        // about the same pivot.
                        if (!rectf.contains(cRU_InfotechSetCanvas.rect())) {

                            matrix.reset();
                            matrix.postScale(1 / scale, 1 / scale, r.width() * ofx + r.left, r.height() * ofy + r.top);
                            cRU_InfotechSetCanvas.path().transform(matrix);
                            cRU_InfotechSetCanvas.canRect();
                        }

                        setViewArea();
                    }
                }
                // Deltas are measured from the previous event, so each move applies only the
                // increment since then.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;

        }
    }

    private void setViewPath() {
        SetPath = null;
        listPath = new ArrayList<>();
        Rect sb = new Rect(0, 0, getWidth(), getHeight());
        RectF bmp = fitBitmapInRect(new RectF(sb), bitmap);

        Log.e("view w h",getWidth()+" "+getHeight() );
        rectf = bmp;
        RectF result = bmp;

        int density = (int) (getResources().getDisplayMetrics().density * 10);
        // These are the same six halvings as in getShape, but no level is skipped when it gets
        // small.
        for (float size = 50.0f; size >= 1.0f; size /= 2) {

            result = scaleAndOffsetRect(result, 0, 0, 0.5f);
            CRU_InfotechsetPath cRU_InfotechSetPath = new CRU_InfotechsetPath();
            // Corners are passed as top-left, top-right, bottom-right and bottom-left of each
            // level's rectangle.
            cRU_InfotechSetPath.setPoint(new PointF(result.left,result.top) ,new PointF(result.right,result.top) ,new PointF(result.right,result.bottom) ,new PointF(result.left,result.bottom));
            cRU_InfotechSetPath.flt(density);
            listPath.add(cRU_InfotechSetPath);
            // The outermost quad is the one the user edits; setWindowViewPoint makes the others
            // follow it.
            if (SetPath == null) {
                SetPath = cRU_InfotechSetPath;
            }

        }
    }
    private List<Float> listFloat = new ArrayList<>();
    /**
     * Each active corner is expressed as a 0–1 fraction of rectf. The matching corner of each
     * nested level is then placed at the same fraction of its parent's bounds, working outward to
     * inward, so level i uses level i-1 as set in the previous pass. For example, rectf 0–1000
     * wide and pf1.x 250 give f 0.25, and a parent spanning 200–600 puts the child's corner at x
     * 300.
     */
    private void setWindowViewPoint() {

        float f = (SetPath.pf1.x - rectf.left)/rectf.width();
        float f1 = (SetPath.pf1.y - rectf.top)/rectf.height();
        float f2 = (SetPath.pf2.x - rectf.left)/rectf.width();
        float f3 = (SetPath.pf2.y - rectf.top)/rectf.height();
        float f4 = (SetPath.pf4.x - rectf.left)/rectf.width();
        float f5 = (SetPath.pf4.y - rectf.top)/rectf.height();
        float f6 = (SetPath.pf3.x - rectf.left)/rectf.width();
        float f7 = (SetPath.pf3.y - rectf.top)/rectf.height();

        Log.e("scale",f+" "
                +f1+" "+
                f2+" "+f3+" "+
                f4+" "+f5+" "+
                f6+" "+f7+" "
        );




        for (int i = 1; i < listPath.size() ; i++) {

            CRU_InfotechsetPath beforeCanvas = listPath.get(i - 1);
            CRU_InfotechsetPath nowCanvas = listPath.get(i);

            PointF p1 = new PointF();
            p1.x = beforeCanvas.rect().left + beforeCanvas.rect().width() * f;
            p1.y = beforeCanvas.rect().top + beforeCanvas.rect().height() * f1;

            PointF p2 = new PointF();
            p2.x = beforeCanvas.rect().left + beforeCanvas.rect().width() * f2;
            p2.y = beforeCanvas.rect().top + beforeCanvas.rect().height() * f3;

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
     * Moves each nested shape so its top-left sits at the same fraction of its parent's bounds as
     * the active shape's top-left has within rectf. The nested sizes stay as built.
     */
    private void setViewArea() {
        float f = (cRU_InfotechSetCanvas.rect().left -rectf.left)/rectf.width();
        float f1 = (cRU_InfotechSetCanvas.rect().top - rectf.top)/rectf.height();
        float f2 = (cRU_InfotechSetCanvas.rect().top - rectf.top)/rectf.height();
        float f3 = (cRU_InfotechSetCanvas.rect().right -rectf.left)/rectf.width();
        float f4 = (cRU_InfotechSetCanvas.rect().bottom - rectf.top)/rectf.height();
        float f5 = (cRU_InfotechSetCanvas.rect().left -rectf.left)/rectf.width();
        float f6 = (cRU_InfotechSetCanvas.rect().bottom - rectf.top)/rectf.height();
        float f7 = (cRU_InfotechSetCanvas.rect().right -rectf.left)/rectf.width();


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

            nowCanvas.path().offset(dx-nowCanvas.rect().left,dy-nowCanvas.rect().top);
            nowCanvas.canRect();
        }
    }

    // Builds the zoom levels: starts at 2 and keeps every 14th step of division by 1.05.
    private void setView() {
        viewArray = new ArrayList<>();
        setWindowView cRU_InfotechSetZoom = new setWindowView();
        cRU_InfotechSetZoom.scale = 2;
        minViewScale =  2;
        viewArray.add(cRU_InfotechSetZoom);
        float size = 2;
        int i =0;
        // It takes 157 divisions before size drops below about 1/1024. Levels are kept at steps 14
        // through 154, giving 12 levels from 2 down to about 0.0011.
        while (size >= 0.000976562f) {
            size /= 1.05f;
            i++;
            // 1.05^14 ≈ 1.98, so each kept level is roughly half the one before: 2, ≈1.01, ≈0.51
            // and so on.
            if (i==14){
                setWindowView cRU_InfotechSetWindowView = new setWindowView();
                cRU_InfotechSetWindowView.scale = size;
                viewArray.add(cRU_InfotechSetWindowView);
                minViewScale = size;
                i=0;
            }
        }
        Log.e("size",viewArray.size()+"");
    }
    // Grows every level; returns true once the largest one wrapped around to the smallest.
    private boolean scaleWindowView() {
        for (setWindowView setZ:viewArray
                ) {
            setZ.scale *= 1.05f;
        }

        // The bound sits just below 2 × 1.05^14 ≈ 3.95986, so the head level, which starts at 2,
        // crosses it on the 14th call. The small margin absorbs float error from repeated
        // multiplication.
        if (viewArray.get(0).scale <= 3.9598f) {
            return false;
        }

        Log.e("scale last",viewArray.get(0).scale+"");
        // Dropping the head and appending a level at minViewScale restores the starting spacing.
        // After 14 calls every level has grown by about 1.98, so the old second level is now about
        // 2, and the new tail sits at about half of the old tail.
        viewArray.remove(0);

        setWindowView cRU_InfotechSetWindowView = new setWindowView();
        cRU_InfotechSetWindowView.scale = minViewScale;
        viewArray.add(cRU_InfotechSetWindowView);
        return true;
    }
    private List<Bitmap> getFinalBitmapListShape() {
        Bitmap bitmap1 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas11 = new Canvas(bitmap1);

        List<Bitmap> images = new ArrayList<>();
        RectF r = new RectF();
        try {
        r = cRU_InfotechSetCanvas.rect();
        }catch (Exception e){
            Log.e("Rect","error"+e.getMessage().toString());
        }
        float screenF = ((float) canvas11.getWidth() / r.width());
        float dx = canvas11.getWidth() / 2 - (r.centerX());
        float dy = canvas11.getHeight() / 2 - (r.centerY());

        int x = (int) listCanvas.get(listCanvas.size()-1).rect().centerX();
        int y = (int) listCanvas.get(listCanvas.size()-1).rect().centerY();

        float scale1 = (float) 1 / listCanvas.size();
        Path p = cRU_InfotechSetCanvas.path();
        setView();
        // Same frame loop as the quad export; it ends after one 14-frame cycle.
        do {
            canvas11.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas11.save();
            canvas11.translate(dx, dy);
            canvas11.scale(screenF, screenF, r.centerX(), r.centerY());
            canvas11.clipRect(r);
            canvas11.drawBitmap(bitmap, null, rectf, null);
            for (int i = 0; i < viewArray.size(); i++){

                float scale = viewArray.get(i).scale;
                canvas11.save();
                canvas11.scale(scale, scale, x, y);
                canvas11.clipPath(p);
                canvas11.drawBitmap(bitmap, null, r, null);
                canvas11.restore();
                Log.e("ok1", i + "");
            }
            canvas11.restore();
            Bitmap bitmapFinal = Bitmap.createBitmap(bitmap1, (int) r.left, (int) r.top, (int) r.width(), (int) r.height());
            images.add(bitmapFinal);
        } while (!scaleWindowView());

        return images;
    }
    public String saveGif(List<Bitmap> bitmapList) throws IOException{

        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        // 0 makes the GIF loop forever.
        encoder.setRepeat(0);
        // 150 ms per frame, so the 14 frames give a 2.1 s loop.
        encoder.setDelay(150); 
        String path = getCameraDirectory().getPath();
        Log.e("GIF Path", path);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is named by the current time in milliseconds.
        File file = new File(dir, System.currentTimeMillis() + ".gif");
        try {
            file.createNewFile();
            // The path is published before the file is written.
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
        // Media broadcasts go out only after finish, so scanners see a complete file.
        encoder.finish();
        broadCastGif(getContext(),file);
        return file.getPath();
    }

    /**
     * Quad mode applies when no shape list exists, shape mode otherwise.
     */
    public String getBitmap(boolean isPhoto) throws IOException{
        if (listCanvas ==null) {
            return saveGif(getBitmapList(isPhoto));
        } else {
            return saveGif(getFinalBitmapListShape());
        }
    }
    /**
     * Toggles the static flag, which affects every instance.
     */
    public void setAnimFlg() {
        CRU_InfotechWindowView.flg3 =  !CRU_InfotechWindowView.flg3;
        invalidate();
    }
    /**
     * Switches to shape mode: clearing the quad state makes onDraw and touch handling take the
     * shape branch. setView restarts the zoom levels.
     */
    public void setShape(int i){
        listPath = null;
        SetPath= null;
        listCanvas =null;
        cRU_InfotechSetCanvas=null;
        point1 = new Paint();
        point1.setColor(Color.WHITE);
        point1.setAlpha(127);
        point1.setStrokeWidth(4);
        point1.setStyle(Paint.Style.STROKE);

        point2 = new Paint();
        point2.setColor(Color.WHITE);
        point2.setStyle(Paint.Style.FILL);
        getShape(i);
        if (!CRU_InfotechWindowView.flg3) {
            invalidate();
        }
        setView();
    }
    /**
     * Switches back to quad mode for the new bitmap.
     */
    public void setBitmap(Bitmap bitmap){
        listPath= null;
        SetPath =null;
        listCanvas =null;
        cRU_InfotechSetCanvas=null;
        this.bitmap = bitmap;

        point1 = new Paint();
        point1.setColor(Color.WHITE);
        point1.setAlpha(127);
        point1.setStrokeWidth(4);
        point1.setStyle(Paint.Style.STROKE);

        point2 = new Paint();
        point2.setColor(Color.WHITE);
        point2.setStyle(Paint.Style.FILL);
        setViewPath();
        if (!CRU_InfotechWindowView.flg3) {
            invalidate();
        }
        setView();
    }

    /**
     * Quads are rebuilt only when none exist; otherwise the current layout is kept.
     */
    public void refreshViewPath() {
        if (listPath ==null) {
            listCanvas = null;
            cRU_InfotechSetCanvas =null;
            SetPath = null;
            listPath= null;
            setViewPath();
        }
        if (!CRU_InfotechWindowView.flg3) {
            invalidate();
        }
    }
    public File getCameraDirectory() {
        // The folder sits one level under external storage and is named by the app_name string;
        // mkdir creates only this folder.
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
    
            if (!CRU_InfotechWindowView.flg3) {
                canvas.drawBitmap(bitmap, null, rectf, null);
                // Each level adds its clip without restoring, so the clips intersect and inner
                // levels stay inside every outer shape. The second loop pops the same number of
                // saves.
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

                // In shape mode only the resize handle is drawn.
                if (cRU_InfotechSetCanvas != null) {
                    canvas.drawCircle(cRU_InfotechSetCanvas.rect().right, cRU_InfotechSetCanvas.rect().bottom, cRU_InfotechSetCanvas.f, point2);
                }
                // Draws the outline plus a filled handle on each of the four corners of the
                // editable quad.
                if (SetPath != null) {

                    canvas.drawPath(SetPath.getPath(), point1);
                    canvas.drawCircle(SetPath.pf1.x, SetPath.pf1.y, SetPath.f, point2);
                    canvas.drawCircle(SetPath.pf2.x, SetPath.pf2.y, SetPath.f, point2);
                    canvas.drawCircle(SetPath.pf4.x, SetPath.pf4.y, SetPath.f, point2);
                    canvas.drawCircle(SetPath.pf3.x, SetPath.pf3.y, SetPath.f, point2);
                }


            } else {
                // These draw methods re-post their own redraw, so one call is enough to start the
                // loop.
                if (listCanvas != null) {
                    GifView(canvas);
                } else {
                    if (listPath != null) {
                        GifView1(canvas);
                    }
                }
            }

    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a bitmap there is nothing to fit. Shape mode keeps its layout, while quad mode
        // is rebuilt for the new size.
        if (bitmap == null) return;
        if (listCanvas == null) {
            setViewPath();
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listCanvas !=null) {
            moveShape1(event);
        } else {
            if (listPath !=null) {
                moveShape(event);
            }
        }

        // While animating, the draw loop redraws on its own.
        if (!CRU_InfotechWindowView.flg3) {
            invalidate();
        }
        // Always consuming the event keeps the move and up events of the gesture coming to this
        // view.
        return true;
    }
    public void setAnimating(boolean animating) {
        flg3 = animating;
    }
    private class setWindowView{
        public float scale;
    }
}
