package app.ralvizo.api.parse;

import com.galnerex.android.ralvizo.data.RalvizoFolder;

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
 * XML parses the response from the API to retrieve a list of folders.
 */
public class FolderParser extends DefaultHandler {

    String xml;
    StringBuilder text;

    RalvizoFolder folder;
    ArrayList<RalvizoFolder> folders;

    public FolderParser(String xml) {
        this.xml = xml;
        folders = new ArrayList<RalvizoFolder>();
    }

    /**
     * Given the XML string resulting from API-based query, parse it into folders.
     *
     *
     * @return folders - ArrayList<RalvizoFolder> of folders parsed from API (empty ArrayList if none)
     */
    public ArrayList<RalvizoFolder> parse() {
        SAXParserFactory sFac = SAXParserFactory.newInstance();
        try {
            sFac.setFeature("http://xml.org/sax/features/namespaces", false);
            sFac.setFeature("http://xml.org/sax/features/namespace-prefixes", true);

            SAXParser sParse = sFac.newSAXParser();
            ByteArrayInputStream bs = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            sParse.parse(bs, this);

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Empty when no folders are present. On a parse error the folders completed before it are
        // still returned.
        return folders;
    }

    // External entities are never fetched; they resolve to empty input.
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String name, String qName) {

        if (qName.equalsIgnoreCase("folder")) {
            // A folder is listed only when its closing tag is reached, so one left unclosed by a
            // parse error is not returned.
            folders.add(folder);

        } else if (qName.equalsIgnoreCase("id")) {
            // parseInt does not trim. Padded, empty or non-numeric text throws
            // NumberFormatException, which ends the parse like a SAXException.
            folder.setId(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("name")) {
            folder.setName(text.toString());

        } else if (qName.equalsIgnoreCase("private")) {
            // Any nonzero value means private: "2" and "-1" both give true.
            if (Integer.parseInt(text.toString()) == 0) {
                folder.setPrivate(false);
            } else {
                folder.setPrivate(true);
            }

        } else if (qName.equalsIgnoreCase("archived")) {
            if (Integer.parseInt(text.toString()) == 0) {
                folder.setArchived(false);
            } else {
                folder.setArchived(true);
            }

        } else if (qName.equalsIgnoreCase("order")) {
            folder.setOrder(Integer.parseInt(text.toString()));

        }

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        // Reset on every start tag so each field sees only its own text.
        text = new StringBuilder();

        if (qName.equalsIgnoreCase("folder")) {
            // Child fields met before the first <folder> start would find folder still null.
            folder = new RalvizoFolder();
        }
    }
}
