/*
 * Singleton facade over download bookkeeping: it configures the FileDownloader library, owns the
 * database controller, and hands running, pausing and lookups to AliyunKsDownManager. init must
 * run before most other calls, because it creates mDbController and then starts a background load
 * that clears the shared DownItemsPool and refills it from the database. Adding tasks persists
 * only stories the pool does not yet know, and adding albums checks a cached album list loaded
 * lazily from the database. Deleting a task removes the database row, pauses it, deletes its
 * files, then drops it from the pool and, if it is the current one, from the active slot.
 */
package cn.finalteam.filedownloaderfinal;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.finalteam.toolsfinal.StringUtils;

import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.utils.LogUtil;
import com.ks.kaishustory.utils.Mp3EncoderDecoder;
import com.ks.kaishustory.utils.NetUtils;
import com.ks.kaishustory.utils.ToastUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloaderManager {
	private static DownloaderManager mDownloadManager;
	private DownloaderManagerConfiguration mConfiguration;
	private FileDownloaderDBController mDbController;
	
	/**
	 * Cache that addAblum and addAblumCourse use to choose insert or update; it is loaded from the
	 * database when null or empty and trimmed by deleteAblum.
	 */
	private ArrayList<AblumBean> ablumArrayHistory = null;//历史下载的所有

	private DownloaderManager() {
	}

	/**
	 * Deduplicates by id-type key, keeping the first occurrence and skipping empty keys, fills in
	 * a default path where none is set, and writes to the database only stories the pool does not
	 * already hold. For input [A, B, A, story with empty key] it returns [A, B]; if B is already
	 * known only A is added. The returned list still includes already-known stories so the caller
	 * can start all of them.
	 */
	private List<StoryBean> addTasksNotStart(List<StoryBean> tasks) {
		List<String> haveData = new ArrayList<>();
		List<StoryBean> tempStorys = new ArrayList<>();

		for (StoryBean story : tasks) {
			String idTypeKey = story.getIdTypeKey();
			if (TextUtils.isEmpty(idTypeKey))
				continue;
			//去除重复
			if(!haveData.contains(idTypeKey)) {
				tempStorys.add(story);
				haveData.add(idTypeKey);
			}
		}

		List<StoryBean> mAddTasks = new ArrayList<StoryBean>();
		for (StoryBean task : tempStorys) {
			String path = task.getPath();
			
			if (TextUtils.isEmpty(path)) {//path未传入
				path = createPath(task.getIdTypeKey());
				task.setPath(path);
			}
			
			StoryBean storyBeanByIdtype = AliyunKsDownManager.getInstance()
					.getStoryBeanByIdtype(task.getIdTypeKey());
			if (storyBeanByIdtype == null) {
				mAddTasks.add(task);
			}
		}
		if (mAddTasks.size() > 0) {
			mDbController.addTasks(mAddTasks);
		}
		return tempStorys;
	}

	private void asyncInitData() {
		// Passes a weak reference so the background task does not keep the manager reachable while
		// it runs.
		WeakReference<DownloaderManager> mTasksManagerWeakReference = new WeakReference<DownloaderManager>(
				DownloaderManager.this);
		new DrawResourcesASyncTask(mTasksManagerWeakReference).execute();
	}

	private static class DrawResourcesASyncTask extends AsyncTask<Void, Void, Void> {
		private final WeakReference<DownloaderManager> mManagerWeakReference;

		public DrawResourcesASyncTask(WeakReference<DownloaderManager> managerWeakReference) {
			this.mManagerWeakReference = managerWeakReference;
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<StoryBean> queue = new ArrayList<StoryBean>();

			if (mManagerWeakReference == null || mManagerWeakReference.get() == null) {
				return null;
			}
			DownloaderManager manager = mManagerWeakReference.get();
			if (manager == null)
				return null;
			
			// The passed list is the only source for the queue entries added below, so pending
			// items exist only if this call fills it.
			ArrayList<StoryBean> allData = manager.mDbController.getAllTasksInThread(queue);

			LogUtil.e("下载数据获取  DrawResourcesASyncTask.....");
			DownItemsPool downloadItemsPool = AliyunKsDownManager.getInstance()
					.getDownloadPoolFirst();
			if (downloadItemsPool != null) {
				// Cleared before refilling so an earlier load is not duplicated in the queue;
				// recordItem alone would keep stale items because it never overwrites a key.
				downloadItemsPool.clearBoth();
			}

			AliyunKsDownManager mTasksManager = AliyunKsDownManager.getInstance();
			if (mTasksManager == null)
				return null;
			
			for (StoryBean item : allData) {
				mTasksManager.getDownloadPoolFirst().recordItem(item.getIdTypeKey(), item);
			}

			for (StoryBean item : queue) {
				mTasksManager.getDownloadPoolFirst().addInQueue(item);
			}

			return null;
		}
	}
	
	private String createPath(String idTypeKey){
		if(TextUtils.isEmpty(idTypeKey))
			return null;
		return FileDownloadUtils.getDefaultSaveFilePath(idTypeKey);
	}

	/**
	 * Makes the path readable and executable by everyone and writable by the owner only; the
	 * boolean results are not checked, and an empty path is ignored.
	 */
	private static void applyAccessPermissions(String path) {
		if (TextUtils.isEmpty(path))
			return;
		File file = new File(path);
		file.setReadable(true, false);
		file.setExecutable(true, false);
		file.setWritable(true, true);
	}

	/**
	 * 获取下载管理器实例
	 * 
	 * @return
	 */
	public static DownloaderManager getInstance() {
		if (mDownloadManager == null) {
			mDownloadManager = new DownloaderManager();
		}
		return mDownloadManager;
	}

	/**
	 * 添加专辑
	 * 
	 * @param ablum
	 * @param propductList
	 * @return
	 */
	public AblumBean addAblum(AblumBean ablum, List<StoryBean> propductList) {
		if(mDbController == null){
			return null;
		}
		if (ablum == null)
			return null;
		
		if(ablum.getAblumid() <= 0)
			return null;
		
		//判断是否已存在
		boolean isexist = false;
		// The cache is reloaded whenever it is empty, so with no albums stored each call queries
		// the database again.
		if(ablumArrayHistory == null || ablumArrayHistory.size() <= 0){
			ablumArrayHistory = mDbController.getAllAblums(487);
		}
		
		for (int i = 0; i < ablumArrayHistory.size(); i++) {
			AblumBean temp = ablumArrayHistory.get(i);
			if(temp == null)
				continue;
			if(temp.getAblumid() == ablum.getAblumid()){
				isexist = true;
				break;
			}
		}
		
		// Returns the database result only for a new album, which is also appended to the cache;
		// an existing album has its stories updated and the method returns null.
		if(!isexist){
			ablumArrayHistory.add(ablum);
			return mDbController.addAblum(ablum, propductList);
		} else {//更新
			mDbController.updateInAblumStorysInfo(ablum, propductList);
			return null;
		}
	}
	
	/**
	 * 添加直播和声音课。。。课程
	 * 
	 * @param ablum
	 * @param productList
	 * @return
	 */
	public AblumBean addAblumCourse(AblumBean ablum, String productList) {
		if(mDbController == null){
			return null;
		}
		if (ablum == null)
			return null;
		
		if(ablum.getAblumid() <= 0)
			return null;
		
		//判断是否已存在
		boolean isexist = false;
		if(ablumArrayHistory == null || ablumArrayHistory.size() <= 0){
			ablumArrayHistory = mDbController.getAllAblums(487);
		}
		
		for (int i = 0; i < ablumArrayHistory.size(); i++) {
			AblumBean temp = ablumArrayHistory.get(i);
			if(temp == null)
				continue;
			if(temp.getAblumid() == ablum.getAblumid()){
				isexist = true;
				break;
			}
		}
		
		// Same insert-or-update check as addAblum, but a new course is stored without the product
		// string, which is used only when updating.
		if(!isexist){
			ablumArrayHistory.add(ablum);
			return mDbController.addAblumCourse(ablum);
		} else {//更新
			mDbController.updateInAblumCourseInfo(ablum, productList);
			return null;
		}
	}

	/**
	 * 添加下载服务连接监听器
	 * 
	 * @param listener
	 */
	public void addServiceConnectListener(FileDownloadConnectListener listener) {
		FileDownloader.getImpl().addServiceConnectListener(listener);
	}

	/**
	 * 添加下载任务，已存在时返回已有的任务
	 * 
	 * @param task
	 */
	public StoryBean addTask(StoryBean task) {
		// The mobile-network notice is shown before any checks, so it appears even when the task
		// is then rejected.
		if (NetUtils.isMobile()) {
			ToastUtil.showMessage("您正在移动网络环境下下载！");
		}
		if (mDbController != null) {
			String idTypeKey = task.getIdTypeKey();
			String path = task.getPath();

			if (TextUtils.isEmpty(idTypeKey)) {
				return null;
			}
			// A missing path becomes the library's default save path for the key and is written
			// back into the task before permissions are applied.
			if (TextUtils.isEmpty(path)) {
				path = createPath(idTypeKey);
				task.setPath(path);
			}
			
			applyAccessPermissions(path);
			
			StoryBean storyBeanByIdtype = AliyunKsDownManager.getInstance().getStoryBeanByIdtype(task.getIdTypeKey());
			// Only stories unknown to the pool are inserted; a known one is returned as it stands,
			// so the caller gets the existing record instead of a duplicate.
			if (storyBeanByIdtype == null) {// 判断是否存在
				if (mDbController != null) {// 数据库
					return mDbController.addTask(task);
				}
			}
			return storyBeanByIdtype;
		}
		
		return null;
	}

	/**
	 * 添加并启动下载
	 * @param tasks
	 */
	public void addTaskAndStart(List<StoryBean> tasks) {
		if (NetUtils.isMobile()) {
			ToastUtil.showMessage("您正在移动网络环境下下载！");
		}
		// Stories are recorded first so the list passed to startListTask is deduplicated and has
		// paths set.
		List<StoryBean> list = addTasksNotStart(tasks);
		AliyunKsDownManager.getInstance().startListTask(list, null);
	}

	/**
	 * 通过专辑id删除专辑
	 * 
	 * @param albumId
	 */
	public void deleteAblum(int albumId) {
		synchronized (this) {
			// 从本地数据库删除
			boolean isDelete = mDbController.deleteAlbum(albumId,false);
			// The cached album is removed only when the database delete succeeds; breaking right
			// after the removal avoids advancing the for-each iterator over the changed list.
			if(isDelete){
				//从缓存删除
				if (ablumArrayHistory != null && ablumArrayHistory.size() > 0) {
					for (AblumBean temp : ablumArrayHistory) {
						if (temp.getAblumid() == albumId) {
							ablumArrayHistory.remove(temp);
							break;
						}
					}
				}
			}else{
				LogUtil.e("删除专辑失败");
			}
		}
	}

	/**
	 * 删除下载任务
	 * 
	 * @param story
	 */
	public void deleteTask(StoryBean story) {
		synchronized (this) {
			if (story == null) {
				return;
			}
			String idTypeKey = story.getIdTypeKey();

			if (TextUtils.isEmpty(idTypeKey)) {
				return;
			}
			// Cleanup runs only after the database row is gone; otherwise only an error is logged.
			boolean isDel = mDbController.deleteTask(idTypeKey);
			if (isDel) {
				// The pool item is read before pausing and removal, because its stored path
				// decides which files are deleted.
				StoryBean data = AliyunKsDownManager.getInstance().getItem(idTypeKey);
				pauseTask_WhenDelete(idTypeKey);
				
				if(data != null){
					File file = new File(data.getPath());
					Mp3EncoderDecoder.deleteEncodeFile(file);
					Mp3EncoderDecoder.deleteDecodeFile(file);
					
					file.delete();
				}
				
				// Pool removal and clearing the current task are wrapped so a failure there is
				// logged rather than thrown, after the file is already deleted.
				try {
					AliyunKsDownManager.getInstance().getDownloadPoolFirst().delBoth(idTypeKey, story);
					
					BaseDownloadTask currentTask = AliyunKsDownManager.getInstance().currentDownloadTask();
					// When the deleted story matches the current download task's id, the active
					// slot is cleared as well.
					if(currentTask != null){//删除的是正在下载的
						if(story.getIdTypeKey().equals(currentTask.getId())) {
							AliyunKsDownManager.getInstance().clearCurDownloadTask();
						}
					}
				} catch (Exception e) {
					LogUtil.e("删除任务失败11 deleteTask");
					e.printStackTrace();
				}
			} else {
				LogUtil.e("删除任务失败22 deleteTask");
			}
		}

	}

	/**
	 * 获取所有专辑
	 * 
	 * @param type
	 * @return
	 */
	public List<AblumBean> getAllAblums(int type) {
		if(mDbController != null){
			return mDbController.getAllAblums(type);
		}
		return null;
	}

	public FileDownloaderDBController getDbController() {
		return mDbController;
	}
	/**
	 * 获取已下载的大小
	 * @param id
	 * @return
	 */
	public long getSoFar(String id){
		return FileDownloader.getImpl().getSoFar(id);
	}

	/**
	 * 故事专辑数量
	 * 
	 * @return
	 */
	public int getStoryAblumsCount() {
		if(mDbController != null){
			return mDbController.getStoryAblumsCounts();
		}
		return 0;
	}

	/**
	 * 获取总的大小
	 * @param id
	 * @return
	 */
	public long getTotal(String id){
		return FileDownloader.getImpl().getTotal(id);
	}

	

	/**
	 * 微课专辑数量
	 * 
	 * @return
	 */
	public int getWeikeAblumsCount() {
		if(mDbController != null){
			return mDbController.getWeikeAblumsCounts();
		}
		return 0;
	}

	/**
	 * 初始化下载管理器
	 * 
	 * @param configuration
	 */
	public void init(DownloaderManagerConfiguration configuration) {
		synchronized (this) {
			// The library is initialised first; the debug flag from the configuration also
			// switches the library's own logging.
			FileDownloader.init(configuration.getContext(), configuration.getOkHttpClientCustomMaker());
			ILogger.DEBUG = configuration.isDebug();
			FileDownloadLog.NEED_LOG = ILogger.DEBUG;
			mConfiguration = configuration;
			mDbController = new FileDownloaderDBController(configuration.getContext(),
					configuration.getDbVersion());
			// The default save root changes only for a non-empty path, yet the same path is still
			// passed to applyAccessPermissions and setKsDownDir.
			if (!StringUtils.isEmpty(configuration.getDownloadStorePath())) {// 设置下载文件默认存储的根路径
				FileDownloadUtils.setDefaultSaveRootPath(configuration.getDownloadStorePath());
			}
			mDownloadManager = DownloaderManager.this;
			applyAccessPermissions(configuration.getDownloadStorePath());
			
			AliyunKsDownManager.setKsDownDir(configuration.getDownloadStorePath());
			
			// Runs last, after mDbController exists, since the background load reads from it.
			asyncInitData();
		}
	}
	
	public boolean isFinish(StoryBean story) {
		return AliyunKsDownManager.getInstance().isFinish(story.getIdTypeKey(), story.getPath());
	}


	/**
	 * 下载服务是否已连接
	 * 
	 * @return
	 */
	public boolean isReady() {
		return FileDownloader.getImpl().isServiceConnected();
	}

	public void onDestroy() {
		try {
			// Pauses everything first so the service can be unbound if idle; any exception is
			// printed and swallowed.
			pauseAllTask();
			FileDownloader.getImpl().unBindServiceIfIdle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停所有下载任务
	 */
	public void pauseAllTask() {
		AliyunKsDownManager.getInstance().pauseAllTask();
	}

        /**
	 * 暂停下载任务
	 * 
	 * @param idTypeKey
	 */
	public void pauseTask_WhenDelete(String idTypeKey) {
		// deleteTask already holds this monitor when it calls here, and Java locks are reentrant,
		// so the call proceeds.
		synchronized (this) {
			AliyunKsDownManager.getInstance().pause(idTypeKey);
		}
	}

	/**
	 * 移除回调监听器
	 * 
	 * @param listener
	 */
	public void removeFileDownloadListener(AliyunDownListener listener) {
		AliyunKsDownManager.getInstance().removeFileDownloadListener(listener);
	}
	
	/**
	 * 移除下载服务连接监听器
	 * 
	 * @param listener
	 */
	public void removeServiceConnectListener(FileDownloadConnectListener listener) {
		FileDownloader.getImpl().removeServiceConnectListener(listener);
	}
	
	public void setAblumAlreadBuyedInProduct(int albumId){
		if(albumId <= 0 || mDbController == null){
			return;
		}
		
		mDbController.setAblumAlreadBuyedInProduct(albumId);
	}

	public void setStoryAlreadBuyedInProduct(int productId){
		if(productId <= 0)
			return;
		
		if(mDbController != null){
			mDbController.setStoryAlreadBuyedInProduct(productId);
		}
		
		// Besides the database, in-memory records whose product id matches are marked bought with
		// 1, skipping null entries and those without a product.
		if(AliyunKsDownManager.getInstance().getAllData() != null){
			for (StoryBean temp : AliyunKsDownManager.getInstance().getAllData().values()) {
				if(temp == null)
					continue;
				if(temp.getProduct() == null){
					continue;
				}
				if(temp.getProduct().getProductid() == productId){
					temp.setAlreadybuy(1);
				}
			}
		}
	}

	/**
	 * One page (page from 0) of the album's downloaded stories, in the order they were recorded.
	 */
	public List<StoryBean> getStortListByAblumID(int ablumId, int page, int pageSize) {
		List<StoryBean> finished = new ArrayList<StoryBean>();
		AliyunKsDownManager manager = AliyunKsDownManager.getInstance();
		// Scans a snapshot of the pool's values, so changes to the map made while scanning do not
		// affect the loop.
		for (StoryBean story : new ArrayList<StoryBean>(manager.getAllData().values())) {
			if (story != null && story.getAblumId() == ablumId
					&& manager.isFinish(story.getIdTypeKey(), story.getPath())) {
				finished.add(story);
			}
		}
		// A negative page counts as page 0. With page 2 and pageSize 10, from is 20: 25 finished
		// stories give items 20 to 24, while 15 give an empty list, as does any pageSize of 0 or
		// less.
		int from = Math.max(0, page) * pageSize;
		if (pageSize <= 0 || from >= finished.size()) {
			return new ArrayList<StoryBean>();
		}
		return new ArrayList<StoryBean>(finished.subList(from, Math.min(finished.size(), from + pageSize)));
	}
}
