/*
 * Keeps the stored business card up to date by writing the card's field list into the "fields"
 * table, one JSON string per row, and replacing whatever was there. The data comes either from a
 * JSON file bundled as a raw resource or from a JSON-RPC request to the server. Both paths end in
 * saveBusinessCard, which lets only one replacement run at a time and hands the work to a
 * short-lived instance that holds the database handle.
 */
package ir.briravik.business;

import af.briravik.R;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.VolleyError;

import ir.briravik.app.BriravikApp;
import ir.briravik.business.db.BusinessDatabase;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCardRepository {
    private static final String TAG = BusinessCardRepository.class.getName();
    private static boolean saving = false;
    private final SQLiteDatabase database;

    /**
     * A null argument selects the app's own BusinessDatabase, opened writable, and the network
     * path relies on this by always passing null.
     */
    private BusinessCardRepository(SQLiteDatabase database) {
        // create a new database or use existing one
        if (database == null) {
            database = BusinessDatabase.getInstance(BriravikApp.getInstance()).getWritableDatabase();
        }
        this.database = database;
    }

    /**
     * Returns true only when this call did the save. If another save already holds the flag, it
     * returns false at once and writes nothing. JSON errors from replaceFields pass up to the
     * caller.
     */
    public static boolean saveBusinessCard(SQLiteDatabase database, JSONObject responseJson) throws JSONException {
        boolean startSaving = false;
        synchronized (BusinessCardRepository.class) {
            if (!saving) {
                saving = true;
                startSaving = true;
            }
        }
        try {
            if (startSaving) {
                // save new card
                BusinessCardRepository repository = new BusinessCardRepository(database);
                repository.replaceFields(responseJson);
                // mark operation successful
                return true;
            }
            return false;
        } finally {
            // The flag is cleared even when replaceFields throws, so a failed save does not block
            // later ones.
            synchronized (BusinessCardRepository.class) {
                saving = false;
            }
        }
    }

    /**
     * Joins the resource's lines without separators before parsing. A read error, a parse error or
     * a busy save each give false and leave the table unchanged.
     */
    private static boolean loadBundledCard(SQLiteDatabase database) {
        try {
            InputStream inputStream = BriravikApp.getInstance().getResources().openRawResource(R.raw.latest_business);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            inputStream.close();
            JSONObject responseJson = new JSONObject(sb.toString());
            return BusinessCardRepository.saveBusinessCard(database, responseJson);
        } catch (JSONException | IOException e) {
            // ignore this error
        }
        return false;
    }

    /**
     * Does nothing when offline. The request is asynchronous, and only a successful response is
     * used: it is re-parsed from its string form and saved. Failures, string responses and
     * unparsable bodies are dropped, so the stored card stays as it was.
     */
    public static void fetchLatestCard() {
        if (ApiClient.isNetworkAvailable(BriravikApp.getInstance())) {
            // fetch card
            JsonRpcRequest lastCardRequest = new JsonRpcRequest(ApiMethod.BUSINESS_MANAGE_CARD, new RequestCallback() {
                @Override
                public void onStringResponse(ApiMethod method, String response) {

                }

                @Override
                public void onSuccess(ApiMethod method, Object response) {
                    try {
                        JSONObject responseJson = new JSONObject(response.toString());
                        saveBusinessCard(null, responseJson);
                    } catch (JSONException ignore) {

                    }
                }

                @Override
                public void onFailure(ApiMethod method, VolleyError error) {

                }
            }, "");
            ApiClient.getInstance().enqueue(lastCardRequest);
        }
    }

    /**
     * Expects data shaped like {"business_card": {"fields": [...]}}; with three entries in fields,
     * the table ends with exactly three rows. The transaction is marked successful only after
     * every insert, so a missing key or a bad entry rolls back the delete and the old rows
     * survive.
     */
    private boolean replaceFields(JSONObject data) throws JSONException {
        boolean transactionBegun = false;
        try {
            database.beginTransaction();
            // Set only after beginTransaction returns, so endTransaction is never called for a
            // transaction that was not opened.
            transactionBegun = true;

            //delete all previous fields
            database.delete("fields", null, null);

            JSONArray fields = data.getJSONObject("business_card").getJSONArray("fields");
            for (int i = 0; i < fields.length(); i++) {
                JSONObject fieldJson = fields.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("data", fieldJson.toString());
                database.insert("fields", null, values);
            }
            database.setTransactionSuccessful();
            return true;
        } finally {
            if (transactionBegun) {
                database.endTransaction();
            }
        }
    }

    // fills the database from the bundled card, then asks the server for the latest one
    public static void initialize(SQLiteDatabase sqLiteDatabase) {
        loadBundledCard(sqLiteDatabase);
        // Runs after the bundled load has finished, so the server's card replaces the bundled one
        // when it arrives. It writes to the default database, not to the one passed here.
        fetchLatestCard();
    }
}
