package com.lanviza.net;

import com.lanviza.stub.SdkServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {

    @Test
    public void downloadWritesTheNewestBuildAndReportsProgress() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lanviza-upgrade-1.apk");
            byte[] build = Files.readAllBytes(server.newestBuildFile().toPath());
            List<String> heard = download(server.upgradeUrl(), file);
            assertEquals("start", heard.get(0));
            // The entry before the last is the final progress, whole file of whole file: a
            // 2048-byte build gives "2048/2048".
            assertEquals(build.length + "/" + build.length, heard.get(heard.size() - 2));
            assertEquals("success", heard.get(heard.size() - 1));
            assertArrayEquals(build, Files.readAllBytes(file.toPath()));

            assertEquals("failure", last(download(SdkServer.BASE + "/builds/none.apk", file)));
            assertFalse(file.exists());
        } finally {
            server.stop();
        }
    }

    private static List<String> download(String url, File file) throws InterruptedException {
        final List<String> heard = new ArrayList<String>();
        final CountDownLatch done = new CountDownLatch(1);
        ApkDownloader downloader = new ApkDownloader(url, file);
        downloader.setListener(new DownloadListener() {
            public void onDownloadStarted() {
                heard.add("start");
            }

            public void onProgress(int totalSize, int downloadedSize) {
                heard.add(downloadedSize + "/" + totalSize);
            }

            public void onSuccess() {
                heard.add("success");
                done.countDown();
            }

            public void onFailure() {
                heard.add("failure");
                done.countDown();
            }
        });
        downloader.start();
        // The await result is not checked; with no callback in 10 s the list comes back as heard
        // so far, and the assertions on it fail.
        done.await(10, TimeUnit.SECONDS);
        return heard;
    }

    private static String last(List<String> heard) {
        return heard.get(heard.size() - 1);
    }
}
