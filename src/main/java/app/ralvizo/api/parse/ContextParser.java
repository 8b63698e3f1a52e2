/*
 * Hooks ItemParser to context elements, so each one in the reply becomes a new RalvizoContext
 * holding that element's id and name.
 */
package app.ralvizo.api.parse;

import com.galnerex.android.ralvizo.data.RalvizoContext;

/**
 * XML parses the response from the API to retrieve a list of contexts.
 */
public class ContextParser extends ItemParser<RalvizoContext> {

    public ContextParser(String xml) {
        super(xml, "context");
    }

    @Override
    protected RalvizoContext newItem() {
        return new RalvizoContext();
    }
}
