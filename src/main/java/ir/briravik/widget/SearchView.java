/*
 * Search bar that sends a suggestion request to the API on every text edit, using the typed query
 * and the stored city. It shows the returned choices in a list that slides down under a dimmed
 * backdrop while the field has focus. Tapping a choice or submitting the text dismisses the bar
 * and starts a search screen through DeepLinkIntents. The screen's query, filter and category come
 * from the PagedPostListAdapter. setActivity and setPostListAdapter must be called before any
 * launch, submit or keyboard hiding, since those read activity and postListState.
 */
package ir.briravik.widget;

import af.briravik.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.TransitionDrawable;
import android.speech.RecognizerIntent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import ir.briravik.analytics.AnalyticsManager;
import ir.briravik.analytics.EventBuilder;
import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.c.field.FilterOperator;
import ir.briravik.c.location.Place;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.controller.adapter.SearchSuggestionAdapter;
import ir.briravik.controller.postlist.PagedPostListAdapter;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.network.ApiClient;
import ir.briravik.post.Category;
import ir.briravik.post.ListIndicator;
import ir.briravik.post.PostListType;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.util.HideOnEndListener;
import ir.briravik.util.ShowOnStartListener;
import ir.briravik.util.KeyboardUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the suggestion request's result through RequestCallback, on success or failure.
 */
public class SearchView extends RelativeLayout implements RequestCallback {

    public EditText searchEditText;
    public RecyclerView suggestionList;
    /**
     * Current list's query, filter and category. Submitting compares against it, and
     * restoreSearchText resets the field to it.
     */
    PagedPostListAdapter postListState;
    SearchSuggestionAdapter suggestionAdapter;
    /**
     * Hash code of the latest suggestion request. It is used to cancel that request when the next
     * one starts, and it is null before the first.
     */
    Object requestTag;
    /**
     * Launches search screens and voice search, and is passed when hiding the keyboard; null until
     * setActivity is called.
     */
    Activity activity;
    View searchLayout;
    ImageButton searchButton;
    ProgressBar progressBar;
    ImageView clearButton;
    private View backgroundBlack;
    private View suggestionDivider;

    public SearchView(Context context) {
        super(context);
        initViews(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // In a layout editor nothing is inflated, so every view field stays null.
        if (!isInEditMode()) {
            inflate(context, R.layout.view_search, this);
            searchLayout = findViewById(R.id.search_layout);
            searchEditText = (EditText) findViewById(R.id.search);
            clearButton = (ImageView) findViewById(R.id.clear_txt);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchEditText.setText("");
                }
            });

            searchButton = (ImageButton) findViewById(R.id.searchButton);
            // The search button stays hidden until the field holds text; requestSuggestions
            // toggles it afterward.
            searchButton.setVisibility(INVISIBLE);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitSearch();
                }
            });

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            backgroundBlack = findViewById(R.id.background_black);
            suggestionDivider = findViewById(R.id.suggestion_list_divider);

            ImageButton micButton = (ImageButton) findViewById(R.id.voiceSearchButton);
            PackageManager packageManager = context.getPackageManager();
            // Voice search is offered only when some installed activity handles the speech
            // recognition intent; otherwise the mic is removed.
            List<ResolveInfo> activities = packageManager.queryIntentActivities(
                    new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            if (activities.size() == 0) {
                micButton.setVisibility(GONE);
            } else {
                micButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startVoiceSearch();
                    }
                });
            }

            suggestionAdapter = new SearchSuggestionAdapter();
            suggestionAdapter.itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click is logged before openSuggestion runs, while the adapter still
                    // holds the list the user tapped in.
                    logSuggestionClick(position);
                    openSuggestion(suggestionAdapter.getSuggestion(position).toJsonArray());
                }
            };

            suggestionList = (RecyclerView) findViewById(R.id.list_suggestion);
            suggestionList.setLayoutManager(new LinearLayoutManager(this.getContext()));
            suggestionList.setAdapter(suggestionAdapter);

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence cs, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Every edit sends a request, including edits made by setSearchText and
                    // restoreSearchText.
                    requestSuggestions();
                }
            });
            searchEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Any editor action submits, whatever its actionId; returning true consumes
                    // the event.
                    submitSearch();
                    return true;
                }
            });
            searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    if (isFocused) {
                        startFocusTransition();
                    } else {
                        resetFocusTransition();
                    }
                }
            });
            searchEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestSuggestions();
                }
            });
            backgroundBlack.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true consumes the touch, so views under the dimmed backdrop do not
                    // receive it.
                    hideSuggestions();
                    return true;
                }
            });
        }
    }

    private void logSuggestionClick(int position) {
        // The event records the whole list shown along with the chosen offset, action and name.
        // Any failure while building or tracking it is swallowed, so the suggestion still opens.
        JSONArray choices = new JSONArray();
        for (ListIndicator suggestion : suggestionAdapter.suggestions) {
            choices.put(suggestion.toJsonObject());
        }
        try {
            EventBuilder event = new EventBuilder().setAction("action_click_category_suggestion")
                    .put("category_suggestion_choice_offset", Integer.valueOf(position))
                    .put("category_suggestion_choice_action", suggestionAdapter.getSuggestion(position).toJsonArray())
                    .put("category_suggestion_choice_name", suggestionAdapter.getSuggestion(position).displayText)
                    .put("category_suggestion_choices", choices);
            AnalyticsManager.getInstance().track(event);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the search intent from the suggestion's filter array: query, joined category ids
     * (null when no category is found) and the organized filter JSON. The field is reset to the
     * current list's query before launch.
     */
    private void openSuggestion(JSONArray filters) {
        dismissSearch();
        Activity context = (Activity) getContext();
        Category category = DeepLinkIntents.extractCategory(filters);
        String categoryIds = category != null ? category.joinIds() : null;
        Intent intent = DeepLinkIntents.searchIntent(DeepLinkIntents.extractSearchQuery(filters), categoryIds,
                FieldOrganizer.buildJsonArrayFilterQuery(category, context, filters).toString());
        restoreSearchText();
        activity.startActivity(intent);
    }

    private void requestSuggestions() {
        Editable text = searchEditText.getText();
        if (text.length() >= 0) {
            String query = text.toString();
            try {
                // Two filters are sent: the query text, and the stored city's level keyed to its
                // id.
                JSONArray filters = new JSONArray();
                filters.put(FieldOrganizer.toJSONObject("query", FilterOperator.EQUAL, query));
                Place location = PlaceDataSource.getInstance().getStoredCity();
                filters.put(FieldOrganizer.toJSONObject(location.getLevel(), FilterOperator.EQUAL,
                        Integer.valueOf(location.getId())));
                // The progress bar shows until onSuccess or onFailure hides it.
                progressBar.setVisibility(VISIBLE);
                JsonRpcRequest request = new JsonRpcRequest(ApiMethod.GET_PREDICTION_HTML, this, new Object[]{filters});
                // The previous request is cancelled, so only the latest one's response reaches this view.
                ApiClient.getInstance().cancelAll(requestTag);
                // The tag is the request's hash code, boxed to an Integer, and is the value
                // cancelAll receives on the next edit.
                requestTag = request.hashCode();
                ApiClient.getInstance().enqueue(request);
            } catch (Exception e) {
            }
        } else {
            hideSuggestions();
        }
        // Both buttons appear only when the field holds text; for an empty field they become GONE.
        clearButton.setVisibility(text.length() > 0 ? VISIBLE : GONE);
        searchButton.setVisibility(text.length() <= 0 ? GONE : VISIBLE);
    }

    private void startFocusTransition() {
        ((TransitionDrawable) searchLayout.getBackground()).startTransition(100);
    }

    private void resetFocusTransition() {
        ((TransitionDrawable) searchLayout.getBackground()).resetTransition();
    }

    /**
     * A launch happens only when the typed query differs from the current list's query; an
     * identical query only dismisses the bar. The current list must have a category, since its ids
     * are joined into the intent. The field is reset to the old query before the new screen
     * starts.
     */
    public final void submitSearch() {
        dismissSearch();
        String query = searchEditText.getText().toString();
        if (!query.equals(postListState.query)) {
            restoreSearchText();
            String filter = postListState.filterQuery;
            activity.startActivity(DeepLinkIntents.searchIntent(query, postListState.category.joinIds(), filter));
        }
    }

    /**
     * Only search lists show the bar. The focus is cleared after setting the text, so the
     * suggestion request that the edit sends does not pop the list open; onSuccess shows it only
     * while the field is focused.
     */
    public void setPostListAdapter(PagedPostListAdapter postListAdapter) {
        this.postListState = postListAdapter;
        if (postListAdapter.postListType == PostListType.SEARCH_LIST) {
            this.setVisibility(VISIBLE);
            setSearchText(postListState.query);
            searchEditText.clearFocus();
        } else {
            this.setVisibility(GONE);
        }
    }

    final void restoreSearchText() {
        setSearchText(postListState.query);
    }

    /**
     * Null is written as an empty string, which still triggers a suggestion request through the
     * text watcher.
     */
    public void setSearchText(String text) {
        if (text == null) {
            text = "";
        }
        searchEditText.setText(text);
    }

    /**
     * Clearing focus also resets the background transition through the focus listener.
     */
    public final void dismissSearch() {
        searchEditText.clearFocus();
        hideSuggestions();
        KeyboardUtils.hideKeyboard(activity);
    }

    final void hideSuggestions() {
        // The slide-up runs only when the list is on screen. The divider and backdrop are hidden
        // at once in every case.
        if (suggestionList.isShown()) {
            View sugList = suggestionList;
            Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
            slideUp.setDuration(150);
            slideUp.setAnimationListener(new HideOnEndListener(sugList));
            sugList.startAnimation(slideUp);
        }
        suggestionDivider.setVisibility(INVISIBLE);
        backgroundBlack.setVisibility(INVISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(INVISIBLE);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(ApiMethod method, Object response) {
        hideProgress();
        try {
            JSONObject result = (JSONObject) response;
            JSONArray choices = result.getJSONArray("choices");
            List<ListIndicator> suggestions = ListIndicator.fromJsonArray(choices);
            if (suggestions.size() > 0) {
                suggestionAdapter.suggestions = suggestions;
                suggestionAdapter.notifyDataSetChanged();
                if (searchEditText.isFocused() && suggestionAdapter.getItemCount() != 0) {
                    if (!suggestionList.isShown()) {
                        View sugList = this.suggestionList;
                        Animation slideDown = AnimationUtils.loadAnimation(getContext(),
                                R.anim.slide_down_from_top);
                        slideDown.setDuration(150);
                        slideDown.setAnimationListener(new ShowOnStartListener(sugList));
                        sugList.startAnimation(slideDown);
                    }
                    suggestionDivider.setVisibility(View.VISIBLE);
                    backgroundBlack.setVisibility(View.VISIBLE);
                }
            } else {
                hideSuggestions();
            }
        } catch (JSONException e) {
            this.hideSuggestions();
        }
    }

    @Override
    public final void onStringResponse(ApiMethod method, String response) {
    }

    @Override
    public final void onFailure(ApiMethod method, VolleyError error) {
        hideProgress();
    }


    /**
     * One-element array holding the latest request's tag, or null before any request.
     */
    public Object[] getRequestTags() {
        return new Object[]{ requestTag };
    }

    private void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Recognition is requested for the fa_IR locale with free-form speech and a prompt taken
        // from resources.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa_IR");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getContext().getString(R.string.voice_search_message));
        try {
            BriravikApp.getInstance().getAnalyticsHolder();
            AnalyticsTracker.trackScreenView("voiceSearch/Start");
            // The recognizer's result goes back to the activity under request code 204.
            activity.startActivityForResult(intent, 204);
        } catch (ActivityNotFoundException e) {
            // When no recognizer activity exists, a NotSupported screen view is logged and a short
            // toast tells the user.
            BriravikApp.getInstance().getAnalyticsHolder();
            AnalyticsTracker.trackScreenView("voiceSearch/NotSupported");
            Toast.makeText(getContext().getApplicationContext(),
                    getContext().getString(R.string.voice_search_not_supported_message), Toast.LENGTH_SHORT).show();
        }
    }
}
