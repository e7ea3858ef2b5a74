/*
 * Holds two collections of download items: a map of recorded StoryBeans keyed by id-type key, and
 * a FIFO queue of items waiting to run. Items enter the map through recordItem and the queue
 * through addInQueue, and leave the queue head through peekInQueue or popInQueue. The two are not
 * kept in step automatically; delBoth and clearBoth are the calls that touch both.
 */
package cn.finalteam.filedownloaderfinal;

import android.text.TextUtils;

import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.utils.LogUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class DownItemsPool {
	/*----------------------数据类------------------------------*/
	private LinkedHashMap<String, StoryBean> allData = new LinkedHashMap<String, StoryBean>();// 全部
	private LinkedList<StoryBean> queue = new LinkedList<StoryBean>();// 队列

	public DownItemsPool() {
	}


	public void addInQueue(StoryBean item) {
		if(queue != null){
			queue.offer(item);
		}
	}	
	
	public void clearBoth() {
		if(queue != null){
			queue.clear();
		}
		if(allData != null){
			allData.clear();
		}
	}
	
	public boolean contaitsInQueue(StoryBean item) {
		if(queue == null){
			return false;
		}
		return queue.contains(item);
	}

	public boolean contaitsInQueue(String idTypeKey) {
		if (TextUtils.isEmpty(idTypeKey)){
			return false;
		}
		if(queue == null){
			return false;
		}
		for (StoryBean storyBean : queue) {
			// Matches by id-type key rather than object equality, so a different instance with the
			// same key counts as queued.
			if(storyBean != null && storyBean.getIdTypeKey().equals(idTypeKey)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing when the key is empty, even if an item is given; otherwise the item is removed
	 * from the queue by equals and the key from the map.
	 */
	public void delBoth(String idTypeKey, StoryBean item) {
		if (TextUtils.isEmpty(idTypeKey)){
			return;
		}
		LogUtil.e("从poolfirst 中移除1111" + idTypeKey+ + queue.size());
		removeInQueue(item);
		removeItem(idTypeKey);
		LogUtil.e("从poolfirst 中移除2222" + idTypeKey+ + queue.size());
	}
	
	public boolean deleteInQueueByIdtype(String idTypeKey) {
		if (TextUtils.isEmpty(idTypeKey))
			return false;
		if(queue == null){
			return false;
		}
		for (StoryBean storyBean : queue) {
			if(storyBean != null && storyBean.getIdTypeKey().equals(idTypeKey)){
				// Returning straight after the removal ends the loop, so only the first match is
				// removed and the iterator is never advanced over the changed list.
				queue.remove(storyBean);
				return true;
			}
		}
		return false;
	}
	
	public LinkedHashMap<String, StoryBean> getAllData() {
		return allData;
	}

	public StoryBean getItem(String idTypeKey) {
		if (TextUtils.isEmpty(idTypeKey))
			return null;
		if(allData == null || allData.size() <= 0){
			return null;
		}
		return allData.get(idTypeKey);
	}

	public LinkedList<StoryBean> getQueue() {
		return queue;
	}
	
	public boolean isEmptyInQueue() {
		if(queue == null){
			return true;
		}
		if(queue.size() == 0){
			return true;
		}
		return false;
	}

	public StoryBean peekInQueue() {
		if(queue == null){
			return null;
		}
		return queue.peek();
	}

	public StoryBean popInQueue() {
		if(queue == null){
			return null;
		}
		return queue.poll();
	}

	public void recordItem(String idTypeKey, StoryBean item) {
		if (TextUtils.isEmpty(idTypeKey))
			return;
		if (item == null)
			return;
		
		StoryBean oldValue = allData.get(idTypeKey);
		// First record wins: a key already present keeps its original item.
		if (oldValue != null)
			return;
		allData.put(idTypeKey, item);
	}

	public void removeInQueue(StoryBean item) {
		queue.remove(item);
	}
	
	public void removeItem(String idTypeKey) {
		if (TextUtils.isEmpty(idTypeKey))
			return;
		allData.remove(idTypeKey);
	}

}
