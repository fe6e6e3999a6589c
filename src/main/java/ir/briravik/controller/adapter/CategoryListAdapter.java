/*
 * Supplies list rows for categories: either the children of a given category filtered by a mode,
 * or a fixed list passed in. getView inflates a row layout chosen at construction and reuses rows
 * through CategoryViewHolder. It fills in the name, an optional currency label and an arrow, and
 * tags each row with the category's joined ids. The children and the root category come from
 * CategoryRepository.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.briravik.app.BriravikApp;
import ir.briravik.app.fragment.CategoryConfig;
import ir.briravik.post.Category;
import ir.briravik.category.CategoryRepository;
import ir.briravik.util.FontUtils;

import java.util.List;

public final class CategoryListAdapter extends BaseAdapter {
    private final int layoutResId;
    private final List<Category> categories;
    private final LayoutInflater inflater;
    /**
     * Set to true when the adapter is built for the repository's root category. The list
     * constructor leaves it false.
     */
    boolean isDefaultCategory = false;
    protected int mode;
    /**
     * Supplies the "crncy" currency label shown beside monetary categories in new-post mode.
     */
    private final SharedPreferences preferences = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);

    public CategoryListAdapter(final Context context, Category category, int mode) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = mode;
        isDefaultCategory = category.equals(CategoryRepository.getInstance().rootCategory);
        categories = CategoryRepository.getInstance().getChildren(category, this.mode);
        layoutResId = (mode == CategoryConfig.MODE_NEW_POST) ?
                R.layout.item_category_new_post : R.layout.item_category;
    }

    /**
     * This constructor leaves mode at its default of 0 and always uses the bookmark row layout.
     */
    public CategoryListAdapter(final Context context, final List<Category> subCategories) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        categories = subCategories;
        layoutResId = R.layout.item_category_bookmark;
    }

    @Override
    public final int getCount() {
        return categories.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getCategory(position);
    }

    public final Category getCategory(final int position) {
        return categories.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return categories.get(position).getId();
    }

    @Override
    public final View getView(final int position, View convertView,
                              final ViewGroup parent) {
        final Category category = categories.get(position);
        CategoryViewHolder holder;
        // A recycled view is reused only when its plain tag is a CategoryViewHolder. The keyed tag
        // set further down is stored separately and does not replace it.
        if ((convertView == null) || !(convertView.getTag() instanceof CategoryViewHolder)) {
            convertView = inflater.inflate(layoutResId, null);
            holder = new CategoryViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        holder.nameView.setText(category.getName());
        holder.nameView.setSelected(true);
        // The currency label appears only in new-post mode and only for monetary categories. It
        // shows the saved currency or the default currency string, and layouts without a purchase
        // view skip this step.
        if (holder.purchaseView != null && mode == CategoryConfig.MODE_NEW_POST) {
            if (category.isMonetary() && mode != CategoryConfig.MODE_PURCHASE) {
                holder.purchaseView.setVisibility(View.VISIBLE);
                ((TextView) holder.purchaseView).setText(this.preferences.getString("crncy", convertView.getContext().getString(R.string.default_currency)));
            } else {
                holder.purchaseView.setVisibility(View.GONE);
            }
        }
        // Categories with depth above zero show the arrow unless the mode is MODE_NO_ARROW. In
        // that mode, the arrow keeps whatever visibility the layout or the recycled row left.
        if (holder.arrowView != null && mode != CategoryConfig.MODE_NO_ARROW) {
            if (category.depth > 0) {
                holder.arrowView.setVisibility(View.VISIBLE);
            } else {
                holder.arrowView.setVisibility(View.GONE);
            }
        }
        convertView.setTag(R.string.tag_id_cat_id, category.joinIds());
        FontUtils.applyDefaultFont(convertView);
        return convertView;
    }

}
