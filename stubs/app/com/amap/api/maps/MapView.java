// Stand-in for AMap's com.amap.api.maps.MapView (AMap 3D map SDK): a plain view that draws its AMap's lines and
// markers over a flat background (no tiles). A tap on it (touch, or performClick() at the view's centre) is the
// map's click or a marker's click; a drag pans the camera while gestures are enabled.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

/**
 * One-finger drags are the only gesture here, unlike the SDK's MapView, which also zooms, rotates
 * and tilts by gesture.
 */
public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "com.amap.api.maps.camera";

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private View infoWindow;
    private Marker infoWindowMarker;
    private float downX, downY, lastX, lastY;
    private float tapX = Float.NaN, tapY = Float.NaN;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClickable(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AMap getMap() {
        return map;
    }

    /**
     * The map here works even if onCreate is never called, while the SDK's MapView needs it before
     * the map shows.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            double[] c = savedInstanceState.getDoubleArray(STATE_CAMERA);
            if (c != null) {
                map.setCamera(new CameraPosition(new LatLng(c[0], c[1]), (float) c[2]));
            }
        }
    }

    public void onResume() {
        invalidate();
    }

    /**
     * This does nothing here, while the SDK's MapView pauses its map rendering.
     */
    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[]{c.target.latitude, c.target.longitude, c.zoom});
    }

    void setInfoWindow(View window, Marker marker) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = window;
        infoWindowMarker = marker;
        if (window != null) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null && infoWindowMarker != null && infoWindowMarker.getPosition() != null) {
            PointF p = map.toScreenLocation(infoWindowMarker.getPosition());
            int iconHeight = infoWindowMarker.getIcon() != null ? infoWindowMarker.getIcon().getHeight() : 0;
            infoWindow.setTranslationX(p.x - infoWindow.getWidth() / 2f);
            infoWindow.setTranslationY(p.y - iconHeight - infoWindow.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(map.getMapType() == AMap.MAP_TYPE_SATELLITE ? 0xFF3B5237 : 0xFFF2EFE9);
        for (Polyline line : map.getPolylines()) {
            List<LatLng> points = line.getPoints();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(0xFF2F7FEA);
            Bitmap texture = line.getTexture() != null ? line.getTexture().getBitmap() : null;
            // The texture tiles in screen space here, rather than along the line as in the SDK.
            paint.setShader(texture != null ? new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT) : null);
            for (int i = 1; i < points.size(); i++) {
                PointF a = map.toScreenLocation(points.get(i - 1));
                PointF b = map.toScreenLocation(points.get(i));
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            }
        }
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            PointF p = map.toScreenLocation(marker.getPosition());
            if (marker.getIcon() != null) {
                Bitmap icon = marker.getIcon().getBitmap();
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), paint);
            } else {
                // A marker with no icon is a plain circle here, not the SDK's default pin icon.
                paint.setColor(0xFFE53935);
                canvas.drawCircle(p.x, p.y - 20, 20, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && map.getUiSettings().allGesturesEnabled
                        && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    cancelLongPress();
                    setPressed(false);
                }
                if (dragging) {
                    map.panBy(event.getX() - lastX, event.getY() - lastY, false);
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.panBy(event.getX() - lastX, event.getY() - lastY, true);
                    return true;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    break;
                }
                tapX = event.getX();
                tapY = event.getY();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /** A tap: at the last touch's point, or at the view's centre when called without a touch. */
    @Override
    public boolean performClick() {
        super.performClick();
        float x = Float.isNaN(tapX) ? getWidth() / 2f : tapX;
        float y = Float.isNaN(tapY) ? getHeight() / 2f : tapY;
        tapX = Float.NaN;
        tapY = Float.NaN;
        map.tap(x, y);
        return true;
    }
}
