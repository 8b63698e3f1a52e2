/*
 * Robolectric tests that feed fixed XML strings to each parser and response class and check the
 * fields they fill. They then run RalvizoApiImpl against a local HTTPS server that sends the same
 * reply to every request. The server helper points the ralvizo.host property at itself, so the API
 * code under test talks to it. The expected values trace how each reply is read, such as status
 * numbers mapping to Status constants and unreadable numbers becoming -1.
 */
package app.ralvizo.api;

import static org.junit.Assert.*;

import app.ralvizo.api.exception.ApiException;
import app.ralvizo.api.parse.AccountParser;
import app.ralvizo.api.parse.ContextParser;
import app.ralvizo.api.parse.DeletedIdsParser;
import app.ralvizo.api.parse.DeletedTasksParser;
import app.ralvizo.api.parse.FolderParser;
import app.ralvizo.api.parse.GoalParser;
import app.ralvizo.api.parse.LocationParser;
import app.ralvizo.api.parse.ResponseParser;
import app.ralvizo.api.parse.TasksParser;
import app.ralvizo.api.session.ExpiringHash;
import app.response.TasksResponse;
import app.response.TokenResponse;
import app.response.UserIdResponse;

import com.galnerex.android.ralvizo.data.ErrorData;
import com.galnerex.android.ralvizo.data.Priority;
import com.galnerex.android.ralvizo.data.RalvizoFolder;
import com.galnerex.android.ralvizo.data.RalvizoGoal;
import com.galnerex.android.ralvizo.data.RalvizoTask;
import com.galnerex.android.ralvizo.data.Status;
import com.galnerex.android.ralvizo.data.SyncMarker;
import com.galnerex.android.ralvizo.data.SyncState;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLServerSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers and responses, and RalvizoApiImpl's null-or-throw rule. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void responsesTellErrorsFromReplies() {
        // An XML declaration and a newline before the error tag still count, so this reply is an
        // error with code 2 and its text as the message.
        ResponseParser error = new ResponseParser("<?xml version=\"1.0\"?>\n<error id=\"2\">Invalid key</error>");
        assertEquals(2, error.errorCode);
        assertEquals("Invalid key", error.getErrorMessage());
        // No id attribute gives code -1.
        assertEquals(-1, new ResponseParser("<error>Broken</error>").errorCode);
        // An error inside a tasks list is not a failed reply, so no message is set.
        assertNull(new ResponseParser("<tasks><error id=\"601\">No title</error></tasks>").getErrorMessage());
        // Both a null reply and a whitespace-only reply are treated as no reply, code 999.
        assertEquals(999, new ResponseParser(null).errorCode);
        assertEquals(999, new ResponseParser(" \n").errorCode);

        // The response class is expected to carry the parsed code over and report failure for an
        // error reply.
        TasksResponse failed = new TasksResponse("<error id=\"4\">Bad</error>");
        assertFalse(failed.isSuccess());
        assertEquals(4, failed.getErrorCode());
        assertTrue(new TasksResponse("<tasks/>").isSuccess());
        // A successful TasksResponse is expected to report an empty message, not null.
        assertEquals("", new TasksResponse("<tasks/>").getErrorMessage());
    }

    @Test
    public void tokenAndUserIdResponses() throws Exception {
        assertEquals("abc", new TokenResponse("<token>abc</token>").getToken());
        assertEquals("u1", new UserIdResponse("<userid>u1</userid>").getUserId());
        try {
            // A reply without a token element is expected to throw ApiException with code 100.
            new TokenResponse("<other/>").getToken();
            fail("no token");
        } catch (ApiException e) {
            assertEquals(100, e.errorCode);
        }
        try {
            // An error reply throws from getUserId with the server's id and text.
            new UserIdResponse("<error id=\"102\">Incorrect</error>").getUserId();
            fail("error reply");
        } catch (ApiException e) {
            assertEquals(102, e.errorCode);
            assertEquals("Incorrect", e.getMessage());
        }
    }

    @Test
    public void tasksParserReadsTasksErrorsAndPaging() {
        // One task followed by a list-level error; num and total come from the attributes of the
        // tasks element.
        TasksParser.TasksResult result = new TasksParser("<tasks num=\"2\" total=\"5\"><task><id>7</id><title>A &amp; B</title>"
                + "<status>5</status><priority>-1</priority><star>2</star><modified>100</modified><note>n</note>"
                + "<parent>3</parent><folder>9</folder></task><error id=\"601\">No title</error></tasks>").parse();
        assertEquals(2, result.num);
        assertEquals(5, result.total);
        RalvizoTask task = (RalvizoTask) result.tasks.get(0);
        assertEquals(7, task.getId());
        // The entity &amp; is decoded to &.
        assertEquals("A & B", task.getTitle());
        // Status 5 maps to WAITING, priority -1 to NEGATIVE, and a star value of 2 reads as true.
        assertEquals(Status.WAITING, task.getStatus());
        assertEquals(Priority.NEGATIVE, task.getPriority());
        assertTrue(task.getStar());
        assertEquals(100L, task.getModified());
        assertEquals(3, task.getParent());
        assertEquals(9, task.getFolder());
        // The error element becomes an ErrorData entry in the same list, after the task.
        ErrorData error = (ErrorData) result.tasks.get(1);
        assertEquals(601, error.errorNo);
        assertEquals("No title", error.errorMessage);
        // Without a num attribute, num is -1.
        assertEquals(-1, new TasksParser("<tasks/>").parse().num);
        // An unknown status number, 99, falls back to NONE.
        assertEquals(Status.NONE, ((RalvizoTask) new TasksParser("<tasks><task><status>99</status></task></tasks>").parse().tasks.get(0)).getStatus());
        // The second task has no id and is expected to be left out, so only one task remains.
        assertEquals(1, new TasksParser("<tasks><task><id>8</id></task><task><parent></parent></task></tasks>").parse().tasks.size());
    }

    @Test
    public void accountParserMapsTheLastEditTimes() {
        // The pro flag, time zone and each lastedit and lastdelete time are read into SyncState.
        SyncState state = new AccountParser("<account><userid>u</userid><pro>1</pro><timezone>-3</timezone>"
                + "<lastedit_folder>11</lastedit_folder><lastedit_context>12</lastedit_context><lastedit_goal>13</lastedit_goal>"
                + "<lastedit_location>14</lastedit_location><lastedit_task>15</lastedit_task><lastdelete_task>16</lastdelete_task></account>").parse();
        assertTrue(state.isPro());
        assertEquals(-3, state.getTimeZone());
        assertEquals(11, state.getLastEditFolder());
        assertEquals(12, state.getLastEditContext());
        assertEquals(13, state.getLastEditGoal());
        assertEquals(14, state.getLastEditLocation());
        assertEquals(15, state.getLastEditTask());
        assertEquals(16, state.getLastDeleteTask());
        // An error reply makes parse return null instead of a SyncState.
        assertNull(new AccountParser("<error id=\"2\">x</error>").parse());
    }

    @Test
    public void listParsersReadIdsAndNames() {
        RalvizoFolder folder = new FolderParser("<folders><folder><id>4</id><name>Home</name><private>2</private>"
                + "<archived>0</archived><order>3</order></folder></folders>").parse().get(0);
        assertEquals(4, folder.getId());
        assertEquals("Home", folder.getName());
        // A private value of 2 reads as true.
        assertTrue(folder.isPrivate());
        assertEquals(3, folder.getOrder());
        // The second folder has no id and is expected to be left out.
        assertEquals(1, new FolderParser("<folders><folder><id>4</id></folder><folder><order> 2</order></folder></folders>").parse().size());
        RalvizoGoal goal = new GoalParser("<goals><goal><id>5</id><name>Run</name><archived> 1 </archived><level>2</level></goal></goals>").parse().get(0);
        // Archived text with spaces around it, " 1 ", still reads as archived.
        assertTrue(goal.isArchive());
        assertEquals(2, goal.getLevel());
        assertEquals("Phone", new ContextParser("<contexts><context><id>6</id><name>Phone</name></context></contexts>").parse().get(0).getName());
        java.util.List<com.galnerex.android.ralvizo.data.RalvizoLocation> locations = new LocationParser(
                "<locations><location><id>7</id><name>Shop</name></location><location><id>8</id><name>Gym</name></location></locations>").parse();
        // Items keep reply order, so the second location has id 8.
        assertEquals(2, locations.size());
        assertEquals(8, locations.get(1).getId());
        // An empty contexts element gives an empty list, not null.
        assertEquals(0, new ContextParser("<contexts/>").parse().size());
        // The name is expected back cut to its first 32 characters.
        assertEquals("Name longer than thirty-two char", new ContextParser("<contexts><context><id>1</id><name>Name longer than thirty-two characters</name></context></contexts>").parse().get(0).getName());
    }

    @Test
    public void deletedParsersReadIdsAndStamps() {
        // The first deleted task has a numeric id and stamp, and only it is checked here.
        SyncMarker marker = new DeletedTasksParser("<deleted num=\"1\"><task><id>12</id><stamp>1500</stamp></task><task><id>x</id><stamp>y</stamp></task></deleted>").parse().get(0);
        assertEquals(12, marker.getRalvizoId());
        assertEquals(1500L, marker.getTimestamp());
        // A non-numeric id and stamp still give a marker, with -1 for both.
        SyncMarker bad = new DeletedTasksParser("<deleted><task><id>x</id><stamp>y</stamp></task></deleted>").parse().get(0);
        assertEquals(-1, bad.getRalvizoId());
        assertEquals(-1L, bad.getTimestamp());
        // Deleted ids come back as trimmed strings in reply order.
        assertEquals(java.util.List.of("3", "4"), new DeletedIdsParser("<deleted><id> 3 </id><id>4</id></deleted>").parse());
    }

    /** Answers every request with the same reply, on HTTPS. */
    private static ServerSocket replying(String reply) throws Exception {
        // Port 0 lets the system pick a free port on the loopback address; the socket speaks TLS,
        // with a backlog of 5.
        ServerSocket server = SSLServerSocketFactory.getDefault().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    if (server.isClosed()) {
                        break;   // accept can still return one connection after close
                    }
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[8192];
                    // One read of up to 8192 bytes takes in the request, which is not parsed, so
                    // the same reply goes back whatever was asked.
                    in.read(buffer);
                    OutputStream out = socket.getOutputStream();
                    byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                    // Content-Length and Connection: close tell the client where the body ends and
                    // that the connection is not reused.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(body);
                } catch (Exception e) {
                    // The socket closed.
                }
            }
        });
        // A daemon thread does not keep the JVM alive once the tests end.
        thread.setDaemon(true);
        thread.start();
        // Points AppConfig.host at this server; the property stays set after the server closes.
        System.setProperty("ralvizo.host", "localhost:" + server.getLocalPort());
        return server;
    }

    @Test
    public void apiReturnsNullForErrorZeroAndThrowsForOthers() throws Exception {
        // A key that expires a minute from now, so no new login is needed during the test.
        ExpiringHash key = new ExpiringHash("k", System.currentTimeMillis() + 60000);
        RalvizoApiImpl api = new RalvizoApiImpl();
        // Error id 0 makes the list, task and add calls return null instead of throwing.
        try (ServerSocket server = replying("<error id=\"0\">Nothing</error>")) {
            assertNull(api.getFolders(key));
            assertNull(api.getTodosList(key, null));
            assertNull(api.addFolder(key, new RalvizoFolder()));
        }
        // Any other id throws ApiException carrying that id, from get and add calls alike.
        try (ServerSocket server = replying("<error id=\"2\">Invalid key</error>")) {
            try {
                api.getGoals(key);
                fail("no exception");
            } catch (ApiException e) {
                assertEquals(2, e.errorCode);
            }
            try {
                api.addGoal(key, new RalvizoGoal());
                fail("no exception");
            } catch (Exception e) {
                // addGoal's exception is caught as Exception and cast, so an exception of another
                // type fails the test with a ClassCastException.
                assertEquals(2, ((ApiException) e).errorCode);
            }
        }
        // The server from the last block is closed by now, so no reply comes back and the code is
        // 999.
        try {
            api.deleteTodos(key, "\"1\"");
            fail("no exception");
        } catch (ApiException e) {
            assertEquals(999, e.errorCode);
        }
        // md5Hex is checked against the standard MD5 digest of "hello", in lowercase hex.
        assertEquals("5d41402abc4b2a76b9719d911017c592", api.md5Hex("hello"));
    }
}
