package app.ralvizo.api.parse;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML parses responses from the API to retrieve the list of ids
 * contained in a delete response.
 */
public class DeletedIdsParser extends DefaultHandler {

    String xml;
    StringBuilder text;
    String lastId = null;

    ArrayList<String> ids;

    public DeletedIdsParser(String xml) {
        this.xml = xml;
        ids = new ArrayList<String>();
    }

    /**
     * Given the XML string resulting from API-based query, collect every id element in it.
     *
     *
     * @return ids - ArrayList<String> of ids parsed from API (empty ArrayList if none)
     */
    public ArrayList<String> parse() {
        SAXParserFactory sFac = SAXParserFactory.newInstance();
        try {
            sFac.setFeature("http://xml.org/sax/features/namespaces", false);
            sFac.setFeature("http://xml.org/sax/features/namespace-prefixes", true);

            SAXParser sParse = sFac.newSAXParser();
            ByteArrayInputStream bs = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            sParse.parse(bs, this);

        } catch (SAXException e) {
            Log.d("GenericDeleteParser", "GenericDeleteParser: SAXException");
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            Log.d("GenericDeleteParser", "GenericDeleteParser: ParserConfigurationException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("GenericDeleteParser", "GenericDeleteParser: IOException");
            e.printStackTrace();
        }

        // Empty when the response holds no id elements. On a parse error the ids collected before
        // it are still returned.
        return ids;
    }

    // External entities are never fetched; they resolve to empty input.
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text may arrive in several chunks for one element, so it is appended.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String name, String qName) {
        // Any <id> element counts, whatever its parent. Duplicates are kept in document order.
        if (qName.equalsIgnoreCase("id")) {
            // Trimmed, so whitespace around the id in the response does not reach callers.
            String id = text.toString().trim();
            lastId = id;
            ids.add(id);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        // Reset on every start tag so <id> sees only its own text.
        text = new StringBuilder();
    }
}
