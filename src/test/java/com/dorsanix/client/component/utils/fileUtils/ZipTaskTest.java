/*
 * Drives ZipTask, which unpacks a package archive into a version folder and reports the outcome to
 * a Handler as a Message carrying either the package bean or an error text. The unzip helper puts
 * that Handler on the main looper, starts the task, then alternates short sleeps with main-looper
 * idling until a message arrives. The tests check the extracted files and the version rows kept
 * through WebVersionUtils, which must stay empty on failure. A third test checks
 * FileUtils.getFileMD5 on a present and a missing file.
 */
package com.dorsanix.client.component.utils.fileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.databases.bean.WebVersionEntity;
import com.dorsanix.client.component.databases.tabutils.WebVersionUtils;
import com.dorsanix.client.component.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipTaskTest {

    /**
     * The application context; its cache dir holds the archives and its files dir the extraction
     * targets.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unpacksIntoTheVersionFolderAndReportsItsBean() throws Exception {
        File zip = new File(context.getCacheDir(), "pkg/1.0.zip");
        // The pkg subfolder must exist before FileOutputStream can create the archive in it.
        zip.getParentFile().mkdirs();
        // Closing the stream at the end of the try writes the archive's central directory, which
        // ZipTask needs in order to read the entries.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html>hi</html>".getBytes(StandardCharsets.UTF_8));
            // A nested entry, so extraction has to create the js folder inside the target.
            out.putNextEntry(new ZipEntry("js/app.js"));
            out.write("var a;".getBytes(StandardCharsets.UTF_8));
        }
        PlistPackageBean bean = bean();
        File target = new File(context.getFilesDir(), "App/pkg/1.0");

        Message message = unzip(zip, target, bean);

        assertEquals(ZipTask.MSG_UNZIP_SUCCESS, message.what);
        PlistPackageBean reported = message.getData().getParcelable(ZipTask.KEY_PACKAGE_BEAN);
        assertEquals("soft1", reported.getSoftware_id());
        assertEquals("<html>hi</html>", new String(Files.readAllBytes(new File(target, "index.html").toPath()), StandardCharsets.UTF_8));
        assertEquals("var a;", new String(Files.readAllBytes(new File(target, "js/app.js").toPath()), StandardCharsets.UTF_8));
        // A successful unpack records exactly one version row, holding the bean's version 1.0.
        List<WebVersionEntity> versions = WebVersionUtils.getInstance().queryAllDevices();
        assertEquals(1, versions.size());
        assertEquals("1.0", versions.get(0).getVersion());
    }

    @Test
    public void aBrokenDownloadIsReportedAsFailed() throws Exception {
        File zip = new File(context.getCacheDir(), "broken.zip");
        // Plain text that is not an archive, so unpacking fails.
        Files.write(zip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));

        Message message = unzip(zip, new File(context.getFilesDir(), "App/pkg/1.0"), bean());

        assertEquals(ZipTask.MSG_UNZIP_FAILED, message.what);
        assertNotNull(message.getData().getString(ZipTask.KEY_ERROR));
        // A failed unpack records no version row.
        assertEquals(0, WebVersionUtils.getInstance().queryAllDevices().size());
    }

    @Test
    public void md5OfAKnownFile() throws Exception {
        File file = new File(context.getFilesDir(), "hello.txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));

        // The expected value is the lowercase hex MD5 of the five bytes "hello"; a file that does
        // not exist gives an empty string instead of an exception.
        assertEquals("5d41402abc4b2a76b9719d911017c592", FileUtils.getFileMD5(file));
        assertEquals("", FileUtils.getFileMD5(new File(context.getFilesDir(), "missing")));
    }

    /**
     * Only the id, package name and version are set; the id is what the success message is checked
     * for.
     */
    private static PlistPackageBean bean() {
        PlistPackageBean bean = new PlistPackageBean();
        bean.setSoftware_id("soft1");
        bean.setApp_package_name("pkg");
        bean.setVersion("1.0");
        return bean;
    }

    private static Message unzip(File zip, File target, PlistPackageBean bean) throws InterruptedException {
        // A one-element array lets the anonymous Handler pass its message out, since inner classes
        // can capture only effectively final locals.
        Message[] received = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, because the looper recycles the original once
                // handleMessage returns.
                received[0] = Message.obtain(msg);
            }
        };
        new ZipTask(zip.getAbsolutePath(), target.getAbsolutePath(), bean, handler).execute();
        // Up to 500 rounds of 10 ms, about five seconds: the sleep gives the background work time,
        // and idle delivers any message queued on the paused main looper.
        for (int i = 0; i < 500 && received[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer from ZipTask", received[0]);
        return received[0];
    }
}
