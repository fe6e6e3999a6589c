/*
 * Renders a list of FieldOrganizer filters as collapsible rows. Each row has a header with the
 * filter's name and current value, a container holding the organizer's filter view, and check and
 * clear icons that show whether the filter is set. Tapping a header expands that row with a height
 * animation and first collapses whichever row was open. expandedStates keeps an open flag per
 * position, while expandedRow, expandedTitle, expandedArrow and expandedPosition remember the open
 * row's views. Replacing the list through setFilters rebuilds these flags and references to match
 * the new size.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.controller.fieldorganizer.FilterChangeListener;
import ir.briravik.post.Category;
import ir.briravik.category.CategoryRepository;
import ir.briravik.util.SlideDownListener;
import ir.briravik.util.SlideHeightAnimation;
import ir.briravik.util.ViewAnimations;

import java.util.ArrayList;

public final class FilterListAdapter extends BaseAdapter {
    final Context context;
    public FilterCallback filterCallback;
    ArrayList<FieldOrganizer> filters = new ArrayList<>();
    /**
     * Holds one flag per filter position and is kept the same length as filters. The header click
     * handler in getView reads and writes it by position.
     */
    ArrayList<Boolean> expandedStates = new ArrayList<>();
    public Category userData = CategoryRepository.getInstance().rootCategory;
    /**
     * These are the views of the currently expanded row, or null when no row is open. They are
     * used to collapse that row when another header is tapped.
     */
    View expandedRow;
    /**
     * Position of the expanded row, or -1 when no row is open.
     */
    int expandedPosition = -1;
    View expandedTitle;
    ImageView expandedArrow;

    /**
     * Every filter starts collapsed, with one false flag added per filter.
     */
    public FilterListAdapter(Category userData, ArrayList<FieldOrganizer> filters, Context context) {
        this.context = context;
        this.userData = userData;
        this.filters = filters;
        for (int i = 0; i < this.filters.size(); i++) {
            this.expandedStates.add(false);
        }
    }

    /**
     * Swaps the filter list and resets all expansion state, since the old positions no longer
     * apply. For example, going from five filters to three leaves three false flags and no open
     * row.
     */
    public final void setFilters(ArrayList<FieldOrganizer> filters) {
        this.filters = filters;
        this.expandedStates.clear();
        this.expandedRow = null;
        this.expandedTitle = null;
        this.expandedArrow = null;
        this.expandedPosition = -1;
        for (int i = 0; i < this.filters.size(); i++) {
            this.expandedStates.add(false);
        }
    }

    @Override
    public final int getCount() {
        return this.filters.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.filters.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView, so listeners are
        // attached and the filter view is placed into a fresh container each time.
        convertView = LayoutInflater.from(this.context)
              .inflate(R.layout.item_filter_inlist, parent, false);

        final LinearLayout filterContainer = (LinearLayout) convertView.findViewById(R.id.filter_container);
        final ImageView clearIcon = (ImageView) convertView.findViewById(R.id.imageView_clear_filter);
        final ImageView arrow = (ImageView) convertView.findViewById(R.id.imageView_filter_status);
        final ImageView checkIcon = (ImageView) convertView.findViewById(R.id.imageView_check);
        LinearLayout header = (LinearLayout) convertView.findViewById(R.id.filter_header);
        final TextView valueView = (TextView) convertView.findViewById(R.id.textView_selected_filter);
        TextView nameView = (TextView) convertView.findViewById(R.id.textView_filter_name);
        nameView.setText(this.filters.get(position).getField().getTitle().toString());
        valueView.setText(this.filters.get(position).getCurrentFilterValue());
        // The organizer reports changes through this listener, which updates the shown value. The
        // check and clear icons are visible only while isSet is true.
        this.filters.get(position).setFilterModifiedListener(new FilterChangeListener() {
            @Override
            public final void onFilterChanged(String newText, boolean isSet) {
                valueView.setText(newText);
                if (isSet) {
                    checkIcon.setVisibility(View.VISIBLE);
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    checkIcon.setVisibility(View.INVISIBLE);
                    clearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The initial icon state follows isFilterEnabled until a change event arrives.
        if (this.filters.get(position).isFilterEnabled()) {
            checkIcon.setVisibility(View.VISIBLE);
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.INVISIBLE);
            clearIcon.setVisibility(View.INVISIBLE);
        }

        // resets the filter when the clear icon is tapped
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Only the organizer is reset here. Any change to the row's text or icons comes
                // through the listener set above.
                FilterListAdapter.this.filters.get(position).resetFilter();
            }
        });
        // The organizer's filter view spans the container's width and wraps its content height.
        // This container is what the header click collapses and expands.
        filterContainer.addView(this.filters.get(position).getFilterView(),
              new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // An open row collapses: the container shrinks over duration_filter_slide, the
                // value text slides up, the arrow and background revert, and the expanded
                // references are cleared.
                if (FilterListAdapter.this.expandedStates.get(position)) {
                    ViewAnimations.collapse(filterContainer,
                          FilterListAdapter.this.context.getResources()
                                .getInteger(R.integer.duration_filter_slide));
                    FilterListAdapter.this.context.getResources()
                          .getInteger(R.integer.duration_filter_slide);
                    ViewAnimations.slideUp(valueView, FilterListAdapter.this.context);
                    arrow.setImageResource(R.drawable.ic_filter_view_close);
                    ((View) filterContainer.getParent()).setBackgroundColor(
                          ContextCompat.getColor(filterContainer.getContext(), R.color.filter_row_bg));
                    FilterListAdapter.this.expandedRow = null;
                    FilterListAdapter.this.expandedTitle = null;
                    FilterListAdapter.this.expandedArrow = null;
                    FilterListAdapter.this.expandedPosition = -1;
                    FilterListAdapter.this.expandedStates.set(position, false);
                    if (FilterListAdapter.this.filterCallback != null) {
                    }
                } else {
                    // Before this row opens, a different open row is collapsed through the stored
                    // references, and its flag is cleared at expandedPosition.
                    if (FilterListAdapter.this.expandedRow != null) {
                        ViewAnimations.collapse(FilterListAdapter.this.expandedRow,
                              FilterListAdapter.this.context.getResources()
                                    .getInteger(R.integer.duration_filter_slide));
                        View previousTitle = FilterListAdapter.this.expandedTitle;
                        FilterListAdapter.this.context.getResources()
                              .getInteger(R.integer.duration_filter_slide);
                        ViewAnimations.slideUp(previousTitle, FilterListAdapter.this.context);
                        FilterListAdapter.this.expandedArrow
                              .setImageResource(R.drawable.ic_filter_view_close);
                        ((View) FilterListAdapter.this.expandedRow.getParent())
                              .setBackgroundColor(ContextCompat.getColor(filterContainer.getContext(), R
                                    .color.filter_row_bg));
                        FilterListAdapter.this.expandedStates.set(FilterListAdapter.this.expandedPosition,
                              false);
                    }
                    // This row becomes the remembered open row, so that a later tap on another
                    // header can collapse it.
                    FilterListAdapter.this.expandedRow = filterContainer;
                    FilterListAdapter.this.expandedTitle = valueView;
                    FilterListAdapter.this.expandedArrow = arrow;
                    FilterListAdapter.this.expandedPosition = position;

                    // grow the filter row from its current height to its content height
                    int duration = FilterListAdapter.this.context.getResources()
                          .getInteger(R.integer.duration_filter_slide);
                    // The content is measured at the parent's exact width with unbounded height,
                    // which gives the full height it needs when shown.
                    int startHeight = filterContainer.getHeight();
                    View content = filterContainer.getChildAt(0);
                    content.measure(View.MeasureSpec.makeMeasureSpec(((View) filterContainer.getParent()).getWidth(),
                                View.MeasureSpec.EXACTLY),
                          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    // The container is made visible before the animation starts, so the growing
                    // height can be seen.
                    filterContainer.setVisibility(View.VISIBLE);
                    int heightDelta;
                    // The animation grows the container by the gap between its current height and
                    // the measured height. For example, a 40 px container whose content measures
                    // 200 px grows by 160 px. A zero-height container is first set to 1 px and
                    // grows by the full 200.
                    if (startHeight != 0) {
                        filterContainer.getLayoutParams().height = startHeight;
                        heightDelta = content.getMeasuredHeight() - startHeight;
                    } else {
                        filterContainer.getLayoutParams().height = 1;
                        heightDelta = content.getMeasuredHeight();
                    }
                    Animation expandAnimation = new SlideHeightAnimation(heightDelta, startHeight, filterContainer);
                    expandAnimation.setDuration(duration);
                    filterContainer.startAnimation(expandAnimation);

                    FilterListAdapter.this.context.getResources()
                          .getInteger(R.integer.duration_filter_slide);
                    Animation slideDown = AnimationUtils.loadAnimation(FilterListAdapter.this.context,
                          R.anim.slide_down);
                    slideDown.setAnimationListener(new SlideDownListener(valueView));
                    valueView.startAnimation(slideDown);

                    // The open state is shown by the open arrow and a white background, and the
                    // flag for this position is set to true.
                    arrow.setImageResource(R.drawable.ic_filter_view_open);
                    ((View) filterContainer.getParent()).setBackgroundColor(Color.WHITE);
                    FilterListAdapter.this.expandedStates.set(position, true);
                }
            }
        });

        return convertView;
    }
}
