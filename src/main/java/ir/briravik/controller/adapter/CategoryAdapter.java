/*
 * Shows the child categories of the repository's root category, selected by
 * CategoryConfig.listType, in a RecyclerView. The list is fetched once in the constructor. For
 * each row, onBindViewHolder fills a CategoryIconViewHolder with the category name, an optional
 * red badge, an icon glyph and a fixed row height. Tapping the row's selector view starts the
 * activity for that category's deep link.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import ir.briravik.app.fragment.CategoryConfig;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.post.Category;
import ir.briravik.category.CategoryRepository;
import ir.briravik.util.FontUtils;

import java.util.HashMap;
import java.util.List;

public final class CategoryAdapter extends Adapter {
    private final List<Category>       categories;
    private final int                  itemHeight;
    private final Spannable            newBadge;
    /**
     * Maps a category id to the string resource that holds its icon glyph. When a row is bound,
     * ids that are not in the map fall back to ico_job.
     */
    private final HashMap<Integer, Integer> iconMap = new HashMap<>();
    Context context;

    public CategoryAdapter(Context context) {
        this.context = context;
        this.categories = CategoryRepository.getInstance().getChildren(CategoryRepository.getInstance().rootCategory, CategoryConfig.listType);
        // getDimension returns pixels as a float, and the cast truncates it; for example, 56.7
        // becomes 56.
        itemHeight = (int) (context.getResources().getDimension(R.dimen.category_list_item_height));
        iconMap.put(143, R.string.ico_office);
        iconMap.put(67,  R.string.ico_truck);
        iconMap.put(2,   R.string.ico_cabinet);
        iconMap.put(12,  R.string.ico_alarm);
        iconMap.put(1,   R.string.ico_mobile);
        iconMap.put(38,  R.string.ico_dice);
        iconMap.put(79,  R.string.ico_biz);
        iconMap.put(151, R.string.ico_social);
        iconMap.put(191, R.string.ico_job);
        iconMap.put(125, R.string.ico_services);

        // The badge is built once and colored red over its whole length, so every row that needs
        // it can append the same spannable.
        String newSpan = context.getResources().getString(R.string.new_span);
        newBadge = new SpannableString(newSpan);
        newBadge.setSpan(new ForegroundColorSpan(Color.RED), 0, newSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.item_category_item, parent, false);

        return new CategoryIconViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        final CategoryIconViewHolder viewHolder = (CategoryIconViewHolder) holder;
        final Category category = this.categories.get(position);
        viewHolder.nameView.setText(category.getName());
        // Categories whose JSON carries "new": true get a space and the red badge after the name.
        // A missing key counts as false.
        if (category.json.optBoolean("new", false)) {
            viewHolder.nameView.append(" ");
            viewHolder.nameView.append(newBadge);
        }
        // Looks the id up in iconMap. For example, an id of 67 yields ico_truck, and an id absent
        // from the map yields ico_job.
        int id = iconMap.get(category.getId()) != null ? iconMap.get(category.getId()) : R.string.ico_job;
        // The icon is a string passed to FontUtils.setPersianText on a TextView, not a drawable.
        FontUtils.setPersianText(viewHolder.iconView, this.context.getString(id));

        // Every row takes the full width and the itemHeight read in the constructor.
        viewHolder.itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));

        // The listener is set on the selector view rather than on itemView.
        viewHolder.selectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The intent is built from the category's joined ids and started from the
                // adapter's context.
                Intent intent = DeepLinkIntents.categoryIntent(category.joinIds());
                CategoryAdapter.this.context.startActivity(intent);
            }
        });
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final int getItemCount() {
        return categories.size();
    }

}
