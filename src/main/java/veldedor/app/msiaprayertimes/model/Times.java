/*
 * Holds one day's seven prayer times, from Imsak to Isyak, as epoch milliseconds; AlarmTest
 * compares these values directly with the trigger times of scheduled alarms.
 */
package veldedor.app.msiaprayertimes.model;

/**
 * One day's prayer times in epoch milliseconds.
 */
public class Times {
    /**
     * The first time of the day; after Isyak, the next alarm uses the following day's Imsak.
     */
    private long imsak;
    private long subuh;
    private long syuruk;
    private long zohor;
    private long asar;
    private long maghrib;
    private long isyak;

    public long getImsak() {
        return imsak;
    }

    public void setImsak(long imsak) {
        this.imsak = imsak;
    }

    public long getSubuh() {
        return subuh;
    }

    public void setSubuh(long subuh) {
        this.subuh = subuh;
    }

    public long getSyuruk() {
        return syuruk;
    }

    public void setSyuruk(long syuruk) {
        this.syuruk = syuruk;
    }

    public long getZohor() {
        return zohor;
    }

    public void setZohor(long zohor) {
        this.zohor = zohor;
    }

    public long getAsar() {
        return asar;
    }

    public void setAsar(long asar) {
        this.asar = asar;
    }

    public long getMaghrib() {
        return maghrib;
    }

    public void setMaghrib(long maghrib) {
        this.maghrib = maghrib;
    }

    public long getIsyak() {
        return isyak;
    }

    public void setIsyak(long isyak) {
        this.isyak = isyak;
    }
}
