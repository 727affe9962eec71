/*
 * Groups two TabsFilterConfigItem settings, one bound to the JSON key browse and one to lists. The
 * explicit @Key names equal the field names, so renaming a field keeps the JSON mapping.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

public class TabsFilterConfig {
    @Key("browse")
    private TabsFilterConfigItem browse;
    @Key("lists")
    private TabsFilterConfigItem lists;

    public TabsFilterConfigItem getBrowse() {
        return browse;
    }

    public void setBrowse(TabsFilterConfigItem browse) {
        this.browse = browse;
    }

    public TabsFilterConfigItem getLists() {
        return lists;
    }

    public void setLists(TabsFilterConfigItem lists) {
        this.lists = lists;
    }

}
