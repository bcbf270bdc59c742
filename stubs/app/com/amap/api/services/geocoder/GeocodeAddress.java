// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeAddress (AMap search SDK).
package com.amap.api.services.geocoder;

public class GeocodeAddress {

    private final String formatAddress;

    GeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
