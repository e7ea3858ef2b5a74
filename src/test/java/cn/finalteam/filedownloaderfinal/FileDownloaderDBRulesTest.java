/*
 * Robolectric tests of FileDownloaderDBController on the download database. Each test hands its
 * body to onFreshDatabase, which deletes the database file and runs the body while holding the
 * DownloaderManager lock. The body then opens a controller and checks what its writes, counts and
 * deletes leave behind. The helpers ablum and story build minimal beans, with every story in album
 * 201 and voice type 1.
 */
package cn.finalteam.filedownloaderfinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.StoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The download database: the upgrade of an old install, the counts by album kind, and the
 * all-or-nothing writes and deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderDBRulesTest {

    private Context context;

    /**
     * Runs the test on a fresh database while the app's own start (which opens the database on a
     * thread, under the manager's lock) waits.
     */
    private void onFreshDatabase(Runnable test) {
        context = RuntimeEnvironment.getApplication();
        // Deleting the file and running the body under the same lock keeps the app's own opening
        // of the database from interleaving with them.
        synchronized (DownloaderManager.getInstance()) {
            context.deleteDatabase(FileDowloaderDBOpenHelper.DATABASE_NAME);
            test.run();
        }
    }

    @Test
    public void anInstallOfVersionSixKeepsItsDownloadsAfterTheUpgrade() {
        onFreshDatabase(this::upgradeFromVersionSix);
    }

    @Test
    public void countsAndListsTellStoryAlbumsFromCourses() {
        onFreshDatabase(this::countsByKind);
    }

    @Test
    public void batchesAreWrittenAndDeletedWhole() {
        onFreshDatabase(this::wholeBatches);
    }

    private void upgradeFromVersionSix() {
        // The version-6 layout is written by hand and closed before the controller opens the file,
        // so the controller meets an old database.
        SQLiteDatabase old = context.openOrCreateDatabase(FileDowloaderDBOpenHelper.DATABASE_NAME, 0, null);
        old.execSQL("CREATE TABLE StoryDownloaderItems (url VARCHAR, storyid INTEGER, storyicon VARCHAR,"
                + " storycover VARCHAR, path VARCHAR, name VARCHAR, ablumid INTEGER, ablumname VARCHAR,"
                + " subhead VARCHAR, downloadtimestamp INTEGER, voicetype INTEGER, feetype VARCHAR,"
                + " banduid INTEGER, articleid INTEGER, duration INTEGER, alreadybuy INTEGER, productid INTEGER)");
        old.execSQL("CREATE TABLE Ablums (ablumid INTEGER PRIMARY KEY, ablumname VARCHAR, playcount VARCHAR,"
                + " coverurl VARCHAR, storycount INTEGER, liststory TEXT, feetype VARCHAR, subhead VARCHAR)");
        // Bound in order as url, storyid, path and name; every row is in album 201 with voice type
        // 1 and duration 300.
        String row = "INSERT INTO StoryDownloaderItems VALUES (?, ?, '', '', ?, ?, 201, '经典童话', '', 1000, 1, '00', 0, 0, 300, 1, 0)";
        old.execSQL(row, new Object[]{"u101", 101, "/data/ks/101.mp3", "小兔子乖乖"});
        old.execSQL(row, new Object[]{"u102", 102, "/data/ks/102.mp3", "三只小猪"});
        // a download of the cloud player's format is not carried over
        old.execSQL(row, new Object[]{"u105", 105, "/data/ks/105_m3u8.mp4", "司马光砸缸"});
        old.execSQL("INSERT INTO Ablums VALUES (201, '经典童话', '10', '', 2, '[]', '00', '睡前听一听')");
        old.setVersion(6);
        old.close();

        FileDownloaderDBController controller = new FileDownloaderDBController(context, 9);

        // Three rows went in and two come back, in the order they were inserted.
        List<StoryBean> all = controller.getAllTasksInThread(new ArrayList<StoryBean>());
        assertEquals(2, all.size());
        assertEquals("小兔子乖乖", all.get(0).getStoryname());
        // The key joins storyid and voice type: 101 and 1 give "101@1".
        assertEquals("101@1", all.get(0).getIdTypeKey());
        assertEquals("/data/ks/102.mp3", all.get(1).getPath());
        assertEquals(300, all.get(1).getDuration());
        // the old album is a story album now
        List<AblumBean> ablums = controller.getAllAblums(FileDownloaderDBController.DB_ABLUM_STORY);
        assertEquals(1, ablums.size());
        assertEquals(1, ablums.get(0).getAblumtype());
        assertEquals(1, controller.getStoryAblumsCounts());
        // the old story table is gone
        Cursor c = context.openOrCreateDatabase(FileDowloaderDBOpenHelper.DATABASE_NAME, 0, null)
                .rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"StoryDownloaderItems"});
        // No matching row in sqlite_master means the old table was dropped.
        assertFalse(c.moveToFirst());
        c.close();
    }

    private void countsByKind() {
        FileDownloaderDBController controller = new FileDownloaderDBController(context, 9);
        controller.addAblum(ablum(201, 1), new ArrayList<StoryBean>());
        controller.addAblum(ablum(202, 1), new ArrayList<StoryBean>());
        // Course albums are counted as courses whatever their ablumtype, here 100 and 3.
        controller.addAblumCourse(ablum(1301, 100));
        controller.addAblumCourse(ablum(1302, 3));

        assertEquals(2, controller.getStoryAblumsCounts());
        assertEquals(2, controller.getWeikeAblumsCounts());
        List<Integer> courses = new ArrayList<>();
        for (AblumBean a : controller.getAllAblums(FileDownloaderDBController.DB_ABLUM_WEIKE)) {
            courses.add(a.getAblumid());
        }
        assertTrue(courses.containsAll(Arrays.asList(1301, 1302)) && courses.size() == 2);
        // DB_ABLUM_ALL returns story albums and courses together: 2 plus 2.
        assertEquals(4, controller.getAllAblums(FileDownloaderDBController.DB_ABLUM_ALL).size());
        // an album without a name is not recorded
        AblumBean nameless = ablum(203, 1);
        nameless.setAblumname("");
        // addAblum signals the refusal by returning null, and the story count stays at 2.
        assertNull(controller.addAblum(nameless, null));
        assertEquals(2, controller.getStoryAblumsCounts());
    }

    private void wholeBatches() {
        FileDownloaderDBController controller = new FileDownloaderDBController(context, 9);
        // one story without a path: none of the batch is written
        assertNull(controller.addTasks(Arrays.asList(story(101, "/d/101.mp3"), story(102, null))));
        assertEquals(0, controller.getAllTasksInThread(new ArrayList<StoryBean>()).size());

        // A batch in which every story has a path is written whole, and addTasks returns both
        // stories.
        assertEquals(2, controller.addTasks(Arrays.asList(story(101, "/d/101.mp3"), story(102, "/d/102.mp3"))).size());
        assertEquals(2, controller.getAllTasksInThread(new ArrayList<StoryBean>()).size());

        // an album goes with its stories
        controller.addAblum(ablum(201, 1), new ArrayList<StoryBean>());
        // story() put both stories in album 201, so deleting album 201 with true also removes them
        // and the task list ends up empty.
        assertTrue(controller.deleteAlbum(201, true));
        assertEquals(0, controller.getStoryAblumsCounts());
        assertEquals(0, controller.getAllTasksInThread(new ArrayList<StoryBean>()).size());
        // a key that is not "storyid@voicetype" deletes nothing
        assertFalse(controller.deleteTask("101"));
    }

    private static AblumBean ablum(int id, int type) {
        AblumBean ablum = new AblumBean();
        ablum.setAblumid(id);
        // The name is never empty, so addAblum records the album; countsByKind clears it to test
        // the refusal.
        ablum.setAblumname("专辑" + id);
        ablum.setAblumtype(type);
        return ablum;
    }

    private static StoryBean story(int id, String path) {
        StoryBean story = new StoryBean();
        story.setStoryid(id);
        story.setStoryname("故事" + id);
        // Voice type 1 makes the keys "101@1" and "102@1", and album 201 ties every story to the
        // album that wholeBatches deletes.
        story.setVoicetype(1);
        story.setAblumId(201);
        story.setPath(path);
        return story;
    }
}
