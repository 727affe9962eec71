/*
 * Shows one day's schedule as a list, with an optional highlights header at adapter position 0
 * followed by one row per entry in items. The view type is the entry's ContentType ordinal, or -1
 * for the header, and onCreateViewHolder maps it back. Movie and Episode rows show an image, an
 * optional tablet description and an add-to-calendar button; every other type gets a compact
 * teleshopping row. Whenever hasHighlights is true, each adapter position is the items index plus
 * one. The caller sets the public fields: positions must hold a list before updatePositions runs,
 * and section must be set before a header row is created.
 */
package tv.accedo.nbcu.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import java.util.Date;
import java.util.HashMap;

import tv.accedo.nbcu.NBCUApp;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.analytics.GaTracker;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.Registry;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.models.assets.ScheduleSection;

public final class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * updatePositions assumes these are in ascending broadcast order.
     */
    public ArrayList<ContentItem> items = new ArrayList<>();
    /**
     * One adapter position per date passed to updatePositions, in the same order, each already
     * shifted for the header.
     */
    public ArrayList<Integer> positions;
    /**
     * Source of the highlights header. Only its first two items are shown.
     */
    public ScheduleSection section;
    public boolean hasHighlights, isTablet;

    // Get the scroll position for a given date
    public final int getPosition(int index) {
        // An index beyond the recorded positions scrolls to the top. For example, with 3
        // positions, getPosition(5) returns 0.
        if (index > positions.size() - 1) return 0;

        return positions.get(index);
    }

    // Update the scroll positions: the first item at or after each of the given dates
    public final void updatePositions(ArrayList<Date> dates) {
        // The caller-supplied list is reused, not replaced.
        positions.clear();

        for (int i = 0; i < items.size(); i++) {
            // The date to match next is the one at index "positions found so far", so the dates
            // are matched strictly in turn. Each item is compared with one date only, so it can
            // fill at most one entry.
            Date next = dates.get(positions.size());
            // The timestamp is used as epoch milliseconds.
            Date candidate = new Date(items.get(i).getDetails().getBroadcastTimestamp());


            // Example: dates [Mon 00:00, Tue 00:00] and items at Mon 20:00 and Tue 01:00. i=0
            // matches Mon and records 0, or 1 with highlights. i=1 then matches Tue. If items run
            // out first, positions stays shorter than dates, and getPosition returns 0 for the
            // rest.
            if (candidate.equals(next) || candidate.after(next)) positions.add(hasHighlights ? i + 1 : i);
            // Stopping once every date has a position also keeps dates.get from reading past the
            // end of dates.
            if (positions.size() == dates.size()) break;

        }
    }

    @Override
    public final int getItemViewType(int position) {
        // The ordinal goes back through ContentType.values() in onCreateViewHolder.
        if (!hasHighlights) return items.get(position).getContentType().ordinal();
        else {
            // -1 cannot collide with an ordinal, since ordinals start at 0.
            if (position == 0) return -1;
            else {
                try {
                    return items.get(position - 1).getContentType().ordinal();
                } catch (Exception e) {
                    // Any failure falls back to type 0, which onCreateViewHolder treats as
                    // ContentType.values()[0].
                    return 0;
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int contentType) {
        if (contentType == -1) return new HighlightsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_highlights, parent, false));

        // Movie and Episode share the full row layout. Every other type gets the teleshopping
        // layout.
        switch (ContentItem.ContentType.values()[contentType]) {
            case Movie:
            case Episode:
                return new EpisodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_content_item, parent, false));

            default:
                return new TeleshoppingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_teleshopping_item, parent, false));
        }

    }

    @Override
    @SuppressWarnings("ResourceType")
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (position == 0 && hasHighlights) {
            // Highlights
            HighlightsViewHolder highlightsHolder = ((HighlightsViewHolder) holder);
            // The two header slots, filled from section items 0 and 1.
            int[] rootIds = new int[]{R.id.topItem, R.id.bottomItem};
            int i;
            for (i = 0; i < Math.min(2, section.getItems().size()); i++) {
                View itemRoot = highlightsHolder.itemView.findViewById(rootIds[i]);
                // Made visible again because a recycled header may have had this slot hidden by
                // the loop below.
                itemRoot.setVisibility(View.VISIBLE);

                // Loads into the slot with the shared placeholder, fitted and centre-cropped, then
                // rounded to 4dp corners without an oval shape.
                RequestCreator request = NBCUApp.getPicasso().load(section.getItems().get(i).getImage()).placeholder(StyleManager.getInstance().getPlaceholderDrawable());
                request.fit();
                RequestCreator configuredRequest = request.centerCrop();
                RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder().cornerRadiusDp(4);
                transformationBuilder.oval(false);
                configuredRequest.transform(transformationBuilder.build()).into((ImageView) itemRoot.findViewById(R.id.itemImage), null);
                ((TextView) itemRoot.findViewById(R.id.timeTag)).setText(section.getItems().get(i).getDetails().getBroadcastTime());
                TextView itemTitle = (TextView) itemRoot.findViewById(R.id.itemTitle);
                TextView itemSubtitle = (TextView) itemRoot.findViewById(R.id.itemSubtitle);

                // On a tablet, a highlight without a subtitle lets the title take two lines in the
                // subtitle's place. Both branches reset both views, so a recycled slot does not
                // keep the other layout.
                if(isTablet && TextUtils.isEmpty(section.getItems().get(i).getSubtitle())) {
                    itemTitle.setSingleLine(false);
                    itemTitle.setMaxLines(2);

                    itemSubtitle.setVisibility(View.GONE);
                } else {
                    itemTitle.setSingleLine(true);
                    itemSubtitle.setVisibility(View.VISIBLE);
                }

                itemTitle.setText(section.getItems().get(i).getTitle());
                itemSubtitle.setText(section.getItems().get(i).getSubtitle());
            }
            // Slots past the last highlight are hidden.
            for (int ii = section.getItems().size(); ii < 2; ii++) {
                // INVISIBLE keeps the slot's space, so the header's size does not change. For
                // example, a section with one item hides only bottomItem, and an empty section
                // hides both.
                highlightsHolder.itemView.findViewById(rootIds[ii]).setVisibility(View.INVISIBLE);
            }

        } else {
            // Add an extra margin on the left side (the last child also gets one on the right)
            Resources res = holder.itemView.getContext().getResources();
            // diff is the adapter position of the first item. The bind below subtracts the same
            // offset to find the item.
            int diff = hasHighlights ? 1 : 0;
            // Margins are only rewritten on tablets. Phones keep the margins from the layout.
            if (isTablet) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                // For example, with highlights and 10 items, position 1 is the first row and
                // position 10 the last.
                if (position == diff) {
                    // First
                    params.leftMargin = res.getDimensionPixelSize(R.dimen.medium_margin_padding);
                    params.rightMargin = 0;
                } else if (position == items.size() - 1 + diff) {
                    // Last
                    params.leftMargin = res.getDimensionPixelSize(R.dimen.large_margin_padding);
                    // Only the last row gets a right margin, so the end of the list is padded.
                    params.rightMargin = res.getDimensionPixelSize(R.dimen.large_margin_padding);
                } else {
                    // Any other one
                    params.leftMargin = res.getDimensionPixelSize(R.dimen.large_margin_padding);
                    params.rightMargin = 0;
                }
            }

            // Items
            ((ScheduleItemViewHolder) holder).bind(items.get(position - (hasHighlights ? 1 : 0)));
        }
    }

    @Override
    public final int getItemCount() {
        // The header counts as one extra row.
        return items.size() + (hasHighlights ? 1 : 0);
    }


    // View Holders
    abstract class ScheduleItemViewHolder extends RecyclerView.ViewHolder {

        public ScheduleItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called from onBindViewHolder with the item already offset for the header.
         */
        public abstract void bind(ContentItem item);
    }

    final class EpisodeViewHolder extends ScheduleItemViewHolder {

        private TextView startTime, type, title, subtitle, episodeTitle, description;
        private View addToCalendar;
        private ImageView image;
        /**
         * The item bound most recently; the calendar click reads it, so it follows recycling.
         */
        private ContentItem item;

        public EpisodeViewHolder(View view) {
            super(view);

            startTime = (TextView) view.findViewById(R.id.startTime);
            image = (ImageView) view.findViewById(R.id.itemImage);
            type = (TextView) view.findViewById(R.id.itemType);
            title = (TextView) view.findViewById(R.id.itemTitle);
            subtitle = (TextView) view.findViewById(R.id.itemSubtitle);
            episodeTitle = (TextView) view.findViewById(R.id.episodeTitle);
            description = (TextView) view.findViewById(R.id.episodeDescription);
            // Null when the inflated layout has no calendar button.
            addToCalendar = view.findViewById(R.id.episodeAddToCalendar);

            // Only layouts that contain the calendar button get the calendar functionality
            if (addToCalendar != null) {
                StyleManager.getInstance().applyStyle(addToCalendar, "schedule-calendar-button");
                addToCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Registry.RegistryHolder.getInstance();
                        Context context = v.getContext();
                        // Adobe action parameters are the global set, the Schedule page values and
                        // the item's content values, with later puts overriding earlier keys.
                        HashMap<String, Object> params = AdobeAnalytics.getInstance().buildGlobalParams(context);
                        params.put("s.prop3", "Schedule");
                        params.put("eVar1", "Schedule");
                        params.putAll(AdobeAnalytics.getInstance().buildContentParams(item));
                        Analytics.trackAction("event3", params);

                        // Sends a UserAction event through GaTracker, with the item id as its
                        // label.
                        GaTracker.getInstance(context).sendEvent("UserAction", "Add to Calendar", String.valueOf(item.getId()));


                        String title = item.getTitle();
                        String description = item.getDescription().getValue();
                        // Opens the calendar insert screen prefilled with title, description and
                        // times. The end timestamp is scaled by 1000 before use, and the begin
                        // timestamp is passed as returned.
                        Intent calendarIntent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, item.getDetails().getBroadcastTimestamp())
                                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, item.getDetails().getEndTimestamp() * 1000)
                                .putExtra(CalendarContract.Events.TITLE, title).putExtra(CalendarContract.Events.DESCRIPTION, description);
                        // If no installed app handles ACTION_INSERT, startActivity throws
                        // ActivityNotFoundException.
                        context.startActivity(calendarIntent);
                    }
                });
            }
        }

        @Override
        public void bind(ContentItem item) {
            // Kept so the calendar click listener uses the row's current item.
            this.item = item;
            startTime.setText(item.getDetails().getBroadcastTime());
            RequestCreator request = NBCUApp.getPicasso().load(item.getImage()).placeholder(StyleManager.getInstance().getPlaceholderDrawable());
            request.fit();
            RequestCreator configuredRequest = request.centerCrop();
            RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder().cornerRadiusDp(4);
            transformationBuilder.oval(false);
            configuredRequest.transform(transformationBuilder.build()).into(image, null);

            // The category is shown through the Localizer's translation, not raw.
            type.setText(AppConfig.Localizer.getInstance().translateCategory(item.getCategory()));
            title.setText(item.getTitle());

            subtitle.setText(item.getSubtitle());


            // Description - for tablet only
            if(isTablet) {
                // A NullPointerException anywhere in this block hides only the description. For
                // example, a movie without a summary ends with the episode title gone and the
                // description invisible.
                try {
                    if (item.getContentType() == ContentItem.ContentType.Movie) {
                        episodeTitle.setVisibility(View.GONE);
                    } else {
                        episodeTitle.setVisibility(View.VISIBLE);
                        episodeTitle.setText(item.getDetails().getEpisodeTitle());
                    }

                    // The summary is treated as HTML markup.
                    description.setText(Html.fromHtml(item.getSummary().getValue()));
                    description.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    description.setVisibility(View.INVISIBLE);
                }
            }

            if (addToCalendar != null) {
                // Hidden for items whose broadcast time is already before the Localizer's current
                // time, since those can no longer be scheduled. INVISIBLE keeps the row layout
                // stable.
                if (item.getDetails().getBroadcastTimestamp() < AppConfig.Localizer.getInstance().getCalendar().getTimeInMillis())
                    addToCalendar.setVisibility(View.INVISIBLE);
                else addToCalendar.setVisibility(View.VISIBLE);
            }
        }
    }

    final class TeleshoppingViewHolder extends ScheduleItemViewHolder {

        TextView startTime, teleshoppingText;

        public TeleshoppingViewHolder(View view) {
            super(view);
            startTime = (TextView) view.findViewById(R.id.startTime);
            teleshoppingText = (TextView) view.findViewById(R.id.teleshoppingText);

            // On tablets the style goes on the text only; on phones it goes on the whole row.
            StyleManager.getInstance().applyStyle(isTablet ? teleshoppingText : view, "schedule-teleshopping");
        }

        @Override
        public void bind(ContentItem item) {
            startTime.setText(item.getDetails().getBroadcastTime());

            teleshoppingText.setText(item.getTitle());
        }
    }

    final class HighlightsViewHolder extends RecyclerView.ViewHolder {

        /**
         * section must already be set here. The title is read once at creation, not on each bind,
         * so a recycled header keeps the title it was created with.
         */
        public HighlightsViewHolder(View itemView) {
            super(itemView);

            ((TextView) itemView.findViewById(R.id.sectionTitle)).setText(section.getTitle());

            StyleManager.getInstance().applyStyle(itemView, "schedule-highlight");
        }
    }


}
