/*
 * Shows the watch-later list in one RecyclerView, with an optional header, the current items, one
 * separator row and then the expired items. Holders read and change shared state: a long-press on
 * a current item starts a contextual action mode and toggles its id in selectedIds, and while
 * selectionMode is on, clicks toggle items instead of opening detail. The delete action opens a
 * confirm dialog. Confirming passes the ids to the fragment's removeItems, rebuilds items,
 * recomputes separatorPosition and finishes the action mode, whose destroy callback clears the
 * selection and refreshes the list. The owner fills the public fields items, expiredItems,
 * separatorPosition and footerOffset directly.
 */
package tv.accedo.nbcu.adapters;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.nbcuni.ucplay.R;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashSet;

import tv.accedo.nbcu.NBCUApp;
import tv.accedo.nbcu.callbacks.OpenDetailCallback;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.fragments.WatchLaterFragment;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.utils.UIUtils;

/**
 * Row layout: an optional header at 0, then the current items, then a separator row
 * (separatorView) at separatorPosition, then the expired items. With a header, 4 items and 2
 * expired, the rows are: header 0, items 1 to 4, separator 5, expired 6 to 7, and 8 rows in all.
 */
public final class WatchLaterAdapter extends RecyclerView.Adapter {

    /**
     * Extra pixels added to the bottom padding of the last expired row, or of the only expired
     * row.
     */
    public int footerOffset;
    /**
     * Whenever items is replaced, separatorPosition must become items.size() plus 1 if there is a
     * header. Otherwise rows map to the wrong list.
     */
    public ArrayList<ContentItem> items;
    /**
     * Shown after the separator row. Their holders are styled as expired and do not respond to
     * clicks or long-presses.
     */
    public ArrayList<ContentItem> expiredItems;
    public int separatorPosition;  // position of the row between current and expired items
    public View headerView;
    /**
     * Ids of current items marked while in selection mode. bind reads it to restore the selected
     * state on recycled holders; it is cleared when the action mode ends and after a confirmed
     * delete.
     */
    HashSet<Integer> selectedIds;
    /**
     * True from the first long-press until onDestroyActionMode. While true, a click toggles
     * selection instead of opening detail.
     */
    boolean selectionMode;
    /**
     * Kept from onCreateActionMode so the confirm dialog can finish the mode after deleting.
     */
    ActionMode actionMode;
    /**
     * The owning fragment. It gives the dialog its activity and receives removeItems,
     * fillRemainingSpace and showEmptyOnboarding.
     */
    WatchLaterFragment callback;
    /**
     * The one view used for every separator row. Its context also provides the menu inflater for
     * the action mode.
     */
    View separatorView;
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The separator view's context must be an AppCompatActivity, otherwise this cast throws.
            actionMode = mode;
            MenuInflater inflater = ((AppCompatActivity) separatorView.getContext()).getMenuInflater();
            // Inflate a menu resource providing context menu items
            inflater.inflate(R.menu.menu_context_watch_later, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only the delete entry is handled. It opens the dialog with type 0, which takes the
            // selected-items branch.
            switch (item.getItemId()) {
                case R.id.menu_item_delete_item:

                    showDeleteConfirm(AppConfig.Localizer.getInstance().getString(R.string.alert_watch_later_delete), 0);

                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether from the dialog or the user closing the bar. The
            // full refresh rebinds every row, so no highlight is left.
            selectionMode = false;
            selectedIds.clear();
            notifyDataSetChanged();
            if (expiredItems.size() > 0) {
                callback.fillRemainingSpace();
            }
        }
    };

    public WatchLaterAdapter(WatchLaterFragment callback, View header, View separator) {
        items = new ArrayList<>();
        expiredItems = new ArrayList<>();
        selectedIds = new HashSet<>();
        this.headerView = header;
        this.separatorView = separator;
        // With no items yet, the separator sits right after the header: at 1 with a header, at 0
        // without.
        this.separatorPosition = this.headerView != null ? 1 : 0;
        this.selectionMode = false;
        this.callback = callback;
    }

    /**
     * Type 2 deletes every expired item; any other type deletes the selected current items. The
     * dialog cannot be dismissed without a button, and Cancel only closes it.
     */
    public void showDeleteConfirm(String message, final int type) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(callback.getActivity());
        dialogBuilder.setTitle(AppConfig.Localizer.getInstance().getString(R.string.alert_confirm_title));
        AlertDialog.Builder messageBuilder = dialogBuilder.setMessage(message);
        messageBuilder.setCancelable(false);
        messageBuilder
                .setPositiveButton(AppConfig.Localizer.getInstance().getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (type == 2) {
                            // Collects the ids of all expired items, so the fragment removes them
                            // in one call.
                            HashSet<Integer> ids = new HashSet<>(expiredItems.size());
                            for (ContentItem item : expiredItems) {
                                ids.add(item.getId());
                            }
                            callback.removeItems(ids);
                            expiredItems.clear();
                            // The separator row stays counted in getItemCount, so it is hidden
                            // here instead of removed.
                            separatorView.setVisibility(View.GONE);
                        } else {
                            // The fragment gets its own copy, because selectedIds is cleared
                            // below while its request (and any retry) still needs the ids.
                            callback.removeItems(new HashSet<>(selectedIds));
                            // Keeps the order of the remaining items; only ids found in
                            // selectedIds are dropped.
                            ArrayList<ContentItem> newItems = new ArrayList<>();
                            for (ContentItem item : items) {
                                if (!selectedIds.contains(item.getId())) {
                                    newItems.add(item);
                                }
                            }
                            selectedIds.clear();
                            items = newItems;
                            // The selection must be filtered before selectedIds is cleared, or
                            // nothing would be removed. The separator then moves up to follow the
                            // shortened list.
                            separatorPosition = items.size() + (headerView != null ? 1 : 0);
                            // Closes the contextual bar, which also ends the selection mode.
                            actionMode.finish();
                        }
                        // Positions after a deleted row all shift, so the whole list is rebound.
                        notifyDataSetChanged();
                        if (expiredItems.size() > 0) {
                            callback.fillRemainingSpace();
                        }
                        // When both lists are empty, the fragment switches to its empty state.
                        if (items.size() == 0 && expiredItems.size() == 0) {
                            callback.showEmptyOnboarding();
                        }
                    }
                })
                .setNegativeButton(AppConfig.Localizer.getInstance().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public int getItemViewType(int position) {
        // The header check comes first, so with a header and no items, row 0 is the header and row
        // 1 the separator.
        if (headerView != null && position == 0) {
            return 3;
        }

        // In the class example (separatorPosition 5): rows 1 to 4 are type 0, row 5 is type 1, and
        // rows 6 and 7 are type 2.
        if (position == separatorPosition) { // separatorPosition is the position right after the current items
            return 1; // row above the expired items
        } else if (position > separatorPosition) {
            return 2;
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        // The +1 is the separator row, counted even with no expired items; it is then hidden. With
        // no header and both lists empty, there is 1 row.
        return items.size() + expiredItems.size() + 1 + (headerView == null ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (type) {
            case 0:
                // Current and expired rows share one layout; the boolean picks the styling and
                // whether the row reacts to clicks.
                viewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.watch_later_content_item, parent, false), false);
                break;
            case 2:
                viewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.watch_later_content_item, parent, false), true);
                break;
            case 1:
                // Every separator holder wraps the same separatorView instance.
                viewHolder = new SeparatorViewHolder(separatorView);
                break;
            case 3:
                // Wraps the caller's header view directly; nothing is inflated or bound for it.
                viewHolder = new HeaderViewHolder(headerView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder created here extends WatchLaterViewHolder, so this cast holds for each row
        // type.
        WatchLaterViewHolder sectionViewHolder = (WatchLaterViewHolder) holder;
        if (position == separatorPosition || (headerView != null && position == 0)) {
            // The separator shows while there are expired items (a reload may bring them).
            if (position == separatorPosition) separatorView.setVisibility(expiredItems.size() > 0 ? View.VISIBLE : View.GONE);
            return;
        }

        // Current rows are spaced with margins and expired rows with padding. Padding resets go
        // back to the values the holder saved when it was created. In the class example: row 1
        // gets a top margin, rows 2 and 3 none, row 4 a bottom margin, row 6 top padding, and row
        // 7 bottom padding plus footerOffset.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) sectionViewHolder.itemView.getLayoutParams();
        int headerOffset = headerView != null ? 1 : 0;
        boolean expired = position > separatorPosition;

        // A lone expired row gets large top and bottom padding, and its bottom padding also gets
        // footerOffset.
        if (expired && expiredItems.size() == 1) {
            //padding for both ends only.
            sectionViewHolder.itemView.setPadding(
                    sectionViewHolder.padding[0],
                    sectionViewHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.large_margin_padding),
                    sectionViewHolder.padding[2],
                    sectionViewHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.large_margin_padding) + footerOffset
            );
        } else if (!expired && items.size() == 1) {
            //margin for both ends only.
            params.setMargins(
                    0,
                    sectionViewHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.medium_margin_padding),
                    0,
                    sectionViewHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.medium_margin_padding)
            );
        } else if ((items.size() > 0 && position == headerOffset) || position == (separatorPosition + 1)) {
            //margin or padding for top only.
            if (expired) {
                // padding for top only
                sectionViewHolder.itemView.setPadding(
                        sectionViewHolder.padding[0],
                        sectionViewHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.large_margin_padding),
                        sectionViewHolder.padding[2],
                        sectionViewHolder.padding[3]
                );
            } else {
                params.setMargins(
                        0,
                        sectionViewHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.medium_margin_padding),
                        0,
                        0
                );
            }
        } else if (position != (items.size() - 1 + headerOffset) && position != (getItemCount() - 1)) {
            if (expired) {
                // reset padding to default padding
                sectionViewHolder.itemView.setPadding(
                        sectionViewHolder.padding[0],
                        sectionViewHolder.padding[1],
                        sectionViewHolder.padding[2],
                        sectionViewHolder.padding[3]
                );
            } else {
                // reset margins to default
                params.setMargins(
                        0,
                        0,
                        0,
                        0
                );
            }
        } else if (expired) {
            // padding for bottom only
            sectionViewHolder.itemView.setPadding(
                    sectionViewHolder.padding[0],
                    sectionViewHolder.padding[1],
                    sectionViewHolder.padding[2],
                    sectionViewHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.large_margin_padding) + footerOffset
            );
        } else {
            // margin for bottom only
            params.setMargins(
                    0,
                    0,
                    0,
                    sectionViewHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.large_margin_padding)
            );
        }

        // Expired index = position - separatorPosition - 1. In the class example, position 7 binds
        // expiredItems index 1.
        if (expired) {
            position = position - separatorPosition;
            sectionViewHolder.bind(expiredItems.get(position - 1));
        } else {
            // headerOffset shifts past the header, so row 1 binds items index 0 when a header
            // exists.
            sectionViewHolder.bind(items.get(position - headerOffset));
        }
    }

    // ================================================================================================
    // Viewholders
    // ================================================================================================

    final class HeaderViewHolder extends WatchLaterViewHolder {
        /**
         * The header view's content is set by its owner; this holder only lets it take part in the
         * list.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ContentItem item) {
        }
    }

    /**
     * Separator holder. It is hidden if there are no expired items when it is created;
     * onBindViewHolder shows or hides it again.
     */
    final class SeparatorViewHolder extends WatchLaterViewHolder {

        public SeparatorViewHolder(View itemView) {
            super(itemView);


            // Every separator holder wraps the same view, so this check and onBindViewHolder both
            // set the visibility of that single view.
            if (expiredItems.size() == 0) {
                itemView.setVisibility(View.GONE);
            }
        }

        @Override
        public void bind(ContentItem item) {
        }
    }

    abstract class WatchLaterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the item view's left, top, right and bottom padding, in that order, saved when the
         * holder is created. onBindViewHolder uses it to reset or partly override padding.
         */
        protected int[] padding;
        /**
         * Set by bind and read by the click handlers, so clicks act on the item currently shown.
         */
        protected ContentItem item;

        public WatchLaterViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(ContentItem item);
    }

    final class ItemViewHolder extends WatchLaterViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView expiration;
        TextView type;
        TextView title;
        TextView subtitle;
        ImageView image;
        ProgressBar progress;

        public ItemViewHolder(View itemView, boolean expired) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.itemImage);
            progress = (ProgressBar) itemView.findViewById(R.id.itemProgress);
            expiration = (TextView) itemView.findViewById(R.id.itemExpiration);
            type = (TextView) itemView.findViewById(R.id.itemType);
            title = (TextView) itemView.findViewById(R.id.itemTitle);
            subtitle = (TextView) itemView.findViewById(R.id.itemSubtitle);

            // The style keys differ by expiry. INVISIBLE on the expired expiration line keeps its
            // space in the row.
            if (expired) {
                // Expired items are not clickable
                StyleManager.getInstance().applyStyle(itemView, "watch-later-expired-item");
                StyleManager.getInstance().applyStyle(expiration, "watch-later-expired-item-expiration");
                StyleManager.getInstance().applyStyle(type, "watch-later-expired-item-type");
                StyleManager.getInstance().applyStyle(title, "watch-later-expired-item-title");
                StyleManager.getInstance().applyStyle(subtitle, "watch-later-expired-item-subtitle");
                expiration.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(null);
                itemView.setOnLongClickListener(null);
                itemView.setLongClickable(false);
            } else {
                StyleManager.getInstance().applyStyle(itemView, "watch-later-item");
                StyleManager.getInstance().applyStyle(expiration, "watch-later-item-expiration");
                StyleManager.getInstance().applyStyle(type, "watch-later-item-type");
                StyleManager.getInstance().applyStyle(title, "watch-later-item-title");
                StyleManager.getInstance().applyStyle(subtitle, "watch-later-item-subtitle");
                expiration.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
                itemView.setLongClickable(true);
            }
            // Saved after the style calls and before any bind, so resets restore the padding the
            // holder started with.
            padding = new int[]{itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), itemView.getPaddingBottom()};
        }

        @Override
        public void bind(final ContentItem item) {
            this.item = item;
            // details is read without a check, so every bound item needs details.
            this.expiration.setText(UIUtils.getExpiringText(item.getDetails().getExpires()));
            RequestCreator request = NBCUApp.getPicasso()
                    .load(item.getImage())
                    .placeholder(StyleManager.getInstance().getPlaceholderDrawable());
            request.fit();
            RequestCreator configuredRequest = request.centerCrop();
            RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder().cornerRadiusDp(4);
            transformationBuilder.oval(false);
            configuredRequest.transform(transformationBuilder.build())
                    .into(image, null);
            type.setText(AppConfig.Localizer.getInstance().translateCategory(item.getCategory()));
            title.setText(item.getTitle());
            subtitle.setText(item.getSubtitle());
            if (SessionState.SessionHolder.getInstance().getWatchedPercent(item.getId()) == 0) {
                progress.setVisibility(View.GONE);
            } else {
                progress.setProgress(SessionState.SessionHolder.getInstance().getWatchedPercent(item.getId()));
                progress.setVisibility(View.VISIBLE);
            }

            // A recycled view keeps its old selected flag, so it is set from selectedIds on each
            // bind.
            if (selectedIds.contains(item.getId())) {
                itemView.setSelected(true);
            } else {
                itemView.setSelected(false);
            }
        }

        @Override
        public void onClick(View view) {
            if (selectionMode) {
                toggleSelection(view);
            } else {
                ((OpenDetailCallback) view.getContext()).openDetail(item.getId(), item.getTitle());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // The first long-press both selects the row and starts the action mode. Later
            // long-presses only toggle. The view's context must be an AppCompatActivity. Returning
            // true consumes the event, so no click follows it.
            toggleSelection(view);
            if (!selectionMode) {
                selectionMode = true;
                ((AppCompatActivity) view.getContext()).startSupportActionMode(actionModeCallback);
            }
            return true;
        }

        private void toggleSelection(View view) {
            // Toggles according to the view's selected flag, which bind keeps in step with
            // selectedIds.
            if (view.isSelected()) {
                selectedIds.remove(item.getId());
            } else {
                selectedIds.add(item.getId());
            }
            view.setSelected(!view.isSelected());
        }
    }
}
