/*
 * Robolectric tests of downloading and of the mine tab's download pages, run against the test
 * server and the app's downloader. Each test logs user 10001 in, with or without a VIP grant, and
 * starts downloads from MyBatchDownloadActivity or a row helper. It waits until the downloader
 * reports the keys finished, then opens MyDownloadActivity or DownloadAblumListActivity to check
 * listing, playing, deleting, paying and recreation. Because the downloader carries over from test
 * to test, setUp waits for it and clears the VIP end, and tearDown deletes every task and the
 * albums used, so the next test starts empty.
 */
package com.ks.kaishustory.pages.mydownload;

import static com.ks.kaishustory.pages.MinePages.comeBack;
import static com.ks.kaishustory.pages.MinePages.follow;
import static com.ks.kaishustory.pages.MinePages.host;
import static com.ks.kaishustory.pages.MinePages.idle;
import static com.ks.kaishustory.pages.MinePages.login;
import static com.ks.kaishustory.pages.MinePages.recreate;
import static com.ks.kaishustory.pages.MinePages.names;
import static com.ks.kaishustory.pages.MinePages.row;
import static com.ks.kaishustory.pages.MinePages.started;
import static com.ks.kaishustory.pages.MinePages.texts;
import static com.ks.kaishustory.pages.MinePages.waitFor;
import static com.ks.kaishustory.pages.MinePages.waitForDownloader;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.ks.kaishustory.KaishuApplication;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.StoryRowHelper;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.pages.MinePages;
import com.ks.kaishustory.pages.simple.MoreStoryAblumListActivity;
import com.ks.kaishustory.pages.storyplayer.StoryPlayerActivity;
import com.ks.kaishustory.pages.vipproduct.VideoProductDetailActivity;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonNetRepUtil;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.Mp3EncoderDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadTest {

    /**
     * Shared with the app under test: the tests change its user state and read media from it
     * directly.
     */
    private final BackendServer server = TestKaishuApplication.server();

    @Before
    public void setUp() {
        // Waits for the downloader that the app's start sets up before any test touches it; vipEnd
        // is removed so that an expiry left by vipEnds does not carry over.
        waitForDownloader();
        server.state.user("10001").remove("vipEnd");
    }

    @After
    public void tearDown() {
        // the downloader lives on from test to test as in one run of the app: leave it empty
        for (StoryBean story : AliyunKsDownManager.getInstance().getAllData().values().toArray(new StoryBean[0])) {
            DownloaderManager.getInstance().deleteTask(story);
        }
        // The album ids used below: 201 for bunny, 204 for the course video, and 1201, 1202 and
        // 1304 for the other downloads.
        for (int ablumid : new int[]{201, 204, 1201, 1202, 1304}) {
            DownloaderManager.getInstance().deleteAblum(ablumid);
        }
        // Logs out, so the next test starts as a guest.
        KaishuApplication.setLogined(null, false);
    }

    /** The free story "小兔子乖乖" of the album "经典童话". */
    private static StoryBean bunny() {
        // Fee type "00" marks the story as free; once downloaded it is found under key 101@1.
        StoryBean story = new StoryBean();
        story.setStoryid(101);
        story.setStoryname("小兔子乖乖");
        story.setVoicetype(StoryBean.VOICETYPE_STORY);
        story.setFeetype("00");
        story.setAblumId(201);
        return story;
    }

    /** A story of the paid album "唐诗三百首" (product 9002) as its album page holds it: not bought. */
    private static StoryBean poem(int id, String name) {
        // Fee type "01" with product 9002 and nothing bought, so picking it for download needs a
        // VIP right or the purchase.
        StoryBean story = new StoryBean();
        story.setStoryid(id);
        story.setStoryname(name);
        story.setVoicetype(StoryBean.VOICETYPE_STORY);
        story.setFeetype("01");
        story.setAblumId(1202);
        story.setAblumname("唐诗三百首");
        story.setProduct(new CommonProductsBean(9002));
        return story;
    }

    private static AblumBean poems() {
        AblumBean ablum = new AblumBean();
        ablum.setAblumid(1202);
        ablum.setAblumname("唐诗三百首");
        ablum.setFeetype("01");
        ablum.setProduct(new CommonProductsBean(9002));
        return ablum;
    }

    /** The batch download page as an album page opens it (its list in the page's static fields). */
    private static MyBatchDownloadActivity batchDownload(StoryBean... stories) {
        return batchDownload(poems(), stories);
    }

    /** The batch download page as the page of this album opens it. */
    private static MyBatchDownloadActivity batchDownload(AblumBean ablum, StoryBean... stories) {
        // The static fields are set before the start, so the page that follow creates reads this
        // album and these stories.
        Activity albumPage = host();
        MyBatchDownloadActivity.finishAlbumData = ablum;
        MyBatchDownloadActivity.finishStorys = Arrays.asList(stories);
        albumPage.startActivity(new Intent(albumPage, MyBatchDownloadActivity.class));
        return follow(albumPage, MyBatchDownloadActivity.class);
    }

    private static boolean downloaded(String key) {
        return AliyunKsDownManager.getInstance().isFinish(key, null);
    }

    /**
     * getItem gives null for an unknown key, so call this only after downloaded(key) holds.
     */
    private static File file(String key) {
        return new File(AliyunKsDownManager.getInstance().getItem(key).getPath());
    }

    /** The mine tab's "我的下载" on its story tab. */
    private static MyDownloadActivity myDownloads() {
        Activity mine = host();
        CommonUtils.startActivity(MyDownloadActivity.class, mine);
        return follow(mine, MyDownloadActivity.class);
    }

    private static RecyclerView storyList(MyDownloadActivity page) {
        return tabList(page, 0);
    }

    /** The list of the story tab's page: 0 the stories, 1 the albums. */
    private static RecyclerView tabList(MyDownloadActivity page, int tab) {
        // Reaches through the download_story fragment to its child fragments by position: index 0
        // holds the story list and index 1 the album list.
        MyDownloadStoryInfo tabs = (MyDownloadStoryInfo) page.getSupportFragmentManager().findFragmentByTag("download_story");
        return ((AbstractLinearRecycleViewFregmengTwinkling<?>) tabs.getChildFragmentManager().getFragments().get(tab)).getRecyclerView();
    }

    private void vipEnds() {
        // Sets the end one second in the past and refreshes the rights; the wait ends once the app
        // no longer holds VIP info.
        server.state.user("10001").put("vipEnd", System.currentTimeMillis() - 1000);
        CommonNetRepUtil.updateUserRightsInfo();
        waitFor(() -> !KaishuApplication.isHaveVipInfo());
    }

    @Test
    public void downloadedStoriesAreListedPlayedWhileTheRightLastsAndDeleted() throws Exception {
        // The VIP grant is awaited before the batch page opens, so both paid poems can be picked
        // and the button reads 下载(2).
        server.grantVip("10001", 30);
        login("10001");
        waitFor(KaishuApplication::isHaveVipInfo);
        // a VIP picks both poems and downloads them from the server
        MyBatchDownloadActivity batch = batchDownload(poem(1121, "唐诗·静夜思"), poem(1122, "唐诗·春晓"));
        // The header's right button picks every row; the confirm button then shows how many are
        // picked.
        batch.findViewById(R.id.tv_header_right).performClick();
        TextView ok = batch.findViewById(R.id.tv_batch_ok);
        assertEquals("下载(2)", ok.getText().toString());
        ok.performClick();
        waitFor(() -> downloaded("1121@1") && downloaded("1122@1"));
        // the file is what the server sent; its scrambled copy is made beside it
        byte[] bytes = Files.readAllBytes(file("1121@1").toPath());
        byte[] sent;
        // Fetches the same media straight from the server, to compare its bytes with the
        // downloaded file.
        try (okhttp3.Response media = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.url() + "media/audio/1121.mp3").build()).execute()) {
            sent = media.body().bytes();
        }
        assertArrayEquals(sent, bytes);
        // The scrambled copy is written after the download finishes, so its length is awaited
        // rather than checked once.
        waitFor(() -> Mp3EncoderDecoder.getEncodeFile(file("1121@1")).length() == sent.length);
        // the pages hear of each finished download a moment later
        idle(500);

        // the mine tab's "我的下载": the stories, newest on top, and the album they came with
        MyDownloadActivity page = myDownloads();
        RecyclerView list = storyList(page);
        waitFor(() -> names(list).size() == 2);
        // Picked as the second poem, 春晓 is listed above 静夜思; the tab labels count two stories and
        // one album.
        assertEquals(Arrays.asList("唐诗·春晓", "唐诗·静夜思"), names(list));
        assertTrue(texts(page.findViewById(R.id.container)).containsAll(Arrays.asList("故事 2", "专辑 1")));

        // played while the VIP lasts
        row(list, "唐诗·春晓").performClick();
        assertEquals(1122, PlayingControlHelper.getPlayingStory().getStoryid());
        assertEquals(StoryPlayerActivity.class.getName(), started(page));

        // the VIP ended: the unbought poem asks to be bought instead of playing
        vipEnds();
        row(list, "唐诗·静夜思").performClick();
        assertEquals("体验期内下载的未购买的内容，需购买后收听",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1122, PlayingControlHelper.getPlayingStory().getStoryid());

        // batch delete: the files go and the list is empty when the user is back
        File first = file("1121@1");
        page.findViewById(R.id.view_setting).performClick();
        MyBatchDeleteActivity delete = follow(page, MyBatchDeleteActivity.class);
        // Picks everything and confirms; the delete page finishing marks the end of the deletion.
        delete.findViewById(R.id.tv_header_right).performClick();
        delete.findViewById(R.id.tv_batch_ok).performClick();
        waitFor(delete::isFinishing);
        // comeBack takes the download page through pause, stop, restart, start and resume, as on
        // returning from the delete page; then both lists are awaited empty.
        comeBack(page);
        waitFor(() -> names(list).isEmpty() && texts(list).contains("还没有下载故事"));
        // and the album tab shows its empty page in place of the album
        waitFor(() -> texts(tabList(page, 1)).contains("还没有下载专辑") && !texts(tabList(page, 1)).contains("唐诗三百首"));
        assertFalse(first.exists());
        assertFalse(Mp3EncoderDecoder.getEncodeFile(first).exists());
    }

    @Test
    public void oncePaidForTheDownloadedStoryPlaysAgain() {
        server.grantVip("10001", 30);
        login("10001");
        waitFor(KaishuApplication::isHaveVipInfo);
        // One poem downloaded under VIP, followed by the loss of the right, leaves a download that
        // the user cannot play.
        MyBatchDownloadActivity batch = batchDownload(poem(1121, "唐诗·静夜思"));
        batch.findViewById(R.id.tv_header_right).performClick();
        batch.findViewById(R.id.tv_batch_ok).performClick();
        waitFor(() -> downloaded("1121@1"));
        idle(500);
        vipEnds();
        MyDownloadActivity page = myDownloads();
        RecyclerView list = storyList(page);
        waitFor(() -> names(list).size() == 1);

        // the album is bought: the story tab marks the downloads of the product (on the payment
        // event) and the list reloads
        DownloaderManager.getInstance().setStoryAlreadBuyedInProduct(9002);
        BusProvider.getInstance().post(new PayOkEvent(Arrays.asList(9002), "o-1"));
        idle(300);
        row(list, "唐诗·静夜思").performClick();
        assertEquals(1121, PlayingControlHelper.getPlayingStory().getStoryid());
        assertEquals(StoryPlayerActivity.class.getName(), started(page));
    }

    @Test
    public void withoutTheRightAPaidStoryIsNotPickedForDownload() {
        // Logged in without a VIP: the paid poem shows 购买后可下载, and picking all rows counts only
        // the free bunny.
        login("10001");
        MyBatchDownloadActivity batch = batchDownload(poem(1121, "唐诗·静夜思"), bunny());
        RecyclerView rows = batch.findViewById(R.id.rv_batch);
        assertTrue(texts(row(rows, "唐诗·静夜思")).contains("购买后可下载"));
        batch.findViewById(R.id.tv_header_right).performClick();
        TextView ok = batch.findViewById(R.id.tv_batch_ok);
        assertEquals("下载(1)", ok.getText().toString());
        ok.performClick();
        waitFor(() -> downloaded("101@1"));
        idle(500);
        // The poem that was not picked never got a downloader entry.
        assertEquals(null, AliyunKsDownManager.getInstance().getItem("1121@1"));
    }

    @Test
    public void anAlbumOfMoreThanAPageListsAllItsDownloadsAlsoWhenTurned() {
        login("10001");
        // the twelve free stories of "西游记", all picked on its album page
        AblumBean journey = new AblumBean();
        journey.setAblumid(1201);
        journey.setAblumname("西游记");
        // Ids 1101 to 1112, named 西游记·1 to 西游记·12, more than the album download page shows on its
        // first page.
        StoryBean[] stories = new StoryBean[12];
        for (int i = 0; i < stories.length; i++) {
            stories[i] = new StoryBean();
            stories[i].setStoryid(1101 + i);
            stories[i].setStoryname("西游记·" + (i + 1));
            stories[i].setVoicetype(StoryBean.VOICETYPE_STORY);
            stories[i].setFeetype("00");
            stories[i].setAblumId(1201);
        }
        MyBatchDownloadActivity batch = batchDownload(journey, stories);
        batch.findViewById(R.id.tv_header_right).performClick();
        batch.findViewById(R.id.tv_batch_ok).performClick();
        // Each story's key comes from getIdTypeKey, in the same form as the literal keys used in
        // the other tests.
        waitFor(() -> Arrays.stream(stories).allMatch(story -> downloaded(story.getIdTypeKey())));
        idle(500);

        MyDownloadActivity page = myDownloads();
        RecyclerView albums = tabList(page, 1);
        // The album row appears once the album tab has loaded; tapping it opens that album's
        // download list.
        waitFor(() -> names(albums).contains("西游记"));
        row(albums, "西游记").performClick();
        DownloadAblumListActivity downloads = follow(page, DownloadAblumListActivity.class);
        waitFor(() -> "共下载12个".equals(countShown(downloads)));
        // the rows past the first page come when the list is scrolled to its end
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) downloads.getRecyclerView().getAdapter();
        // MinePages.rows lays the list out 20000 px tall, and the wait lasts until the adapter
        // holds all twelve downloads.
        waitFor(() -> MinePages.rows(downloads.getRecyclerView()).size() > 0 && list.getData().size() == 12);

        // turned, the page is made again on the same album
        DownloadAblumListActivity turned = recreate(downloads);
        assertFalse(turned.isFinishing());
        waitFor(() -> "共下载12个".equals(countShown(turned)));
    }

    /** The album page's count of downloads, in the list's header. */
    private static String countShown(DownloadAblumListActivity page) {
        // MinePages.rows lays the list out first so that the header can be found; no rows or no
        // header gives an empty string, which keeps the waitFor comparison false rather than
        // throwing.
        TextView count = MinePages.rows(page.getRecyclerView()).isEmpty() ? null
                : (TextView) page.getRecyclerView().findViewById(R.id.tv_sum_story_count);
        return count == null ? "" : count.getText().toString();
    }

    @Test
    public void lessonsAreListedWithTheirCourse() {
        login("10001");
        // the video of the course "恐龙百科" (a camp: album type 100) downloaded from its page
        StoryBean video = new StoryBean();
        // A video lesson: its key ends in @6, and it is listed on the right-hand tab, not on the
        // story tab.
        video.setStoryid(106);
        video.setStoryname("恐龙的一天");
        video.setVoicetype(StoryBean.VOICETYPE_VIDEO);
        video.setAblumId(204);
        video.setAblumname("恐龙百科");
        AblumBean course = new AblumBean();
        course.setAblumid(204);
        course.setAblumname("恐龙百科");
        course.setAblumtype(100);
        MyBatchDownloadActivity batch = batchDownload(course, video);
        batch.findViewById(R.id.tv_header_right).performClick();
        batch.findViewById(R.id.tv_batch_ok).performClick();
        waitFor(() -> downloaded("106@6"));
        idle(500);

        Activity mine = host();
        CommonUtils.startActivity(MyDownloadActivity.class, mine);
        MyDownloadActivity page = follow(mine, MyDownloadActivity.class);
        // The right tab's fragment and its two child lists come later, so each is awaited before
        // it is cast.
        page.findViewById(R.id.tab_right).performClick();
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("download_weike") != null);
        MyDownloadWeikeInfo tabs = (MyDownloadWeikeInfo) page.getSupportFragmentManager().findFragmentByTag("download_weike");
        waitFor(() -> tabs.getChildFragmentManager().getFragments().size() == 2);
        RecyclerView lessons = ((DownWeikeListFragment) tabs.getChildFragmentManager().getFragments().get(0)).getRecyclerView();
        RecyclerView courses = ((DownWeikeAblumListFragment) tabs.getChildFragmentManager().getFragments().get(1)).getRecyclerView();
        // Each list holds one row, the lesson and its course, and the course row counts 已下载1个.
        waitFor(() -> names(lessons).size() == 1 && names(courses).size() == 1);
        assertEquals("恐龙的一天", names(lessons).get(0));
        assertEquals("恐龙百科", names(courses).get(0));
        assertTrue(texts(courses).contains("已下载1个"));
        assertTrue(texts(tabs.getView()).containsAll(Arrays.asList("微课 1", "训练营/专栏 1")));
    }

    @Test
    public void theAlbumOfAVideoProductOpensItsProductPage() {
        login("10001");
        // the album "恐龙视频课" (type 101, product 9104) as the search's album list gives it
        Activity search = host();
        // The album bean is taken from the search result rather than built here, so it carries the
        // server's product.
        MoreStoryAblumListActivity.startActivity(search, null, true, "恐龙视频课");
        MoreStoryAblumListActivity albums = follow(search, MoreStoryAblumListActivity.class);
        BaseQuickAdapter<?, ?> found = (BaseQuickAdapter<?, ?>) albums.getRecyclerView().getAdapter();
        waitFor(() -> found.getData().size() == 1);
        AblumBean album = (AblumBean) found.getItem(0);
        // its free lesson, downloaded from a row of the album's page
        StoryBean lesson = new StoryBean();
        lesson.setStoryid(1161);
        lesson.setStoryname("恐龙视频课·霸王龙");
        lesson.setVoicetype(StoryBean.VOICETYPE_VIDEO);
        lesson.setFeetype("00");
        lesson.setAblumId(1304);
        // Downloads the single lesson as a row of the album page does, tied to the album found by
        // the search.
        StoryRowHelper.download(albums, album, lesson, null);
        waitFor(() -> downloaded("1161@6"));
        idle(500);

        Activity mine = host();
        CommonUtils.startActivity(MyDownloadActivity.class, mine);
        MyDownloadActivity page = follow(mine, MyDownloadActivity.class);
        page.findViewById(R.id.tab_right).performClick();
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("download_weike") != null);
        MyDownloadWeikeInfo tabs = (MyDownloadWeikeInfo) page.getSupportFragmentManager().findFragmentByTag("download_weike");
        waitFor(() -> tabs.getChildFragmentManager().getFragments().size() == 2);
        RecyclerView courses = ((DownWeikeAblumListFragment) tabs.getChildFragmentManager().getFragments().get(1)).getRecyclerView();
        waitFor(() -> names(courses).contains("恐龙视频课"));
        row(courses, "恐龙视频课").performClick();
        DownloadAblumListActivity downloads = follow(page, DownloadAblumListActivity.class);
        // Tapping the album header opens the video product page with product 9104 in
        // key_detail_data, not playback.
        downloads.findViewById(R.id.rl_ablum_header).performClick();
        Intent product = Shadows.shadowOf(downloads).getNextStartedActivity();
        assertEquals(VideoProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(9104, ((CommonProductsBean) product.getParcelableExtra("key_detail_data")).getProductid());
    }

    /**
     * Wraps Shadows.shadowOf so that the dialog check above can read shadowOf(dialog); the class
     * imports no static shadowOf.
     */
    private static ShadowAlertDialog shadowOf(AlertDialog dialog) {
        return Shadows.shadowOf(dialog);
    }
}
