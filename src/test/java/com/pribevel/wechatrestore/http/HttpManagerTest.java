package com.pribevel.wechatrestore.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.FileTaskStatusEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.FileTaskData;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.server.DocServer;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * HttpManager's rules for failed calls and for what an upload sends, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    /**
     * Kept so a test can read back the form fields of the last upload through lastUploadFields.
     */
    private DocServer server;

    @Before
    public void signIn() {
        server = DocServer.ensureStarted();
        DataResponse<LoginData> login = HttpManager.login("tester", "secret");
        // The same password given to login is cached with its data, so the signed-in state matches
        // what signIn in DocTestSupport sets up.
        CacheUtil.setLoginData(login.getData(), "secret");
    }

    /**
     * Writes the text as UTF-8 into the app's cache folder and returns the file. Files.write
     * truncates a file that already has that name, so reusing a name replaces its content.
     */
    private File file(String name, String content) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void uploadFailureCarriesItsCause() {
        // The path does not exist, so the upload cannot read it. The response must not be ok, and
        // its message must start with the network-error prefix and name a.doc, so the cause
        // reaches the caller.
        DataResponse<FileTaskData> response = HttpManager.uploadTask(AbilityEnum.WORD_TO_PDF, "/no/such/a.doc", null, null);
        assertFalse(response.isOk());
        assertTrue(response.getMessage(), response.getMessage().startsWith("网络错误:") && response.getMessage().contains("a.doc"));
    }

    @Test
    public void uploadSendsStampOnlyForWatermarkAndOrderOnlyWithNames() throws Exception {
        File pdf = file("a.pdf", "%PDF-1.4");
        // A watermark upload with a null stamp still sends alignment CENTER and rotate 45. A null
        // name list means no zipItemOrder field is sent.
        assertTrue(HttpManager.uploadTask(AbilityEnum.PDF_ADD_WATER, pdf.getPath(), null, null).isOk());
        Map<String, String> sent = server.lastUploadFields();
        assertEquals("CENTER", sent.get("alignment"));
        assertEquals("45", sent.get("rotate"));
        assertFalse(sent.containsKey("zipItemOrder"));

        // A non-watermark ability sends no stamp fields even when a StampParam is passed. The
        // names are sent as a JSON array in the given order ("b.png" before "a.png"), not sorted.
        assertTrue(HttpManager.uploadTask(AbilityEnum.PDF_TO_WORD, pdf.getPath(), new StampParam(), Arrays.asList("b.png", "a.png")).isOk());
        sent = server.lastUploadFields();
        assertFalse(sent.containsKey("alignment"));
        assertEquals("[\"b.png\",\"a.png\"]", sent.get("zipItemOrder"));
    }

    @Test
    public void statusOfSeveralTasksAndDownloadOfBackslashPath() throws Exception {
        File doc = file("b.doc", "hello");
        // The first upload has content and the second is an empty file. Their ids go into Task
        // objects that carry nothing but the id.
        long first = HttpManager.uploadTask(AbilityEnum.WORD_TO_PDF, doc.getPath(), null, null).getData().getId();
        long second = HttpManager.uploadTask(AbilityEnum.WORD_TO_PDF, file("empty.doc", "").getPath(), null, null).getData().getId();
        Task a = new Task();
        a.setId(first);
        Task b = new Task();
        b.setId(second);

        // States come back in the order the tasks were passed: index 0 is the "hello" file, which
        // is converted, and index 1 is the empty one, which failed.
        List<FileTaskData> states = HttpManager.taskStatus(Arrays.asList(a, b)).getData();
        assertEquals(2, states.size());
        assertEquals(FileTaskStatusEnum.CONVERTED, states.get(0).getStatus());
        assertEquals(FileTaskStatusEnum.CONVERT_FAILED, states.get(1).getStatus());

        // The target path is given with backslashes in place of slashes. The download must still
        // find the file, and the saved content ends with the original "hello".
        a.setTargetPath(states.get(0).getTargetPath().replace("/", "\\"));
        File saved = new File(doc.getParent(), "b.pdf");
        assertTrue(HttpManager.downloadTaskFile(a, saved.getPath()));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).endsWith("hello"));

        a.setTargetPath("tasks\\none.pdf");
        assertFalse(HttpManager.downloadTaskFile(a, new File(doc.getParent(), "none.pdf").getPath()));
    }
}
