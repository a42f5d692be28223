/*
 * Carries one feed post as the prayer API returns it. Every field is a string, and the field names
 * keep the API's own snake_case spelling, as in its form fields post_content and fb_user_name.
 */
package veldedor.app.msiaprayertimes.model;

/**
 * One post of the prayer-request feed, as the prayer API sends it.
 */
public class Pray {
    private String post_id;
    private String post_content;
    private String create_date;
    private String fb_user_name;
    private String fb_profile_picture_url;
    /**
     * The prayer count as text; PrayTest expects a new post to show 0, and 1 after praying.
     */
    private String pray_total;
    /**
     * The server's mark for whether the current user has prayed for the post; PrayTest expects it
     * to keep the button showing Prayed after a refresh.
     */
    private String is_pray;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getPost_content() {
        return post_content;
    }

    public void setPost_content(String post_content) {
        this.post_content = post_content;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getFb_user_name() {
        return fb_user_name;
    }

    public void setFb_user_name(String fb_user_name) {
        this.fb_user_name = fb_user_name;
    }

    public String getFb_profile_picture_url() {
        return fb_profile_picture_url;
    }

    public void setFb_profile_picture_url(String fb_profile_picture_url) {
        this.fb_profile_picture_url = fb_profile_picture_url;
    }

    public String getPray_total() {
        return pray_total;
    }

    public void setPray_total(String pray_total) {
        this.pray_total = pray_total;
    }

    public String getIs_pray() {
        return is_pray;
    }

    public void setIs_pray(String is_pray) {
        this.is_pray = is_pray;
    }
}
