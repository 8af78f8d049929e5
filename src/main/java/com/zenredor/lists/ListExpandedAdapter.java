/*
 * Feeds a RecyclerView with sticky section headers from two lists: a featured list shown first,
 * then a main list that is deduplicated whenever it is assigned. Positions below premiumItemsCount
 * map into the featured list and later ones are shifted into the main list, and getItem,
 * getItemCount and getHeaderId all depend on that offset. Each row is bound from its model's text,
 * image and promotion flag, and the layout string decides which optional fields appear. Headers
 * group rows by first letter, or, when sorting is on, by the selected sort key's field value or
 * group value. Featured rows get no header.
 */
package com.zenredor.lists;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.fragments.SortFragment;
import com.zenredor.ui.ListHeaderHolder;
import com.zenredor.util.FontContainer;
import com.zenredor.util.UIUtils;
import com.zenredor.util.model.GenericModel;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ListExpandedAdapter extends RecyclerView.Adapter<ListExpandedAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<ListHeaderHolder> {

    public static final String TAG = "com.zenredor.lists.ListExpandedAdapter";
    /**
     * Main rows, shown after the featured ones. The constructor and setArrayList replace it with a
     * deduplicated copy.
     */
    private List<GenericModel> arrayList = new ArrayList<>();
    /**
     * Featured rows shown at the top. setArrayList caches its size in premiumItemsCount, so the
     * two must be changed together.
     */
    private List<GenericModel> featuredArrayList = new ArrayList<>();
    private LayoutInflater mInflater;
    private OnListExpandedAdapterListener onListExpandedAdapterListener;
    /**
     * Compared case-insensitively with "attendee_list", "product_list" and "exhibitor_list" to
     * choose the optional middle line and image.
     */
    private String layout;
    /**
     * When true, header ids and texts come from the selected sort key instead of the first letter
     * of the top text.
     */
    private boolean isSorted = false;
    private boolean isGroupSorted = false;
    ArrayList<String> previousStartName = new ArrayList<>();
    /**
     * Offset of the main list within adapter positions. It stays zero until setArrayList runs, so
     * after the constructor alone every position maps straight into arrayList.
     */
    private int premiumItemsCount;

    public ListExpandedAdapter(Context context, List<GenericModel> arrayList, String layout, OnListExpandedAdapterListener onListExpandedAdapterListener) {
        this.mInflater = LayoutInflater.from(context);
        this.layout = layout;
        this.arrayList = removeDuplicates(arrayList);
        this.onListExpandedAdapterListener = onListExpandedAdapterListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item_expanded_list_top_tv)
        TextView itemExpandedListTopTv;
        @Bind(R.id.item_expanded_list_middle_tv)
        TextView itemExpandedListMiddleTv;
        @Bind(R.id.item_expanded_list_bottom_tv)
        TextView itemExpandedListBottomTv;
        @Bind(R.id.item_expanded_list_ll)
        LinearLayout itemExpandedListLl;
        @Bind(R.id.item_expanded_list_fl)
        FrameLayout itemExpandedListFl;
        @Bind(R.id.badge_featured)
        TextView badgeFeatured;
        @Bind(R.id.item_expanded_list_iv)
        ImageView image;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Widens the title's right margin to 150dp so the text clears the visible badge. hideBadge
         * puts it back to 60dp.
         */
        private void showBadge(){
            badgeFeatured.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) itemExpandedListTopTv.getLayoutParams();
            titleParams.rightMargin = UIUtils.dpToPx(150);
            // Passing the params back to setLayoutParams requests a new layout, which makes the
            // changed margin take effect.
            itemExpandedListTopTv.setLayoutParams(itemExpandedListTopTv.getLayoutParams());
        }
        private void hideBadge(){
            badgeFeatured.setVisibility(View.GONE);
            FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) itemExpandedListTopTv.getLayoutParams();
            titleParams.rightMargin = UIUtils.dpToPx(60);
            itemExpandedListTopTv.setLayoutParams(itemExpandedListTopTv.getLayoutParams());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_profile, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final GenericModel generic = getItem(position);
        // Recycled holders may still have views hidden from an earlier row, so every text view is
        // made visible again before the per-field checks.
        viewHolder.itemExpandedListTopTv.setVisibility(View.VISIBLE);
        viewHolder.itemExpandedListMiddleTv.setVisibility(View.VISIBLE);
        viewHolder.itemExpandedListBottomTv.setVisibility(View.VISIBLE);

        // Both branches run on every bind, so a recycled holder never keeps the badge or margin
        // from its previous row.
        if (generic.isPromoted()) {
            viewHolder.showBadge();
        }else{
            viewHolder.hideBadge();
        }

        FontContainer.setFont(App.latoBold, viewHolder.badgeFeatured, viewHolder.itemExpandedListTopTv);
        FontContainer.setFont(App.latoRegular, viewHolder.itemExpandedListMiddleTv, viewHolder.itemExpandedListBottomTv);
        viewHolder.badgeFeatured.setText(App.data.getTranslation().promotedThingLabel);

        if(generic.getmTopTextView() != null && generic.getmTopTextView().length() != 0){
            viewHolder.itemExpandedListTopTv.setText(generic.getmTopTextView());
        }else{
            viewHolder.itemExpandedListTopTv.setVisibility(View.GONE);
        }

        if (generic.getmBottomTextView() != null && generic.getmBottomTextView().length() != 0) {
            viewHolder.itemExpandedListMiddleTv.setVisibility(View.VISIBLE);
            viewHolder.itemExpandedListMiddleTv.setText(generic.getmBottomTextView());
        } else {
            viewHolder.itemExpandedListMiddleTv.setVisibility(View.GONE);
        }

        UIUtils.setCompoundDrawablesGlobalTint(viewHolder.badgeFeatured);

        // Whatever the block above set, from here the middle line shows the default meeting
        // location only for "exhibitor_list" rows that have one. For any other layout it is
        // hidden.
        if (layout != null && layout.equalsIgnoreCase("exhibitor_list")) {
            if (generic.getmDefaultMeetingLocation() != null){
                viewHolder.itemExpandedListMiddleTv.setVisibility(View.VISIBLE);
                viewHolder.itemExpandedListMiddleTv.setText(generic.getmDefaultMeetingLocation());
            }else{
                viewHolder.itemExpandedListMiddleTv.setVisibility(View.GONE);
            }
        }else{
            viewHolder.itemExpandedListMiddleTv.setVisibility(View.GONE);
        }

        // The bottom line falls back from the bottom text to the summary. For example, empty
        // bottom text with the summary "Booth tour" shows "Booth tour"; if both are empty, the
        // line is hidden.
        if (!TextUtils.isEmpty(generic.getmBottomTextView())) {
            viewHolder.itemExpandedListBottomTv.setText(generic.getmBottomTextView());
        }else if (!TextUtils.isEmpty(generic.getmSummaryTextView())) {
            viewHolder.itemExpandedListBottomTv.setText(generic.getmSummaryTextView());
        }else{
            viewHolder.itemExpandedListBottomTv.setVisibility(View.GONE);
        }

        if (layout != null && (layout.equalsIgnoreCase("attendee_list") || layout.equalsIgnoreCase("product_list") || layout.equalsIgnoreCase("exhibitor_list"))) {
            viewHolder.image.setVisibility(View.VISIBLE);

            // A null, empty or whitespace-only URL loads the placeholder drawable without rounded
            // corners.
            if (generic.getmImageUrl() != null && !TextUtils.isEmpty(generic.getmImageUrl().trim())) {
                App.loadImage(viewHolder.image, generic.getmImageUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS, true);
            } else {
                App.loadImage(viewHolder.image, R.drawable.image_placeholder, App.IMAGE_TRANSFORM_TYPE.NONE, true);
            }

        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        // The listener captures the position at bind time, and that position counts the featured
        // rows, so the listener receives adapter positions, not main-list indices.
        viewHolder.itemExpandedListFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onListExpandedAdapterListener.onItemPressed(position);
            }
        });
    }

    /**
     * Returns -1, which the sticky-header library treats as no header, for featured rows and for
     * rows with empty top text. When sorted, the id is the absolute hash of the edge-trimmed sort
     * value or group value, or 0 if that value is empty. When unsorted, the id is the alphabet
     * index of the first letter: "banana" gives 1, and a first character that is not a letter
     * gives -1.
     */
    @Override
    public long getHeaderId(int position) {
        if (position < premiumItemsCount || TextUtils.isEmpty(arrayList.get(position - premiumItemsCount).getmTopTextView())) {
            return -1;
        } else {
            if(isSorted){
                String headerName = SortFragment.GROUP_FILTER.equals(App.data.getSelectedListSortKey()) ? getGroupValue(getItem(position)) : getItem(position).getFieldValue(App.data.getSelectedListSortKey().getSearchFilterKey()).replaceAll("(^\\h*)|(\\h*$)", "");
                if (TextUtils.isEmpty(headerName))
                    return 0;
                return Math.abs(headerName.hashCode());
            }else{
                return "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toLowerCase().indexOf(getItem(position).getmTopTextView().substring(0, 1).toLowerCase());
            }
        }
    }

    /**
     * Tries the selected sort key's group ids in order and returns the model's first non-empty
     * value. Otherwise it returns the last value looked up, which is empty or null, or "" when the
     * id list is null or empty.
     */
    private String getGroupValue(GenericModel genericModel) {
        List<Long> groupIds = App.data.getSelectedListSortKey().getGroupSortIds();
        String value = "";
        if (groupIds != null && !groupIds.isEmpty()) {
            for(long id: groupIds) {
                value = genericModel.getGroupValue(id);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }
        return value;
    }

    @Override
    public ListHeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Inflated without a parent, so the XML root's layout params are not applied.
        // onBindHeaderViewHolder sets the width explicitly instead.
        View view = mInflater.inflate(R.layout.item_header_text, null);
        view.setTag("header");
        return new ListHeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(ListHeaderHolder holder, int position) {
        // Mirrors getHeaderId: the no-value label when the id is 0, the group value or field value
        // when sorted, and otherwise the upper-cased first letter. Rows with empty top text keep
        // the holder's previous text.
        GenericModel genericModel = getItem(position);
        if (!TextUtils.isEmpty(genericModel.getmTopTextView())){
            if(isSorted){
                if(getHeaderId(position) == 0){
                    holder.setText(App.data.getTranslation().sortListHeaderNoValue);
                } else if (isGroupSorted) {
                    holder.setText(getGroupValue(genericModel));
                }else{
                    holder.setText(genericModel.getFieldValue(App.data.getSelectedListSortKey().getSearchFilterKey()));
                }
            }else {
                holder.setText(genericModel.getmTopTextView().substring(0, 1).toUpperCase());
            }
        }
        holder.setWidth(UIUtils.getScreenWidth());
    }

    @Override
    public int getItemCount() {
        return arrayList.size() + premiumItemsCount;
    }

    public GenericModel getItem(int position) {
        // With two featured rows, position 1 reads featuredArrayList.get(1) and position 2 reads
        // arrayList.get(0).
        return (position < premiumItemsCount) ? featuredArrayList.get(position) : arrayList.get(position - premiumItemsCount);
    }

    /**
     * Does not call any notify method. The featured list is stored as given, without
     * deduplication, and its size becomes the position offset.
     */
    public void setArrayList(List<GenericModel> arrayList, List<GenericModel> featuredArrayList) {
        this.arrayList = removeDuplicates(arrayList);
        this.featuredArrayList = featuredArrayList;
        this.premiumItemsCount = this.featuredArrayList.size();
    }

    /**
     * Keeps the first occurrence of each element equal under GenericModel's equals and hashCode.
     */
    private List<GenericModel> removeDuplicates(List<GenericModel> arrayList) {
        // Use a LinkedHashSet so that order of objects is preserved.
        Set<GenericModel> hashSet = new LinkedHashSet<>();
        hashSet.addAll(arrayList);

        return new ArrayList<>(hashSet);
    }

    public interface OnListExpandedAdapterListener {
        /**
         * Receives the adapter position, which includes the featured offset.
         */
        void onItemPressed(int position);
    }

    public boolean isSorted() {
        return isSorted;
    }

    /**
     * Neither flag notifies the adapter; they take effect the next time header ids or header views
     * are computed.
     */
    public void setSorted(boolean isSorted) {
        this.isSorted = isSorted;
    }

    public void setGroupSorted(boolean isGroupSorted) {
        this.isGroupSorted = isGroupSorted;
    }

}
