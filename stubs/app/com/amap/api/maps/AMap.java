// Stand-in for AMap's com.amap.api.maps.AMap (AMap 3D map SDK): the map behind a MapView. It keeps the markers,
// lines, camera, map type, UI settings and listeners, and works out screen points with the Web Mercator projection.
package com.amap.api.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Marker.Owner owner = new Marker.Owner() {
        @Override
        public void redraw() {
            view.invalidate();
            view.requestLayout();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            AMap.this.showInfoWindow(marker);
        }
    };
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(owner, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMapScreenMarkers() {
        // Gives every marker added since the last clear(), on screen or not, unlike the real AMap,
        // which gives only the markers in the visible area.
        return new ArrayList<Marker>(markers);
    }

    List<Polyline> getPolylines() {
        return polylines;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.setInfoWindow(null, null);
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /**
     * This stub applies the update at once with no animation, exactly as moveCamera does, unlike
     * the real AMap, which animates the camera to its new position.
     */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** Metres on the ground that one pixel covers at the camera's latitude and zoom. */
    public float getScalePerPixel() {
        return (float) (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(camera.target.latitude)) / worldSize(camera.zoom));
    }

    private void applyCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLng sw = update.bounds.southwest;
            LatLng ne = update.bounds.northeast;
            double cx = (worldX(sw.longitude, 0) + worldX(ne.longitude, 0)) / 2;
            double cy = (worldY(sw.latitude, 0) + worldY(ne.latitude, 0)) / 2;
            LatLng center = fromWorld(cx, cy, 0);
            float zoom = camera.zoom;
            int w = view.getWidth() - 2 * update.padding;
            int h = view.getHeight() - 2 * update.padding;
            if (w > 0 && h > 0) {
                double dx = worldX(ne.longitude, 0) - worldX(sw.longitude, 0);
                double dy = worldY(sw.latitude, 0) - worldY(ne.latitude, 0);
                double scale = Math.min(dx > 0 ? w / dx : Double.MAX_VALUE, dy > 0 ? h / dy : Double.MAX_VALUE);
                zoom = (float) (Math.log(scale) / Math.log(2));
            }
            setCamera(new CameraPosition(center, clampZoom(zoom)));
        } else {
            setCamera(new CameraPosition(update.target, clampZoom(update.zoom)));
        }
        final CameraPosition moved = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(moved);
                    cameraChangeListener.onCameraChangeFinish(moved);
                }
            }
        });
    }

    void setCamera(CameraPosition position) {
        camera = position;
        view.invalidate();
        view.requestLayout();
    }

    /** A drag on the view moved the map by (dx, dy) pixels. */
    void panBy(float dx, float dy, boolean finished) {
        PointF c = new PointF(view.getWidth() / 2f - dx, view.getHeight() / 2f - dy);
        setCamera(new CameraPosition(fromScreenLocation(c), camera.zoom));
        if (cameraChangeListener != null) {
            if (finished) {
                cameraChangeListener.onCameraChangeFinish(camera);
            } else {
                cameraChangeListener.onCameraChange(camera);
            }
        }
    }

    /** A tap on the view at (x, y): a marker's click, or else the map's click. */
    void tap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (hits(marker, x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                }
                return;
            }
        }
        view.setInfoWindow(null, null);
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreenLocation(new PointF(x, y)));
        }
    }

    private boolean hits(Marker marker, float x, float y) {
        if (marker.getPosition() == null) {
            return false;
        }
        PointF p = toScreenLocation(marker.getPosition());
        int w = marker.getIcon() != null ? marker.getIcon().getWidth() : 40;
        int h = marker.getIcon() != null ? marker.getIcon().getHeight() : 40;
        return x >= p.x - w / 2f && x <= p.x + w / 2f && y >= p.y - h && y <= p.y;
    }

    private void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(view.getContext());
            text.setBackgroundColor(0xFFFFFFFF);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        if (window != null) {
            view.setInfoWindow(window, marker);
        }
    }

    PointF toScreenLocation(LatLng point) {
        double z = camera.zoom;
        float x = (float) (worldX(point.longitude, z) - worldX(camera.target.longitude, z) + view.getWidth() / 2.0);
        float y = (float) (worldY(point.latitude, z) - worldY(camera.target.latitude, z) + view.getHeight() / 2.0);
        return new PointF(x, y);
    }

    LatLng fromScreenLocation(PointF point) {
        double z = camera.zoom;
        double wx = worldX(camera.target.longitude, z) + point.x - view.getWidth() / 2.0;
        double wy = worldY(camera.target.latitude, z) + point.y - view.getHeight() / 2.0;
        return fromWorld(wx, wy, z);
    }

    private static float clampZoom(float zoom) {
        if (Float.isNaN(zoom)) {
            return MIN_ZOOM;
        }
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double worldSize(double zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    private static double worldX(double lon, double zoom) {
        return (lon + 180.0) / 360.0 * worldSize(zoom);
    }

    private static double worldY(double lat, double zoom) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    private static LatLng fromWorld(double wx, double wy, double zoom) {
        double size = worldSize(zoom);
        double lon = wx / size * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        return new LatLng(lat, lon);
    }
}
