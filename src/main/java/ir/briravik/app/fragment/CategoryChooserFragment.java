/*
 * Lists the categories for the path given in its arguments and lets the user either drill down or
 * pick one. A category with depth above zero opens another instance of this fragment for it,
 * pushed on the back stack with slide animations, so Back walks up the levels. Any other pick
 * returns that category's joined ids to the host activity as RESULT_OK and finishes it. Each level
 * passes its filterType minus one to the next.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ir.briravik.controller.adapter.CategoryListAdapter;
import ir.briravik.post.Category;
import ir.briravik.category.CategoryRepository;

public final class CategoryChooserFragment extends Fragment implements AdapterView.OnItemClickListener {
    protected int filterType;
    private CategoryListAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CategoryRepository categoryRepository = CategoryRepository.getInstance();
        if (this.getArguments() != null) {
            String path = this.getArguments().getString("android.intent.extra.TEXT");
            int categoryFilterType = this.getArguments().getInt("categoryFilterType");
            this.filterType = CategoryConfig.values()[categoryFilterType];
            // Without a path the adapter stays null, so the list is empty and onItemClick is never
            // reached.
            if (path != null) {
                this.adapter = new CategoryListAdapter(this.getActivity(), categoryRepository.findByPath(path), this.filterType);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_category_chooser, container, false);
        listView.setAdapter(this.adapter);
        listView.setSelector(R.drawable.list_item_selector);
        listView.setDrawSelectorOnTop(true);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        int padding = (int) this.getResources().getDimension(R.dimen.choose_category_frame_padding);
        listView.setPadding(padding, padding, padding, padding);
        return listView;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Category category = this.adapter.getCategory(position);
        if (category.depth > 0) {
            // The next level receives this category's joined ids as its path, the same form that
            // findByPath reads in onCreate.
            String ids = category.joinIds();
            Bundle args = new Bundle();
            args.putString("android.intent.extra.TEXT", ids);
            // Each deeper level gets a filterType one lower: a chooser opened with type 2 creates
            // its child with type 1.
            args.putInt("categoryFilterType", this.filterType - 1);
            CategoryChooserFragment categoryChooserFragment = new CategoryChooserFragment();
            categoryChooserFragment.setArguments(args);
            FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            // Adding the transaction to the back stack lets Back restore the previous level
            // instead of leaving the activity.
            transaction.addToBackStack(null);
            // The first two animations play on the forward replace and the last two when Back pops
            // it.
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            transaction.replace(R.id.main, categoryChooserFragment).commit();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("android.intent.extra.TEXT", category.joinIds());
        // The caller reads the joined ids from EXTRA_TEXT.
        this.getActivity().setResult(Activity.RESULT_OK, intent);
        this.getActivity().finish();
    }
}
