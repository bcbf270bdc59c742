// Stand-in for AMap's com.amap.api.maps.model.Marker (AMap 3D map SDK): a point drawn on the map.
package com.amap.api.maps.model;

public final class Marker {

    /** The map that owns the marker (AMap implements it). */
    public interface Owner {
        void redraw();

        void showInfoWindow(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;

    /**
     * Only the position and icon are taken from the options here; the title and snippet start as
     * null.
     */
    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        owner.redraw();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        owner.redraw();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }
}
