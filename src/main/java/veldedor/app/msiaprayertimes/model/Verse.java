package veldedor.app.msiaprayertimes.model;

/**
 * One verse of a sura; verse_id is its number within the sura.
 */
public class Verse {
    /**
     * Numbered within its sura, so the same id repeats from one sura to the next.
     */
    private int verse_id;
    private String ayah_text;

    public void setVerse_id(int verse_id) {
        this.verse_id = verse_id;
    }

    public String getAyah_text() {
        return ayah_text;
    }

    public void setAyah_text(String ayah_text) {
        this.ayah_text = ayah_text;
    }
}
