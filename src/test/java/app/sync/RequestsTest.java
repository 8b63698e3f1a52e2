/*
 * Checks the URLs that the request classes build, against a host taken from a system property.
 * Parameters are joined with ';', and values are encoded where they could break that syntax. Blank
 * keys, sigs and other empty values are either left out or refused, depending on the request. The
 * static AppConfig.useHttps switch picks the scheme for most requests and is restored after each
 * test.
 */
package app.sync;

import static org.junit.Assert.*;

import app.ralvizo.api.exception.ApiException;
import app.ralvizo.api.session.ExpiringHash;

import com.galnerex.android.ralvizo.data.RalvizoFolder;
import com.galnerex.android.ralvizo.data.TaskFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The URLs the requests build. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * An expiry of 0 does not stop URL building, so these requests never check expiry. A single
     * space counts as a blank key.
     */
    private final ExpiringHash key = new ExpiringHash("k3y", 0L);
    private final ExpiringHash blank = new ExpiringHash(" ", 0L);

    @Before
    public void setUp() {
        // Every expected URL embeds this host, so it must be set before any request is
        // constructed.
        System.setProperty("ralvizo.host", "127.0.0.1:8443");
    }

    @After
    public void tearDown() {
        // useHttps is static; restoring it keeps a test that clears it from affecting later tests.
        AppConfig.useHttps = true;
    }

    @Test
    public void requestsGoToTheConfiguredHost() throws Exception {
        assertEquals("https://127.0.0.1:8443/2/folders/get.php?;key=k3y;f=xml", new GetFoldersRequest(key).url);
        AppConfig.useHttps = false;
        // GetTasksRequest drops a blank key instead of throwing, and a null filter adds nothing
        // after "f=xml".
        assertEquals("http://127.0.0.1:8443/2/tasks/get.php?f=xml", new GetTasksRequest(blank, null).url);
        // The account lookup carries the password, so it is always HTTPS.
        assertEquals("https://127.0.0.1:8443/2/account/lookup.php?f=xml;appid=app;sig=s;email=a%2Bb%40c.d;pass=p%3B%26%25",
                new AccountLookupRequest("app", "s", "a+b@c.d", "p;&%").url);
        // A blank sig, an empty email and a null password are all left out, so only appid remains.
        assertEquals("https://127.0.0.1:8443/2/account/lookup.php?f=xml;appid=app",
                new AccountLookupRequest("app", " ", "", null).url);
    }

    @Test
    public void listRequestsRefuseABlankKey() {
        RalvizoFolder folder = new RalvizoFolder();
        folder.setName("Home & Garden");
        try {
            // AddFolderRequest checks the key in its constructor, so a blank key fails before any
            // URL exists.
            new AddFolderRequest(blank, folder);
            fail("blank key accepted");
        } catch (ApiException expected) {
            assertEquals("The authentication key can not be blank!", expected.getMessage());
        }
        try {
            // GetGoalsRequest refuses a blank key too; the refusal carries error code 0.
            new GetGoalsRequest(blank);
            fail("blank key accepted");
        } catch (ApiException expected) {
            assertEquals(0, expected.errorCode);
        }
    }

    @Test
    public void addAndTokenRequestsSendTheirValues() throws Exception {
        RalvizoFolder folder = new RalvizoFolder();
        folder.setName("Home & Garden");
        // The name is form-encoded: the space becomes '+' and '&' becomes %26, so it cannot split
        // the parameter list.
        assertEquals("https://127.0.0.1:8443/2/folders/add.php?;key=k3y;name=Home+%26+Garden;f=xml", new AddFolderRequest(key, folder).url);
        assertEquals("https://127.0.0.1:8443/2/account/token.php?f=xml;userid=u1;appid=app;sig=s1",
                new GetTokenRequest("u1", "s1", "app", null, "", null).url);
        // The task payload is wrapped in brackets but not encoded again, so the caller must send
        // it already encoded.
        assertEquals("https://127.0.0.1:8443/2/tasks/add.php?;key=k3y;tasks=[{\"title\"%3A\"a\"}];f=xml",
                new AddTodosRequest(key, "{\"title\"%3A\"a\"}").url);
        assertEquals("https://127.0.0.1:8443/2/tasks/deleted.php?;key=k3y;after=50;f=xml", new GetDeletedTasksRequest(key, 50).url);
        // after=0 is treated as unset and dropped, as is the blank key, leaving only the leading
        // separator and f=xml.
        assertEquals("https://127.0.0.1:8443/2/tasks/deleted.php?;f=xml", new GetDeletedTasksRequest(blank, 0).url);
    }

    @Test
    public void editRequestListsTheFieldsItSends() {
        String url = new EditTasksRequest(key, "{\"id\"%3A\"1\"%2C\"duedatemod\"%3A\"0\"%2C\"note\"%3A\"x\"%2C\"tag\"%3A\"t\"}").url;
        // The fields list follows the request's own order (tag, duedatemod, note), not the order
        // of keys in the payload, and it never names id.
        assertTrue(url.endsWith(";tasks=[{\"id\"%3A\"1\"%2C\"duedatemod\"%3A\"0\"%2C\"note\"%3A\"x\"%2C\"tag\"%3A\"t\"}];fields=tag,duedatemod,note;f=xml"));
        // A payload with nothing but an id gets no fields parameter.
        assertFalse(new EditTasksRequest(key, "{\"id\"%3A\"1\"}").url.contains("fields="));
    }

    @Test
    public void taskFilterSendsOnlyItsActiveLimits() {
        TaskFilter filter = new TaskFilter();
        // A fresh filter contributes nothing to the query.
        assertEquals("", filter.toQueryString());
        filter.setModAfter("1500");
        filter.setStart(1000);
        filter.setFields(" ");
        // The blank fields value is skipped; only the limits that are set appear, in the order
        // modafter then start.
        assertEquals(";modafter=1500;start=1000", filter.toQueryString());
        // Non-numeric modAfter text parses to 0, which drops modafter from the query.
        filter.setModAfter("soon");
        filter.useDefaultFields();
        assertTrue(filter.toQueryString().startsWith(";start=1000;fields=folder,context,goal,"));
        assertEquals(0, filter.getModAfter());
        // GetTasksRequest appends the filter's query string directly after the key.
        assertEquals("https://127.0.0.1:8443/2/tasks/get.php?f=xml;key=k3y" + filter.toQueryString(), new GetTasksRequest(key, filter).url);
    }
}
