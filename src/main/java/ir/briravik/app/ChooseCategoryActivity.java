/*
 * Shows a CategoryChooserFragment that starts either at the root category or at the category found
 * by a path given in EXTRA_TEXT. A search box lets the user jump to another category through its
 * suggestions. Every display goes through showCategory, which passes the joined ids and the
 * caller's "categoryFilterType" to a new fragment that replaces R.id.main. Only picks from the
 * suggestions are added to the back stack, so Back returns from a suggestion to the category shown
 * before it.
 */
package ir.briravik.app;

import af.briravik.R;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import ir.briravik.app.fragment.CategoryChooserFragment;
import ir.briravik.controller.adapter.SuggestionAdapter;
import ir.briravik.post.Category;
import ir.briravik.post.City;
import ir.briravik.category.CategoryRepository;
import ir.briravik.widget.SearchSuggestionTextView;

public class ChooseCategoryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_category);

        // The caller chooses the label resource for suggestions; the default is search_in_.
        int suggestionTextRes = getIntent().getIntExtra("briravik.intent.EXTRA_SUGGESTION_TEXT_RES", R.string.search_in_);

        SearchSuggestionTextView searchView = (SearchSuggestionTextView) findViewById(R.id.search);
        // Suggestions are requested once three characters have been typed.
        searchView.setThreshold(3);
        searchView.setLoadingIndicator((ProgressBar) findViewById(R.id.progressBar));
        searchView.setAdapter(new SuggestionAdapter(this, suggestionTextRes));
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The suggested category is shown by its joined ids.
                showCategory(CategoryRepository.getInstance().findById(((City) parent.getItemAtPosition(position)).cityId).joinIds(), true);
            }
        });
        Category startCategory = CategoryRepository.getInstance().rootCategory;
        // getExtras() must not be null, so the caller has to pass at least one extra; showCategory
        // reads the extras as well. When a path is given, the search box is hidden.
        if (getIntent().getExtras().getString("android.intent.extra.TEXT") != null) {
            startCategory = CategoryRepository.getInstance().findByPath(getIntent().getExtras().getString("android.intent.extra.TEXT"));
            searchView.setVisibility(View.GONE);
        }
        // The first fragment is not added to the back stack, so Back from it leaves the activity.
        showCategory(startCategory.joinIds(), false);
    }

    final void showCategory(String joinedIds, boolean addToStackHistory) {
        Bundle bundle = new Bundle();
        bundle.putString("android.intent.extra.TEXT", joinedIds);
        // The filter type is 0 when the caller did not give one.
        bundle.putInt("categoryFilterType", getIntent().getExtras().getInt("categoryFilterType"));

        CategoryChooserFragment fragment = new CategoryChooserFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (addToStackHistory)
            transaction.addToBackStack(null);
        transaction.replace(R.id.main, fragment).commit();
    }
}
