/*
 * Shows a series detail screen as one RecyclerView list. On phones an optional header view sits at
 * row 0, then come episodes, extras and related items, in that order; on tablets the header is not
 * a row. setContent stores the lists and works out where each section's title goes.
 * getItemViewType turns a position into a row type (0 header, 1 episode, 2 extra, 3 related), and
 * onCreateViewHolder and onBindViewHolder use that type to pick a holder and a list index. Each
 * holder fills its views from a ContentItem, loads the image through Picasso with rounded corners,
 * and on click calls openDetail on an OpenDetailCallback.
 */
package tv.accedo.nbcu.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.nbcuni.ucplay.R;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;

import tv.accedo.nbcu.NBCUApp;
import tv.accedo.nbcu.callbacks.OpenDetailCallback;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.utils.OverlayGradientTransformation;
import tv.accedo.nbcu.utils.UIUtils;

public final class SeriesDetailAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<ContentItem> episodes;
    private ArrayList<ContentItem> extras;
    private ArrayList<ContentItem> related;
    /**
     * Maps the adapter position of a section's first row to that section's localized title.
     * setContent rebuilds it, and onBindViewHolder only shows a title at positions found here.
     */
    private HashMap<Integer, String> sectionTitles;
    /**
     * Read once from a boolean resource. It decides whether the header counts as a row and whether
     * row-end spacing goes on the right or bottom margin.
     */
    private boolean isTablet;

    /**
     * On phones this exact view becomes the item view of the header row, so the adapter does not
     * inflate or bind it.
     */
    private View headerView;

    public SeriesDetailAdapter(Context context) {
        this.context = context;
        this.isTablet = this.context.getResources().getBoolean(R.bool.isTablet);
        this.episodes = new ArrayList<>();
        this.extras = new ArrayList<>();
        this.related = new ArrayList<>();
        this.sectionTitles = new HashMap<>();
    }

    /**
     * A null list keeps the list already held, so a caller can refresh only some sections. Title
     * keys are set anew here from the sections held.
     */
    public void setContent(View headerView, ArrayList<ContentItem> episodes, ArrayList<ContentItem> extras, ArrayList<ContentItem> related) {
        this.headerView = headerView;
        if (episodes != null) {
            this.episodes = episodes;
        }
        if (extras != null) {
            this.extras = extras;
        }
        if (related != null) {
            this.related = related;
        }

        // With a phone header, 3 episodes and 2 extras, the titles are keyed at 1, 4 and 6. An
        // empty section shares its key with the next section, and the later put wins, so an empty
        // section shows no title.
        int offset = !isTablet && headerView != null ? 1 : 0;
        this.sectionTitles.clear();
        this.sectionTitles.put(offset, AppConfig.Localizer.getInstance().getString(R.string.detail_episodes));
        this.sectionTitles.put(this.episodes.size() + offset, AppConfig.Localizer.getInstance().getString(R.string.detail_extras));
        this.sectionTitles.put(this.episodes.size() + this.extras.size() + offset, AppConfig.Localizer.getInstance().getString(R.string.detail_related));

        this.notifyDataSetChanged();
    }

    /**
     * Position 0 is the header only on a phone with a header view; otherwise position 0 is the
     * first episode.
     */
    private boolean isHeaderPosition(int position) {
        return (!isTablet && position == 0 && headerView != null);
    }

    @Override
    public int getItemCount() {
        // The header is counted only where it is a row, on phones.
        int count = !isTablet && headerView != null ? 1 : 0;
        return this.episodes.size() + this.extras.size() + this.related.size() + count;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 0;
        }

        // Removes the header row so position indexes the three lists laid end to end. With a phone
        // header, 3 episodes, 2 extras and 1 related item: position 2 becomes 1 and is an episode,
        // 5 becomes 4 and is an extra, 6 becomes 5 and is related.
        int count = !isTablet && headerView != null ? 1 : 0;
        position = position - count;

        if (position < episodes.size()) {
            return 1;
        } else if (position < episodes.size() + extras.size()) {
            return 2;
        } else if (position < episodes.size() + extras.size() + related.size()) {
            return 3;
        } else {
            // Only a position past the last related row reaches this value.
            return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (type) {
            // Episodes and extras share one layout and holder class; the type passed to bind tells
            // them apart.
            case 1:
                return new EpisodeViewHolder(LayoutInflater.from(context).inflate(R.layout.series_detail_footer_episodes_item, parent, false));
            case 2:
                return new EpisodeViewHolder(LayoutInflater.from(context).inflate(R.layout.series_detail_footer_episodes_item, parent, false));
            case 3:
                return new RelatedViewHolder(LayoutInflater.from(context).inflate(R.layout.series_detail_footer_related_item, parent, false));
            case 0:
                // Wraps the caller's header view instead of inflating one.
                return new SectionViewHolder(headerView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds for every holder created here, because the episode, related and header
        // holders all are SectionViewHolder.
        SectionViewHolder viewHolder = (SectionViewHolder) holder;

        if (isHeaderPosition(position)) {
            return;
        }

        // Only the last row gets end spacing: twice the medium margin on the right on tablets, one
        // medium margin at the bottom on phones. Other rows are reset to 0 because a recycled
        // holder may still carry the margin from an earlier last position.
        if (isTablet) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
            if (position == getItemCount()-1) {
                params.rightMargin = viewHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.medium_margin_padding) * 2;
            } else {
                params.rightMargin = 0;
            }
            viewHolder.itemView.setLayoutParams(params);
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
            if (position == getItemCount()-1) {
                params.bottomMargin = viewHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.medium_margin_padding);
            } else {
                params.bottomMargin = 0;
            }
            viewHolder.itemView.setLayoutParams(params);
        }

        // Hidden on every bind so a recycled holder does not keep a title shown for another
        // section.
        if (viewHolder.relatedTitle != null) {
            viewHolder.relatedTitle.setVisibility(View.GONE);
        }
        if (sectionTitles.containsKey(position)) {
            viewHolder.sectionTitle.setVisibility(View.VISIBLE);

            // Only the episodes title row can show relatedTitle, and only when that view already
            // holds text. The section title then gets a leading space to separate the two.
            if (getItemViewType(position) == 1 && !TextUtils.isEmpty(viewHolder.relatedTitle.getText())) {
                viewHolder.relatedTitle.setVisibility(View.VISIBLE);
                viewHolder.sectionTitle.setText(" " + sectionTitles.get(position));
            } else {
                viewHolder.sectionTitle.setText(sectionTitles.get(position));
            }

            if (isTablet) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
                // On tablets a section's first row is pushed right by the medium margin. The else
                // branch resets it to 0 for recycled holders.
                params.leftMargin = viewHolder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.medium_margin_padding);
                viewHolder.itemView.setLayoutParams(params);
            }
        } else {
            // On tablet the section title keeps its space but is hidden
            if (isTablet) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
                params.leftMargin = 0;
                viewHolder.itemView.setLayoutParams(params);
                // On phones, by contrast, GONE removes the title's space.
                viewHolder.sectionTitle.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.sectionTitle.setVisibility(View.GONE);
            }
        }

        int count = !isTablet && headerView != null ? 1 : 0;

        switch (getItemViewType(position)) {
            case 1:
                // Subtracts the header row and the lengths of earlier sections. In the example
                // above, position 5 binds extras index 5 - 1 - 3 = 1.
                viewHolder.bind(episodes.get(position - count), 1);
                break;
            case 2:
                viewHolder.bind(extras.get(position - count - episodes.size()), 2);
                break;
            case 3:
                viewHolder.bind(related.get(position - count - episodes.size() - extras.size()), 3);
                break;
        }
    }

    // ================================================================================================
    // Viewholders
    // ================================================================================================

    class SectionViewHolder extends RecyclerView.ViewHolder {
        /**
         * findViewById gives null when the layout lacks the id, so these may be null. The header
         * view and the related layout may not contain them.
         */
        TextView sectionTitle;
        TextView relatedTitle;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionTitle = (TextView) itemView.findViewById(R.id.sectionTitle);
            relatedTitle = (TextView) itemView.findViewById(R.id.relatedTitle);
        }

        /**
         * Does nothing, so a header row bound through this holder keeps the content its owner set.
         */
        public void bind(ContentItem item, int itemViewType) {

        }
    }

    final class EpisodeViewHolder extends SectionViewHolder {

        TextView type;
        TextView title;
        TextView subtitle;
        TextView label;
        TextView expiration;
        ImageView image;
        ProgressBar progress;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.itemImage);
            progress = (ProgressBar) itemView.findViewById(R.id.itemProgress);
            label = (TextView) itemView.findViewById(R.id.itemLabel);
            type = (TextView) itemView.findViewById(R.id.itemType);
            title = (TextView) itemView.findViewById(R.id.itemTitle);
            subtitle = (TextView) itemView.findViewById(R.id.itemSubtitle);
            expiration = (TextView) itemView.findViewById(R.id.itemExpiration);
        }

        @Override
        public void bind(final ContentItem item, int itemViewType) {
            // type, label, expiration and subtitle are null-checked because the episode layout may
            // lack them. title, image and progress are used without a check.
            if (type != null) {
                type.setText(AppConfig.Localizer.getInstance().translateCategory(item.getCategory()));
            }

            // An episode with details and no subtitle view gets one line formatted from its number
            // and title. If there is a subtitle view, the title shows only the episode title and
            // the subtitle view shows the item subtitle. Extras and items without details use
            // getTitle.
            if (itemViewType == 1 && item.getDetails() != null) {
                if (this.subtitle == null) {
                    this.title.setText(AppConfig.Localizer.getInstance().getFormattedString(R.string.episode_title, item.getDetails().getEpisodeNumber(), item.getDetails().getEpisodeTitle()));
                } else {
                    this.title.setText(item.getDetails().getEpisodeTitle());
                }
            } else {
                this.title.setText(item.getTitle());
            }


            if (label != null) {
                // Extras never show a label, even when the item has one.
                if (itemViewType == 2 || TextUtils.isEmpty(item.getLabel())) {
                    label.setVisibility(View.GONE);
                } else {
                    label.setText(item.getLabel());
                    label.setVisibility(View.VISIBLE);
                }
            }
            if (expiration != null) {
                // The expiry line is shown only for items with details.
                if (item.getDetails() == null) {
                    expiration.setVisibility(View.GONE);
                } else {
                    expiration.setVisibility(View.VISIBLE);
                    expiration.setText(UIUtils.getExpiringText(item.getDetails().getExpires()));
                }
            }
            if (this.subtitle != null) {
                this.subtitle.setText(item.getSubtitle());
            }

            // A watched percent of 0 hides the bar. Otherwise the same percent is read again and
            // set as its progress.
            if (SessionState.SessionHolder.getInstance().getWatchedPercent(item.getId()) == 0) {
                progress.setVisibility(View.GONE);
            } else {
                progress.setProgress(SessionState.SessionHolder.getInstance().getWatchedPercent(item.getId()));
                progress.setVisibility(View.VISIBLE);
            }

            // One Picasso request shows the style's placeholder while loading. fit() and
            // centerCrop() size and crop the image to the ImageView, and a 4dp non-oval
            // rounded-corner transformation is applied before the image is set, with no callback.
            RequestCreator request = NBCUApp.getPicasso()
                    .load(item.getImage())
                    .placeholder(StyleManager.getInstance().getPlaceholderDrawable());
            request.fit();
            RequestCreator configuredRequest = request.centerCrop();
            RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder().cornerRadiusDp(4);
            transformationBuilder.oval(false);
            configuredRequest.transform(transformationBuilder.build())
                    .into(image, null);

            // Replaced on every bind, so the listener always reports the item bound last. The
            // adapter's context must implement OpenDetailCallback.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((OpenDetailCallback) context).openDetail(item.getId(), item.getTitle());
                }
            });
        }
    }

    final class RelatedViewHolder extends SectionViewHolder {

        /**
         * Set by bind and read by the click listener added in the constructor.
         */
        private ContentItem content;

        private TextView type;
        private TextView title;
        private TextView subtitle;
        private TextView label;
        private TextView episodesTag;
        private TextView extrasTag;
        private ImageView image;

        public RelatedViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.itemImage);
            label = (TextView) itemView.findViewById(R.id.itemLabel);
            episodesTag = (TextView) itemView.findViewById(R.id.itemEpisodesTag);
            extrasTag = (TextView) itemView.findViewById(R.id.itemExtrasTag);
            type = (TextView) itemView.findViewById(R.id.itemType);
            title = (TextView) itemView.findViewById(R.id.itemTitle);
            subtitle = (TextView) itemView.findViewById(R.id.itemSubtitle);

            // Set once per holder. It reads content, which bind updates, so a recycled holder
            // reports its current item. The view's context must implement OpenDetailCallback.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OpenDetailCallback) v.getContext()).openDetail(content.getId(), content.getTitle());
                }
            });
        }

        @Override
        public void bind(ContentItem item, int itemViewType) {
            this.content = item;
            // No null checks here, so the related layout must contain every view looked up in the
            // constructor, and bind would fail without them.
            this.type.setText(AppConfig.Localizer.getInstance().translateCategory(item.getCategory()));
            this.title.setText(item.getTitle());
            this.subtitle.setText(item.getSubtitle());

            // An empty subtitle is hidden only on tablets; on phones the subtitle view stays
            // visible even when empty.
            if (TextUtils.isEmpty(item.getSubtitle()) && itemView.getContext().getResources().getBoolean(R.bool.isTablet)) {
                this.subtitle.setVisibility(View.GONE);
            } else {
                this.subtitle.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(item.getLabel())) {
                this.label.setVisibility(View.GONE);
            } else {
                this.label.setText(item.getLabel());
                this.label.setVisibility(View.VISIBLE);
            }

            // No details or a count of 0 hides the tag. A count of 1 uses the singular string and
            // any other count the plural, so 5 episodes formats the plural string with 5.
            if (item.getDetails() != null && item.getDetails().getEpisodesCount() > 0) {
                this.episodesTag.setVisibility(View.VISIBLE);
                this.episodesTag.setText(
                        AppConfig.Localizer.getInstance().getFormattedString(
                                item.getDetails().getEpisodesCount() == 1 ? R.string.episodes_tag_one : R.string.episodes_tag_others,
                                item.getDetails().getEpisodesCount()
                        )
                );
            } else {
                this.episodesTag.setVisibility(View.GONE);
            }

            // Uses the same rule for extras, with its own singular and plural strings.
            if (item.getDetails() != null && item.getDetails().getExtrasCount() > 0) {
                this.extrasTag.setVisibility(View.VISIBLE);
                this.extrasTag.setText(
                        AppConfig.Localizer.getInstance().getFormattedString(
                                item.getDetails().getExtrasCount() == 1 ? R.string.extras_tag_one : R.string.extras_tag_others,
                                item.getDetails().getExtrasCount()
                        )
                );
            } else {
                this.extrasTag.setVisibility(View.GONE);
            }

            RequestCreator request = NBCUApp.getPicasso()
                    .load(item.getImage())
                    .placeholder(StyleManager.getInstance().getPlaceholderDrawable());
            request.fit();
            RequestCreator configuredRequest = request.centerCrop();
            RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder().cornerRadiusDp(4);
            transformationBuilder.oval(false);
            // The gradient overlay is added after the rounded-corner transformation, so Picasso
            // runs it on the rounded image.
            configuredRequest.transform(transformationBuilder.build())
                    .transform(new OverlayGradientTransformation())
                    .into(image, null);
        }
    }
}
