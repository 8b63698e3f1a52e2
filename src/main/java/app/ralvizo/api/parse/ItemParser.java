/*
 * Turns a list reply into items in one SAX pass over the whole string. Each start tag resets the
 * text buffer, and a start tag with the subclass's element name opens a new item. End tags store
 * the id or name text into that item, or add the finished item to the list. A subclass only names
 * the element and supplies empty items through newItem.
 */
package app.ralvizo.api.parse;

import com.galnerex.android.ralvizo.data.RalvizoItem;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML parses a list of items that have an id and a name, as FolderParser does for folders.
 */
abstract class ItemParser<T extends RalvizoItem> extends DefaultHandler {

    private final String xml;
    private final String element;
    private StringBuilder text;
    private T item;
    private final ArrayList<T> items = new ArrayList<T>();

    ItemParser(String xml, String element) {
        this.xml = xml;
        this.element = element;
    }

    protected abstract T newItem();

    /**
     * @return the items parsed from the reply (empty if none); a parse error keeps those before it
     */
    public ArrayList<T> parse() {
        try {
            SAXParserFactory sFac = SAXParserFactory.newInstance();
            // With namespaces off, qName is the tag as written, and the handlers compare it by
            // name, ignoring case.
            sFac.setFeature("http://xml.org/sax/features/namespaces", false);
            sFac.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // Every external entity resolves to an empty document, so a DOCTYPE that names one adds no
        // text to the parse.
        return new InputSource(new StringReader(""));
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        text = new StringBuilder();
        if (qName.equalsIgnoreCase(element)) {
            item = newItem();
        }
    }

    @Override
    public void endElement(String uri, String name, String qName) {
        if (qName.equalsIgnoreCase(element)) {
            // An item joins the list only when its closing tag is met, after its id and name were
            // set.
            items.add(item);
        } else if (qName.equalsIgnoreCase("id")) {
            // The id text is parsed as a whole int, so "<id>4</id>" gives 4, but padded or
            // non-numeric text throws and ends the parse.
            item.setId(Integer.parseInt(text.toString()));
        } else if (qName.equalsIgnoreCase("name")) {
            item.setName(text.toString());
        }
    }
}
