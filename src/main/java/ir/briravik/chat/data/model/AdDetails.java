package ir.briravik.chat.data.model;

/**
 * The post a conversation is about: its token, title, thumbnail URL and description, as stored in
 * the ad_* columns and in the conversation's "metadata" JSON.
 */
public final class AdDetails {
    public String token;
    public String title;
    public String thumbnail;
    public String desc;

    public AdDetails(String token, String title, String thumbnail, String desc) {
        this.token = token;
        this.title = title;
        this.thumbnail = thumbnail;
        this.desc = desc;
    }

    /**
     * Used for a conversation started from a post, before the server has sent its details.
     */
    public AdDetails(String token, String title, String thumbnail) {
        this(token, title, thumbnail, null);
    }
}
