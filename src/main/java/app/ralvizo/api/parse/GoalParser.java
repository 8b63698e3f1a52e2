package app.ralvizo.api.parse;

import com.galnerex.android.ralvizo.data.RalvizoGoal;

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
 * XML parses the response from the API to retrieve a list of goals.
 */
public class GoalParser extends DefaultHandler {

    String xml;
    StringBuilder text;

    RalvizoGoal goal;
    ArrayList<RalvizoGoal> goals;

    public GoalParser(String xml) {
        this.xml = xml;
        goals = new ArrayList<RalvizoGoal>();
    }

    /**
     * Given the XML string resulting from API-based query, parse it into goals.
     *
     *
     * @return goals - ArrayList<RalvizoGoal> of goals parsed from API (empty ArrayList if none)
     */
    public ArrayList<RalvizoGoal> parse() {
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

        // Empty when no goals are present. On a parse error the goals completed before it are
        // still returned.
        return goals;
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

        if (qName.equalsIgnoreCase("goal")) {
            // A goal is listed only at its closing tag, after all its fields are set.
            goals.add(goal);

        } else if (qName.equalsIgnoreCase("id")) {
            // parseInt does not trim. Padded, empty or non-numeric text throws
            // NumberFormatException, which ends the parse like a SAXException.
            goal.setId(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("name")) {
            goal.setName(text.toString());

        } else if (qName.equalsIgnoreCase("level")) {
            goal.setLevel(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("contributes")) {
            goal.setContributes(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("archived")) {
            // Only exactly "1" after trimming marks a goal archived. "2" or "yes" give false
            // rather than throwing.
            goal.setArchive(text.toString().trim().equals("1"));

        }

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        // Reset on every start tag so each field sees only its own text.
        text = new StringBuilder();

        if (qName.equalsIgnoreCase("goal")) {
            goal = new RalvizoGoal();
        }
    }
}
