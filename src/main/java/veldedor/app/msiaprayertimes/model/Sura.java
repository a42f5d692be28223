/*
 * Holds one sura's id and its anglicized and English names for the Quran page; the id has a setter
 * but no getter here.
 */
package veldedor.app.msiaprayertimes.model;

/**
 * One sura of the Quran database.
 */
public class Sura {
    private int sura_id;
    private String anglicized;
    private String english;

    public void setSura_id(int sura_id) {
        this.sura_id = sura_id;
    }

    public String getAnglicized() {
        return anglicized;
    }

    public void setAnglicized(String anglicized) {
        this.anglicized = anglicized;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }
}
