/*
 * A RecyclerView adapter that shows a row of text labels, exactly one of which is marked selected.
 * Callers fill labels directly. setSelectedPosition moves the mark and re-binds the old and new
 * rows, and onBindViewHolder copies the selected state onto the title and, on tablets, a styled
 * selector view.
 */
package tv.accedo.nbcu.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nbcuni.ucplay.R;

import java.util.ArrayList;

import tv.accedo.nbcu.config.StyleManager;

public final class BrowseNavigationAdapter extends RecyclerView.Adapter {

    /**
     * Defaults to 0, so the first label shows as selected until a position is set.
     */
    private int selectedPosition;
    /**
     * Public and mutated directly by callers, who must notify the adapter themselves after
     * changing it.
     */
    public ArrayList<String> labels = new ArrayList<>();

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NavViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.browse_navigation_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NavViewHolder navHolder = (NavViewHolder) holder;
        // Only tablet rows have a selector; on phones it stays null.
        if (navHolder.selector != null) {
            navHolder.selector.setSelected(selectedPosition == position);
        }
        navHolder.title.setSelected(selectedPosition == position);
        String label = labels.get(position);
        navHolder.title.setText(label);
    }

    public final void setSelectedPosition(int selectedPosition) {
        // Positions at or past the end are ignored: with three labels, 3 does nothing while 2 is
        // accepted. The old row is re-bound first so it loses its selected state.
        if (selectedPosition < getItemCount()) {
            notifyItemChanged(this.selectedPosition);
            this.selectedPosition = selectedPosition;
            notifyItemChanged(this.selectedPosition);
        }
    }

    @Override
    public final int getItemCount() {
        return labels.size();
    }

    final class NavViewHolder extends RecyclerView.ViewHolder {

        View selector;
        TextView title;

        public NavViewHolder(View itemView) {
            super(itemView);
            // The isTablet resource picks the row shape: tablet rows contain a selector and a
            // title, while on phones the inflated root is itself the TextView.
            if (itemView.getContext().getResources().getBoolean(R.bool.isTablet)) {
                selector = itemView.findViewById(R.id.itemSelector);
                title = (TextView) itemView.findViewById(R.id.itemTitle);
                StyleManager.getInstance().applyStyle(selector, "filter-selector-top");
            } else {
                title = (TextView) itemView;
            }
        }

    }

}
