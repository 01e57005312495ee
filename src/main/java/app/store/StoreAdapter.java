/*
 * Feeds a RecyclerView from the item list held by an AppRepository, showing header rows and app
 * rows with a title, a description and at most one preview image. getItemViewType gives
 * RecyclerView each item's own viewType. onCreateViewHolder then inflates the header layout for
 * type 0 or the tinted row layout for any other type, and onBindViewHolder fills the holder from
 * the AppInfo at that position. App rows store their position as the item view's tag. One shared
 * click listener reads that tag back and forwards it to the OnItemClickListener given by the
 * caller. storeList.items is read on every count, type and bind call, so the screen reflects
 * changes to that list only after RecyclerView is told to rebind.
 */
package app.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.RowHolder>  {

    /**
     * Type that getItemViewType must return for the header layout; any other value gets the app
     * row layout.
     */
    private static final int VIEW_TYPE_HEADER = 0x0;

    /**
     * Used during bind to resolve the string appended to pinned descriptions.
     */
    private final Activity activity;
    /**
     * Source of every row; items is indexed directly by adapter position, and its size is the item
     * count.
     */
    final AppRepository storeList;
    /**
     * Receives app-row clicks, always with a null AdapterView because this adapter has no
     * AdapterView parent.
     */
    final AdapterView.OnItemClickListener itemClickListener;


    /**
     * Holder shared by both view types. Header holders fill only title, so description and both
     * previews stay null for them; only app rows may touch those fields.
     */
    static final class RowHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView description;
        ImageView previewLeft;
        ImageView previewRight;


        RowHolder(View view) {
            super(view);
        }


    }

    /**
     * Keeps the activity, repository and click listener; no view work happens until RecyclerView
     * asks for holders.
     */
    public StoreAdapter(Activity activity, AppRepository storeList, AdapterView.OnItemClickListener onItemClickListener) {
        // share listener, created but never attached to a view
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object obj = view.getTag();
                if (!(obj instanceof AppInfo)) return;
                if (!StoreAdapter.this.activity.isFinishing()) {
                    AppInfo app = (AppInfo) obj;
                    StoreListFragment.shareApp(StoreAdapter.this.activity, app);
                }
            }
        };
        // market listener, created but never attached to a view
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object obj = view.getTag();
                if (!(obj instanceof AppInfo)) return;
                AppInfo app = (AppInfo) obj;
                StoreListFragment.openMarket(StoreAdapter.this.activity, app);
            }
        };
        this.activity = activity;
        this.storeList = storeList;
        this.itemClickListener = onItemClickListener;
    }


    /**
     * Chooses the layout by the type from getItemViewType. An item whose viewType is 0 must also
     * report isHeader() true, because a header holder has no description or preview views and the
     * app-row branch of onBindViewHolder writes to them.
     */
    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return createHeaderHolder(parent);
        } else {
            final Context context = parent.getContext();
            final LayoutInflater inflater = LayoutInflater.from(context);
            View row = inflater.inflate(LayoutIds.storerowlayout, parent, false);
            // The colour is resolved once per created holder, not per bind, and applied to both
            // title and description.
            final int checkedItemTextColor = ContextCompat.getColor(parent.getContext(), ColorIds.primary_text);
            return createTinted(row, checkedItemTextColor);
        }

    }

    /**
     * Header rows get white title text; the background colour is set per item in onBindViewHolder.
     */
    private RowHolder createHeaderHolder(ViewGroup parent) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        View row = inflater.inflate(LayoutIds.storeheaderlayout, parent, false);
        RowHolder holder = new RowHolder(row);
        holder.title = row.findViewById(ViewIds.textView_store_title);
        holder.title.setTextColor(Color.WHITE);
        // Header rows keep this holder tag, since onBindViewHolder never retags them.
        row.setTag(holder);
        return holder;
    }

    private RowHolder createTinted(View row, int checkedItemTextColor) {
        RowHolder holder = new RowHolder(row);
        // The row layout must contain the title and description ids, or findViewById returns null
        // and the setTextColor call after it throws.
        holder.title = row.findViewById(ViewIds.textView_store_title);
        holder.title.setTextColor(checkedItemTextColor);
        holder.description = row.findViewById(ViewIds.textView_store_desc);
        holder.description.setTextColor(checkedItemTextColor);
        holder.previewLeft = row.findViewById(ViewIds.imageView_preview);
        holder.previewRight = row.findViewById(ViewIds.imageView_preview2);
        // This tag lasts only until bind, when onBindViewHolder overwrites the same view's tag
        // with the row position that rowClickListener depends on.
        row.setTag(holder);
        return holder;
    }

    /**
     * One listener instance serves every app row; it takes the row identity from the view's tag
     * rather than from a captured position.
     */
    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unboxes the Integer set in onBindViewHolder, so the position is the one recorded at
            // the row's last bind. getItemId is not overridden here, so RecyclerView's default
            // NO_ID is passed as the id.
            final int position = (int) view.getTag();
            itemClickListener.onItemClick(null, view, position, getItemId(position));
        }
    };

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final AppInfo appInfo = storeList.items.get(position);
        // Header items get only text and a background; no tag or click listener is set, so header
        // rows are not clickable through this adapter.
        if (appInfo.isHeader()) {
            holder.title.setText(appInfo.title);
            // headerColor is passed to setBackgroundColor as a colour int.
            holder.title.setBackgroundColor(appInfo.headerColor);
        } else {
            holder.title.setText(appInfo.title);
            // Pinned apps get the accessibility string after a separator: "Fast notes" becomes
            // "Fast notes. " plus that string, while "Try it!" or "Done." gets only a space.
            // description must be non-null here because it seeds the StringBuilder.
            if (appInfo.pinned){
                StringBuilder sb = new StringBuilder(appInfo.description);
                if (!appInfo.description.endsWith(".") && !appInfo.description.endsWith("!")) sb.append(". ");
                else sb.append(" ");
                sb.append(activity.getString(StringIds.accessibility_may_use_talkback));
                holder.description.setText(sb);
            }
            else
                holder.description.setText(appInfo.description);
            // The tag and listener are set on every bind, so a recycled holder always carries its
            // current row's position.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(rowClickListener);

            // A positive previewRes is a drawable resource id. Even positions show it on the
            // left and odd positions on the right. The other slot is hidden and cleared because a
            // recycled holder may still hold an image from an earlier row.
            if (appInfo.previewRes>0){
                // Positions count header items too, so the alternation follows adapter positions,
                // not the app's rank among apps.
                if (position % 2 == 0) {
                    holder.previewLeft.setImageResource(appInfo.previewRes);
                    holder.previewLeft.setVisibility(View.VISIBLE);
                    holder.previewRight.setVisibility(View.GONE);
                    holder.previewRight.setImageDrawable(null);
                } else {
                    holder.previewRight.setImageResource(appInfo.previewRes);
                    holder.previewRight.setVisibility(View.VISIBLE);
                    holder.previewLeft.setVisibility(View.GONE);
                    holder.previewLeft.setImageDrawable(null);
                }
            }
            else {
                holder.previewLeft.setVisibility(View.GONE);
                holder.previewRight.setVisibility(View.GONE);
                holder.previewLeft.setImageDrawable(null);
                holder.previewRight.setImageDrawable(null);
            }
        }
    }

    /**
     * Each item carries its own type; header items must hold VIEW_TYPE_HEADER (0) for the header
     * layout to be used.
     */
    @Override
    public int getItemViewType(int position) {
        return storeList.items.get(position).viewType;
    }

    /**
     * An empty items list shows no rows; the list itself must not be null.
     */
    @Override
    public int getItemCount() {
        return storeList.items.size();
    }
}
