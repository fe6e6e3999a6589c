/*
 * Builds a lightweight post for the management list, either from a token alone or from stored
 * JSON. It reads the image URLs, the management token and the category, and then loads the
 * category's DISPLAY fields.
 */
package ir.briravik.post;

import android.database.Cursor;

import ir.briravik.download.MetaUpdater;
import ir.briravik.category.CategoryRepository;
import ir.briravik.c.field.FieldScope;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ManagedPost extends Post {

    public Category category;
    public String managementToken;

    public String thumbnailUrl = null, imageUrl = null;
    private String imageToken = null;

    /**
     * Creates a post from its token only
     */
    public ManagedPost(String token) {
        super(token);
    }

    public ManagedPost(JSONObject json) throws JSONException {
        super(json, true);
        // URLs are built only when key c is present and ic is positive; otherwise both stay null.
        if (json.has("c") && json.has("ic") && json.getInt("ic") > 0) {
            imageToken = json.getString("c");
            // Only the thumbnail and the first image URL are built, both with the bare token.
            thumbnailUrl = String.format(Locale.US, MetaUpdater.getThumbnailTemplate(), imageToken, token);
            imageUrl = String.format(Locale.US, MetaUpdater.getImageTemplate(), imageToken, token);
        }
        if (json.has("mng_token")) {
            managementToken = json.getString("mng_token");
        }
        // A category missing from the local meta makes loadPosts skip the row like an unreadable one.
        this.category = FullPost.createCategory(json, CategoryRepository.getInstance());
        if (category == null)
            throw new JSONException("Unknown category: " + json.optInt("c1"));
        loadFields(json, category.getFields(FieldScope.DISPLAY));
    }

    public ManagedPost(Cursor cursor) throws JSONException {
        // Column 3 of the row holds the JSON written for the post.
        this(new JSONObject(cursor.getString(3)));
    }

}
