/*
 * Queues story downloads in two ordered pools and runs them one at a time. Each start asks the
 * server for a download address for an id@voicetype key, then creates one FileDownloader task
 * wired to the shared serialDownloadListener. When that task completes, the listener relays the
 * event to registered listeners and marks the record as present locally. It then removes the key
 * from both queues and starts the next item. Busy state combines the current task's status with a
 * flag held while the address request is in flight. The first pool also keeps every recorded item,
 * which the live lists below scan again at each read.
 */
package cn.finalteam.filedownloaderfinal;

import android.os.Handler;
import android.text.TextUtils;

import cn.finalteam.toolsfinal.ShellUtils;

import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.bean.STSInfo;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.DownlaodOneStoryEvent;
import com.ks.kaishustory.event.DownloadAllOKStory;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.StringCallbackRequestCall;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.LogUtil;
import com.ks.kaishustory.utils.Mp3EncoderDecoder;
import com.ks.kaishustory.utils.NetUtils;
import com.ks.kaishustory.utils.ToastUtil;
import com.kszhy.http.okhttp.request.RequestCall;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

public class AliyunKsDownManager {

    private static String ksDownDir = "";
    /**
     * Listeners that every serialDownloadListener callback is relayed to, in insertion order; null
     * entries are skipped and adds never duplicate. Adding or removing one from inside a relayed
     * callback changes this ArrayList while it is being iterated, which ArrayList reports with
     * ConcurrentModificationException.
     */
    private ArrayList<AliyunDownListener> listListern = new ArrayList<AliyunDownListener>();

    private static AliyunKsDownManager aliyunKsDownManager;


    /**
     * Holds every recorded item by key (getItem, getAllData) and the main waiting queue; items
     * leave the queue only when their download completes or when they are found already finished.
     */
    private DownItemsPool downloadPoolFirst;
    /**
     * Secondary queue; after a completion the next download comes from here when its head, read
     * before the finished key is removed, was non-null.
     */
    private DownItemsPool downloadPoolSecond;

    /**
     * True between sending the download-info request and its reply. It lets isDownloading()
     * report busy before any task exists.
     */
    private boolean ylcRequesting = false;

    public static String ALIFORMAT = "m3u8";

    public static int AliEncripted = 1;

    public static String FatherPro = "_m3u8.mp4";

    /**
     * The instance is published to the field before init runs, and init fills the two pools.
     */
    public static AliyunKsDownManager getInstance() {
        if (null == aliyunKsDownManager) {
            synchronized (AliyunKsDownManager.class) {
                if (null == aliyunKsDownManager) {
                    aliyunKsDownManager = new AliyunKsDownManager();
                    aliyunKsDownManager.init();
                }
            }
        }
        return aliyunKsDownManager;
    }

    /**
     * The single task started by downloadSerial; completed ignores callbacks from any other task,
     * error and completed set it to null, and isDownloading reads its status.
     */
    private BaseDownloadTask currentDownloadTask;

    public static void setKsDownDir(String ksDownDir) {
        AliyunKsDownManager.ksDownDir = ksDownDir;
    }

    private void init() {
        if (downloadPoolFirst == null) {
            downloadPoolFirst = new DownItemsPool();
        }
        if (downloadPoolSecond == null) {
            downloadPoolSecond = new DownItemsPool();
        }
    }


    /**
     * 下载服务是否已连接
     *
     * @return
     */
    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }


    /**
     * Keys such as "123@2" are passed here as the url, so the default save path is derived from
     * the key itself; empty input gives null.
     */
    public String createPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return FileDownloadUtils.getDefaultSaveFilePath(url);
    }

    public void addFileDownloadListener(AliyunDownListener normalDownloaderListener) {
        if (!listListern.contains(normalDownloaderListener)) {
            listListern.add(normalDownloaderListener);
        }
    }

    /**
     * Looks up the first pool's records by id@voicetype key; null when the key was never recorded.
     */
    public StoryBean getStoryBeanByIdtype(String url) {
        return downloadPoolFirst.getItem(url);
    }

    /**
     * 添加一个下载任务
     *
     * @return 添加成功返回数据库中的任务，已存在则返回已有的任务
     */
    public StoryBean addTask(StoryBean item) {
        if (NetUtils.isMobile()) {
            ToastUtil.showMessage("您正在移动网络环境下下载！");
        }
        // Without a database controller, or with an empty key, nothing is added and null is
        // returned.
        if (DownloaderManager.getInstance().getDbController() != null) {
            FileDownloaderDBController dbController = DownloaderManager.getInstance().getDbController();
            String urlkey = item.getIdTypeKey();
            String path = item.getPath();
            if (TextUtils.isEmpty(urlkey)) {
                return null;
            }
            if (TextUtils.isEmpty(path)) {
                path = createPath(urlkey);
                item.setPath(path);
            }
            // Read, write and execute are set on the save path for the owner only.
            if (!TextUtils.isEmpty(path)) {
                File pathFile = new File(path);
                pathFile.setReadable(true, true);
                pathFile.setWritable(true, true);
                pathFile.setExecutable(true, true);
            }

            // A key already recorded in the first pool wins over the database: its record is
            // returned and dbController.addTask is only called for unknown keys.
            StoryBean stBean = getStoryBeanByIdtype(urlkey);
            if (null == stBean && dbController != null) {
                return dbController.addTask(item);
            }
            return stBean;
        }
        return null;
    }


    /**
     * 先请求下载信息，再串行下载一个任务
     *
     * @param originPath idtype，格式为 storydataId@voicetype
     * @param toChoose   保存地址，为空则使用默认地址
     * @return
     */
    public String downloadSerial(String originPath, String toChoose, final AliyunDownListener aliyunDownListener) {
        LogUtil.e("     downloadSerial 执行这个方法");
        // The key is split before the emptiness check; for "123@2" storydataId is 123 and
        // voicetype 2, while "123" has one part and returns "". Non-numeric parts make
        // Integer.parseInt throw.
        String[] split = originPath.split("@");
        if (split == null || split.length <= 1) {
            return "";
        }
        if (TextUtils.isEmpty(originPath)) {
            return "";
        }
        if (aliyunDownListener != null) {
            if (!listListern.contains(aliyunDownListener)) {
                listListern.add(aliyunDownListener);
            }
        }
        final int storydataId = Integer.parseInt(split[0]);
        final int voicetype = Integer.parseInt(split[1]);
        // Set before the request so isDownloading reports busy while no task exists yet; both
        // callbacks clear it.
        ylcRequesting = true;
        HttpRequestHelper.getSTSInfoForDownload(storydataId, voicetype, new StringCallbackRequestCall() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                ylcRequesting = false;
                LogUtil.e("获取下载信息失败xxxxx2" + e.toString());
            }

            @Override
            public PublicUseBean onResponse(RequestCall call, String responseStr, int id) {
                STSInfo stsInfo = STSInfo.parse(responseStr);
                // Only errcode 0 with a full result yields a task. Otherwise nothing starts and no
                // listener is told, so the queues stay as they are until another start call.
                if (stsInfo != null && stsInfo.errcode == 0
                        && stsInfo.result != null && stsInfo.result.stsInfo != null) {
                    String finalUrl = stsInfo.result.stsInfo.getFinalUrl(voicetype);
                    if (!TextUtils.isEmpty(finalUrl)) {
                        // The task is keyed by originPath, and its getId is later compared with
                        // id@voicetype keys, while it fetches finalUrl. The voicetype tag tells
                        // completed whether to encode the file.
                        currentDownloadTask = FileDownloader.getImpl().create(originPath, finalUrl)
                                .setPath(TextUtils.isEmpty(toChoose) ? createPath(originPath) : toChoose)
                                .setCallbackProgressTimes(400)
                                .setMinIntervalUpdateSpeed(500)
                                .setAutoRetryTimes(1)
                                .setTag(voicetype)
                                .setListener(serialDownloadListener);

                        // currentDownloadTask is assigned before start so that completed's
                        // identity check matches this task.
                        currentDownloadTask.start();
                    }
                } else {
                    LogUtil.e("获取下载信息失败xxxxx1" + responseStr);
                }
                ylcRequesting = false;
                return stsInfo;
            }
        });



        // Always returns ""; the download begins asynchronously in the response callback.
        return "";
    }

    private FileDownloadSampleListener serialDownloadListener = new FileDownloadSampleListener() {
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // Relays the failure and clears the current task but does not advance either queue, so
            // the failed key stays at the head of the first queue.
            super.error(task, e);

            for (AliyunDownListener l : listListern) {
                if (null != l) {
                    l.error(task, e);
                }
            }
            clearCurDownloadTask();
            if (null != task) {
                String url = task.getUrl();
                int lastIndexOf = url.lastIndexOf("/");
                if (lastIndexOf > 0) {
                    url = url.substring(lastIndexOf);
                    LogUtil.e("  下载错误发生了：   " + url + e.toString());
                    return;
                }
            }

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            // Completions of any task other than the current one are dropped, so a replaced task
            // cannot advance the queues.
            if (task != currentDownloadTask) {
                return;
            }
            LogUtil.e("  ********下载ok一个*************   ");
            for (AliyunDownListener l : listListern) {
                if (null != l) {
                    l.completed(task);
                    LogUtil.e(l.toString());
                }
            }
            LogUtil.e("  *********************   ");
            clearCurDownloadTask();
            Object tag = task.getTag();
            // -1 when the tag is missing or not an Integer, so untagged files are passed to the
            // encoder; only the three video types skip it.
            int voiceType = -1;
            if (null != tag && tag instanceof Integer) {
                voiceType = (Integer) tag;
            }
            if(voiceType!=StoryBean.VOICETYPE_VIDEO&&voiceType!=StoryBean.VOICETYPE_VIDEO_COURSE&&voiceType!=StoryBean.VOICETYPE_VIDEO_FRAGMENT) {
                Mp3EncoderDecoder.EncodeAsync(task.getPath());
            }
            StoryBean sbean = getItem(task.getId());
            if (null != sbean) {
                sbean.setExistLocalFile(true);
            }

            final BaseDownloadTask finalTask = task;
            // new Handler() binds to the looper of the thread running this callback; the refresh
            // event is posted 300 ms later.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    // 延迟通知页面刷新
                    BusProvider.getInstance().post(new DownlaodOneStoryEvent(finalTask.getId(), finalTask.getUrl()));
                }
            };
            handler.postDelayed(runnable, 300);

            // 下载这一个，把队列里的任务从头去掉
            if (downloadPoolFirst != null) {
                // The finished key is popped when it is the head of a queue, otherwise deleted
                // from wherever it sits in that queue.
                StoryBean peekInQueue = downloadPoolFirst.peekInQueue();
                if (null != peekInQueue && peekInQueue.getIdTypeKey().equals(task.getId())) {
                    downloadPoolFirst.popInQueue();
                    LogUtil.e("*****downloadPoolFirst.popInQueue()");
                } else {
                    if (downloadPoolFirst.deleteInQueueByIdtype(task.getId())) {
                        LogUtil.e("*****downloadPoolFirst.deleteInQueueByUrl");
                    }
                }
                peekInQueue = downloadPoolSecond.peekInQueue();
                if (null != peekInQueue && peekInQueue.getIdTypeKey().equals(task.getId())) {
                    downloadPoolSecond.popInQueue();
                    LogUtil.e("*****downloadPoolSecond.popInQueue()");
                } else {
                    if (downloadPoolSecond.deleteInQueueByIdtype(task.getId())) {
                        LogUtil.e("*****downloadPoolSecond.deleteInQueueByUrl");
                    }
                }

                boolean taskResult = false;
                // peekInQueue still holds the second queue's head as read before removal. A
                // non-null head sends control to nextSecondQueueTask, which returns false when the
                // second queue is now empty.
                if (null != peekInQueue) { //下载的第二队列里还有任务
                    taskResult = nextSecondQueueTask();//下载第二队列里的
                } else {
                    taskResult = nextTask();//下载第一队列里的
                }

                // True means another download was started; exceptions from the mobile-network
                // check are swallowed. False shows the done toast and posts DownloadAllOKStory.
                if (taskResult) {
                    try {
                        if (CommonUtils.is3GConnected()) {
                            ToastUtil.showMessage("您正在使用移动网络下载");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    ToastUtil.showMessage("下载完成");
                    BusProvider.getInstance().post(new DownloadAllOKStory());
                }
            }

            return;
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            for (AliyunDownListener l : listListern) {
                if (null != l) {
                    l.progress(task, soFarBytes, totalBytes);
                }
            }
            return;
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Relays the pause but keeps currentDownloadTask. A paused status is not an "ing"
            // state, so isDownloading turns false and startAllTaskInOrder can restart this task's
            // record.
            super.paused(task, soFarBytes, totalBytes);
            for (AliyunDownListener l : listListern) {
                if (null != l) {
                    l.paused(task, soFarBytes, totalBytes);
                }
            }
            String url = task.getUrl();
            int lastIndexOf = url.lastIndexOf("/");
            url = url.substring(lastIndexOf);
            LogUtil.e("  paused   " + url);
        }


    };

    public void pauseAllTask() {
        if (isDownloading()) {
            // 暂停所有任务
            FileDownloader.getImpl().pauseAll();
        }
    }

    public void startSingleTask(StoryBean item, AliyunDownListener l) {
        startSingleTask(false, item, l);
    }

    /**
     * Records the item and skips it if its file is already complete, removing it from both queues.
     * Otherwise it appends it to the first queue, then either starts it at once (serial) or places
     * it in the second queue by busy state.
     */
    public void startSingleTask(boolean isSerial, StoryBean item, AliyunDownListener l) {
        if (downloadPoolFirst != null) {

            downloadPoolFirst.recordItem(item.getIdTypeKey(), item);
            // Read before this item is appended, so it tells whether earlier work was already
            // waiting in the first queue.
            boolean fistEmpty = downloadPoolFirst.isEmptyInQueue();

            if (isFinish(item.getIdTypeKey(), item.getPath())) {
                LogUtil.e("这个已经下载了" + item.getIdTypeKey());
                downloadPoolFirst.deleteInQueueByIdtype(item.getIdTypeKey());
                downloadPoolSecond.deleteInQueueByIdtype(item.getIdTypeKey());
                item.setExistLocalFile(true);
                return;
            }
            if (!downloadPoolFirst.contaitsInQueue(item)) {
                downloadPoolFirst.addInQueue(item);
            }


            // Serial mode calls downloadSerial without checking isDownloading. The new task
            // replaces currentDownloadTask, so a running task's later completion is ignored, and
            // the second queue is emptied.
            if (isSerial) {
                downloadSerial(item.getIdTypeKey(), item.getPath(), l);
                downloadPoolSecond.getQueue().clear();
                return;
            }

            // If busy and the second queue is non-empty, the item is appended to it. If idle with
            // the second queue empty, it goes there only when the first queue already had items.
            // If idle with a non-empty second queue, that queue becomes just this item. If busy
            // with it empty, nothing is added. Example: busy, second holds [C], add D gives [C, D]
            // and nothing starts.
            if (!isDownloading() || !downloadPoolSecond.isEmptyInQueue()) {
                if (isDownloading() && !downloadPoolSecond.isEmptyInQueue()) {
                    if (!downloadPoolSecond.contaitsInQueue(item)) {
                        downloadPoolSecond.addInQueue(item);
                    }
                } else if (!isDownloading() && downloadPoolSecond.isEmptyInQueue()) {
                    if (!fistEmpty && !downloadPoolSecond.contaitsInQueue(item)) {
                        downloadPoolSecond.addInQueue(item);
                    }
                } else if (!isDownloading() && !downloadPoolSecond.isEmptyInQueue()) {
                    downloadPoolSecond.getQueue().clear();
                    downloadPoolSecond.addInQueue(item);
                }
            }

            // Busy state has not changed since the checks above, so only an idle manager starts
            // this item.
            if (!isDownloading()) {
                downloadSerial(item.getIdTypeKey(), item.getPath(), l);
            }

        }
    }


    public void startListTask(List<StoryBean> list, AliyunDownListener l) {
        if (downloadPoolFirst != null) {
            StoryBean which = null;
            // fistEmpty holds the second queue's emptiness and secondEmpty the first's; all three
            // flags are taken once, before any item of the list is handled.
            boolean fistEmpty = downloadPoolSecond.isEmptyInQueue();
            boolean isDatuaing = isDownloading();
            boolean secondEmpty = downloadPoolFirst.isEmptyInQueue();
            LogUtil.e("开始下载列表+++++++++++++++++++++++++++" + isDatuaing + "   " + fistEmpty);
            // When idle with a non-empty second queue, it is emptied here and every unfinished
            // item of the list is added back by the last branch below.
            if (!isDatuaing && !fistEmpty) {
                downloadPoolSecond.getQueue().clear();
            }
            for (StoryBean item : list) {
                if (null == item) {
                    continue;
                }
                downloadPoolFirst.recordItem(item.getIdTypeKey(), item);

                if (isFinish(item.getIdTypeKey(), item.getPath())) {
                    LogUtil.e("这个已经下载了" + item.getIdTypeKey());
                    downloadPoolFirst.deleteInQueueByIdtype(item.getIdTypeKey());
                    downloadPoolSecond.deleteInQueueByIdtype(item.getIdTypeKey());
                    item.setExistLocalFile(true);
                    continue;
                }
                // The first unfinished item of the list is the one started at the end when idle.
                if (null == which) {
                    which = item;
                }
                if (!downloadPoolFirst.contaitsInQueue(item)) {
                    downloadPoolFirst.addInQueue(item);
                }

                // Same placement rules as startSingleTask, decided per item from the flags taken
                // before the loop. Example: idle, both queues empty, list [A finished, B, C] marks
                // A, queues B and C in the first pool only, and starts B.
                if (isDatuaing && fistEmpty) {
                    continue;
                } else if (isDatuaing && !fistEmpty) {
                    if (!downloadPoolSecond.contaitsInQueue(item)) {
                        downloadPoolSecond.addInQueue(item);
                    }
                } else if (!isDatuaing && fistEmpty) {
                    if (!secondEmpty && !downloadPoolSecond.contaitsInQueue(item)) {
                        downloadPoolSecond.addInQueue(item);
                    }
                } else if (!isDatuaing && !fistEmpty) {
                    if (!downloadPoolSecond.contaitsInQueue(item)) {
                        downloadPoolSecond.addInQueue(item);
                    }
                }


            }

            if (!isDownloading() && which != null) {
                downloadSerial(which.getIdTypeKey(), which.getPath(), l);
            }


        }
    }

    public void startAllTaskInOrder() {
        // Resumes only when idle. The current task's record is restarted in serial mode if one is
        // kept, otherwise the first queue's head; serial mode also empties the second queue.
        synchronized (this) {
            if (!isDownloading()) {
                if (currentDownloadTask != null) {
                    StoryBean item = getItem(currentDownloadTask.getId());
                    if (item != null) {
                        startSingleTask(true, item, null);
                    }
                } else if (downloadPoolFirst.getQueue() != null && downloadPoolFirst.getQueue().size() > 0) {
                    LogUtil.e("************22**************");
                    StoryBean item = (StoryBean) downloadPoolFirst.getQueue().peek();
                    if (item != null) {
                        startSingleTask(true, item, null);
                    }
                    LogUtil.e("************22**************");
                }

            }
        }
    }

    public StoryBean getItem(String urlkey) {
        return downloadPoolFirst.getItem(urlkey);
    }


    /**
     * Starts the head without removing it; completed removes it. Returns false when the first
     * queue is empty.
     */
    public boolean nextTask() {
        StoryBean peekInQueue = downloadPoolFirst.peekInQueue();
        if (null != peekInQueue) {
            downloadSerial(peekInQueue.getIdTypeKey(), peekInQueue.getPath(), null);
            return true;
        }
        if (downloadPoolFirst.isEmptyInQueue()) {
            LogUtil.e("全部下载完成");
            return false;
        }

        return false;
    }

    /**
     * Returns false whenever the second queue is empty; the first queue only decides whether the
     * completion message is logged.
     */
    public boolean nextSecondQueueTask() {
        StoryBean peekInQueue = downloadPoolSecond.peekInQueue();
        if (null != peekInQueue) {
            downloadSerial(peekInQueue.getIdTypeKey(), peekInQueue.getPath(), null);
            return true;
        }
        if (downloadPoolFirst.isEmptyInQueue()) {
            LogUtil.e("全部下载完成");
            return false;
        }

        return false;
    }

    public void clearCurDownloadTask() {
        if (null != currentDownloadTask) {
            currentDownloadTask = null;
        }
    }

    /**
     * True for a key in the first queue that is not the one currently downloading.
     */
    public boolean isWaiting(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (isDownloading(url)) {
            return false;
        }
        if (null == downloadPoolFirst) {
            return false;
        }
        return downloadPoolFirst.contaitsInQueue(url);
    }

    /**
     * The running item is included, since queue items leave only on completion.
     */
    public LinkedList<StoryBean> getUnOverTask() {
        return getInstance().getQueue();
    }

    /**
     * getUnOverCount [获取您有几个任务正在等待下载]
     */
    public int getUnOverCount() {
        return getInstance().getQueue().size();
    }

    /**
     * With no path given, the recorded item's path is used; true only when FileDownloader reports
     * the completed status for that key and path.
     */
    public boolean isFinish(String url, String path) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            StoryBean item = getInstance().getItem(url);
            if (item != null) {
                path = item.getPath();
            }
        }

        if (TextUtils.isEmpty(path)) {
            return false;
        }
        int status = getStatus(url, path);
        return isDownloaded(status);
    }

    public boolean isDownloading(String url) {
        if (!TextUtils.isEmpty(url) && null != currentDownloadTask && isDownloading()) {
            return currentDownloadTask.getId().equals(url);
        }
        return false;
    }

    /**
     * A finished key gives 100; otherwise soFar/total as a truncated percent, e.g. 250 of 1000
     * bytes gives 25 and 999 of 1000 gives 99. A total of 0 gives 0.
     */
    public int getProgress(String url, String path) {
        if (!TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(path)
                ) {
            if (isFinish(url, path)) {
                return 100;
            } else {
                int sumPro = 0;
                long mm = FileDownloader.getImpl().getTotal(url);
                long nn = FileDownloader.getImpl().getSoFar(url);
                if (mm != 0) {
                    sumPro = (int) ((float) nn / mm * 100);
                }
                return sumPro;
            }
        }
        return 0;
    }

    public BaseDownloadTask currentDownloadTask() {
        return currentDownloadTask;
    }

    /**
     * With a task, busy means its status is one of FileDownloadStatus's "ing" states; without one,
     * busy means the address request is still pending.
     */
    public boolean isDownloading() {
        boolean result = false;
        if (currentDownloadTask != null) {
            int status = getStatus(currentDownloadTask.getId(), currentDownloadTask.getPath());
            LogUtil.e("mmmmm@@@@@@@@@@@@" + status);
            if (FileDownloadStatus.isIng(status)) {
                result = true;
            }
        } else {
            result = ylcRequesting;
        }
        return result;
    }

    private boolean isDownloaded(int status) {
        if (status == FileDownloadStatus.completed) {
            return true;
        }
        return false;
    }

    private int getStatus(final String url, final String path) {
        return FileDownloader.getImpl().getStatus(url, path);
    }

    public DownItemsPool getDownloadPoolFirst() {
        if (downloadPoolFirst == null) {
            downloadPoolFirst = new DownItemsPool();
        }
        return downloadPoolFirst;
    }

    public LinkedHashMap<String, StoryBean> getAllData() {
        return downloadPoolFirst.getAllData();
    }

    /**
     * [遍历所有下载记录，已完成的非音频类放入传入列表，返回已完成的音频类列表]
     */
    public List<StoryBean> getAllTaskOrdedAndFinishedStoryInThread(List<StoryBean> finishedStories) {
        LogUtil.e(System.currentTimeMillis() + "@!!进入我的下载");
        List<StoryBean> voicesList = new ArrayList<StoryBean>();
        finishedStories.clear();
        if (downloadPoolFirst.getAllData() != null) {
            StoryBean value = null;
            LinkedHashMap<String, StoryBean> allData = downloadPoolFirst.getAllData();
            for (String ide : allData.keySet()) {
                value = allData.get(ide);
                if (null != value) {
                    if (isFinish(ide, value.getPath())) {
                        value.setExistLocalFile(true);

                        if (value.isStoryVoiceType()) {
                            voicesList.add(value);
                        } else {
                            finishedStories.add(value);
                        }
                        continue;
                    } else {
                        value.setExistLocalFile(false);
                    }
                }
            }
        }
        LogUtil.e(System.currentTimeMillis() + "@!!进入我的下载");
        return voicesList;

    }

    /**
     * Removing a listener here does not stop a task; it only stops the relaying of events to that
     * listener.
     */
    public void removeFileDownloadListener(AliyunDownListener listener) {
        if (listener != null && listListern != null) {
            listListern.remove(listener);
        }
    }

    public void removeAllFileDownloadListeners() {
        listListern.clear();
    }

    /**
     * Pauses by key without clearing currentDownloadTask; see paused above.
     */
    public void pause(String url) {
        FileDownloader.getImpl().pause(url);
    }


    /**
     * Counts existLocalFile flags as last set elsewhere, without asking FileDownloader for any
     * status.
     */
    public int getFinishedCount() {
        int finished = 0;
        StoryBean value;
        if (getAllData() != null) {
            LinkedHashMap<String, StoryBean> allData = downloadPoolFirst.getAllData();
            Iterator<String> iterator = allData.keySet().iterator();
            while (iterator.hasNext()) {
                String ide = iterator.next();
                value = allData.get(ide);
                if (value != null && value.isExistLocalFile()) {
                    finished++;
                }
            }
        }
        return finished;
    }

    /**
     * True only when records exist, nothing is downloading and the first queue still holds items.
     */
    public boolean isDownloadJumpTip() {
        if (getAllData() == null || getAllData().size() == 0) {
            return false;
        } else if (isDownloading()) {
            return false;
        } else if (getQueue().size() > 0) {
            return true;
        }
        return false;
    }

    public LinkedList<StoryBean> getQueue() {
        return downloadPoolFirst.getQueue();
    }

    // ---- the lists of the download pages

    /**
     * The downloaded stories (story voice type), in the order they were recorded. A live view of
     * the download records: each read walks them again, nothing fills it.
     */
    /**
     * Downloads one file outside the story queue (a new version of the app) into folder as
     * packageName_versionName.apk. With tip true the user is told that it started.
     */
    public void downloadFile(String versionName, String packageName, String folder, String url,
                             int versionType, boolean tip, FileDownloadListener listener) {
        // Example: folder "/d", packageName "app", versionName "2.1" gives "/d/app_2.1.apk". The
        // url serves as both key and address, and the task is kept out of the queues and
        // currentDownloadTask.
        String path = new File(folder, packageName + "_" + versionName + ".apk").getAbsolutePath();
        FileDownloader.getImpl().create(url, url).setPath(path).setListener(listener).start();
        if (tip) {
            ToastUtil.showMessage("正在下载新版本");
        }
    }

    /**
     * Each size, get or iterator call runs a full status scan of all records, so an index loop
     * rescans on every step; take one iterator or a copy for consistent reads.
     */
    public static final List<StoryBean> FINISHED_LISTSTORY = new LiveList<StoryBean>() {
        @Override
        protected List<StoryBean> snapshot() {
            return getInstance().getAllTaskOrdedAndFinishedStoryInThread(new ArrayList<StoryBean>());
        }
    };

    /**
     * The course albums (camps, columns: AblumBean.isDirectory) that have downloaded lessons, newest
     * album first, each with its downloaded lessons (getList) and their number. A live view like
     * FINISHED_LISTSTORY.
     */
    public static final List<AblumBean> FINISHED_LISTABLUM = new LiveList<AblumBean>() {
        @Override
        protected List<AblumBean> snapshot() {
            List<AblumBean> result = new ArrayList<AblumBean>();
            // Albums are fetched again at each read. Their lessons come from the non-voice
            // finished records and are matched by album id, and the fetched AblumBean objects get
            // their list and count set here.
            List<AblumBean> ablums = DownloaderManager.getInstance().getAllAblums(FileDownloaderDBController.DB_ABLUM_WEIKE);
            if (ablums == null) {
                return result;
            }
            List<StoryBean> lessons = new ArrayList<StoryBean>();
            getInstance().getAllTaskOrdedAndFinishedStoryInThread(lessons);
            for (AblumBean ablum : ablums) {
                List<StoryBean> own = new ArrayList<StoryBean>();
                for (StoryBean lesson : lessons) {
                    if (lesson.getAblumId() == ablum.getAblumid()) {
                        own.add(lesson);
                    }
                }
                if (!own.isEmpty()) {
                    ablum.setList(own);
                    ablum.havedownloadcount = own.size();
                    result.add(ablum);
                }
            }
            return result;
        }
    };

    /**
     * The course album a just downloaded lesson makes appear in FINISHED_LISTABLUM: non-null only
     * when that lesson is the album's first download (a listed album is not listed twice).
     */
    public AblumBean getAblumItem(String downloadId) {
        StoryBean lesson = getItem(downloadId);
        if (lesson == null || lesson.getAblumId() <= 0) {
            return null;
        }
        // Iterating takes one snapshot. An album with one downloaded lesson is returned, with two
        // or more null.
        for (AblumBean ablum : FINISHED_LISTABLUM) {
            if (ablum.getAblumid() == lesson.getAblumId()) {
                return ablum.havedownloadcount == 1 ? ablum : null;
            }
        }
        return null;
    }

    /**
     * A read-only list whose content is worked out anew at each read (size, get, iteration).
     */
    private abstract static class LiveList<T> extends AbstractList<T> {

        /**
         * Called anew by every read below; add and set fall back to AbstractList, which throws
         * UnsupportedOperationException.
         */
        protected abstract List<T> snapshot();

        @Override
        public T get(int index) {
            return snapshot().get(index);
        }

        @Override
        public int size() {
            return snapshot().size();
        }

        @Override
        public Iterator<T> iterator() {
            return snapshot().iterator();
        }

        @Override
        public Object[] toArray() {
            return snapshot().toArray();
        }
    }

}
