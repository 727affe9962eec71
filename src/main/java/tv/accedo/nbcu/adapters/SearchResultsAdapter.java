/*
 * Fills each search-result row from one ContentItem: category, title, subtitle, an optional label,
 * episode and extras count tags, the express logo and a rounded image. Each optional view has its
 * visibility set in both branches, so a recycled holder never keeps the previous result's state.
 * The tablet layout is detected from the R.bool.isTablet resource on each bind. It controls
 * whether an empty subtitle is removed and whether the image gets a gradient overlay.
 */
package tv.accedo.nbcu.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.nbcuni.ucplay.R;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;

import tv.accedo.nbcu.NBCUApp;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.callbacks.OpenDetailCallback;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.utils.OverlayGradientTransformation;

/**
 * One row per search result. A tap sends analytics and then hands the item's id and title to the
 * host through OpenDetailCallback.
 */
public final class SearchResultsAdapter extends RecyclerView.Adapter {

    /**
     * Public list the caller fills; getItemCount follows its size.
     */
    public ArrayList<ContentItem> items = new ArrayList<>();

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchResultViewHolder searchHolder = (SearchResultViewHolder) holder;
        ContentItem item = items.get(position);
        // Stored on the holder so the click listener acts on the result currently shown.
        searchHolder.item = item;

        searchHolder.type.setText(AppConfig.Localizer.getInstance().translateCategory(item.getCategory()));
        searchHolder.title.setText(item.getTitle());
        searchHolder.subtitle.setText(item.getSubtitle());

        // Only tablets remove an empty subtitle. On phones it stays VISIBLE even when empty.
        if(TextUtils.isEmpty(item.getSubtitle()) && searchHolder.itemView.getContext().getResources().getBoolean(R.bool.isTablet))
            searchHolder.subtitle.setVisibility(View.GONE);
        else searchHolder.subtitle.setVisibility(View.VISIBLE);

        // An empty or null label hides the label view.
        if (TextUtils.isEmpty(item.getLabel())) searchHolder.label.setVisibility(View.GONE);
        else {
            searchHolder.label.setText(item.getLabel());
            searchHolder.label.setVisibility(View.VISIBLE);
        }

        // Hidden when details are missing or the count is 0. A count of 1 uses the _one string and
        // any other count uses _others, so 3 gives episodes_tag_others filled with 3.
        if (item.getDetails() != null && item.getDetails().getEpisodesCount() > 0) {
            searchHolder.episodesTag.setVisibility(View.VISIBLE);
            searchHolder.episodesTag.setText(AppConfig.Localizer.getInstance().getFormattedString(item.getDetails().getEpisodesCount() == 1 ? R.string.episodes_tag_one : R.string.episodes_tag_others, item.getDetails().getEpisodesCount()));
        } else
            searchHolder.episodesTag.setVisibility(View.GONE);


        // Same rule as the episodes tag, applied to the extras count.
        if (item.getDetails() != null && item.getDetails().getExtrasCount() > 0) {
            searchHolder.extrasTag.setVisibility(View.VISIBLE);
            searchHolder.extrasTag.setText(AppConfig.Localizer.getInstance().getFormattedString(item.getDetails().getExtrasCount() == 1 ? R.string.extras_tag_one : R.string.extras_tag_others, item.getDetails().getExtrasCount()));
        } else
            searchHolder.extrasTag.setVisibility(View.GONE);


        // A missing flags object is treated as not express.
        if (item.getFlags() != null && item.getFlags().isExpressFromUs()) searchHolder.expressLogo.setVisibility(View.VISIBLE);
        else searchHolder.expressLogo.setVisibility(View.GONE);

        // Image - tablets get an additional gradient overlay
        boolean isTablet = searchHolder.itemView.getContext().getResources().getBoolean(R.bool.isTablet);
        // Both branches build the same rounded, centre-cropped request; the tablet one adds
        // OverlayGradientTransformation after the rounding.
        if (isTablet) {
            RequestCreator request = NBCUApp.getPicasso().load(item.getImage()).placeholder(StyleManager.getInstance().getPlaceholderDrawable());
            request.fit();
            RequestCreator configuredRequest = request.centerCrop();
            RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder().cornerRadiusDp(4);
            transformationBuilder.oval(false);
            configuredRequest.transform(transformationBuilder.build()).transform(new OverlayGradientTransformation()).into(searchHolder.image, null);
        } else {
            RequestCreator request = NBCUApp.getPicasso().load(item.getImage()).placeholder(StyleManager.getInstance().getPlaceholderDrawable());
            request.fit();
            RequestCreator configuredRequest = request.centerCrop();
            RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder().cornerRadiusDp(4);
            transformationBuilder.oval(false);
            configuredRequest.transform(transformationBuilder.build()).into(searchHolder.image, null);
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }


    // *** View holder
    final class SearchResultViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set in onBindViewHolder before the row can be tapped.
         */
        ContentItem item;

        ImageView image, expressLogo;
        TextView label, episodesTag, extrasTag, type, title, subtitle;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.itemImage);
            expressLogo = (ImageView) itemView.findViewById(R.id.expressLogo);
            label = (TextView) itemView.findViewById(R.id.itemLabel);
            episodesTag = (TextView) itemView.findViewById(R.id.itemEpisodesTag);
            extrasTag = (TextView) itemView.findViewById(R.id.itemExtrasTag);
            type = (TextView) itemView.findViewById(R.id.itemType);
            title = (TextView) itemView.findViewById(R.id.itemTitle);
            subtitle = (TextView) itemView.findViewById(R.id.itemSubtitle);

            // The host context must implement OpenDetailCallback, or the cast in this listener
            // throws ClassCastException on tap.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // Adobe
                    HashMap<String, Object> params = AdobeAnalytics.getInstance().buildGlobalParams(view.getContext());
                    params.put("s.prop3", "Search");
                    params.put("eVar1", "Search");
                    params.putAll(AdobeAnalytics.getInstance().buildContentParams(item));

                    Analytics.trackAction("event25", params); // Simple click

                    // Notify message
                    ((OpenDetailCallback) view.getContext()).openDetail(item.getId(), item.getTitle());
                }
            });
        }
    }
}
