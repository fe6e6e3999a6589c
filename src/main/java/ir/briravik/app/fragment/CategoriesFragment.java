package ir.briravik.app.fragment;

import af.briravik.R;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.controller.adapter.CategoryAdapter;
import ir.briravik.util.DeviceInfo;
import ir.briravik.widget.grid.GridSpacingDecoration;

public final class CategoriesFragment extends BaseFragment {
    private RecyclerView recyclerView;

    public static CategoriesFragment newInstance() {
        CategoriesFragment fragment = new CategoriesFragment();
        // setPackage makes the intent resolve only within this package.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("briravik_af://categories/"));
        intent.setPackage("af.briravik");
        fragment.intent = intent;
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.post_grid);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.category_list_columns));
        this.recyclerView.setLayoutManager(layoutManager);
        int spacing =  DeviceInfo.dpToPx(5.0f);
        int spacing1 =  DeviceInfo.dpToPx(5.0f);
        int spanCount = layoutManager.getSpanCount();
        // Spacing is split per span with integer division, so the two side values always add up to
        // spacing. With spacing 10 px and 3 columns the arguments are 5, 6, 4 and 10; with 2
        // columns they are 5, 5, 5 and 10.
        this.recyclerView.addItemDecoration(new GridSpacingDecoration((int) (0.5f * ((float) spacing)), (spanCount - 1) * spacing / spanCount,spacing - ((spanCount - 1) * spacing / spanCount),spacing1));
        this.recyclerView.setHasFixedSize(true);
        // Side padding is the shared list margin plus 5 dp; onConfigurationChanged recomputes the
        // same sum.
        int margin = getResources().getDimensionPixelSize(R.dimen.post_list_margin) + DeviceInfo.dpToPx(5.0f);
        this.recyclerView.setPadding(margin, 0, margin, 0);
        this.recyclerView.setAdapter(new CategoryAdapter(getActivity()));
        setTitle(R.string.categories);
        BriravikApp.getInstance().getAnalyticsHolder();
        AnalyticsTracker.trackScreenView("/categories/");
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int margin = getResources().getDimensionPixelSize(R.dimen.post_list_margin) + DeviceInfo.dpToPx(5.0f);
        this.recyclerView.setPadding(margin, 0, margin, 0);
    }

    @Override
    public final void onRefresh() {
        this.recyclerView.scrollToPosition(0);
    }

    @Override
    public final boolean isReady() {
        // Returns false for an empty grid, where the first fully visible position is -1.
        return ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
    }

}
