/*
 * Hooks ItemParser to location elements, so each one in the reply becomes a new RalvizoLocation
 * holding that element's id and name.
 */
package app.ralvizo.api.parse;

import com.galnerex.android.ralvizo.data.RalvizoLocation;

/**
 * XML parses the response from the API to retrieve a list of locations.
 */
public class LocationParser extends ItemParser<RalvizoLocation> {

    public LocationParser(String xml) {
        super(xml, "location");
    }

    @Override
    protected RalvizoLocation newItem() {
        return new RalvizoLocation();
    }
}
