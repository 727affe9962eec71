/*
 * Turns a list of home-screen sections into RecyclerView rows, one row per section plus a trailing
 * spacer row. Callers fill `sections`, either directly or through splitSection, and set
 * programmeItemLimit before the RecyclerView creates any programme rows. getItemViewType reports a
 * section's type ordinal, and onCreateViewHolder maps that ordinal back to a layout and a
 * SectionViewHolder subclass. onBindViewHolder then calls that holder's bindSection and adjusts
 * padding or margins from the row's neighbours. Every holder fills its item slots through the
 * shared bindItem, which sets texts, tags, progress, images and the click action from a
 * ContentItem.
 */
package tv.accedo.nbcu.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.nbcuni.ucplay.R;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import tv.accedo.nbcu.NBCUApp;
import tv.accedo.nbcu.activities.ScheduleActivity;
import tv.accedo.nbcu.activities.base.NavigationActivity;
import tv.accedo.nbcu.callbacks.OpenDetailCallback;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.models.assets.HomeSection;
import tv.accedo.nbcu.models.assets.HomeSection.HomeSectionType;
import tv.accedo.nbcu.utils.OverlayGradientTransformation;
import tv.accedo.nbcu.views.ObservableStickyScrollView;

/**
 * Adapter filling the home sections into a RecyclerView.
 */
public final class HomeSectionAdapter extends RecyclerView.Adapter {

    /**
     * Sections in display order; row i of the adapter shows sections.get(i), and the row after the
     * last section is the spacer.
     */
    public ArrayList<HomeSection> sections;
    /**
     * View returned as the spacer row instead of inflating a layout; it is also the view whose
     * resources decide isTablet.
     */
    View rootView;
    /**
     * Number of item rows each ProgrammeViewHolder inflates and sizes its array to when it is
     * built, so it must be set before the first programme row is created and must not be smaller
     * than any programme section's item count.
     */
    public int programmeItemLimit;
    /**
     * Read once from the isTablet boolean resource in the constructor; holders read it while they
     * are built and while they bind, so tablet and phone layouts take different branches
     * throughout.
     */
    public boolean isTablet;

    /**
     * Views of one content tile, found by id inside that tile's root. A field stays null when its
     * layout has no such id, which is why bindItem checks most of them for null.
     */
    private final class ItemViewHolder {
        View root;
        ProgressBar progress;
        ImageView image;
        ImageView expressLogo;
        TextView label;
        TextView episodesTag;
        TextView extrasTag;
        TextView timeTag;
        TextView type;
        TextView title;
        TextView subtitle;
        /**
         * Only FeaturedViewHolder sets this, and only on tablet; bindItem then adds the gradient
         * overlay to the tile image.
         */
        boolean useGradientOverlay;
    }

    /**
     * Base for every row holder; bindSection is the only hook onBindViewHolder needs beyond the
     * item view.
     */
    abstract class SectionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Padding the inflated row had at creation, ordered left, top, right, bottom.
         */
        private int[] paddings;

        public SectionViewHolder(View itemView) {
            super(itemView);
            // Recorded before any binding so that onBindViewHolder can rebuild padding from the
            // layout's own values each time, instead of from values left by an earlier bind of
            // this recycled view.
            paddings = new int[]{itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), itemView.getPaddingBottom()};
        }

        /**
         * Bind HomeSection to UI.
         * @param section HomeSection
         */
        public abstract void bindSection(HomeSection section);
    }

    /**
     * Spacer shown after the last section.
     */
    final class SpacerViewHolder extends SectionViewHolder {

        /**
         * Wraps the adapter's rootView as the trailing row; onBindViewHolder never calls
         * bindSection for it because its position equals sections.size().
         */
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindSection(HomeSection section) {
            //Spacer
        }
    }

    /**
     * ViewHolder for the latest catch-up section according to layout.
     */
    final class CatchupViewHolder extends SectionViewHolder {

        /**
         * Fills a two-tile row; the second tile is hidden when the section has fewer than two
         * items.
         */
        private TextView sectionTitle;
        private ItemViewHolder firstItem;
        private ItemViewHolder secondItem;

        public CatchupViewHolder(View itemView) {
            super(itemView);

            sectionTitle = (TextView) itemView.findViewById(R.id.sectionTitle);

            // Both tiles use the same inner ids, so each lookup is scoped to its tile root to get
            // that tile's own views.
            View firstView = itemView.findViewById(R.id.firstItem);
            firstItem = new ItemViewHolder();
            firstItem.root = firstView;
            firstItem.progress = (ProgressBar) firstView.findViewById(R.id.itemProgress);
            firstItem.image = (ImageView) firstView.findViewById(R.id.itemImage);
            firstItem.expressLogo = (ImageView) firstView.findViewById(R.id.expressLogo);
            firstItem.label = (TextView) firstView.findViewById(R.id.itemLabel);
            firstItem.episodesTag = (TextView) firstView.findViewById(R.id.itemEpisodesTag);
            firstItem.extrasTag = (TextView) firstView.findViewById(R.id.itemExtrasTag);
            firstItem.timeTag = (TextView) firstView.findViewById(R.id.timeTag);
            firstItem.type = (TextView) firstView.findViewById(R.id.itemType);
            firstItem.title = (TextView) firstView.findViewById(R.id.itemTitle);
            firstItem.subtitle = (TextView) firstView.findViewById(R.id.itemSubtitle);

            View secondView = itemView.findViewById(R.id.secondItem);
            secondItem = new ItemViewHolder();
            secondItem.root = secondView;
            secondItem.progress = (ProgressBar) secondView.findViewById(R.id.itemProgress);
            secondItem.image = (ImageView) secondView.findViewById(R.id.itemImage);
            secondItem.expressLogo = (ImageView) secondView.findViewById(R.id.expressLogo);
            secondItem.label = (TextView) secondView.findViewById(R.id.itemLabel);
            secondItem.episodesTag = (TextView) secondView.findViewById(R.id.itemEpisodesTag);
            secondItem.extrasTag = (TextView) secondView.findViewById(R.id.itemExtrasTag);
            secondItem.timeTag = (TextView) secondView.findViewById(R.id.timeTag);
            secondItem.type = (TextView) secondView.findViewById(R.id.itemType);
            secondItem.title = (TextView) secondView.findViewById(R.id.itemTitle);
            secondItem.subtitle = (TextView) secondView.findViewById(R.id.itemSubtitle);

            // Styling runs after all lookups so the style key applies to the whole inflated row,
            // tiles included.
            StyleManager.getInstance().applyStyle(itemView, "home-catch-up");
        }

        @Override
        public void bindSection(HomeSection section) {
            // On tablet the title view always stays visible, even when empty, so rows keep the
            // same height; on phone an empty title collapses with GONE. The text is set in both
            // branches so a recycled view never shows an old title.
            if(!TextUtils.isEmpty(section.getTitle()) || isTablet) {
                sectionTitle.setVisibility(View.VISIBLE);
                sectionTitle.setText(section.getTitle());
            } else {
                sectionTitle.setVisibility(View.GONE);
                sectionTitle.setText(section.getTitle());
            }

            // With no items the first tile keeps whatever it showed before; only its contents are
            // replaced when an item exists.
            if(section.getItems().size() > 0) {
                bindItem(section.getItems().get(0), firstItem, HomeSectionType.LatestCatchup, false);
            }
            if(section.getItems().size() > 1) {
                secondItem.root.setVisibility(View.VISIBLE);
                bindItem(section.getItems().get(1), secondItem, HomeSectionType.LatestCatchup, false);
            } else {
                // INVISIBLE rather than GONE keeps the empty tile's space, so a lone first tile
                // keeps its width in the layout.
                secondItem.root.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * ViewHolder for the latest extras section; items after the first are tablet only.
     */
    final class ExtrasViewHolder extends SectionViewHolder {

        /**
         * Phone layouts use only the first tile; the other three are looked up and bound only when
         * isTablet is true.
         */
        private TextView sectionTitle;
        private ItemViewHolder firstItem;
        private ItemViewHolder secondItem;
        private ItemViewHolder thirdItem;
        private ItemViewHolder fourthItem;

        public ExtrasViewHolder(View itemView) {
            super(itemView);

            sectionTitle = (TextView) itemView.findViewById(R.id.sectionTitle);

            View firstView = itemView.findViewById(R.id.firstItem);
            firstItem = new ItemViewHolder();
            firstItem.root = firstView;
            firstItem.progress = (ProgressBar) firstView.findViewById(R.id.itemProgress);
            firstItem.image = (ImageView) firstView.findViewById(R.id.itemImage);
            firstItem.expressLogo = (ImageView) firstView.findViewById(R.id.expressLogo);
            firstItem.label = (TextView) firstView.findViewById(R.id.itemLabel);
            firstItem.episodesTag = (TextView) firstView.findViewById(R.id.itemEpisodesTag);
            firstItem.extrasTag = (TextView) firstView.findViewById(R.id.itemExtrasTag);
            firstItem.timeTag = (TextView) firstView.findViewById(R.id.timeTag);
            firstItem.type = (TextView) firstView.findViewById(R.id.itemType);
            firstItem.title = (TextView) firstView.findViewById(R.id.itemTitle);
            firstItem.subtitle = (TextView) firstView.findViewById(R.id.itemSubtitle);

            // On phone these three holders stay null, so every later access to them sits under an
            // isTablet check.
            if(isTablet) {
                View secondView = itemView.findViewById(R.id.secondItem);
                secondItem = new ItemViewHolder();
                secondItem.root = secondView;
                secondItem.progress = (ProgressBar) secondView.findViewById(R.id.itemProgress);
                secondItem.image = (ImageView) secondView.findViewById(R.id.itemImage);
                secondItem.expressLogo = (ImageView) secondView.findViewById(R.id.expressLogo);
                secondItem.label = (TextView) secondView.findViewById(R.id.itemLabel);
                secondItem.episodesTag = (TextView) secondView.findViewById(R.id.itemEpisodesTag);
                secondItem.extrasTag = (TextView) secondView.findViewById(R.id.itemExtrasTag);
                secondItem.timeTag = (TextView) secondView.findViewById(R.id.timeTag);
                secondItem.type = (TextView) secondView.findViewById(R.id.itemType);
                secondItem.title = (TextView) secondView.findViewById(R.id.itemTitle);
                secondItem.subtitle = (TextView) secondView.findViewById(R.id.itemSubtitle);

                View thirdView = itemView.findViewById(R.id.thirdItem);
                thirdItem = new ItemViewHolder();
                thirdItem.root = thirdView;
                thirdItem.progress = (ProgressBar) thirdView.findViewById(R.id.itemProgress);
                thirdItem.image = (ImageView) thirdView.findViewById(R.id.itemImage);
                thirdItem.expressLogo = (ImageView) thirdView.findViewById(R.id.expressLogo);
                thirdItem.label = (TextView) thirdView.findViewById(R.id.itemLabel);
                thirdItem.episodesTag = (TextView) thirdView.findViewById(R.id.itemEpisodesTag);
                thirdItem.extrasTag = (TextView) thirdView.findViewById(R.id.itemExtrasTag);
                thirdItem.timeTag = (TextView) thirdView.findViewById(R.id.timeTag);
                thirdItem.type = (TextView) thirdView.findViewById(R.id.itemType);
                thirdItem.title = (TextView) thirdView.findViewById(R.id.itemTitle);
                thirdItem.subtitle = (TextView) thirdView.findViewById(R.id.itemSubtitle);

                View fourthView = itemView.findViewById(R.id.fourthItem);
                fourthItem = new ItemViewHolder();
                fourthItem.root = fourthView;
                fourthItem.progress = (ProgressBar) fourthView.findViewById(R.id.itemProgress);
                fourthItem.image = (ImageView) fourthView.findViewById(R.id.itemImage);
                fourthItem.expressLogo = (ImageView) fourthView.findViewById(R.id.expressLogo);
                fourthItem.label = (TextView) fourthView.findViewById(R.id.itemLabel);
                fourthItem.episodesTag = (TextView) fourthView.findViewById(R.id.itemEpisodesTag);
                fourthItem.extrasTag = (TextView) fourthView.findViewById(R.id.itemExtrasTag);
                fourthItem.timeTag = (TextView) fourthView.findViewById(R.id.timeTag);
                fourthItem.type = (TextView) fourthView.findViewById(R.id.itemType);
                fourthItem.title = (TextView) fourthView.findViewById(R.id.itemTitle);
                fourthItem.subtitle = (TextView) fourthView.findViewById(R.id.itemSubtitle);
            }

            StyleManager.getInstance().applyStyle(itemView, "home-extras");
        }

        @Override
        public void bindSection(HomeSection section) {
            if(!TextUtils.isEmpty(section.getTitle()) || isTablet) {
                sectionTitle.setVisibility(View.VISIBLE);
                sectionTitle.setText(section.getTitle());
            } else {
                sectionTitle.setVisibility(View.GONE);
                sectionTitle.setText(section.getTitle());
            }

            // The first tile is made visible again here because a recycled holder may come from a
            // row that hid it.
            if(section.getItems().size() > 0) {
                firstItem.root.setVisibility(View.VISIBLE);
                bindItem(section.getItems().get(0), firstItem, HomeSectionType.LatestExtras, false);
            }

            // Each tile is shown and bound when the list reaches its index, e.g. three items fill
            // tiles one to three.
            if(isTablet) {
                if(section.getItems().size() > 1) {
                    secondItem.root.setVisibility(View.VISIBLE);
                    bindItem(section.getItems().get(1), secondItem, HomeSectionType.LatestExtras, false);
                }
                if(section.getItems().size() > 2) {
                    thirdItem.root.setVisibility(View.VISIBLE);
                    bindItem(section.getItems().get(2), thirdItem, HomeSectionType.LatestExtras, false);
                }
                if(section.getItems().size() > 3) {
                    fourthItem.root.setVisibility(View.VISIBLE);
                    bindItem(section.getItems().get(3), fourthItem, HomeSectionType.LatestExtras, false);
                }
                // The cases fall through on purpose: one item hides tiles two to four, two items
                // hide three and four, three items hide only the fourth. Four or more, and zero,
                // hide nothing here.
                switch(section.getItems().size()) {
                    case 1:
                        secondItem.root.setVisibility(View.INVISIBLE);
                    case 2:
                        thirdItem.root.setVisibility(View.INVISIBLE);
                    case 3:
                        fourthItem.root.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * ViewHolder for a programme section with header image, logo and item list.
     */
    final class ProgrammeViewHolder extends SectionViewHolder implements ObservableStickyScrollView.Callbacks {

        /**
         * Shows a header image, logo and subtitle above a vertical list of item rows; on tablet
         * the row is a sticky scroll view whose scroll drives a parallax header and a shrinking
         * logo.
         */
        private View programmeInfo;
        private ImageView headerImage;
        private ImageView programmeImage;
        private TextView subtitleView;
        private LinearLayout itemList;
        /**
         * One holder per inflated item row, sized to programmeItemLimit when the holder is built.
         */
        private ItemViewHolder[] itemViews;

        /**
         * Largest window y seen so far for programmeInfo, used as the fully unscrolled reference
         * in onScrollChanged.
         */
        private int maxScroll;

        //tablet only
        float minIconHeight;
        /**
         * Logo height in pixels when fully scrolled (min) and when unscrolled (max), both read
         * from dimension resources.
         */
        float maxIconHeight;

        public ProgrammeViewHolder(View itemView) {
            super(itemView);

            programmeInfo = itemView.findViewById(R.id.programmeInfo);
            headerImage = (ImageView) itemView.findViewById(R.id.headerImage);
            programmeImage = (ImageView) itemView.findViewById(R.id.programmeImage);
            subtitleView = (TextView) itemView.findViewById(R.id.headerSubtitle);
            itemList = (LinearLayout) itemView.findViewById(R.id.itemList);

            // Uses the limit in force at construction; later changes to programmeItemLimit do not
            // resize existing holders.
            itemViews = new ItemViewHolder[programmeItemLimit];

            // On tablet the layout root must be an ObservableStickyScrollView, because it is cast
            // to register this holder for scroll and sticky callbacks. The info bar starts with a
            // transparent background and a fully opaque header image.
            if(isTablet) {
                ((ObservableStickyScrollView)itemView).addCallbacks(this);
                StyleManager.getInstance().applyStyle(programmeInfo, "home-programme");
                programmeInfo.getBackground().setAlpha(0);
                headerImage.setAlpha(1f);
                minIconHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.home_programme_icon_min_height);
                maxIconHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.home_programme_icon_max_height);
            }

            // Rows are inflated with attachToRoot false and then added at index i, so itemViews[i]
            // and child i of itemList refer to the same row.
            LayoutInflater li = (LayoutInflater) itemView.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < programmeItemLimit; i++) {
                View view = li.inflate(R.layout.home_viewtype_programme_item, itemList, false);

                ItemViewHolder item = new ItemViewHolder();
                item.root = view;
                item.progress = (ProgressBar) view.findViewById(R.id.itemProgress);
                item.image = (ImageView) view.findViewById(R.id.itemImage);
                item.expressLogo = (ImageView) view.findViewById(R.id.expressLogo);
                item.label = (TextView) view.findViewById(R.id.itemLabel);
                item.episodesTag = (TextView) view.findViewById(R.id.itemEpisodesTag);
                item.extrasTag = (TextView) view.findViewById(R.id.itemExtrasTag);
                item.timeTag = (TextView) view.findViewById(R.id.timeTag);
                item.type = (TextView) view.findViewById(R.id.itemType);
                item.title = (TextView) view.findViewById(R.id.itemTitle);
                item.subtitle = (TextView) view.findViewById(R.id.itemSubtitle);

                itemViews[i] = item;
                itemList.addView(item.root, i);
            }
            // Styling runs after the rows are added, so the item rows pick up the programme style
            // through itemList.
            StyleManager.getInstance().applyStyle(itemView, "home-programme");
            StyleManager.getInstance().applyStyle(itemList, "home-programme");
        }

        @Override
        public void bindSection(HomeSection section) {
            subtitleView.setText(section.getSubtitle());

            String image;

            // Tablet prefers the HD header image when present; otherwise, and always on phone, the
            // standard image is used.
            if(isTablet && !TextUtils.isEmpty(section.getImageHD())) {
                image = section.getImageHD();
            } else {
                image = section.getImage();
            }

            // No request is made for an empty URL, so the header and logo load only when the
            // section supplies one.
            if(!TextUtils.isEmpty(image)){
                NBCUApp.getPicasso().load(image)
                        .placeholder(StyleManager.getInstance().getPlaceholderDrawable())
                        .transform(new OverlayGradientTransformation())
                        .into(headerImage, null);
            }
            if(!TextUtils.isEmpty(section.getLogo())){
                NBCUApp.getPicasso().load(section.getLogo())
                        .into(programmeImage, null);
            }

            // Rows at an index below the item count are shown and bound and the rest are
            // collapsed; e.g. with a limit of 5 and 3 items, rows 0 to 2 show and rows 3 and 4
            // become GONE.
            for (int i = 0; i < section.getItems().size(); i++) {
                itemViews[i].root.setVisibility(View.VISIBLE);
                bindItem(section.getItems().get(i), itemViews[i], HomeSectionType.Programme, false);
            }
            for (int i = section.getItems().size(); i < programmeItemLimit; i++) {
                itemViews[i].root.setVisibility(View.GONE);
            }

            // A recycled tablet holder may still carry the previous section's scroll offset,
            // fading and logo size, so all of these return to their unscrolled values here.
            if(isTablet) {
                itemView.setScrollY(0);
                headerImage.setTranslationY(0);
                programmeInfo.getBackground().setAlpha(0);
                headerImage.setAlpha(1f);
                ViewGroup.LayoutParams params = programmeImage.getLayoutParams();
                params.height = Math.round(maxIconHeight);
                programmeImage.setLayoutParams(params);
            }
        }

        /**
         * Called by the sticky scroll view on each scroll; dx and dy are not used, since positions
         * are read straight from the views.
         */
        @Override
        public void onScrollChanged(int dx, int dy) {
            // Moves the header by half the scroll distance, so it scrolls at half speed behind the
            // content.
            headerImage.setTranslationY(itemView.getScrollY() * 0.5f);

            int[] screenPos = new int[]{0,0};
            programmeInfo.getLocationInWindow(screenPos);
            // The first call records the info bar's starting y, and later calls only raise the
            // reference, so alpha grows as the bar moves up from that point.
            maxScroll = Math.max(maxScroll, screenPos[1]);

            // Until a positive reference exists the division below is skipped. Example: maxScroll
            // 400, bar at y 100 gives alpha 1 − 0.25 = 0.75; a bar at or above y 0 gives alpha 1.
            if (maxScroll > 0) {
                // alpha ranging from 0 (initial) to 1 (scrolled)
                float alpha = 1 - Math.max(((float) screenPos[1]) / ((float) maxScroll), 0f);
                // Header opacity is the inverse of alpha, so it fades out as scrolling progresses,
                // e.g. 0.25 at alpha 0.75.
                headerImage.setAlpha(1 - alpha);

                // Linear step from max to min logo height by alpha; with min 40 and max 120, alpha
                // 0.75 gives 120 + (40 − 120) × 0.75 = 60 pixels.
                float iconheight = minIconHeight - maxIconHeight;
                iconheight *= alpha;
                iconheight += maxIconHeight;

                ViewGroup.LayoutParams params = programmeImage.getLayoutParams();
                params.height = Math.round(iconheight);
                programmeImage.setLayoutParams(params);
            }
        }

        /**
         * While the info bar sticks to the top it gets an opaque background so content scrolling
         * under it stays hidden.
         */
        @Override
        public void onStartStickingView(View view) {
            programmeInfo.getBackground().setAlpha(255);
        }

        @Override
        public void onStopStickingCurrentlyStickingView(View view) {
            // The background turns transparent again once the bar stops sticking, matching the
            // state set in bindSection.
            programmeInfo.getBackground().setAlpha(0);
        }
    }

    /**
     * ViewHolder for the featured section with a bigger header item and two covers according to layout.
     */
    final class FeaturedViewHolder extends SectionViewHolder {

        /**
         * A large header tile above two cover tiles; only the header asks for the HD image.
         */
        private TextView sectionTitle;
        private ItemViewHolder headerItem;
        private ItemViewHolder coverLeft;
        private ItemViewHolder coverRight;

        public FeaturedViewHolder(View itemView) {
            super(itemView);
            sectionTitle = (TextView) itemView.findViewById(R.id.sectionTitle);

            View headerView = itemView.findViewById(R.id.headerItem);
            headerItem = new ItemViewHolder();
            headerItem.root = headerView;
            headerItem.progress = (ProgressBar) headerView.findViewById(R.id.itemProgress);
            headerItem.image = (ImageView) headerView.findViewById(R.id.itemImage);
            headerItem.expressLogo = (ImageView) headerView.findViewById(R.id.expressLogo);
            headerItem.label = (TextView) headerView.findViewById(R.id.itemLabel);
            headerItem.episodesTag = (TextView) headerView.findViewById(R.id.itemEpisodesTag);
            headerItem.extrasTag = (TextView) headerView.findViewById(R.id.itemExtrasTag);
            headerItem.timeTag = (TextView) headerView.findViewById(R.id.timeTag);
            headerItem.type = (TextView) headerView.findViewById(R.id.itemType);
            headerItem.title = (TextView) headerView.findViewById(R.id.itemTitle);
            headerItem.subtitle = (TextView) headerView.findViewById(R.id.itemSubtitle);

            View coverLeftView = itemView.findViewById(R.id.coverLeft);
            coverLeft = new ItemViewHolder();
            coverLeft.root = coverLeftView;
            coverLeft.progress = (ProgressBar) coverLeftView.findViewById(R.id.itemProgress);
            coverLeft.image = (ImageView) coverLeftView.findViewById(R.id.itemImage);
            coverLeft.expressLogo = (ImageView) coverLeftView.findViewById(R.id.expressLogo);
            coverLeft.label = (TextView) coverLeftView.findViewById(R.id.itemLabel);
            coverLeft.episodesTag = (TextView) coverLeftView.findViewById(R.id.itemEpisodesTag);
            coverLeft.extrasTag = (TextView) coverLeftView.findViewById(R.id.itemExtrasTag);
            coverLeft.timeTag = (TextView) coverLeftView.findViewById(R.id.timeTag);
            coverLeft.type = (TextView) coverLeftView.findViewById(R.id.itemType);
            coverLeft.title = (TextView) coverLeftView.findViewById(R.id.itemTitle);
            coverLeft.subtitle = (TextView) coverLeftView.findViewById(R.id.itemSubtitle);

            View coverRightView = itemView.findViewById(R.id.coverRight);
            coverRight = new ItemViewHolder();
            coverRight.root = coverRightView;
            coverRight.progress = (ProgressBar) coverRightView.findViewById(R.id.itemProgress);
            coverRight.image = (ImageView) coverRightView.findViewById(R.id.itemImage);
            coverRight.expressLogo = (ImageView) coverRightView.findViewById(R.id.expressLogo);
            coverRight.label = (TextView) coverRightView.findViewById(R.id.itemLabel);
            coverRight.episodesTag = (TextView) coverRightView.findViewById(R.id.itemEpisodesTag);
            coverRight.extrasTag = (TextView) coverRightView.findViewById(R.id.itemExtrasTag);
            coverRight.timeTag = (TextView) coverRightView.findViewById(R.id.timeTag);
            coverRight.type = (TextView) coverRightView.findViewById(R.id.itemType);
            coverRight.title = (TextView) coverRightView.findViewById(R.id.itemTitle);
            coverRight.subtitle = (TextView) coverRightView.findViewById(R.id.itemSubtitle);

            // Tablet tiles draw a gradient over their images, and the header text sizes are set in
            // pixels from dimension resources.
            if(isTablet) {
                headerItem.useGradientOverlay = true;
                coverLeft.useGradientOverlay = true;
                coverRight.useGradientOverlay = true;

                headerItem.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimensionPixelSize(R.dimen.huge_text_size));
                headerItem.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimensionPixelSize(R.dimen.small_text_size));
            }

            StyleManager.getInstance().applyStyle(itemView, "home-featured");
        }

        @Override
        public void bindSection(HomeSection section) {
            // Same title rule as the other rows: always shown on tablet, collapsed on phone when
            // empty.
            if(!TextUtils.isEmpty(section.getTitle()) || isTablet) {
                sectionTitle.setVisibility(View.VISIBLE);
                sectionTitle.setText(section.getTitle());
            } else {
                sectionTitle.setVisibility(View.GONE);
                sectionTitle.setText(section.getTitle());
            }

            // The header tile gets preferHDImage true, so it shows the item's HD image when that
            // image is non-empty.
            if(section.getItems().size() > 0){
                bindItem(section.getItems().get(0), headerItem, HomeSectionType.Featured, true);
            }
            if(section.getItems().size() > 1) {
                coverLeft.root.setVisibility(View.VISIBLE);
                bindItem(section.getItems().get(1), coverLeft, HomeSectionType.Featured, false);
            }
            if(section.getItems().size() > 2) {
                coverRight.root.setVisibility(View.VISIBLE);
                bindItem(section.getItems().get(2), coverRight, HomeSectionType.Featured, false);
            }

            // Done after bindItem, which shows the express logo from item flags, so on tablet the
            // covers never keep it.
            if(isTablet) {
                coverLeft.expressLogo.setVisibility(View.GONE);
                coverRight.expressLogo.setVisibility(View.GONE);
            }

            // Falls through like the extras row: one item hides both covers, two items hide only
            // the right cover.
            switch(section.getItems().size()) {
                case 1:
                    coverLeft.root.setVisibility(View.INVISIBLE);
                case 2:
                    coverRight.root.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * ViewHolder for the schedule highlights section according to layout.
     */
    final class ScheduleViewHolder extends SectionViewHolder {

        /**
         * Two stacked tiles for schedule items; bindItem makes tapping either tile open the
         * schedule screen instead of a detail page.
         */
        private TextView sectionTitle;
        private ItemViewHolder topItem;
        private ItemViewHolder bottomItem;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            sectionTitle = (TextView) itemView.findViewById(R.id.sectionTitle);

            View topView = itemView.findViewById(R.id.topItem);
            topItem = new ItemViewHolder();
            topItem.root = topView;
            topItem.progress = (ProgressBar) topView.findViewById(R.id.itemProgress);
            topItem.image = (ImageView) topView.findViewById(R.id.itemImage);
            topItem.expressLogo = (ImageView) topView.findViewById(R.id.expressLogo);
            topItem.label = (TextView) topView.findViewById(R.id.itemLabel);
            topItem.episodesTag = (TextView) topView.findViewById(R.id.itemEpisodesTag);
            topItem.extrasTag = (TextView) topView.findViewById(R.id.itemExtrasTag);
            topItem.timeTag = (TextView) topView.findViewById(R.id.timeTag);
            topItem.type = (TextView) topView.findViewById(R.id.itemType);
            topItem.title = (TextView) topView.findViewById(R.id.itemTitle);
            topItem.subtitle = (TextView) topView.findViewById(R.id.itemSubtitle);

            View bottomView = itemView.findViewById(R.id.bottomItem);
            bottomItem = new ItemViewHolder();
            bottomItem.root = bottomView;
            bottomItem.progress = (ProgressBar) bottomView.findViewById(R.id.itemProgress);
            bottomItem.image = (ImageView) bottomView.findViewById(R.id.itemImage);
            bottomItem.expressLogo = (ImageView) bottomView.findViewById(R.id.expressLogo);
            bottomItem.label = (TextView) bottomView.findViewById(R.id.itemLabel);
            bottomItem.episodesTag = (TextView) bottomView.findViewById(R.id.itemEpisodesTag);
            bottomItem.extrasTag = (TextView) bottomView.findViewById(R.id.itemExtrasTag);
            bottomItem.timeTag = (TextView) bottomView.findViewById(R.id.timeTag);
            bottomItem.type = (TextView) bottomView.findViewById(R.id.itemType);
            bottomItem.title = (TextView) bottomView.findViewById(R.id.itemTitle);
            bottomItem.subtitle = (TextView) bottomView.findViewById(R.id.itemSubtitle);

            StyleManager.getInstance().applyStyle(itemView, "home-schedule");
        }

        @Override
        public void bindSection(HomeSection section) {
            if(!TextUtils.isEmpty(section.getTitle()) || isTablet) {
                sectionTitle.setVisibility(View.VISIBLE);
                sectionTitle.setText(section.getTitle());
            } else {
                sectionTitle.setVisibility(View.GONE);
                sectionTitle.setText(section.getTitle());
            }
            // Each tile is bound only when the list holds an item for it; visibility of the tiles
            // is left unchanged here.
            if(section.getItems().size() > 0) {
                bindItem(section.getItems().get(0), topItem, HomeSectionType.ScheduleHighlights, false);
            }
            if(section.getItems().size() > 1) {
                bindItem(section.getItems().get(1), bottomItem, HomeSectionType.ScheduleHighlights, false);
            }
        }
    }

    /**
     * Creates a HomeSectionAdapter, inputs a rootview for the spacer.
     *
     * @param rootView view used as the spacer.
     */
    public HomeSectionAdapter(View rootView) {
        // The same view later serves as the spacer row and as the source of the resources read
        // here.
        this.rootView = rootView;
        sections = new ArrayList<>();
        isTablet = (rootView.getContext().getResources().getBoolean(R.bool.isTablet));
    }

    /**
     * Splits a homesection into several sections according to itemsPerPart and adds them.
     *
     * @param section Home section
     * @param itemsPerPart the amount of items per part of the split
     * @param preferredParts the indicated number of splits, computed from the item count when not positive
     */
    public void splitSection(HomeSection section, int itemsPerPart, int preferredParts) {
        // With no preferred count, parts are the item count divided by itemsPerPart, rounded up;
        // e.g. 5 items at 2 per part give 3 parts holding items [0,1], [2,3] and [4].
        if(preferredParts <= 0) {
            preferredParts = (int) Math.ceil(section.getItems().size() / (double) itemsPerPart);
        }

        // Only the first part keeps the section title, so on phone the later parts render with
        // their title collapsed.
        for(int i = 0; i < preferredParts; i++) {
            HomeSection part = new HomeSection();
            if(i == 0) {
                part.setTitle(section.getTitle());
            }
            part.setType(section.getType());
            ArrayList<ContentItem> items = new ArrayList<>(itemsPerPart);
            // Reading past the end throws, which stops filling this part early; a preferredParts
            // larger than needed therefore adds parts that are short or empty.
            try {
                for(int j = 0; j < itemsPerPart; j++) {
                    items.add(section.getItems().get(i*itemsPerPart+j));
                }
            } catch(IndexOutOfBoundsException e){
                //Not enough items
            } finally {
                // Runs whether or not the list ran out, so exactly preferredParts parts are
                // appended to sections, whatever the item count.
                part.setItems(items);
                sections.add(part);
            }
        }
    }

    /**
     * One extra row for the spacer after the last section.
     */
    @Override
    public int getItemCount() {
        return (sections.size()+1);
    }

    /**
     * Row types are HomeSectionType ordinals, so onCreateViewHolder can turn them back into types
     * with values(); -1 marks the spacer.
     */
    @Override
    public int getItemViewType(int position) {
        if(position < sections.size()) {
            return sections.get(position).getType().ordinal();
        }
        return -1;
    }

    /**
     * Binds content first and then sets spacing from neighbouring sections; the spacer row needs
     * neither step.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SectionViewHolder sectionHolder = (SectionViewHolder) holder;

        if(position < sections.size()) {
            sectionHolder.bindSection(sections.get(position));
            try {
                // Consecutive catch-up or extras sections form a run; a section is first when the
                // previous one has another type and last when the next one does. The short-circuit
                // checks avoid reading before index 0 or past the end.
                if (sections.get(position).getType() == HomeSectionType.LatestCatchup || sections.get(position).getType() == HomeSectionType.LatestExtras) {
                    boolean isFirst = (position == 0) || !(sections.get(position).getType() == sections.get(position-1).getType());
                    boolean isLast = (sections.size() == (position+1)) || !(sections.get(position).getType() == sections.get(position+1).getType());

                    // Starting from the padding recorded at creation means a recycled row never
                    // keeps spacing set for another position.
                    int mLeft = sectionHolder.paddings[0];
                    int mTop = sectionHolder.paddings[1];
                    int mRight = sectionHolder.paddings[2];
                    int mBottom = sectionHolder.paddings[3];

                    // On tablet runs go sideways: inner rows get a small left gap and no right
                    // gap, the first row a large left gap and the last row a large right gap. On
                    // phone only the last row of a run keeps a bottom gap.
                    if(isTablet) {
                        mLeft = sectionHolder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.small_as_medium_margin_padding);
                        mRight = 0;
                        if(isFirst)
                            mLeft = sectionHolder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.large_margin_padding);
                        if(isLast)
                            mRight = sectionHolder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.large_margin_padding);
                    } else {
                        if (isLast) {
                            mBottom = sectionHolder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.medium_margin_padding);
                        } else {
                            mBottom = 0;
                        }
                    }

                    // Top padding always keeps its recorded value; only the side and bottom values
                    // change.
                    sectionHolder.itemView.setPadding(mLeft, mTop, mRight, mBottom);
                } else if (isTablet && sections.get(position).getType() == HomeSectionType.Programme) {
                    //On tablet, give only the programme a margin
                    int mLeft = 0;

                    // On tablet a programme row gets a small left margin only after another
                    // programme row, else margin 0. The layout params must be MarginLayoutParams,
                    // as supplied by the parent.
                    if(position > 0 && sections.get(position-1).getType() == HomeSectionType.Programme)
                        mLeft = sectionHolder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.small_margin_padding);

                    // change margin
                    ViewGroup.MarginLayoutParams marginLayoutParams =
                            (ViewGroup.MarginLayoutParams) sectionHolder.itemView.getLayoutParams();
                    // Setting the params again asks the row to lay out with the new margin.
                    marginLayoutParams.leftMargin = mLeft;
                    sectionHolder.itemView.setLayoutParams(marginLayoutParams);
                }
            } catch(IndexOutOfBoundsException e) {
                /* Ignore */
            }
        }
    }

    /**
     * A viewType of -1 returns the rootView spacer; every other value is an ordinal used to pick a
     * layout and its holder class, inflated against the parent without attaching.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if(viewType == -1) {
            //Spacer
            return new SpacerViewHolder(rootView);
        }
        // Type ordinals and this switch must stay in step with getItemViewType; a type with no
        // case here gets null.
        switch (HomeSectionType.values()[viewType]) {
            case LatestCatchup:
                View latestLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_catchup, parent, false);
                return new CatchupViewHolder(latestLayout);
            case LatestExtras:
                View overviewLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_extras, parent, false);
                return new ExtrasViewHolder(overviewLayout);
            case Programme:
                View programmeLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_programme, parent, false);
                return new ProgrammeViewHolder(programmeLayout);
            case Featured:
                View featuredLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_featured, parent, false);
                return new FeaturedViewHolder(featuredLayout);
            case ScheduleHighlights:
                View scheduleLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_schedule, parent, false);
                return new ScheduleViewHolder(scheduleLayout);
        }
        return null;
    }

    /**
     * Binds ItemViewHolder UI items according to homesection type and tablet usage.
     *
     * @param item ContentItem item.
     * @param holder ItemViewHolder UI items.
     * @param homeSectionType HomeSectionType of HomeSection this is part of.
     * @param preferHDImage Boolean; use HD image.
     */
    private void bindItem(final ContentItem item, ItemViewHolder holder, final HomeSectionType homeSectionType, boolean preferHDImage) {
        // A watched percent of 0 hides the bar; any other value shows the bar at that percent,
        // which is read twice from the session.
        if (holder.progress != null) {
            if (SessionState.SessionHolder.getInstance().getWatchedPercent(item.getId()) == 0) {
                holder.progress.setVisibility(View.GONE);
            } else {
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setProgress(SessionState.SessionHolder.getInstance().getWatchedPercent(item.getId()));
            }
        }

        // The category is passed through the localizer before display.
        if (holder.type != null)
            holder.type.setText(AppConfig.Localizer.getInstance().translateCategory(item.getCategory()));

        // Tablet catch-up tiles let the title wrap to two lines when there is no subtitle to fill
        // the second line, and keep it to one line otherwise.
        if(isTablet && homeSectionType == HomeSectionType.LatestCatchup){
            if(TextUtils.isEmpty(item.getSubtitle())){
                holder.title.setSingleLine(false);
                holder.title.setMaxLines(2);
            } else {
                holder.title.setSingleLine(true);
                holder.title.setMaxLines(1);
            }
        }

        if (holder.title != null)
            holder.title.setText(item.getTitle());

        // On tablet a featured tile with an empty subtitle collapses that view; every other case
        // shows it, even when empty. This check reads the isTablet resource from the subtitle's
        // context rather than the adapter field.
        if (holder.subtitle != null) {
            holder.subtitle.setText(item.getSubtitle());
            if (homeSectionType == HomeSectionType.Featured && TextUtils.isEmpty(item.getSubtitle()) && holder.subtitle.getContext().getResources().getBoolean(R.bool.isTablet)) {
                holder.subtitle.setVisibility(View.GONE);
            } else {
                holder.subtitle.setVisibility(View.VISIBLE);
            }
        }

        // Labels are shown only when non-empty, so tiles without a label lose that view entirely.
        if (holder.label != null) {
            if (TextUtils.isEmpty(item.getLabel())) {
                holder.label.setVisibility(View.GONE);
            } else {
                holder.label.setText(item.getLabel());
                holder.label.setVisibility(View.VISIBLE);
            }
        }

        // The singular string is chosen when the count is exactly 1 and the plural one otherwise,
        // e.g. a count of 3 formats the plural string with 3. Missing details or a count of 0 hide
        // the tag.
        if (holder.episodesTag != null) {
            if (item.getDetails() != null && item.getDetails().getEpisodesCount() > 0) {
                holder.episodesTag.setVisibility(View.VISIBLE);
                holder.episodesTag.setText(AppConfig.Localizer.getInstance().getFormattedString(
                        (item.getDetails().getEpisodesCount() == 1) ? R.string.episodes_tag_one : R.string.episodes_tag_others,
                        item.getDetails().getEpisodesCount()));
            } else {
                holder.episodesTag.setVisibility(View.GONE);
            }
        }

        // Same singular or plural choice as the episodes tag, driven by the extras count.
        if (holder.extrasTag != null) {
            if (item.getDetails() != null && item.getDetails().getExtrasCount() > 0) {
                holder.extrasTag.setVisibility(View.VISIBLE);
                holder.extrasTag.setText(AppConfig.Localizer.getInstance().getFormattedString(
                        (item.getDetails().getExtrasCount() == 1) ? R.string.extras_tag_one : R.string.extras_tag_others,
                        item.getDetails().getExtrasCount()));
            } else {
                holder.extrasTag.setVisibility(View.GONE);
            }
        }

        // Without details the time tag is cleared by setting null text, rather than hidden.
        if(holder.timeTag != null) {
            holder.timeTag.setText(item.getDetails() != null ? item.getDetails().getBroadcastTime() : null);
        }

        // The logo is visible only when flags exist and report the express flag; otherwise it is
        // GONE.
        if (holder.expressLogo != null) {
            if (item.getFlags() != null && item.getFlags().isExpressFromUs()) {
                holder.expressLogo.setVisibility(View.VISIBLE);
            } else {
                holder.expressLogo.setVisibility(View.GONE);
            }
        }

        // The HD image is used only when the caller asks for it and the item has one; otherwise
        // the standard image URL is loaded.
        if (holder.image != null) {

            String image;

            if(preferHDImage && !TextUtils.isEmpty(item.getImageHD())){
                image = item.getImageHD();
            } else {
                image = item.getImage();
            }

            // Both branches load with the style placeholder, fit and centre-crop to the view's
            // size, and round the corners by 4dp. The gradient branch adds the overlay after
            // rounding, so the overlay is drawn on the rounded bitmap.
            if(holder.useGradientOverlay){
                RequestCreator request = NBCUApp.getPicasso().load(image)
                        .placeholder(StyleManager.getInstance().getPlaceholderDrawable());
                // fit() makes the request wait until the ImageView has its size, and centerCrop
                // then fills that size; the same call order is used in both branches.
                request.fit();
                RequestCreator resized = request.centerCrop();
                RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder().cornerRadiusDp(4);
                transformationBuilder.oval(false);
                resized.transform(transformationBuilder.build())
                        .transform(new OverlayGradientTransformation())
                        .into(holder.image, null);
            } else {
                RequestCreator request = NBCUApp.getPicasso().load(image)
                        .placeholder(StyleManager.getInstance().getPlaceholderDrawable());
                request.fit();
                RequestCreator resized = request.centerCrop();
                RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder().cornerRadiusDp(4);
                transformationBuilder.oval(false);
                resized.transform(transformationBuilder.build())
                        .into(holder.image, null);
            }
        }

        // The listener is replaced on every bind, so a recycled tile always opens the item it
        // currently shows. It captures the section type to choose between opening the schedule and
        // opening a detail page.
        if (holder.root != null) {
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Schedule items open ScheduleActivity; if the context is not a
                    // NavigationActivity, the cast fails and is only logged. Every other type
                    // needs a context that implements OpenDetailCallback, which receives the item id
                    // and title.
                    if(homeSectionType == HomeSectionType.ScheduleHighlights) {
                        try {
                            ((NavigationActivity) v.getContext()).navigateTo(ScheduleActivity.class);
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ((OpenDetailCallback) v.getContext()).openDetail(item.getId(), item.getTitle());
                    }
                }
            });
        }
    }
}
