/*
 * Holds one mosque result: the name and address a row shows, its distance from the user, and its
 * own latitude and longitude, which MosqueTest expects a tap to send as a geo map link.
 */
package veldedor.app.msiaprayertimes.model;

/**
 * One mosque of the nearby-mosque search; the distance is in kilometres.
 */
public class MosqueItems {
    private String name;
    private String address;
    /**
     * Distance from the user in kilometres; MosqueTest expects the list to be shown nearest first
     * by this value.
     */
    private double distance;
    private double mosqueLatitude;
    private double mosqueLongitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getMosqueLatitude() {
        return mosqueLatitude;
    }

    public void setMosqueLatitude(double mosqueLatitude) {
        this.mosqueLatitude = mosqueLatitude;
    }

    public double getMosqueLongitude() {
        return mosqueLongitude;
    }

    public void setMosqueLongitude(double mosqueLongitude) {
        this.mosqueLongitude = mosqueLongitude;
    }
}
