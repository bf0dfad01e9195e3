package com.welsanex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welsanex.mobile.conf.SystemConstants;
import com.welsanex.mobile.dao.Media;
import com.welsanex.mobile.dao.MediaDao;
import com.welsanex.mobile.utils.DBUtils;
import com.welsanex.mobile.utils.MediaDownloader;
import com.welsanex.mobile.utils.StorageUtil;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private File data;
    private final List<Media> fetched = new ArrayList<Media>();

    @Before
    public void setUp() throws Exception {
        data = AppHost.startServer();
        AppHost.newProcess();
        AppHost.openDatabase();
    }

    private void download(String path) {
        new MediaDownloader(new Media(null, path, null, SystemConstants.BASE_URL + path, new Date(), false, null),
                fetched::add).run();
    }

    @Test
    public void onlyJpegPngAndGifAnswersAreStored() throws Exception {
        FileUtils.writeStringToFile(new File(data, "Bitmaps/picture.bmp"), "BM", "UTF-8");
        File cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
        int cached = cacheDir.list().length;

        download("/Crawly/rest/fetchMoreApps");
        download("/Crawly/media/Bitmaps/picture.bmp");
        download("/Crawly/media/Main/missing.png");
        download("/Crawly/media/Main/missing.png");
        assertTrue(fetched.isEmpty());
        assertEquals(0, DBUtils.getSession().getMediaDao().count());
        assertEquals(cached, cacheDir.list().length);

        download("/Crawly/media/Main/Blue_square.png");
        Media media = fetched.get(0);
        assertEquals("image/png", media.getMediaType());
        assertEquals(cacheDir, new File(media.getFileLocation()).getParentFile());
        assertTrue(media.getFileLocation().endsWith(".png"));
        assertEquals(1, DBUtils.getSession().getMediaDao().count());
    }

    @Test
    public void movingAMissingFileChangesNothing() {
        String location = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getAbsolutePath();
        Media media = new Media(null, "Gone", location, null, new Date(), true, "image/png");
        MediaDao dao = DBUtils.getSession().getMediaDao();
        dao.insert(media);

        StorageUtil.moveMediaToStorage(media);

        assertEquals(location, media.getFileLocation());
        DBUtils.getSession().clear();
        assertEquals(location, dao.load(media.getId()).getFileLocation());
    }
}
