/*
 * Parses an XML tasks response into a TasksResult, which holds the counts from the <tasks> tag and
 * a list that mixes RalvizoTask and ErrorData entries in document order. parse() runs a SAX parse
 * with this object as the handler. startElement resets the text buffer and creates a task or error
 * object, or reads the num and total attributes. characters gathers text, and endElement converts
 * the text of each known field tag to the type its setter takes and appends finished tasks and
 * errors to the list.
 */
package app.ralvizo.api.parse;

import android.util.Log;

import com.galnerex.android.ralvizo.data.ErrorData;
import com.galnerex.android.ralvizo.data.Priority;
import com.galnerex.android.ralvizo.data.Status;
import com.galnerex.android.ralvizo.data.RalvizoTask;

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
 * XML parses the response from the API to retrieve tasks.  Errors reported
 * in the response are collected alongside the tasks.
 */
public class TasksParser extends DefaultHandler {

    String xml;
    StringBuilder text;

    /**
     * Created in the constructor, so parse() never returns null.
     */
    TasksResult result;
    /**
     * Current task; field tags write into whichever task the latest <task> tag created.
     */
    RalvizoTask task;
    /**
     * Set by an <error> start tag and completed when that tag closes.
     */
    ErrorData error;

    public TasksParser(String xml) {
        this.xml = xml;
        result = new TasksResult();
        // Replaces the list that the TasksResult field initializer created; both start empty.
        result.tasks = new ArrayList<>();
    }

    /**
     * Given the XML string resulting from API-based query, parse it into tasks.
     *
     *
     * @return TasksResult - The TasksResult retrieved from the API call, assuming it succeeded
     */
    public TasksResult parse() {
        SAXParserFactory sFac = SAXParserFactory.newInstance();
        try {
            sFac.setFeature("http://xml.org/sax/features/namespaces", false);
            sFac.setFeature("http://xml.org/sax/features/namespace-prefixes", true);

            SAXParser sParse = sFac.newSAXParser();
            ByteArrayInputStream bs = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            sParse.parse(bs, this);

        } catch (SAXException e) {
            Log.w("TasksParser", "GetTodosParser: SAXException");
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            Log.w("TasksParser", "GetTodosParser: ParserConfigurationException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.w("TasksParser", "GetTodosParser: IOException");
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Log.w("TasksParser", "GetTodosParser: NumberFormatException");
            e.printStackTrace();
        }

        // After a caught exception, this holds the entries finished before it, plus num and total
        // if the <tasks> tag had been read.
        return result;
    }

    // External entities are never fetched; they resolve to empty input.
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text may arrive in several pieces for one element, so it is appended.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String name, String qName) {

        // Errors go into the same list as tasks, in the order their closing tags appear. For
        // <error id="4">Bad key</error>, the entry has errorNo 4 and errorMessage "Bad key".
        if (qName.equalsIgnoreCase("error")) {
            error.errorMessage = text.toString();
            result.tasks.add(error);

        } else if (qName.equalsIgnoreCase("task")) {
            result.tasks.add(task);

        } else if (qName.equalsIgnoreCase("id")) {
            // parseInt and Long.valueOf do not trim. Padded, empty or non-numeric text throws
            // NumberFormatException, which ends the parse like a SAXException.
            task.setId(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("title")) {
            task.setTitle(text.toString());

        } else if (qName.equalsIgnoreCase("tag")) {
            task.setTag(text.toString());

        } else if (qName.equalsIgnoreCase("folder")) {
            // Inside a task, the folder, context, goal and location tags carry plain integers, not
            // nested objects.
            task.setFolder(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("context")) {
            task.setContext(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("goal")) {
            task.setGoal(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("location")) {
            task.setLocation(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("parent")) {
            task.setParent(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("children")) {
            task.setChildren(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("order")) {
            task.setOrder(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("duedate")) {
            // Date and time fields use Long.valueOf, so values beyond the int range still parse.
            task.setDueDate(Long.valueOf(text.toString()));

        } else if (qName.equalsIgnoreCase("duedatemod")) {
            task.setDueDateMod(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("startdate")) {
            task.setStartDate(Long.valueOf(text.toString()));

        } else if (qName.equalsIgnoreCase("duetime")) {
            task.setDueTime(Long.valueOf(text.toString()));

        } else if (qName.equalsIgnoreCase("starttime")) {
            task.setStartTime(Long.valueOf(text.toString()));

        } else if (qName.equalsIgnoreCase("remind")) {
            task.setReminder(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("repeat")) {
            // repeat is kept as text, while repeatfrom is parsed as an int.
            task.setRepeat(text.toString());

        } else if (qName.equalsIgnoreCase("repeatfrom")) {
            task.setRepeatFrom(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("status")) {
            // The numeric code is looked up in Status.VALUE_MAP and the result is passed on as is;
            // priority works the same way with Priority.VALUE_MAP.
            task.setStatus(Status.VALUE_MAP.get(Integer.parseInt(text.toString())));

        } else if (qName.equalsIgnoreCase("length")) {
            task.setLength(Integer.parseInt(text.toString()));

        } else if (qName.equalsIgnoreCase("priority")) {
            task.setPriority(Priority.VALUE_MAP.get(Integer.parseInt(text.toString())));

        } else if (qName.equalsIgnoreCase("star")) {
            // Any non-zero integer sets the star, so "1" and "2" both give true and "0" gives
            // false.
            task.setStar(Integer.parseInt(text.toString()) == 0 ? false : true);

        } else if (qName.equalsIgnoreCase("modified")) {
            task.setModified(Long.valueOf(text.toString()));

        } else if (qName.equalsIgnoreCase("completed")) {
            task.setCompleted(Long.valueOf(text.toString()));

        } else if (qName.equalsIgnoreCase("added")) {
            task.setAdded(Long.valueOf(text.toString()));

        } else if (qName.equalsIgnoreCase("timer")) {
            task.setTimer(Long.valueOf(text.toString()));

        } else if (qName.equalsIgnoreCase("timeron")) {
            task.setTimeron(Long.valueOf(text.toString()));

        } else if (qName.equalsIgnoreCase("note")) {
            task.setNote(text.toString());

        } else if (qName.equalsIgnoreCase("meta")) {
            task.setMeta(text.toString());

        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        // Reset for every tag, so a parent tag's text keeps only what follows its last child.
        text = new StringBuilder();

        if (qName.equalsIgnoreCase("error")) {

            error = new ErrorData();
            try {
                // A missing id attribute hands Integer.valueOf a null, which throws; the catch
                // then records -1, as it does for a non-numeric id.
                error.errorNo = Integer.valueOf(atts.getValue("id"));
            } catch (Exception e) {
                Log.e("TasksParser", "startElement: Error getting error id.");
                error.errorNo = -1;
            }

        } else if (qName.equalsIgnoreCase("task")) {

            task = new RalvizoTask();

        } else if (qName.equalsIgnoreCase("tasks")) {

            try {
                // For <tasks num="2" total="10">, num becomes 2 and total becomes 10; each
                // attribute falls back to -1 on its own.
                result.num = Integer.valueOf(atts.getValue("num"));
            } catch (Exception e) {
                result.num = -1;
                Log.w("TasksParser", "startElement: WARNING: Couldn't read num attribute in <tasks>.");
            }

            try {
                result.total = Integer.valueOf(atts.getValue("total"));
            } catch (Exception e) {
                result.total = -1;
                Log.w("TasksParser", "startElement: WARNING: Couldn't read total attribute in <tasks>.");
            }

        }
    }

    /**
     * num and total stay -1 unless a <tasks> element supplies them. tasks is a raw list holding
     * both RalvizoTask and ErrorData entries, so readers must check each element's type.
     */
    public class TasksResult {
        public int num = -1;
        public int total = -1;
        public ArrayList tasks = new ArrayList();
    }

}
