/*
 * Callback that receives the tapped view and the content item it shows.
 */
package tv.accedo.nbcu.callbacks;

import android.view.View;

import tv.accedo.nbcu.models.assets.ContentItem;

public interface ContentItemClickListener {
    public void onItemClick(View v, ContentItem Item);
}
