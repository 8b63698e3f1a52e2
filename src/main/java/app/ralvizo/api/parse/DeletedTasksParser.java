/*
 * Parses an XML response that lists deleted tasks into SyncMarker objects, one for each <task>
 * element. parse() runs a SAX parse with this object as the handler. startElement clears the text
 * buffer and starts a new SyncMarker on <task>, characters collects text, and endElement stores
 * the id and stamp text on the current marker, then appends the marker to the list when </task>
 * closes. Tag names match regardless of case.
 */
package app.ralvizo.api.parse;

import android.util.Log;

import com.galnerex.android.ralvizo.data.SyncMarker;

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
 * XML parses responses from the API to retrieve a list of deleted tasks.
 */
public class DeletedTasksParser extends DefaultHandler {

    String xml;
    StringBuilder text;
    /**
     * The marker being filled; id and stamp tags write to whichever marker the latest <task> tag
     * created.
     */
    SyncMarker task;
    ArrayList<SyncMarker> tasks;

    public DeletedTasksParser(String xml) {
        this.xml = xml;
        // Starts empty, so parse() returns an empty list rather than null when no tasks are found.
        tasks = new ArrayList<SyncMarker>();
    }

    /**
     * Given the XML string resulting from API-based query, parse it into deleted tasks.
     *
     *
     * @return tasks - ArrayList<SyncMarker> of task parsed from API (empty ArrayList if none)
     */
    public ArrayList<SyncMarker> parse() {
        SAXParserFactory sFac = SAXParserFactory.newInstance();
        try {
            sFac.setFeature("http://xml.org/sax/features/namespaces", false);
            sFac.setFeature("http://xml.org/sax/features/namespace-prefixes", true);

            SAXParser sParse = sFac.newSAXParser();
            ByteArrayInputStream bs = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            sParse.parse(bs, this);

        } catch (SAXException e) {
            Log.d("GetDeletedTodosParser", "GenericDeleteParser: SAXException");
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            Log.d("GetDeletedTodosParser", "GenericDeleteParser: ParserConfigurationException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("GetDeletedTodosParser", "GenericDeleteParser: IOException");
            e.printStackTrace();
        }

        // If parsing fails partway, markers closed before the failure are still returned; a marker
        // still open is not added.
        return tasks;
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

        if (qName.equalsIgnoreCase("task")) {
            // For <task><id>12</id><stamp>300</stamp></task>, the marker receives id text "12" and
            // stamp text "300" before it is added here.
            tasks.add(task);
        } else if (qName.equalsIgnoreCase("id")) {
            // Passed untrimmed, so whitespace around the id is kept.
            task.setRalvizoIdText(text.toString());

        } else if (qName.equalsIgnoreCase("stamp")) {
            task.setTimestampText(text.toString());

        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        text = new StringBuilder();
        if (qName.equalsIgnoreCase("task")) {
            task = new SyncMarker();
        }
    }
}
