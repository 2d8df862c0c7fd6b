/*
 * Keeps a map point's latitude, longitude, accuracy and LatLng, exposed through chained setters
 * and SamplesContainer getter overrides.
 */
package utils.track_downsampling;

import com.google.android.gms.maps.model.LatLng;

public class SampleStaticMap extends SamplesContainer {

    protected double lat;
    protected double lng;
    protected double accuracy;
    protected LatLng latLng;

    @Override
    public double getLat() { return lat; }
    @Override
    public double getLng() { return lng; }
    public SampleStaticMap setLat(double lat) {
        this.lat = lat;
        return this;
    }
    public SampleStaticMap setLng(double lng) {
        this.lng = lng;
        return this;
    }

    @Override
    public LatLng getLatLng() {
        return latLng;
    }
    /**
     * Copies the latitude and longitude into lat and lng and then keeps the object, so a null
     * argument throws NullPointerException. A later setLat does not touch latLng: after
     * setLatLng(new LatLng(10, 20)).setLat(11), getLat gives 11 but getLatLng().latitude gives 10.
     */
    public SampleStaticMap setLatLng(LatLng latLng) {
        this.setLat(latLng.latitude);
        this.setLng(latLng.longitude);
        this.latLng = latLng;
        return this;
    }

    @Override
    public double getAccuracy() { return accuracy; }
    public SampleStaticMap setAccuracy(double accuracy) {
        this.accuracy = accuracy;
        return this;
    }
}
