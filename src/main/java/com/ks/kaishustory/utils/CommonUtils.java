package com.ks.kaishustory.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.listener.SimpleCallBack;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;
import com.ks.kaishustory.view.ConfirmDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the pages: screen and network facts, number and time text, the saved login,
 * and the user caches filled after login.
 */
public class CommonUtils {

    /** The file in the app's files folder that holds the logged-in user. */
    public static final String LOGIN_FILE = "login_user.obj";

    /** The product page, named rather than linked: it is built with the pages that need it. */
    static final String PRODUCT_DETAIL_PAGE = "com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity";

    /**
     * Time of the last accepted click, from elapsedRealtime; 0 means none yet. It is shared by all
     * callers, so a click on one view blocks a click on another within the second.
     */
    private static long sLastClick;

    public static class RequestCode {
        public static final String SUCCESS_CODE = "0";
    }

    /**
     * The user's answer to the mobile-network download tip.
     */
    public interface onOkClick {
        void okClick();
    }

    public static int dp2px(float dp) {
        return DeviceUtils.dp2px(dp);
    }

    public static int getScreenW() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getWidthPixels() {
        return getScreenW();
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name. Gives 0 when the platform defines none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Shows a tip when there is no network.
     */
    public static boolean isNetworkAvailable() {
        boolean available = isNetworkAvailableNoTip();
        if (!available) {
            ToastUtil.showMessage(HttpRequestHelper.MSG_NO_NETWORK);
        }
        return available;
    }

    public static boolean isNetworkAvailableNoTip() {
        return NetworkUtils.isNetworkAvaliable(KaishuApplication.getContext());
    }

    /**
     * True on a mobile (cellular) network.
     */
    public static boolean is3GConnected() {
        return NetUtils.isMobile();
    }

    /**
     * The callback runs only on "继续下载". Cancelling just closes the dialog.
     */
    public static void show3GDownloadTipDialog(Context context, final onOkClick click) {
        show3GDownloadTip(context, new Runnable() {
            @Override
            public void run() {
                click.okClick();
            }
        });
    }

    public static void show3GDownloadTipDialog(Context context, final SimpleCallBack callBack) {
        show3GDownloadTip(context, new Runnable() {
            @Override
            public void run() {
                callBack.callBack();
            }
        });
    }

    /**
     * Same text as the other overloads, but shown in a ConfirmDialog instead of an AlertDialog.
     */
    public static void show3GDownloadTipDialog(Context context, ConfirmDialog.OnConfirmClickListener listener) {
        new ConfirmDialog(context)
                .setMessage("当前为移动网络，继续下载将消耗流量")
                .setConfirmText("继续下载")
                .setOnConfirmClickListener(listener)
                .show();
    }

    private static void show3GDownloadTip(Context context, final Runnable onOk) {
        new AlertDialog.Builder(context)
                .setMessage("当前为移动网络，继续下载将消耗流量")
                .setNegativeButton("取消", null)
                .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOk.run();
                    }
                })
                .show();
    }

    public static void startActivity(Class<?> cls, Context context) {
        startActivity(context, new Intent(context, cls));
    }

    public static void startActivity(Context context, Intent intent) {
        // A context that is not an Activity has no task to start in, so the page is given a new
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the link in the device's browser.
     */
    public static void startWebView(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Tells why the content cannot be played and offers its product page ("去购买"), opened with
     * the product as "key_detail_data", as the product page's own starters do.
     */
    public static void showjumpDialog(final Context context, String msg, final CommonProductsBean product, final String sourceCode) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setNegativeButton("取消", null)
                .setPositiveButton("去购买", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a product, the button only closes the dialog.
                        if (product == null) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClassName(context, PRODUCT_DETAIL_PAGE);
                        intent.putExtra("key_detail_data", product);
                        startActivity(context, intent);
                    }
                })
                .show();
    }

    /**
     * Starts the page with the int extra "type".
     */
    public static void startActivityByType(Class<?> cls, Context context, int type) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("type", type);
        startActivity(context, intent);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token still lets the keyboard be hidden.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * At most one click a second: false for the first click, true for another within 1 s.
     */
    public static boolean isFastClick1s() {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks do not move the start. Clicks at 0.0, 0.6 and 1.1 s give false, true,
        // false. elapsedRealtime does not follow clock changes.
        boolean fast = sLastClick != 0 && now - sLastClick < 1000;
        if (!fast) {
            sLastClick = now;
        }
        return fast;
    }

    public static boolean isWeixinAvilible(Context context) {
        try {
            // Only checks that WeChat's package is installed; false when it is absent.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A money amount rounded to two decimals, without trailing zeros: 12.00 → "12", 12.50 → "12.5".
     */
    public static String getNewFormatDouble(double value) {
        // valueOf works from the double's shortest text, so 2.675 rounds to "2.68". toPlainString
        // keeps 100.00 as "100" rather than "1E+2".
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String getNewFormatDouble(String value) {
        if (TextUtils.isEmpty(value)) {
            return "0";
        }
        try {
            return getNewFormatDouble(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            // Null or empty text gives "0". Text that is not a number comes back unchanged.
            return value;
        }
    }

    /**
     * The number without trailing zeros: 99.90 → "99.9", 100.0 → "100".
     */
    public static String getEffectiveNum(double value) {
        // No rounding: the double's shortest text is kept, only without trailing zeros.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * Counts in English form: 980 → "980", 1234 → "1.2k", 2500000 → "2.5m".
     */
    public static String countFormatInEn(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            // Rounded down, so 1999 gives "1.9k" and 999999 gives "999.9k". 1000000 gives "1m".
            return BigDecimal.valueOf(count / 1000.0).setScale(1, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + "k";
        }
        return BigDecimal.valueOf(count / 1000000.0).setScale(1, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + "m";
    }

    /**
     * Milliseconds (the robot player's offsets and lengths) as "mm:ss" ("h:mm:ss" from an hour on).
     */
    public static String timeExchange(long millis) {
        long seconds = millis / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        // Hours are not wrapped: 90000000 ms gives "25:00:00".
        return h > 0 ? String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s) : String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    /**
     * Today as yyyyMMdd, for things shown once a day.
     */
    public static String getCurrentSleetSetDay() {
        // The date is taken in the device's time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /**
     * Ability tag names are shown without their "能力" suffix.
     */
    public static String handleAbilityTagName(String name) {
        if (name == null) {
            return "";
        }
        // The length check keeps a bare "能力" as it is rather than making it empty.
        return name.endsWith("能力") && name.length() > 2 ? name.substring(0, name.length() - 2) : name;
    }

    /**
     * Indented JSON of a bean, or of a JSON text; any other text as it is.
     */
    public static String toFormatJson(Object object) {
        if (object == null) {
            return "null";
        }
        try {
            if (object instanceof String) {
                String text = ((String) object).trim();
                // Only text that starts with [ or { is parsed. On a parse error the catch returns
                // the text untrimmed.
                if (text.startsWith("[")) {
                    return JSON.toJSONString(JSONArray.parseArray(text), true);
                }
                if (text.startsWith("{")) {
                    return JSON.toJSONString(JSONObject.parseObject(text), true);
                }
                return text;
            }
            return JSON.toJSONString(object, true);
        } catch (Exception e) {
            return String.valueOf(object);
        }
    }

    /**
     * Hex text (e.g. a Wi-Fi name the device reports as hex) as UTF-8 text; text that is not hex is
     * returned as it is.
     */
    public static String hex2Str(String hex) {
        // Odd length, empty text or any non-hex character returns the input. For example, "414243"
        // gives "ABC". Invalid UTF-8 becomes replacement characters.
        if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+")) {
            return hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, Charset.forName("UTF-8"));
    }

    /**
     * The stories the user may play: free ones, bought ones, ones of no product, and those the
     * user's VIP covers.
     */
    public static ArrayList<StoryBean> getCanPlayData(List<StoryBean> list) {
        ArrayList<StoryBean> canPlay = new ArrayList<>();
        if (list == null) {
            return canPlay;
        }
        for (StoryBean story : list) {
            if (story == null) {
                continue;
            }
            // A story is kept when bought, when it has no product or a product id of 0 or less, or
            // when VIP covers it. Null entries are dropped, and a null list gives an empty list.
            if (!story.isNotbuyed() || story.getProduct() == null || story.getProduct().getProductid() <= 0
                    || KaishuApplication.isHaveVipInfo(story)) {
                canPlay.add(story);
            }
        }
        return canPlay;
    }

    // ---- the saved login

    private static File loginFile() {
        return new File(KaishuApplication.getContext().getFilesDir(), LOGIN_FILE);
    }

    /**
     * Saves the user (a Serializable MasterUser) as the login to restore at the next start.
     */
    public static void writeObjectToFile(Object object) {
        // Anything other than a MasterUser is ignored without a message.
        if (!(object instanceof MasterUser)) {
            return;
        }
        // Writing, reading and removing the file all lock the class, so they do not overlap within
        // this class.
        synchronized (CommonUtils.class) {
            ObjectOutputStream out = null;
            try {
                // The existing file is truncated first. A write that fails midway can leave a
                // partial file, which the read turns into null, the same as no login.
                out = new ObjectOutputStream(new FileOutputStream(loginFile()));
                out.writeObject(object);
            } catch (Exception e) {
                LogUtil.e("save login failed " + e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The saved login, or null.
     */
    public static Object readLoginObject() {
        File file = loginFile();
        if (!file.exists()) {
            return null;
        }
        synchronized (CommonUtils.class) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                // A file that no longer deserializes, for example after a MasterUser change that
                // breaks Java serialization, is logged and gives null.
                return in.readObject();
            } catch (Exception e) {
                LogUtil.e("read login failed " + e);
                return null;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void removeLoginObject() {
        synchronized (CommonUtils.class) {
            // The result is ignored, so a missing file is not an error.
            loginFile().delete();
        }
    }

    // ---- caches filled after login

    /**
     * Fills the cache of the user's favourite story ids from the server.
     */
    public static void initFavorStoryListCache() {
        // Ids are only added; nothing is removed from the cache here. Null ids are skipped.
        HttpRequestHelper.userFavorStoryIds(new XMDataCallBack<List<Integer>>() {
            @Override
            public void onDataReceived(List<Integer> ids) {
                if (ids == null) {
                    return;
                }
                for (Integer id : ids) {
                    if (id != null) {
                        FavorStoryCacheUtil.cacheInFavorStoryList(id);
                    }
                }
            }
        });
    }

    /**
     * Reads the gift hat the user wears (shown by the user's comments) and saves it with the user.
     */
    public static void initHatGiftInfo(final MasterUser masterUser) {
        if (masterUser == null) {
            return;
        }
        HttpRequestHelper.getHatGiftInfo(masterUser.getUserid(), new XMDataCallBack<JSONObject>() {
            @Override
            public void onDataReceived(JSONObject data) {
                if (data == null) {
                    return;
                }
                // A missing giftId gives 0 and a missing image URL gives "", so the URL is never
                // null.
                masterUser.setGiftId(data.getLongValue("giftId"));
                masterUser.setGiftImgUrl(data.getString("giftImgUrl") == null ? "" : data.getString("giftImgUrl"));
                // Saved only if this user is still the logged-in one. Otherwise the fields change
                // in memory only.
                if (masterUser == KaishuApplication.getMasterUser()) {
                    KaishuApplication.syncLoginInfoToLocal();
                }
            }
        });
    }
}
