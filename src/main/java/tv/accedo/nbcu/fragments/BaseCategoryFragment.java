/*
 * Shared base for screens that show a filterable content list with a category selector.
 * onCreateView inflates the layout and wires up the content list, plus a horizontal category bar
 * on tablets; onAttach takes the request manager from the hosting activity. Subclasses pass items
 * through setContentItems and labels through setCategories. A choice from the tablet bar or the
 * phone dialog reaches onCategorySelected, which filters the adapter in the subclass's list mode
 * and records an analytics event. showLoading and showContent switch between the progress bar and
 * the content views.
 */
package tv.accedo.nbcu.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nbcuni.ucplay.R;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;

import tv.accedo.nbcu.activities.base.BaseCastActivity;
import tv.accedo.nbcu.adapters.BrowseNavigationAdapter;
import tv.accedo.nbcu.adapters.ContentAdapter;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.utils.DividerItemDecoration;
import tv.accedo.nbcu.utils.RecyclerItemClickListener;

public abstract class BaseCategoryFragment extends Fragment {

    /**
     * Category bar. It is set only on tablets and stays null on phones, as does categoryAdapter.
     */
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected BrowseNavigationAdapter categoryAdapter;
    protected ContentAdapter contentAdapter;
    /**
     * Labels last passed to setCategories. onCategorySelected treats index 0 as the unfiltered
     * choice.
     */
    protected ArrayList<String> categories;

    private RecyclerView contentRecyclerView;
    /**
     * Hidden by showLoading. showContent leaves it as it is, so callers decide when it appears.
     */
    public View emptyView;
    private RecyclerView.LayoutManager contentLayoutManager;
    private ProgressBar loadingBar;
    private View contentView;

    /**
     * Taken from the hosting activity in onAttach and cleared in onDetach, so it is null while the
     * fragment is detached.
     */
    SpiceManager requestManager;

    public BaseCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filtered, container, false);

        try {

            // Any failure here, such as a missing style or an unparsable colour string, is
            // swallowed. The layout's own background then stays.
            view.setBackgroundColor(Color.parseColor(StyleManager.getInstance().styles.getWindowBackgroundColor()));
        }catch(Exception e){

        }
        loadingBar = (ProgressBar)view.findViewById(R.id.loadingProgress);
        contentView = view.findViewById(R.id.contentView);

        if(getResources().getBoolean(R.bool.isTablet)) {
            recyclerView = (RecyclerView) view.findViewById(R.id.navigationRecyclerView);
            StyleManager.getInstance().applyStyle(recyclerView, "filter-bar");
            recyclerView.setHasFixedSize(true);
            // Inside this branch the isTablet test is always true, so the bar scrolls
            // horizontally.
            layoutManager = new LinearLayoutManager(inflater.getContext(), (getResources().getBoolean(R.bool.isTablet))?LinearLayoutManager.HORIZONTAL:LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            if (getResources().getBoolean(R.bool.isTablet))
                recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL));

            categoryAdapter = new BrowseNavigationAdapter();
            recyclerView.setAdapter(categoryAdapter);
        }

        // Content adapter
        contentRecyclerView = (RecyclerView)view.findViewById(R.id.contentRecyclerView);
        contentRecyclerView.setHasFixedSize(true);

        if (getResources().getBoolean(R.bool.isTablet)) {
            // Two rows that scroll sideways on tablets. The same count of 2 is passed to the
            // adapter.
            contentLayoutManager = new GridLayoutManager(inflater.getContext(), 2, LinearLayoutManager.HORIZONTAL, false);
            contentAdapter = new ContentAdapter(2);
        } else {
            contentLayoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
            contentAdapter = new ContentAdapter();
        }

        contentRecyclerView.setLayoutManager(contentLayoutManager);
        contentRecyclerView.setAdapter(contentAdapter);

        emptyView = view.findViewById(R.id.emptyListContainer);
        return view;
    }

    /**
     * Notifies to refresh dataset in case a favorite collection was changed.
     */
    public final void onFavoriteChanged(String section) {
        // Refreshes only when the session has flagged this section. It then clears the flag, so
        // later calls do nothing until the flag is set again.
        if (contentAdapter != null && SessionState.SessionHolder.getInstance().isSectionSet(section)) {
            contentAdapter.notifyDataSetChanged();
            SessionState.SessionHolder.getInstance().clearSection(section);
        }
    }

    /**
     * Sets the source items to the adapter.
     */
    protected final void setContentItems(ArrayList<ContentItem> contentItems) {
        // Null keeps the current items. An empty list clears them.
        if (contentItems == null) return;

        // items and filteredItems each get their own copy. Resetting filteredItems drops any
        // active filter until filter is called again.
        contentAdapter.items = new ArrayList<>(contentItems);
        contentAdapter.filteredItems = new ArrayList<ContentItem>(contentItems);
        contentAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the selector for the given labels, or hides it when the list is null or empty. Must
     * run after onCreateView, because it looks up views through getView().
     */
    protected final void setCategories(ArrayList<String> categories) {
        this.categories = categories;

        if (getResources().getBoolean(R.bool.isTablet)) {
            // Tablet UI
            if (this.categories == null || this.categories.size() == 0) {
                // Hide separator and navigation list
                getView().findViewById(R.id.separatorLine).setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                categoryAdapter.labels = BaseCategoryFragment.this.categories;
                categoryAdapter.notifyDataSetChanged();

                // The click handler reads this.categories when tapped, so it uses the labels held
                // at that moment.
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onCategorySelected(BaseCategoryFragment.this.categories.get(position), position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        // Not used
                    }
                }));
            }
        } else {
            // Phone UI
            if (this.categories == null || this.categories.size() == 0) {
                // Hide category button, adjust top padding
                getView().findViewById(R.id.categoryButton).setVisibility(View.GONE);
                // Keeps the left, right and bottom padding and replaces only the top padding with
                // the medium margin.
                int[] s = new int[] {
                        contentRecyclerView.getPaddingLeft(),
                        contentRecyclerView.getPaddingTop(),
                        contentRecyclerView.getPaddingRight(),
                        contentRecyclerView.getPaddingBottom()
                };
                contentRecyclerView.setPadding(
                        s[0],
                        getResources().getDimensionPixelSize(R.dimen.medium_margin_padding),
                        s[2],
                        s[3]
                );
            } else {
                View catButton = getView().findViewById(R.id.categoryButton);
                catButton.setVisibility(View.VISIBLE);
                StyleManager.getInstance().applyStyle(catButton, "filter-selector-phone");
                catButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog reports the chosen label back to this fragment through its
                        // target-fragment link.
                        CategoryDialogFragment dialog = CategoryDialogFragment.newInstance(BaseCategoryFragment.this.categories);
                        dialog.setTargetFragment(BaseCategoryFragment.this, 0);
                        dialog.show(getFragmentManager(), "categories");
                    }
                });

                ((TextView)getView().findViewById(R.id.categoryButtonText)).setText(this.categories.get(0));
            }
        }
    }

    protected abstract ContentAdapter.ListMode getCategoryMode();

    /**
     * Position 0 clears the filter and sends no event. Any other position filters by the label and
     * sends an AdobeAnalytics event, with the screen name as tag and the label as parameter. The
     * position must index the same list the label came from.
     */
    public final void onCategorySelected(String category, int position) {
        if (getResources().getBoolean(R.bool.isTablet))
            categoryAdapter.setSelectedPosition(position);
        else ((TextView)getView().findViewById(R.id.categoryButtonText)).setText(category);

        if (position == 0)
            contentAdapter.filter(null, getCategoryMode());
        else {
            contentAdapter.filter(category, getCategoryMode());

            AdobeAnalytics.getInstance().trackEvent(getActivity(),getScreenName(),category);
        }
    }

    protected abstract String getScreenName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any activity that does not derive from BaseCastActivity fails this cast. The
            // exception is then rethrown with a message that names the activity.
            requestManager = ((BaseCastActivity) activity).spiceManager;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must inherit from BaseActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        requestManager = null;
    }

    /**
     * Needs the views found in onCreateView. It also hides emptyView, which showContent does not
     * restore.
     */
    protected final void showLoading(){

        loadingBar.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

    }

    protected final void showContent(){

        loadingBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * A dialog fragment that lists the categories and reports the selection to the target fragment.
     */
    public static final class CategoryDialogFragment extends DialogFragment {

        ArrayList<String> categories;

        /**
         * The labels travel in the arguments bundle, so a dialog recreated by the framework gets
         * the same list back in onCreate.
         */
        public static CategoryDialogFragment newInstance(ArrayList<String> categories) {
            Bundle args = new Bundle();
            args.putStringArrayList("categories", categories);
            CategoryDialogFragment fragment = new CategoryDialogFragment();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            categories = getArguments().getStringArrayList("categories");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Dialog rows keep the label order, so the clicked index matches the position in the
            // parent's list.
            CharSequence[] chars = categories.toArray(new CharSequence[categories.size()]);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaseCategoryFragment callback;

                    try {
                        callback = (BaseCategoryFragment)getTargetFragment();
                    } catch (ClassCastException e) {
                        throw new ClassCastException(getTargetFragment().toString()
                                + " must implement CategorySelectorListener");
                    }
                    // Passes the tapped label and its index, the same pair the tablet bar
                    // supplies.
                    callback.onCategorySelected(categories.get(which), which);
                }
            };

            builder.setItems(chars, listener);
            return builder.create();
        }
    }
}
