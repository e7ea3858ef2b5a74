package com.ks.kaishustory.analysisbehavior;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.bean.AnalysisEventItem;
import com.ks.kaishustory.bean.accompany.CourseCommentItemData;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 行为打点：每个方法记一条 (页面、事件、内容 id 与类型、附加 json)。点先存在内存里，满
 * {@link #BATCH_SIZE} 条就写进数据库并交给 AnalysisBehaviorServiceHelper 上传；退出时
 * (syncDatebaseWhenExit) 把不满一批的也写进数据库，下次再传。
 */
public class AnalysisBehaviorPointRecoder {

    /**
     * This is the flush threshold. The 20th buffered point triggers one database write and one
     * report call. Fewer points wait in memory until more arrive or syncDatebaseWhenExit runs.
     */
    static final int BATCH_SIZE = 20;

    /**
     * This buffer is shared by every calling thread, and all access to it goes through
     * synchronized (sPoints).
     */
    private static final List<AnalysisEventItem> sPoints = new ArrayList<>();

    static void record(String page, String event, String contentid, String contenttype, String extra) {
        // A null contentid, contenttype or extra is stored as "", so every point holds five
        // strings. page and event are stored as given.
        AnalysisEventItem item = new AnalysisEventItem(page, event, contentid == null ? "" : contentid,
                contenttype == null ? "" : contenttype, extra == null ? "" : extra);
        List<AnalysisEventItem> batch = null;
        // Only the add, the size check and the swap are locked. The copy gives save a private
        // list, so other threads can keep recording while the batch is written.
        synchronized (sPoints) {
            sPoints.add(item);
            if (sPoints.size() >= BATCH_SIZE) {
                batch = new ArrayList<>(sPoints);
                // Points added after this clear go into the next batch, so none is written twice
                // or dropped between batches.
                sPoints.clear();
            }
        }
        // Saving and reporting run on the caller's thread outside the lock, so a slow write delays
        // only this caller. The batch is saved before report is asked to upload.
        if (batch != null) {
            save(batch);
            AnalysisBehaviorServiceHelper.report();
        }
    }

    /**
     * 退出时把内存里还没满一批的点写进数据库。
     */
    public static void syncDatebaseWhenExit() {
        List<AnalysisEventItem> rest;
        // The remainder is swapped out under the same lock, so a point cannot end up both here and
        // in a batch flushed at the same moment.
        synchronized (sPoints) {
            rest = new ArrayList<>(sPoints);
            sPoints.clear();
        }
        // An empty buffer skips the database call. No report follows, so the saved remainder waits
        // for a later upload.
        if (!rest.isEmpty()) {
            save(rest);
        }
    }

    private static void save(List<AnalysisEventItem> points) {
        List<String> jsons = new ArrayList<>();
        for (AnalysisEventItem point : points) {
            // Each point becomes its own JSON string, so a batch of 20 gives 20 strings to the
            // database.
            jsons.add(JSON.toJSONString(point));
        }
        KSStoryDatabaseHelper.getInstance().savePoints(jsons);
    }

    /** 键值对拼成 json 对象，按给出的顺序 */
    private static String json(Object... keyValues) {
        // Passing true makes fastjson keep insertion order, so keys come out in argument order:
        // json("a", 1, "b", true) gives {"a":1,"b":true}.
        JSONObject obj = new JSONObject(true);
        // Arguments are read in key/value pairs. A trailing key without a value is dropped, so
        // json("a", 1, "b") gives {"a":1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // Values keep their type, so ints, longs and booleans stay JSON numbers and booleans.
            // fastjson leaves out null values by default, so json("title", null) gives {}.
            obj.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return obj.toJSONString();
    }

    private static String storyIdOf(CourseCommentItemData data) {
        // Null data or a null storyInfo gives "" as the content id instead of throwing. Otherwise
        // the story id is returned as text.
        return data == null || data.storyInfo == null ? "" : String.valueOf(data.storyInfo.getStoryid());
    }

    /**
     * In the methods below, the page is the event name without its last underscore part, for
     * example "album_like" for "album_like_click". CamelCase events use the whole name as the
     * page. Ids are "" where no content applies.
     */
    public static void achive_card_shared(String page, String platform, String title) {
        record("achive_card", "achive_card_shared", "", "", json("page", page, "platform", platform, "title", title));
    }

    public static void album_alldownload(String albumName) {
        record("album", "album_alldownload", "", "", json("albumName", albumName));
    }

    public static void album_back() {
        // Events with nothing to add store "" as extra, not an empty JSON object.
        record("album", "album_back", "", "", "");
    }

    /**
     * This extra is stored exactly as the caller passed it, not wrapped by json(). Callers supply
     * the final string, and null becomes "".
     */
    public static void album_like_click(String extra) {
        record("album_like", "album_like_click", "", "", extra);
    }

    public static void album_show(String title) {
        record("album", "album_show", "", "", json("title", title));
    }

    public static void audioSearch() {
        record("audioSearch", "audioSearch", "", "", "");
    }

    public static void baby_statistics_clk(String tabTitle) {
        record("baby_statistics", "baby_statistics_clk", "", "", json("tabTitle", tabTitle));
    }

    public static void baby_statistics_what_clk() {
        record("baby_statistics_what", "baby_statistics_what_clk", "", "", "");
    }

    public static void bind_account_back() {
        record("bind_account", "bind_account_back", "", "", "");
    }

    public static void bind_account_click_bind(String bindType) {
        record("bind_account_click", "bind_account_click_bind", "", "", json("bindType", bindType));
    }

    public static void bind_account_show() {
        record("bind_account", "bind_account_show", "", "", "");
    }

    public static void bind_mobile_back() {
        record("bind_mobile", "bind_mobile_back", "", "", "");
    }

    public static void bind_mobile_get_smscode() {
        record("bind_mobile_get", "bind_mobile_get_smscode", "", "", "");
    }

    public static void card_store_back() {
        record("card_store", "card_store_back", "", "", "");
    }

    public static void card_store_show() {
        record("card_store", "card_store_show", "", "", "");
    }

    public static void certificate_detail_audio_click(String extra) {
        record("certificate_detail_audio", "certificate_detail_audio_click", "", "", extra);
    }

    public static void certificate_detail_show(String extra) {
        record("certificate_detail", "certificate_detail_show", "", "", extra);
    }

    public static void clockin_history_common_event(String event, String productId, String campId) {
        // The String productId is used unchanged as the content id with type "product" and is
        // repeated inside extra. A null productId gives an empty content id and no productId key.
        record("clockin_history_common", "clockin_history_common_event", productId, "product", json("event", event, "productId", productId, "campId", campId));
    }

    public static void clockin_history_delete_comment(String event, String productId, String commentId, String campId, String replyId) {
        // Any of these ids may be null, and a null one is simply missing from extra. The remaining
        // keys keep their argument order.
        record("clockin_history_delete", "clockin_history_delete_comment", productId, "product", json("event", event, "productId", productId, "commentId", commentId, "campId", campId, "replyId", replyId));
    }

    public static void clockin_history_show(String productId, String campId, boolean signed) {
        // signed goes in as a JSON boolean: ("7", "9", true) stores
        // {"productId":"7","campId":"9","signed":true}.
        record("clockin_history", "clockin_history_show", productId, "product", json("productId", productId, "campId", campId, "signed", signed));
    }

    public static void clockin_push_common_event(String event, String productId, String campId) {
        record("clockin_push_common", "clockin_push_common_event", productId, "product", json("event", event, "productId", productId, "campId", campId));
    }

    public static void clockin_push_delete_comment(String productId, String contentId, String commentId, String campId, String replyId) {
        record("clockin_push_delete", "clockin_push_delete_comment", productId, "product", json("productId", productId, "contentId", contentId, "commentId", commentId, "campId", campId, "replyId", replyId));
    }

    public static void clockin_push_show(String productId, String campId, boolean finished) {
        record("clockin_push", "clockin_push_show", productId, "product", json("productId", productId, "campId", campId, "finished", finished));
    }

    public static void collect_Ablum(String albumId, int collect, boolean cancel) {
        // albumId is the content id with type "album". collect and cancel are kept as a number and
        // a boolean inside extra.
        record("collect", "collect_Ablum", albumId, "album", json("albumId", albumId, "collect", collect, "cancel", cancel));
    }

    public static void component_intoPage_essayClick_event(String event, String campId, String stageId) {
        record("component_intoPage_essayClick", "component_intoPage_essayClick_event", "", "", json("event", event, "campId", campId, "stageId", stageId));
    }

    public static void course_audio_event(String productId, String storyId, String action, String campId) {
        record("course_audio", "course_audio_event", productId, "product", json("productId", productId, "storyId", storyId, "action", action, "campId", campId));
    }

    public static void course_commen_event(String event, String productId, String contentId, String campId) {
        record("course_commen", "course_commen_event", productId, "product", json("event", event, "productId", productId, "contentId", contentId, "campId", campId));
    }

    public static void course_delete_comment(String productId, String contentId, String commentId, String campId, String replyId) {
        record("course_delete", "course_delete_comment", productId, "product", json("productId", productId, "contentId", contentId, "commentId", commentId, "campId", campId, "replyId", replyId));
    }

    public static void course_detail_common_storyid_event(String event, String productId, String storyId, String campId) {
        record("course_detail_common_storyid", "course_detail_common_storyid_event", productId, "product", json("event", event, "productId", productId, "storyId", storyId, "campId", campId));
    }

    public static void discuss_common_event(String event, String productId, String campId) {
        record("discuss_common", "discuss_common_event", productId, "product", json("event", event, "productId", productId, "campId", campId));
    }

    public static void discuss_delete_comment(String productId, String commentId, String campId, String replyId) {
        record("discuss_delete", "discuss_delete_comment", productId, "product", json("productId", productId, "commentId", commentId, "campId", campId, "replyId", replyId));
    }

    public static void down_loading_all_pause() {
        record("down_loading_all", "down_loading_all_pause", "", "", "");
    }

    public static void down_loading_all_start() {
        record("down_loading_all", "down_loading_all_start", "", "", "");
    }

    public static void down_loading_delete_batch() {
        record("down_loading_delete", "down_loading_delete_batch", "", "", "");
    }

    public static void down_loading_show() {
        record("down_loading", "down_loading_show", "", "", "");
    }

    public static void ensure_address_ensure(int productId, long campId) {
        // The int productId becomes text for the content id but stays a number in extra.
        // ensure_address_ensure(12, 34L) stores "12" and {"productId":12,"campId":34}.
        record("ensure_address", "ensure_address_ensure", String.valueOf(productId), "product", json("productId", productId, "campId", campId));
    }

    public static void ensure_address_show(int productId, long campId) {
        record("ensure_address", "ensure_address_show", String.valueOf(productId), "product", json("productId", productId, "campId", campId));
    }

    public static void fmxly_detail_audition(String extra) {
        record("fmxly_detail", "fmxly_detail_audition", "", "", extra);
    }

    public static void fmxly_detail_buy(String extra) {
        record("fmxly_detail", "fmxly_detail_buy", "", "", extra);
    }

    public static void fmxly_detail_certificate(String extra) {
        record("fmxly_detail", "fmxly_detail_certificate", "", "", extra);
    }

    public static void fmxly_detail_continue_class(String extra) {
        record("fmxly_detail_continue", "fmxly_detail_continue_class", "", "", extra);
    }

    public static void fmxly_detail_my_work(String extra) {
        record("fmxly_detail_my", "fmxly_detail_my_work", "", "", extra);
    }

    public static void fmxly_detail_send_gift(String extra) {
        record("fmxly_detail_send", "fmxly_detail_send_gift", "", "", extra);
    }

    public static void fmxly_detail_share_trigger(String extra) {
        record("fmxly_detail_share", "fmxly_detail_share_trigger", "", "", extra);
    }

    public static void fmxly_detail_show(String extra) {
        record("fmxly_detail", "fmxly_detail_show", "", "", extra);
    }

    public static void fmxly_detail_tab_change(String extra) {
        record("fmxly_detail_tab", "fmxly_detail_tab_change", "", "", extra);
    }

    public static void fmxly_detail_teacher(String extra) {
        record("fmxly_detail", "fmxly_detail_teacher", "", "", extra);
    }

    public static void globalVideoPlaytime(long startTime, long courseId, long playSeconds, String courseType, int isAudition) {
        // courseId is the content id with type "course". All five arguments also go into extra in
        // order, with times and seconds as JSON numbers.
        record("globalVideoPlaytime", "globalVideoPlaytime", String.valueOf(courseId), "course", json("startTime", startTime, "courseId", courseId, "playSeconds", playSeconds, "courseType", courseType, "isAudition", isAudition));
    }

    public static void guide_login_phone() {
        record("guide_login", "guide_login_phone", "", "", "");
    }

    public static void guide_login_we_chat() {
        record("guide_login_we", "guide_login_we_chat", "", "", "");
    }

    public static void guide_look() {
        record("guide", "guide_look", "", "", "");
    }

    public static void home_banner(String extra) {
        record("home", "home_banner", "", "", extra);
    }

    public static void home_button_click(String extra) {
        record("home_button", "home_button_click", "", "", extra);
    }

    public static void home_popup_click(String extra) {
        record("home_popup", "home_popup_click", "", "", extra);
    }

    public static void home_popup_close(String extra) {
        record("home_popup", "home_popup_close", "", "", extra);
    }

    public static void home_popup_show(String extra) {
        record("home_popup", "home_popup_show", "", "", extra);
    }

    public static void home_show(String extra, boolean firstShow) {
        // This extra is nested as a string value rather than merged. home_show("x", true) stores
        // {"extra":"x","firstShow":true}, and a null extra leaves only firstShow.
        record("home", "home_show", "", "", json("extra", extra, "firstShow", firstShow));
    }

    public static void home_story_first_gift_popup(String event, String extra) {
        record("home_story_first_gift", "home_story_first_gift_popup", "", "", json("event", event, "extra", extra));
    }

    public static void homework_common_event(String event, String productId, String contentId, String campId) {
        record("homework_common", "homework_common_event", productId, "product", json("event", event, "productId", productId, "contentId", contentId, "campId", campId));
    }

    public static void homework_delete_comment(String event, String productId, String contentId, String campId, String replyId) {
        record("homework_delete", "homework_delete_comment", productId, "product", json("event", event, "productId", productId, "contentId", contentId, "campId", campId, "replyId", replyId));
    }

    public static void layer_baby_back() {
        record("layer_baby", "layer_baby_back", "", "", "");
    }

    public static void layer_home_baby_achi_dialog(String event, String page, String extra) {
        record("layer_home_baby_achi", "layer_home_baby_achi_dialog", "", "", json("event", event, "page", page, "extra", extra));
    }

    public static void layer_show_460(String page, String title) {
        record("layer_show", "layer_show_460", "", "", json("page", page, "title", title));
    }

    public static void layout_back(String extra) {
        record("layout", "layout_back", "", "", extra);
    }

    public static void layout_show(String extra) {
        record("layout", "layout_show", "", "", extra);
    }

    public static void lbyd_paysheet_check(String money, String payType) {
        record("lbyd_paysheet", "lbyd_paysheet_check", "", "", json("money", money, "payType", payType));
    }

    public static void lbyd_paysheet_close(String money) {
        record("lbyd_paysheet", "lbyd_paysheet_close", "", "", json("money", money));
    }

    public static void list_home_work_back() {
        record("list_home_work", "list_home_work_back", "", "", "");
    }

    public static void mama_detail_back(String source) {
        record("mama_detail", "mama_detail_back", "", "", json("source", source));
    }

    public static void mama_detail_buy_btn(String extra, String source) {
        record("mama_detail_buy", "mama_detail_buy_btn", "", "", json("extra", extra, "source", source));
    }

    public static void mama_detail_send_gift(String extra, String source) {
        record("mama_detail_send", "mama_detail_send_gift", "", "", json("extra", extra, "source", source));
    }

    public static void mama_detail_show(int productId, String buyed, String source) {
        // buyed is a String here, so it is stored as JSON text, not a boolean. The numeric
        // productId is also the content id.
        record("mama_detail", "mama_detail_show", String.valueOf(productId), "product", json("productId", productId, "buyed", buyed, "source", source));
    }

    public static void mama_detail_tap_item_click(int position, String tabName, String extra) {
        record("mama_detail_tap_item", "mama_detail_tap_item_click", "", "", json("position", position, "tabName", tabName, "extra", extra));
    }

    public static void mama_home_show(boolean firstShow) {
        record("mama_home", "mama_home_show", "", "", json("firstShow", firstShow));
    }

    public static void mama_list_banner(String extra) {
        record("mama_list", "mama_list_banner", "", "", extra);
    }

    public static void mine_home_show(boolean firstShow) {
        record("mine_home", "mine_home_show", "", "", json("firstShow", firstShow));
    }

    public static void moyimo_click_story(int position, int storyId) {
        // storyId is both the content id, with type "story", and a number inside extra next to the
        // list position.
        record("moyimo_click", "moyimo_click_story", String.valueOf(storyId), "story", json("position", position, "storyId", storyId));
    }

    public static void my_album_detailed_back() {
        record("my_album_detailed", "my_album_detailed_back", "", "", "");
    }

    public static void my_album_detailed_edit_ablum(String albumName) {
        record("my_album_detailed_edit", "my_album_detailed_edit_ablum", "", "", json("albumName", albumName));
    }

    public static void my_album_detailed_show() {
        record("my_album_detailed", "my_album_detailed_show", "", "", "");
    }

    public static void my_buyed_back() {
        record("my_buyed", "my_buyed_back", "", "", "");
    }

    public static void my_buyed_show() {
        record("my_buyed", "my_buyed_show", "", "", "");
    }

    public static void my_collect_back() {
        record("my_collect", "my_collect_back", "", "", "");
    }

    public static void my_collect_batch_download(String extra, String source) {
        record("my_collect_batch", "my_collect_batch_download", "", "", json("extra", extra, "source", source));
    }

    public static void my_collect_play_all_click(String extra, String source) {
        record("my_collect_play_all", "my_collect_play_all_click", "", "", json("extra", extra, "source", source));
    }

    public static void my_collect_show() {
        record("my_collect", "my_collect_show", "", "", "");
    }

    public static void my_collect_sub_tab_click(String extra, String source) {
        record("my_collect_sub_tab", "my_collect_sub_tab_click", "", "", json("extra", extra, "source", source));
    }

    public static void my_coupon_back() {
        record("my_coupon", "my_coupon_back", "", "", "");
    }

    public static void my_coupon_show() {
        record("my_coupon", "my_coupon_show", "", "", "");
    }

    public static void my_download_batch_delete_click(String extra) {
        record("my_download_batch_delete", "my_download_batch_delete_click", "", "", extra);
    }

    public static void my_download_down_float_click(String extra) {
        record("my_download_down_float", "my_download_down_float_click", "", "", extra);
    }

    public static void my_download_play_all_click(String extra) {
        record("my_download_play_all", "my_download_play_all_click", "", "", extra);
    }

    public static void my_download_tab_click(String extra) {
        record("my_download_tab", "my_download_tab_click", "", "", extra);
    }

    public static void my_gift_card_back() {
        record("my_gift_card", "my_gift_card_back", "", "", "");
    }

    public static void my_gift_card_show() {
        record("my_gift_card", "my_gift_card_show", "", "", "");
    }

    public static void my_heard_back() {
        record("my_heard", "my_heard_back", "", "", "");
    }

    public static void my_heard_selectChanel(int position) {
        record("my_heard", "my_heard_selectChanel", "", "", json("position", position));
    }

    public static void my_heard_show() {
        record("my_heard", "my_heard_show", "", "", "");
    }

    public static void my_home_button_click() {
        record("my_home_button", "my_home_button_click", "", "", "");
    }

    public static void my_home_exchangecode() {
        record("my_home", "my_home_exchangecode", "", "", "");
    }

    public static void my_home_feel_region(String extra) {
        record("my_home_feel", "my_home_feel_region", "", "", extra);
    }

    public static void my_home_generalizeAmb() {
        record("my_home", "my_home_generalizeAmb", "", "", "");
    }

    public static void my_home_givePraise() {
        record("my_home", "my_home_givePraise", "", "", "");
    }

    public static void my_home_messagebox() {
        record("my_home", "my_home_messagebox", "", "", "");
    }

    public static void my_home_myalbum() {
        record("my_home", "my_home_myalbum", "", "", "");
    }

    public static void my_home_mybought() {
        record("my_home", "my_home_mybought", "", "", "");
    }

    public static void my_home_mycoupon() {
        record("my_home", "my_home_mycoupon", "", "", "");
    }

    public static void my_home_mydownload() {
        record("my_home", "my_home_mydownload", "", "", "");
    }

    public static void my_home_myheard() {
        record("my_home", "my_home_myheard", "", "", "");
    }

    public static void my_home_mylike() {
        record("my_home", "my_home_mylike", "", "", "");
    }

    public static void my_home_onlineCS() {
        record("my_home", "my_home_onlineCS", "", "", "");
    }

    public static void my_home_outlogin() {
        record("my_home", "my_home_outlogin", "", "", "");
    }

    public static void my_home_rechargeKB() {
        record("my_home", "my_home_rechargeKB", "", "", "");
    }

    public static void my_home_update_datum() {
        record("my_home_update", "my_home_update_datum", "", "", "");
    }

    public static void my_home_yx_order() {
        record("my_home_yx", "my_home_yx_order", "", "", "");
    }

    public static void my_home_yx_shop() {
        record("my_home_yx", "my_home_yx_shop", "", "", "");
    }

    public static void my_kstask_show() {
        record("my_kstask", "my_kstask_show", "", "", "");
    }

    public static void my_order_back() {
        record("my_order", "my_order_back", "", "", "");
    }

    public static void my_order_show() {
        record("my_order", "my_order_show", "", "", "");
    }

    public static void my_production_back() {
        record("my_production", "my_production_back", "", "", "");
    }

    public static void my_production_show() {
        record("my_production", "my_production_show", "", "", "");
    }

    public static void nav_detail_show() {
        record("nav_detail", "nav_detail_show", "", "", "");
    }

    public static void parentingDetailClickStory(int productId, int storyId, long selectionId) {
        record("parentingDetailClickStory", "parentingDetailClickStory", String.valueOf(productId), "product", json("productId", productId, "storyId", storyId, "selectionId", selectionId));
    }

    public static void parentingDetailDownload(int productId, int storyId) {
        record("parentingDetailDownload", "parentingDetailDownload", String.valueOf(productId), "product", json("productId", productId, "storyId", storyId));
    }

    public static void parentingDetailShow(int productId, boolean buyed) {
        record("parentingDetailShow", "parentingDetailShow", String.valueOf(productId), "product", json("productId", productId, "buyed", buyed));
    }

    public static void pay_dialog_checked(String productType, String payType, int productId) {
        record("pay_dialog", "pay_dialog_checked", String.valueOf(productId), "product", json("productType", productType, "payType", payType, "productId", productId));
    }

    public static void pay_dialog_dismiss(String productType) {
        record("pay_dialog", "pay_dialog_dismiss", "", "", json("productType", productType));
    }

    public static void pay_dialog_show(String productName, String productType) {
        record("pay_dialog", "pay_dialog_show", "", "", json("productName", productName, "productType", productType));
    }

    public static void publishMsg(CourseCommentItemData data) {
        // The story id comes from storyIdOf, so the event is still recorded with an empty content
        // id when data or its storyInfo is null.
        record("publishMsg", "publishMsg", storyIdOf(data), "story", "");
    }

    public static void publishMsgCancel(CourseCommentItemData data) {
        record("publishMsgCancel", "publishMsgCancel", storyIdOf(data), "story", "");
    }

    public static void publishMsgEditpunch(CourseCommentItemData data, String mediaType) {
        // Only mediaType goes into extra. The story id travels as the content id alone.
        record("publishMsgEditpunch", "publishMsgEditpunch", storyIdOf(data), "story", json("mediaType", mediaType));
    }

    public static void publishMsgShow(CourseCommentItemData data) {
        record("publishMsgShow", "publishMsgShow", storyIdOf(data), "story", "");
    }

    public static void publishMsgSuccess(CourseCommentItemData data) {
        record("publishMsgSuccess", "publishMsgSuccess", storyIdOf(data), "story", "");
    }

    public static void publish_message_cancel(String productId, long campId) {
        // The String productId is passed through unchanged as the content id. campId is a long and
        // lands in extra as a number.
        record("publish_message", "publish_message_cancel", productId, "product", json("productId", productId, "campId", campId));
    }

    public static void publish_message_edit_punch(String productId, long campId, String mediaType) {
        record("publish_message_edit", "publish_message_edit_punch", productId, "product", json("productId", productId, "campId", campId, "mediaType", mediaType));
    }

    public static void publish_message_publish(String productId, long campId) {
        record("publish_message", "publish_message_publish", productId, "product", json("productId", productId, "campId", campId));
    }

    public static void publish_message_punch_cancel(String productId, long campId) {
        record("publish_message_punch", "publish_message_punch_cancel", productId, "product", json("productId", productId, "campId", campId));
    }

    public static void publish_message_punch_photo(String productId, long campId) {
        record("publish_message_punch", "publish_message_punch_photo", productId, "product", json("productId", productId, "campId", campId));
    }

    public static void publish_message_punch_select_video(String productId, long campId) {
        record("publish_message_punch_select", "publish_message_punch_select_video", productId, "product", json("productId", productId, "campId", campId));
    }

    public static void publish_message_punch_shoot(String productId, long campId) {
        record("publish_message_punch", "publish_message_punch_shoot", productId, "product", json("productId", productId, "campId", campId));
    }

    public static void publish_message_punch_video(String productId, long campId) {
        record("publish_message_punch", "publish_message_punch_video", productId, "product", json("productId", productId, "campId", campId));
    }

    public static void publish_message_show(String productId, long campId) {
        record("publish_message", "publish_message_show", productId, "product", json("productId", productId, "campId", campId));
    }

    public static void publish_message_success(String productId, long campId) {
        record("publish_message", "publish_message_success", productId, "product", json("productId", productId, "campId", campId));
    }

    public static void radio_back() {
        record("radio", "radio_back", "", "", "");
    }

    public static void radio_sleep_show() {
        record("radio_sleep", "radio_sleep_show", "", "", "");
    }

    public static void radiomodel_click(String tabName) {
        record("radiomodel", "radiomodel_click", "", "", json("tabName", tabName));
    }

    public static void rankingListBack() {
        record("rankingListBack", "rankingListBack", "", "", "");
    }

    public static void rankingListShow() {
        record("rankingListShow", "rankingListShow", "", "", "");
    }

    public static void recharge_KB_back() {
        record("recharge_KB", "recharge_KB_back", "", "", "");
    }

    public static void recharge_KB_click_recharge(String money) {
        record("recharge_KB_click", "recharge_KB_click_recharge", "", "", json("money", money));
    }

    public static void recharge_KB_recharge_record() {
        record("recharge_KB_recharge", "recharge_KB_recharge_record", "", "", "");
    }

    public static void recharge_KB_show() {
        record("recharge_KB", "recharge_KB_show", "", "", "");
    }

    public static void searchBack() {
        record("searchBack", "searchBack", "", "", "");
    }

    public static void searchShow() {
        record("searchShow", "searchShow", "", "", "");
    }

    public static void search_keyword(String keyword) {
        // A null keyword is dropped by fastjson, leaving extra as {}.
        record("search", "search_keyword", "", "", json("keyword", keyword));
    }

    public static void search_result_show() {
        record("search_result", "search_result_show", "", "", "");
    }

    public static void send_gift_pre_buy_gift_ready(String extra) {
        record("send_gift_pre_buy_gift", "send_gift_pre_buy_gift_ready", "", "", extra);
    }

    public static void send_gift_pre_buy_show(String extra) {
        record("send_gift_pre_buy", "send_gift_pre_buy_show", "", "", extra);
    }

    public static void showSearch(String keyword) {
        record("showSearch", "showSearch", "", "", json("keyword", keyword));
    }

    public static void story_comment_back(String extra) {
        record("story_comment", "story_comment_back", "", "", extra);
    }

    public static void story_comment_comment_ready(String extra) {
        record("story_comment_comment", "story_comment_comment_ready", "", "", extra);
    }

    public static void story_comment_delete_comment(String extra) {
        record("story_comment_delete", "story_comment_delete_comment", "", "", extra);
    }

    public static void story_comment_send_text_comments(String extra) {
        record("story_comment_send_text", "story_comment_send_text_comments", "", "", extra);
    }

    public static void tag_back() {
        record("tag", "tag_back", "", "", "");
    }

    public static void tag_show() {
        record("tag", "tag_show", "", "", "");
    }

    public static void talk_detail_comment(String extra) {
        record("talk_detail", "talk_detail_comment", "", "", extra);
    }

    public static void talk_detail_create_talk(String extra) {
        record("talk_detail_create", "talk_detail_create_talk", "", "", extra);
    }

    public static void talk_detail_del_comment(String extra) {
        record("talk_detail_del", "talk_detail_del_comment", "", "", extra);
    }

    public static void talk_detail_show(String extra) {
        record("talk_detail", "talk_detail_show", "", "", extra);
    }

    public static void touch_back() {
        record("touch", "touch_back", "", "", "");
    }

    public static void touch_result_click_ablum(String albumName) {
        record("touch_result_click", "touch_result_click_ablum", "", "", json("albumName", albumName));
    }

    public static void touch_result_click_story(String storyName) {
        record("touch_result_click", "touch_result_click_story", "", "", json("storyName", storyName));
    }

    public static void touch_result_show() {
        record("touch_result", "touch_result_show", "", "", "");
    }

    public static void touch_show() {
        record("touch", "touch_show", "", "", "");
    }

    public static void vip_detail_buy_btn(String userId, String extra, String source) {
        // userId travels only inside extra. The content id stays "".
        record("vip_detail_buy", "vip_detail_buy_btn", "", "", json("userId", userId, "extra", extra, "source", source));
    }

    public static void vip_detail_tap_click(int position, String tabName, String extra) {
        // position is an int and stays a JSON number, ahead of tabName and extra in the stored
        // object.
        record("vip_detail_tap", "vip_detail_tap_click", "", "", json("position", position, "tabName", tabName, "extra", extra));
    }

    public static void vip_story_back(String source) {
        record("vip_story", "vip_story_back", "", "", json("source", source));
    }

    public static void vip_story_list_back() {
        record("vip_story_list", "vip_story_list_back", "", "", "");
    }

    public static void vip_story_list_banner(String title) {
        record("vip_story_list", "vip_story_list_banner", "", "", json("title", title));
    }

    public static void vip_story_list_show() {
        record("vip_story_list", "vip_story_list_show", "", "", "");
    }

    public static void vip_story_send_gift(String extra, String source) {
        record("vip_story_send", "vip_story_send_gift", "", "", json("extra", extra, "source", source));
    }

    public static void vip_story_show(String extra, String source) {
        record("vip_story", "vip_story_show", "", "", json("extra", extra, "source", source));
    }
}
