/*
 * Shows a list of downloaded course items with a play-all bar, a batch-delete entry and a banner
 * counting unfinished downloads. The fragment loads nothing itself: the full list arrives through
 * an EmailStoryListEvent, and each finished download arrives through a DownlaodOneStoryEvent,
 * whose item is then looked up in the download manager singleton and appended. Payment and
 * album-delete events only call onRefresh, which resets the page and stops the refresh indicator.
 * After list changes and on resume, jisuanUnOverCount redraws the banner and tells topFragment to
 * recount. The event-bus registration made in initView is released in onDestroyView.
 */
package com.ks.kaishustory.pages.mydownload;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.download.DownloadStoryRecyclerAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.DeleteAblumEvent;
import com.ks.kaishustory.event.DeleteOneStory;
import com.ks.kaishustory.event.DownlaodOneStoryEvent;
import com.ks.kaishustory.event.EmailStoryListEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.fresco.FrescoUtils;
import com.ks.kaishustory.pages.storyplayer.StoryPlayerActivity;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class DownWeikeListFragment extends AbstractLinearRecycleViewFregmengTwinkling<StoryBean> implements SwipeRefreshLayout.OnRefreshListener, OnClickListener {

	@Override
	protected String getTitleStr() {
		return "";
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.mydown_mydownloading_manage_layout;
	}
	@Override
	protected String getUmengPageName() {
		return "下载的课程";
	}
	
	@Override
	protected boolean isReverseLayout() {
		// With a reversed layout the last data item is drawn at the top, so items appended by
		// onRefreshSimple appear first.
		return true;
	}
	/**
	 * Set from outside; when non-null it is asked to recount after every banner update.
	 */
	public MyDownloadWeikeInfo topFragment;
	private DownloadStoryRecyclerAdapter adapter;
	private View mydown_view_play_all;
	private TextView tv_download_left;
	private SimpleDraweeView gif_image;
	private View view_downloading;
	@Override
	protected void initView(View view) {
		super.initView(view);
		// The retained instance survives configuration changes; the bus registration below is
		// paired with the unregister in onDestroyView.
		setRetainInstance(true);
		BusProvider.getInstance().register(this);
		
		// The pull gesture is off, and the refreshing view is shown and ended only by code.
		refreshLayout.setEnableRefresh(false);//手动控制刷新
		showFreshingView();
		//批量删除
		deleteUiInit(view);
		// This ends the refreshing view shown above straight away, because the data comes from bus
		// events, not from a request.
		onRefresh();
	}
	
	/** 删除UI初始化*/
	private void deleteUiInit(View view) {
		if(view == null)
			return ;
		mydown_view_play_all = view.findViewById(R.id.mydown_view_play_all);
		View mydown_layout_delete = view.findViewById(R.id.mydown_layout_delete);
		if(mydown_layout_delete != null)
			mydown_layout_delete.setOnClickListener(this);
		View mydown_layout_delete_tv = view.findViewById(R.id.mydown_layout_delete_tv);
		if(mydown_layout_delete_tv != null)
			mydown_layout_delete_tv.setOnClickListener(this);
		View mydown_layout_play_all = view.findViewById(R.id.mydown_layout_play_all);
		if(mydown_layout_play_all != null)
			mydown_layout_play_all.setOnClickListener(this);
		View mydown_layout_play_all_tv = view.findViewById(R.id.mydown_layout_play_all_tv);
		if(mydown_layout_play_all_tv != null)
			mydown_layout_play_all_tv.setOnClickListener(this);
		tv_download_left = (TextView) view.findViewById(R.id.tv_download_left);
		view_downloading = view.findViewById(R.id.view_downloading);
		// Unlike the views above, this one has no null check, so the layout must contain
		// view_downloading.
		view_downloading.setOnClickListener(this);
		gif_image = (SimpleDraweeView) view.findViewById(R.id.gif_image);
		FrescoUtils.bindGifFromAsset(gif_image, "gif_downloading");
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mydown_layout_play_all:
		case R.id.mydown_layout_play_all_tv:
			JSONObject play_data = new JSONObject();
			play_data.put("sub_tab_name", "micro_corse");
			play_data.put("parent_tab", "micro_corse");
			AnalysisBehaviorPointRecoder.my_download_play_all_click(play_data.toString());
			//全部播放
			if (adapter != null) {
				List<StoryBean> beanList = adapter.getData();
				if (beanList != null && beanList.size() > 0) {
					boolean timeError = KaishuApplication.isVipInfoTimeException();
					// Only the first item decides the outcome for the whole list.
					StoryBean storyBean = beanList.get(0);
					//没有权限（没有playurl），体验期就不能再听了
					if(storyBean.isNotbuyed() && storyBean.getProduct() != null && storyBean.getProduct().getProductid() > 0 && !KaishuApplication.isHaveVipInfo()){
						// Not bought, has a product id above 0, and there is no VIP info: a
						// purchase dialog is shown.
						CommonUtils.showjumpDialog(getContext(),"体验期内下载的未购买的内容，需购买后收听",storyBean.getProduct(),"DownloadStoryRecyclerAdapter");
					}else if(storyBean.isNotbuyed() && storyBean.getProduct() != null && storyBean.getProduct().getProductid() > 0 && KaishuApplication.isHaveVipInfo() && timeError){
						//VIP过期
					}else if(storyBean.isNotbuyed() && storyBean.getProduct() != null && storyBean.getProduct().getProductid() > 0 && KaishuApplication.isHaveVipInfo() && !storyBean.isHaveVipStoryRight()){
						ToastUtil.showMessage("购买后才能收听哦~");//vip但是vip没有权限，么有playurl也 就没权限,未购买的就是说提示购买
					}else{
						// With no playable items, the player is only reopened if something is
						// already available to play.
						List<StoryBean> byList = CommonUtils.getCanPlayData(beanList);
						if(byList != null && byList.size() != 0){
							try {
								// Reversing puts the top row of the reversed layout first, so
								// playback follows the order on screen.
								Collections.reverse(byList);
								// The album is cleared so that the queue plays as a standalone
								// list titled "我下载的".
								PlayingControlHelper.setAblumBean(null);
								PlayingControlHelper.setPlayingList(byList, 0);
								PlayingControlHelper.setTitle("我下载的");
								PlayingControlHelper.play(getContext());
								StoryPlayerActivity.show(getContext());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							if(PlayingControlHelper.isAvailable()){
								StoryPlayerActivity.show(getContext());
							}
						}
					}
				}
			}
			break;
		case R.id.mydown_layout_delete:
		case R.id.mydown_layout_delete_tv:
			//批量删除
			JSONObject delete_data = new JSONObject();
			delete_data.put("sub_tab_name", "micro_corse");
			delete_data.put("parent_tab", "micro_corse");
			AnalysisBehaviorPointRecoder.my_download_batch_delete_click(delete_data.toString());
			if(adapter != null){
				// A copy of the data is handed over through a static field on
				// MyBatchDeleteActivity, not through the intent.
				ArrayList<StoryBean> wanchengList = new ArrayList<>();
				wanchengList.addAll(adapter.getData());
				MyBatchDeleteActivity.finishStorys= wanchengList;
				Intent intent = new Intent(getContext(),MyBatchDeleteActivity.class);
				intent.putExtra("fromWhere", 2);
				CommonUtils.startActivity(getContext(),intent);
				((Activity)getContext()).overridePendingTransition(R.anim.activity_bottom_in,R.anim.activity_no_anim);
			}
			break;
		case R.id.view_downloading:
			if (AliyunKsDownManager.getInstance().getUnOverCount() > 0) {// 有未下载完的才能跳转到正在下载界面
				JSONObject download_data = new JSONObject();
				download_data.put("sub_tab_name", "micro_corse");
				download_data.put("parent_tab", "micro_corse");
				AnalysisBehaviorPointRecoder.my_download_down_float_click(download_data.toString());
				CommonUtils.startActivity(MyDownloading.class, getContext());
			}
			break;
		}
	}
	@Subscribe
	public void onEventpayOk(PayOkEvent event) {
		// A payment event with a null or empty productids list is ignored.
		if (event != null && event.productids != null && event.productids.size() != 0) {
			onRefresh();
		}
	}
	
	@Subscribe
	public void onEventDeleteAblum(DeleteAblumEvent event) {
		onRefresh();
	}
	
	@Subscribe
	public void onEventNotifyData(DeleteOneStory event) {
		// This only handles the case where the list is now empty; a non-empty list is left as it
		// is.
		if(adapter == null || adapter.getData() == null || adapter.getData().size() == 0){
			endFreshingView();
			adapterEmptyByDownload(R.drawable.empty_downloading_default, "还没有下载课程", "下载后可以离线收听哦~");
		}
	}
	@Subscribe
	public void onEventsetShujuFromBrother(EmailStoryListEvent event) {
		List<StoryBean> list = event.beanList;
		if (list != null && list.size() > 0) {
			// A non-empty list replaces the adapter contents and shows the play-all bar; an empty
			// or null list clears the adapter and shows the empty-state message.
			adapterFresh(list);
			mydown_view_play_all.setVisibility(View.VISIBLE);
		}else{
			mydown_view_play_all.setVisibility(View.GONE);
		}
		if(list == null || list.size() == 0){
			adapter.setNewData(null);
			adapterEmptyByDownload(R.drawable.empty_downloading_default, "还没有下载课程", "下载后可以离线收听哦~");
		}
		jisuanUnOverCount();
	}

	@Override
	public void onRefresh() {
		// Paging is only reset; no data is requested.
		page = 1;
		endFreshingView();
	}
	@Override
	public void onLoadMore() {
		// Load-more finishes at once because there is no further page.
		adapterLoadComplete();
	}
	
	protected BaseQuickAdapter createAdapter() {
		adapter = new DownloadStoryRecyclerAdapter(true);
		// The adapter's own touch listener must be attached to the recycler view to receive item
		// touches.
		getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
		return adapter;
	}
	@Subscribe
	public void onEventOneItemDownloadOver(DownlaodOneStoryEvent event) {
		// Events with a null or empty downloadId are dropped.
		if(event != null && !TextUtils.isEmpty(event.downloadId)){
			onRefreshSimple(event.downloadId, event.url);
			jisuanUnOverCount();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Downloads can progress or finish while the fragment is hidden, so the banner is
		// recomputed on every resume.
		jisuanUnOverCount();
	}
	private void jisuanUnOverCount() {
		// With count 0 the banner is hidden. With count 3 and no active download, it reads "还有
		// 3个内容未下载" and the gif is hidden. With count 3 while downloading, it reads "正在下载 3个内容" and
		// the gif shows.
		int count = AliyunKsDownManager.getInstance().getUnOverCount();
		if (count == 0) {
			if (view_downloading != null) {
				view_downloading.setVisibility(View.GONE);
				tv_download_left.setText("正在下载 0个内容");
			}
			gif_image.setVisibility(View.GONE);
		}else{
			boolean downloading = AliyunKsDownManager.getInstance().isDownloading();
			if(!downloading){
				view_downloading.setVisibility(View.VISIBLE);
				tv_download_left.setText("还有 " + count + "个内容未下载");
				gif_image.setVisibility(View.GONE);
			}else{
				view_downloading.setVisibility(View.VISIBLE);
				tv_download_left.setText("正在下载 " + count + "个内容");
				gif_image.setVisibility(View.VISIBLE);
			}
		}
		if(topFragment != null){
			topFragment.initDownloadedCount(true);
		}
	}
	@Override
	public void onDestroyView() {
		BusProvider.getInstance().unregister(this);
		// Detaches the adapter's file-download listener before the views go away; null is passed
		// when no adapter was created.
		DownloaderManager.getInstance().removeFileDownloadListener((adapter != null)?adapter.getFileDownloadListener():null);
		super.onDestroyView();
	}


	/** 单条下载完和被新下载 */
	public void onRefreshSimple(String downloadId, String url) {
		if (adapter != null) {
			// The item is looked up by downloadId in the download manager. Only items that are not
			// story-voice type are appended, and a missing item adds nothing.
			StoryBean item = AliyunKsDownManager.getInstance().getItem(downloadId);
			if (item != null) {
				if(!item.isStoryVoiceType()){
					adapter.addData(item);
				}
			}
			// The play-all bar is shown whenever the adapter holds at least one item, even if
			// nothing was added just now.
			if (adapter.getData() != null && adapter.getData().size() > 0) {
				mydown_view_play_all.setVisibility(View.VISIBLE);
			}else{
				mydown_view_play_all.setVisibility(View.GONE);
			}
		}
	}
	public int getAdapteDataCount() {
		// Returns 0 when the adapter or its data is null.
		if(adapter != null && adapter.getData() != null){
			return adapter.getData().size();
		}
		return 0;
	}
	
	
	
}
