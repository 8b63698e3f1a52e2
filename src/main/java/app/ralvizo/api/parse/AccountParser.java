/*
 * Parses an XML account response into a single SyncState, with this object acting as its own SAX
 * handler. parse() feeds the UTF-8 bytes of the stored string to a SAX parser, which calls
 * startElement, characters and endElement in document order. startElement creates the SyncState on
 * an <account> tag and clears the shared text buffer for every tag, characters gathers the
 * element's text, and endElement hands that text to the SyncState method that matches the closing
 * tag. Tag names are matched without regard to case, and unknown tags are ignored.
 */
package app.ralvizo.api.parse;

import com.galnerex.android.ralvizo.data.SyncState;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML parses responses from the API to retrieve account information.
 */
public class AccountParser extends DefaultHandler {
    /**
     * Response text, held until parse() runs.
     */
    String xml;
    /**
     * Stays null until an <account> start tag is seen; every field branch in endElement calls into
     * it, so field tags must come after that tag.
     */
    SyncState account = null;
    /**
     * Text of the element now open. It is replaced at each start tag, so it is null before the
     * first tag, and a parent's buffer loses any text that came before its children.
     */
    StringBuilder text;

    public AccountParser(String xml) {
        this.xml = xml;
    }

    /**
     * Given the XML string resulting from API-based query, parse it into an account.
     *
     *
     * @return The SyncState retrieved from the API call, assuming it succeeded
     */
    public SyncState parse() {
        SAXParserFactory sFac = SAXParserFactory.newInstance();
        try {
            // With namespace processing off, SAX reports each tag's raw name as qName, which is
            // what the handlers compare against; localName may be empty.
            sFac.setFeature("http://xml.org/sax/features/namespaces", false);
            sFac.setFeature("http://xml.org/sax/features/namespace-prefixes", true);

            SAXParser sParse = sFac.newSAXParser();
            // The string is encoded as UTF-8 here, and the parser decodes the element text from
            // this byte stream.
            ByteArrayInputStream bs = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            sParse.parse(bs, this);

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null if no <account> tag was reached; if an exception stopped the parse after that tag,
        // the fields set so far are kept.
        return account;
    } // parse()

    // External entities are never fetched; they resolve to empty input.
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one element's text over several calls, so pieces are appended rather than
        // assigned.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String name, String qName) {

        // Not trimmed, so whitespace around the value reaches the SyncState methods unchanged.
        String s = text.toString();
        if (qName.equalsIgnoreCase("account")) {

            // The enclosing element carries no value of its own.

        } else if (qName.equalsIgnoreCase("userid")) {
            account.ignoreUserId(s);
        } else if (qName.equalsIgnoreCase("alias")) {
            account.ignoreAlias(s);
        } else if (qName.equalsIgnoreCase("pro")) {
            // For <pro>1</pro>, the start tag clears text, characters appends "1", and this branch
            // calls setPro("1").
            account.setPro(s);
        } else if (qName.equalsIgnoreCase("dateformat")) {
            account.validateDateFormat(s);
        } else if (qName.equalsIgnoreCase("timezone")) {
            account.setTimeZone(s);
        } else if (qName.equalsIgnoreCase("hidemonths")) {
            account.validateHideMonths(s);
        } else if (qName.equalsIgnoreCase("hotlistpriority")) {
            account.validateHotlistPriority(s);
        } else if (qName.equalsIgnoreCase("hotlistduedate")) {
            account.validateHotlistDueDate(s);
        } else if (qName.equalsIgnoreCase("showtabnums")) {
            account.validateShowTabNums(s);
        } else if (qName.equalsIgnoreCase("lastedit_folder")) {
            account.setLastEditFolder(s);
        } else if (qName.equalsIgnoreCase("lastedit_context")) {
            account.setLastEditContext(s);
        } else if (qName.equalsIgnoreCase("lastedit_goal")) {
            account.setLastEditGoal(s);
        } else if (qName.equalsIgnoreCase("lastedit_location")) {
            account.setLastEditLocation(s);
        } else if (qName.equalsIgnoreCase("lastedit_task")) {
            account.setLastEditTask(s);
        } else if (qName.equalsIgnoreCase("lastdelete_task")) {
            account.setLastDeleteTask(s);
        } else if (qName.equalsIgnoreCase("lastedit_notebook")) {
            account.validateLastEditNotebook(s);
        } else if (qName.equalsIgnoreCase("lastdelete_notebook")) {
            account.validateLastDeleteNotebook(s);
        } else if (qName.equalsIgnoreCase("hotliststar")) {
            account.validateHotlistStar(s);
        } else if (qName.equalsIgnoreCase("hotliststatus")) {
            account.validateHotlistStatus(s);
        }

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        // Cleared for every tag, including tags this handler ignores.
        text = new StringBuilder();

        if (qName.equalsIgnoreCase("account")) {
            // A second <account> tag would replace the earlier SyncState, so only the last one is
            // returned.
            account = new SyncState();
        }
    }

}
