/*
 * Binds content items to cards showing the translated category, title, subtitle, label, episode
 * and extras counts, an express logo and a Picasso-loaded image. Callers assign items and then
 * call filter, which rebuilds filteredItems, the only list the adapter displays. BROWSE mode keeps
 * only movies and seasons, FAVOURITES keeps every type, and a non-null filter string further
 * restricts results to items whose translated category or genre matches it. The constructor's
 * count gives the first positions a left margin, and a tap sends the bound item's id and title to
 * the host's openDetail.
 */
package tv.accedo.nbcu.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.nbcuni.ucplay.R;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Map;

import tv.accedo.nbcu.NBCUApp;
import tv.accedo.nbcu.callbacks.OpenDetailCallback;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.utils.OverlayGradientTransformation;

public final class ContentAdapter extends RecyclerView.Adapter {
    /**
     * The source list; filter iterates it, so it must be assigned before filter is called.
     */
    public ArrayList<ContentItem> items;
    /**
     * Starts empty, so nothing shows until filter has run at least once.
     */
    public ArrayList<ContentItem> filteredItems = new ArrayList<>();
    /**
     * How many leading positions receive the medium left margin; 0 gives none.
     */
    int leftMarginCount;

    public ContentAdapter() {
        this(0);
    }

    public ContentAdapter(int leftMarginCount) {
        this.leftMarginCount = leftMarginCount;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.browse_content_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder viewHolder = (ContentViewHolder) holder;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
        // The margin must be reset in the else branch because layout params travel with recycled
        // views. With a count of 2, positions 0 and 1 get the margin, and a view recycled from
        // position 0 to position 5 would otherwise keep it.
        if (position < leftMarginCount) {
            layoutParams.leftMargin = viewHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.medium_margin_padding);
        } else {
            layoutParams.leftMargin = 0;
        }
        ContentItem item = filteredItems.get(position);
        viewHolder.item = item;
        viewHolder.typeLabel.setText(AppConfig.Localizer.getInstance().translateCategory(item.getCategory()));
        viewHolder.titleView.setText(item.getTitle());
        viewHolder.subtitleView.setText(item.getSubtitle());
        // An empty subtitle is hidden only on tablets; on phones the empty view stays visible.
        if (TextUtils.isEmpty(item.getSubtitle()) && viewHolder.itemView.getContext().getResources().getBoolean(R.bool.isTablet)) {
            viewHolder.subtitleView.setVisibility(View.GONE);
        } else {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(item.getLabel())) {
            viewHolder.label.setVisibility(View.GONE);
        } else {
            viewHolder.label.setText(item.getLabel());
            viewHolder.label.setVisibility(View.VISIBLE);
        }
        // Details may be null. A count of 1 picks the singular string, while for example 3 picks
        // episodes_tag_others with 3 formatted in.
        if (item.getDetails() != null && item.getDetails().getEpisodesCount() > 0) {
            viewHolder.episodesTag.setVisibility(View.VISIBLE);
            viewHolder.episodesTag.setText(AppConfig.Localizer.getInstance().getFormattedString((item.getDetails().getEpisodesCount() == 1 ? R.string.episodes_tag_one : R.string.episodes_tag_others), item.getDetails().getEpisodesCount()));
        } else {
            viewHolder.episodesTag.setVisibility(View.GONE);
        }
        if (item.getDetails() != null && item.getDetails().getExtrasCount() > 0) {
            viewHolder.extrasTag.setVisibility(View.VISIBLE);
            viewHolder.extrasTag.setText(AppConfig.Localizer.getInstance().getFormattedString((item.getDetails().getExtrasCount() == 1 ? R.string.extras_tag_one : R.string.extras_tag_others), item.getDetails().getExtrasCount()));
        } else {
            viewHolder.extrasTag.setVisibility(View.GONE);
        }
        // Flags may be null, which hides the logo.
        if (item.getFlags() != null && item.getFlags().isExpressFromUs()) {
            viewHolder.expressLogo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.expressLogo.setVisibility(View.GONE);
        }
        // Both branches request fit, centerCrop and 4dp non-oval rounded corners; tablets also
        // chain OverlayGradientTransformation after the rounding, and Picasso applies transforms
        // in the order given.
        if (viewHolder.itemView.getContext().getResources().getBoolean(R.bool.isTablet)) {
            RequestCreator request = NBCUApp.getPicasso().load(item.getImage()).placeholder(StyleManager.getInstance().getPlaceholderDrawable());
            request.fit();
            RequestCreator fittedRequest = request.centerCrop();
            RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder().cornerRadiusDp(4);
            transformationBuilder.oval(false);
            fittedRequest.transform(transformationBuilder.build()).transform(new OverlayGradientTransformation()).into(viewHolder.image, null);
        } else {
            RequestCreator request = NBCUApp.getPicasso().load(item.getImage()).placeholder(StyleManager.getInstance().getPlaceholderDrawable());
            request.fit();
            RequestCreator fittedRequest = request.centerCrop();
            RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder().cornerRadiusDp(4);
            transformationBuilder.oval(false);
            fittedRequest.transform(transformationBuilder.build()).into(viewHolder.image, null);
        }
    }

    @Override
    public final int getItemCount() {
        return filteredItems.size();
    }

    /**
     * Always clears and rebuilds filteredItems, then notifies a full data change, because any row
     * may have been added or removed.
     */
    public final void filter(String filter, ListMode listMode) {
        filteredItems.clear();
        // A null filter means no category or genre restriction; an empty string is not null and
        // goes through matching instead.
        if (filter == null) {
            // show all items
            switch (listMode) {
                case BROWSE:
                    for (ContentItem item : items) {
                        // Any content type other than Movie or Season is left out of BROWSE.
                        if (item.getContentType() == ContentItem.ContentType.Movie || item.getContentType() == ContentItem.ContentType.Season) {
                            filteredItems.add(item);
                        }
                    }
                    break;
                case FAVOURITES:
                    filteredItems.addAll(items);
                    break;
            }
        } else {
            // filter items by category or genre
            for (ContentItem item : items) {
                boolean matchCategory = false;
                // Compares against the translated category, so the filter must be the displayed
                // text: a category that translates to "Movies" matches the filter "Movies".
                if (item.getCategory() != null && AppConfig.Localizer.getInstance().translateCategory(item.getCategory()).equals(filter)) {
                    matchCategory = true;
                }
                boolean matchGenre = false;
                if (item.getDetails() != null && item.getDetails().getGenre() != null) {
                    ArrayList<String> genre = item.getDetails().getGenre();
                    AppConfig config = AppConfig.Localizer.getInstance();
                    // map the displayed genre name back to its key for the current language
                    String genreKey = filter;
                    if (config.genreStrings != null && !TextUtils.isEmpty(filter)) {
                        Map<String, String> translations;
                        // Spanish picks the es map; every other language uses en.
                        if (config.locale.getLanguage().equals("es")) {
                            translations = config.genreStrings.es;
                        } else {
                            translations = config.genreStrings.en;
                        }
                        // The first entry whose value equals the filter wins. With an en map
                        // holding "comedy" → "Comedy" and the filter "Comedy", genreKey becomes
                        // "comedy" and is then sought in the item's genre keys.
                        if (translations != null && !translations.isEmpty() && translations.containsValue(filter)) {
                            for (Map.Entry<String, String> entry : translations.entrySet()) {
                                if (entry.getValue().equals(filter)) {
                                    genreKey = entry.getKey();
                                    break;
                                }
                            }
                        }
                    }
                    if (genre.contains(genreKey)) {
                        matchGenre = true;
                    }
                }
                // Category and genre matches are OR'd together; BROWSE additionally requires a
                // movie or season.
                switch (listMode) {
                    case BROWSE:
                        if ((item.getContentType() == ContentItem.ContentType.Movie || item.getContentType() == ContentItem.ContentType.Season) && (matchCategory || matchGenre)) {
                            filteredItems.add(item);
                        }
                        break;
                    case FAVOURITES:
                        if (matchCategory || matchGenre) {
                            filteredItems.add(item);
                        }
                        break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Chooses which content types filter keeps: BROWSE keeps movies and seasons only, FAVOURITES
     * keeps every item.
     */
    public enum ListMode {
        BROWSE,
        FAVOURITES
    }

    final class ContentViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on every bind; the click listener reads it at click time, so a recycled holder opens
         * the item it currently shows.
         */
        ContentItem item;

        ImageView image;
        ImageView expressLogo;
        TextView label;
        TextView episodesTag;
        TextView extrasTag;
        TextView typeLabel;
        TextView titleView;
        TextView subtitleView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.itemImage);
            expressLogo = (ImageView) itemView.findViewById(R.id.expressLogo);
            label = (TextView) itemView.findViewById(R.id.itemLabel);
            episodesTag = (TextView) itemView.findViewById(R.id.itemEpisodesTag);
            extrasTag = (TextView) itemView.findViewById(R.id.itemExtrasTag);
            typeLabel = (TextView) itemView.findViewById(R.id.itemType);
            titleView = (TextView) itemView.findViewById(R.id.itemTitle);
            subtitleView = (TextView) itemView.findViewById(R.id.itemSubtitle);
            // The host context must implement OpenDetailCallback, or the cast throws
            // ClassCastException on click.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ((OpenDetailCallback) v.getContext()).openDetail(item.getId(), item.getTitle());
                }
            });
        }

    }

}
