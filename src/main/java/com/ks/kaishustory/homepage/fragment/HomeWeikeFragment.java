/*
 * Shows a scrollable page with a header (a banner carousel and four shortcut buttons) above a
 * six-column grid of layout sections, each section being a full-width header row followed by its
 * items. onRefresh resets the page counter and fires the banner, shortcut and first-page layout
 * requests, and it ends the spinner when any of them is not sent. Offline, banners and shortcuts
 * are read from the network cache instead. Layout results are flattened off the main thread by
 * three AsyncTasks, which write lastlayoutid, page and bCanloadMore back through weak references;
 * onLoadMore then sends lastlayoutid with the next-page request. The fragment registers on the
 * event bus in initView and unregisters in onDestroyView, and it pauses inline video on drag, on
 * pause and on teardown.
 */
package com.ks.kaishustory.homepage.fragment;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.hometab.HomeQinziRecyclerAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.AdBanner;
import com.ks.kaishustory.bean.AdBannerListData;
import com.ks.kaishustory.bean.CusQinziRowLayoutItem;
import com.ks.kaishustory.bean.HomeButtonItem;
import com.ks.kaishustory.bean.HomeButtonItemData;
import com.ks.kaishustory.bean.MmkwLayoutItemListData;
import com.ks.kaishustory.bean.MmkwLayoutListData;
import com.ks.kaishustory.bean.QinziCustomShowItem;
import com.ks.kaishustory.constants.CusCOLUM_LayoutConstants;
import com.ks.kaishustory.constants.CusROW_LayoutConstants;
import com.ks.kaishustory.constants.KaishuConstants;
import com.ks.kaishustory.event.AccountBindSuccessEvent;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.listner.OnItemVideoPreparedListener;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.NetConnectCallBack;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.KaishuJumpUtils;
import com.ks.kaishustory.utils.LogUtil;
import com.ks.kaishustory.utils.NetCacheUtils;
import com.ks.kaishustory.video.CustomManager;
import com.ks.kaishustory.view.CusNetworkImageHolderView;
import com.ks.kaishustory.view.KSLoadMoreViewqidaigengduo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;

public class HomeWeikeFragment extends AbstractLinearRecycleViewFregmengTwinkling<QinziCustomShowItem> implements OnClickListener,OnItemClickListener,OnItemVideoPreparedListener{
	private SimpleDraweeView homebutton_iv1;
	private SimpleDraweeView homebutton_iv2;
	private SimpleDraweeView homebutton_iv3;
	private SimpleDraweeView homebutton_iv4;
	private TextView homebutton_tv1;
	private TextView homebutton_tv2;
	private TextView homebutton_tv3;
	private TextView homebutton_tv4;
	private View homebutton_group1;
	private View homebutton_group2;
	private View homebutton_group3;
	private View homebutton_group4;
	/**
	 * Parallel lists: index i in each of the three lists belongs to the same shortcut slot, and
	 * the nav fill loops write all three by that shared index.
	 */
	private ArrayList<View> homebutonGroupArray;
	private ArrayList<SimpleDraweeView> homebutonIVArray;
	private ArrayList<TextView> homebutonTVArray;
	private HomeQinziRecyclerAdapter adapter;
	private ConvenientBanner convenientBanner;
	/**
	 * Null until a network or cache load. Its indexes match the carousel pages, so onItemClick
	 * uses the clicked position to index into it.
	 */
	private List<AdBanner> banners;
	private View mIvRecentPurchese;
	private View mBottonLine;
	private View mBottomShadow;

	/**
	 * Held so a newer run can cancel the older task of the same kind, and so onDestroyView can
	 * cancel all of them.
	 */
	private MyAsyncTask myAsyncTask;
	private NextPageTask nextPageTask;
	private FirstPageTask firstPageTask;

	/**
	 * Both layout markers start at -1 and stay there until a layout task copies values from a
	 * result.
	 */
	public HomeWeikeFragment() {
		banners = null;
		lastlayoutid = -1;
		lastlayout = -1;
	}

	@Override
	protected String getTitleStr() {
		return "课程";
	}

	@Override
	protected String getUmengPageName() {
		return "凯叔任务";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aa_fragment_home_qinzi;
	}

	@Override
	protected void initView(View layoutView) {
		super.initView(layoutView);
		// The fragment instance is kept across configuration changes, so headerView and the fields
		// survive; createHeaderView relies on that to skip rebuilding.
		setRetainInstance(true);
		mBottonLine = layoutView.findViewById(R.id.bottom_line);
		mBottomShadow = layoutView.findViewById(R.id.bottom_shadow);
		
		//最新购买
		mIvRecentPurchese = layoutView.findViewById(R.id.iv_recent_purchese);
		mIvRecentPurchese.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mBottonLine.setVisibility(View.GONE);
		mBottomShadow.setVisibility(View.GONE);

		// Must stay paired with the unregister in onDestroyView, or later events would reach a
		// fragment whose view is gone.
		BusProvider.getInstance().register(this);
		createHeaderView();
		addHeader();
		scollListenForPlayVidea();
	}

	private void createHeaderView(){
		// A retained instance already has its header and view fields, so they are not inflated or
		// looked up a second time.
		if(headerView !=null){
			return;
		}
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.qinzi_headerview_layout, null, false);
		headerView.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,DrawerLayout.LayoutParams.WRAP_CONTENT));

		convenientBanner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
		// On first creation banners is still null, so this call returns at once; the carousel is
		// filled later by initBanner or the cache.
		setupBannerView();

		homebutton_iv1 = (SimpleDraweeView) headerView.findViewById(R.id.homebutton_iv1);
		homebutton_iv2 = (SimpleDraweeView) headerView.findViewById(R.id.homebutton_iv2);
		homebutton_iv3 = (SimpleDraweeView) headerView.findViewById(R.id.homebutton_iv3);
		homebutton_iv4 = (SimpleDraweeView) headerView.findViewById(R.id.homebutton_iv4);
		homebutton_tv1 = (TextView) headerView.findViewById(R.id.homebutton_tv1);
		homebutton_tv2 = (TextView) headerView.findViewById(R.id.homebutton_tv2);
		homebutton_tv3 = (TextView) headerView.findViewById(R.id.homebutton_tv3);
		homebutton_tv4 = (TextView) headerView.findViewById(R.id.homebutton_tv4);

		homebutton_group1 = headerView.findViewById(R.id.homebutton_group1);
		homebutton_group2 = headerView.findViewById(R.id.homebutton_group2);
		homebutton_group3 = headerView.findViewById(R.id.homebutton_group3);
		homebutton_group4 = headerView.findViewById(R.id.homebutton_group4);


		// The add order fixes slot 1 to 4 as indexes 0 to 3, matching the order of the server
		// list.
		homebutonIVArray = new ArrayList<SimpleDraweeView>();
		homebutonIVArray.add(homebutton_iv1);
		homebutonIVArray.add(homebutton_iv2);
		homebutonIVArray.add(homebutton_iv3);
		homebutonIVArray.add(homebutton_iv4);

		homebutonTVArray = new ArrayList<TextView>();
		homebutonTVArray.add(homebutton_tv1);
		homebutonTVArray.add(homebutton_tv2);
		homebutonTVArray.add(homebutton_tv3);
		homebutonTVArray.add(homebutton_tv4);

		homebutonGroupArray = new ArrayList<View>();
		homebutonGroupArray.add(homebutton_group1);
		homebutonGroupArray.add(homebutton_group2);
		homebutonGroupArray.add(homebutton_group3);
		homebutonGroupArray.add(homebutton_group4);

		//增加监听
		homebutton_group1.setOnClickListener(this);
		homebutton_group2.setOnClickListener(this);
		homebutton_group3.setOnClickListener(this);
		homebutton_group4.setOnClickListener(this);
	}

	private void scollListenForPlayVidea() {
		if (getRecyclerView() != null) {
			getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					//非全屏时拖动列表，暂停正在播放的视频
					if (newState == RecyclerView.SCROLL_STATE_DRAGGING && getRecyclerView() != null
							&& !TextUtils.isEmpty(mVideoKey) && adapter != null && !mFull) {
						CustomManager.onPauseAll();
					}
				}
			});
		}
	}

	/**
	 * With six spans, 6 fills a row, 3 fits two items per row and 2 fits three items per row. Each
	 * page request asks for 15 entries.
	 */
	protected BaseQuickAdapter createAdapter() {
		page_size = 15;
		GridLayoutManager layoutManager =  new GridLayoutManager(getContext(), 6);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new HomeQinziRecyclerAdapter(this);
		//网格布局时  分组显示的监听
		BaseQuickAdapter.SpanSizeLookup mySpanSizeLookup = new BaseQuickAdapter.SpanSizeLookup() {
			@Override/*判断position如何显示*/
			public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
				try {
					if (adapter == null  ){
						return 6;
					}
					// Section headers and row layouts get all 6 spans. Column layouts get 3, so
					// two sit side by side. Anything else gets 2, so three share a row.
					if(adapter.getData().get(position).layout == CusROW_LayoutConstants.LAYOUT_MMWK_LAYOUT_ROW || adapter.getData().get(position).isHeader) {
						return 6;/*标题行占满一行*/
					} else {
						if(adapter.getData().get(position).layout == CusCOLUM_LayoutConstants.LAYOUT_MMWK_LAYOUT_ColUM)
							return 3;
						else {
							return 2;
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				return 6;
			}
		};
		adapter.setSpanSizeLookup(mySpanSizeLookup);
		adapter.setOnLoadMoreListener(this);
		recyclerView.addOnItemTouchListener(adapter.innerItemListner);
		return adapter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// The marker is written in onSaveInstanceState, so it is present only when the view is
		// rebuilt from saved state. The content is then reloaded, although onRefresh returns early
		// while hview is null.
		if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("weikehistory"))
				&&"weikehistory".equals(savedInstanceState.getString("weikehistory"))){
			//内存重启的状态
			onRefresh();
			
		}
		return rootView;
	}

	/**
	 * Returns false when no request went out (offline, cache used instead), so onRefresh knows to
	 * stop the spinner; otherwise it returns the result of admmwkList.
	 */
	private boolean initBanner() {
		if(!CommonUtils.isNetworkAvailable()){
			//如果没有网络启用缓存
			restoreBannerFromCache();
			return false;
		}else{
			return	HttpRequestHelper.admmwkList (new NetConnectCallBack<AdBannerListData>() {

				@Override
				public void onSuccess(AdBannerListData result) {
					if(result!=null &&result.result !=null && result.result.list!=null&&!result.result.list.isEmpty()) {
						// The filtered list can be empty; setupBannerView then returns early and
						// the pages already shown stay as they are.
						banners = getRealList(result.result.list);;
						setupBannerView();
					}else{
						restoreBannerFromCache();
					}
				}

				@Override
				public void onNetWorkError(Call call, Exception e) {
					// A network failure only ends the spinner and leaves the carousel unchanged;
					// the cache is not consulted on this path.
					endFreshingView();
				}
			});
		}
	}

	/**
	 * Keeps supported banners in their original order. For example, five banners with the second
	 * and fourth unsupported give three, so click position 1 now means the original third banner.
	 */
	private List<AdBanner> getRealList(List<AdBanner> adBanners) {
		List<AdBanner> realList = new ArrayList<>();
		for (AdBanner adBanner : adBanners) {
			if (KaishuJumpUtils.isSupportedType(adBanner.contenttype, adBanner.contentid)) {
				realList.add(adBanner);
			}
		}
		return realList;
	}

 	/**
 	 * Replaces banners only when the cached JSON parses with errcode 0 and a non-empty list;
 	 * otherwise the current banners are kept. Cached entries are not passed through getRealList.
 	 */
 	private void restoreBannerFromCache() {
		String bannerjsonstr = NetCacheUtils.mmwkBannerCache(null);
		if (!TextUtils.isEmpty(bannerjsonstr)){
			AdBannerListData adBannerListData = AdBannerListData.parse(bannerjsonstr);
			if (adBannerListData != null && adBannerListData.errcode == 0
					&& (adBannerListData).result != null
					&& (adBannerListData).result.list != null
					&& !(adBannerListData).result.list.isEmpty()) {
				banners = (adBannerListData).result.list;
				setupBannerView();
			}
		}
	}

	/**
	 * One banner shows without an indicator, looping or auto-turning. Two or more get a centred
	 * indicator, looping, and a page change every 4000 ms. Exceptions are printed and swallowed.
	 */
	private void setupBannerView() {
		if(convenientBanner==null || banners==null || banners.size() == 0){
			return;
		}

		try {
			//banmer 当只有1条数据的时候的banmer的配置
			if(banners.size()<2){
				convenientBanner.setPages(
						new CBViewHolderCreator<CusNetworkImageHolderView>() {
							@Override
							public CusNetworkImageHolderView createHolder() {
								return new CusNetworkImageHolderView();
							}
						}, banners).setOnItemClickListener(this);
				convenientBanner.setCanLoop(false);
				
			}else{
				convenientBanner.setPages(
						new CBViewHolderCreator<CusNetworkImageHolderView>() {
							@Override
							public CusNetworkImageHolderView createHolder() {
								return new CusNetworkImageHolderView();
							}
						}, banners)
						.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_selected})
						.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
						.setOnItemClickListener(this);
				// 设置自动切换 + 手动循环
				convenientBanner.setCanLoop(true);
				convenientBanner.startTurning(4000);
			}
			
			convenientBanner.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * onRefresh sets page to 0 first, so this asks for page 1. Cancelling the running
	 * FirstPageTask stops an older response from replacing the list after a newer one.
	 */
	private boolean initWeikeRecommend() {
		return	HttpRequestHelper.mmwkLayoutList(page+1, page_size,new NetConnectCallBack<MmkwLayoutListData>() {
			@Override
			public void onSuccess(final MmkwLayoutListData result) {
				if(result !=null&& result.errcode ==0) {
					//处理数据
					if (firstPageTask != null) {
						firstPageTask.cancel(true);
					}
					firstPageTask = new FirstPageTask(new WeakReference<HomeWeikeFragment>(HomeWeikeFragment.this), result);
					firstPageTask.execute();
				}else{
					// A non-zero errcode both stops the spinner and marks the adapter's load as
					// failed; a network error only stops the spinner.
					endFreshingView();
					adapterLoadError();
				}
			}

			@Override
			public void onNetWorkError(Call call, Exception e) {
				endFreshingView();
			}
		});
	}

	/**
	 * When the last appended page was empty, bCanloadMore is false and the footer is completed
	 * without sending a request.
	 */
	@Override
	public void onLoadMore() {
		if (!bCanloadMore){
			adapterLoadComplete();
			return;
		}
		// lastlayoutid comes from the most recent page task, so a next-page request depends on a
		// first page having been handled.
		HttpRequestHelper.mmwkLayoutListNextPage(page+1, page_size, lastlayoutid,new NetConnectCallBack<MmkwLayoutListData>() {
			@Override
			public void onSuccess(final MmkwLayoutListData result) {
				if(result !=null&& result.errcode ==0) {
					//处理数据
					if (nextPageTask != null) {
						nextPageTask.cancel(true);
					}
					nextPageTask = new NextPageTask(new WeakReference<HomeWeikeFragment>(HomeWeikeFragment.this), result);
					nextPageTask.execute();
				}else{
					adapterLoadError();
				}
			}

			@Override
			public void onNetWorkError(Call call, Exception e) {
				endFreshingView();
				adapterLoadError();
			}
		});
	}

	@Override
	public void onRefresh() {
		// hview null means the view is not built yet; requests issued now would have no list to
		// fill.
		if(hview ==null){
			return;
		}
		// Only the first refresh shows the spinner and fills the list from the cached layout. The
		// network result then replaces it through FirstPageTask.
		if(!bfresh){
			bfresh = true;
			showFreshingView();
			restoreLayoutFromeCache();
		}
		//主页刷新流程
		page = 0;
		//初始化内容
		boolean initBannerState = initBanner();
		boolean initHomebuttonsate = getNavList();
		boolean initWeikeRecommendState = initWeikeRecommend();

		//任一请求没有发出时结束刷新动画
		if (!initBannerState || !initWeikeRecommendState || !initHomebuttonsate ){
				endFreshingView();
		}
	}

	@Subscribe
	public void onEventpayOk(PayOkEvent event){
		// A null or empty product list is ignored; otherwise the adapter updates the rows for
		// those products.
		List<String> productids = event.productids;
		if (productids != null  && productids.size()!= 0){
			//根据有权限数据更新ui
			if (adapter != null){
				adapter.notifyItemChangeBuyed(productids);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.homebutton_group1:
			case R.id.homebutton_group2:
			case R.id.homebutton_group3:
			case R.id.homebutton_group4:
				// The tag is null until the nav list or the cache has filled this slot.
				HomeButtonItem homeButtonItem = (HomeButtonItem) v.getTag();

				//通用跳转
				HomeTagJumpUtil.tagJump(getContext(), homeButtonItem,true);

				break;

			default:
				break;
		}
	}

	/**
	 * Returns false when offline after filling slots from the cache, so onRefresh ends the
	 * spinner. Slots are filled up to the smaller of the list size and four. With three items,
	 * slots 1 to 3 change and slot 4 keeps its layout defaults and a null tag.
	 */
	private boolean getNavList() {
		if (!CommonUtils.isNetworkAvailable()){
			restoreHomeItemsFromeCache();
			return false;
		}
		return	HttpRequestHelper.getHomeQinziNavList(new NetConnectCallBack<HomeButtonItemData>() {

			@Override
			public void onSuccess(HomeButtonItemData result) {
				if(result !=null&& result.errcode ==0) {
					HomeButtonItemData homeButtonItemData = result.result;
					// An errcode of 0 with an empty list changes nothing and does not fall back to
					// the cache; only a non-zero errcode or a null result does.
					if (homeButtonItemData != null && homeButtonItemData.getList() !=null && ! homeButtonItemData.getList().isEmpty()){
						//顶部的banmer下面的grid 的布局的适配
						List<HomeButtonItem>  dataList = homeButtonItemData.getList();
						if (homebutonIVArray != null) {
							for (int i = 0; i < dataList.size() && i < homebutonIVArray.size(); i++) {
								HomeButtonItem homeButtonItem = dataList.get(i);
								homebutonIVArray.get(i).setImageURI(homeButtonItem.iconurl);
								homebutonTVArray.get(i).setText(homeButtonItem.title);
								homebutonGroupArray.get(i).setTag(homeButtonItem);
							}
						}
					}
				}else{
					restoreHomeItemsFromeCache();
				}
			}

			@Override
			public void onNetWorkError(Call call, Exception e) {
				endFreshingView();
			}
		});
	}
	
	/**
	 * Same fill rule as the network path, but only for cached JSON that parses with errcode 0 and
	 * a non-empty list.
	 */
	private void restoreHomeItemsFromeCache() {
		
		String navListHomeCache = NetCacheUtils.mmwkNavCache(null);
		if (!TextUtils.isEmpty(navListHomeCache)){
			HomeButtonItemData homeButtonItemData = HomeButtonItemData.parse(navListHomeCache);
			if (homeButtonItemData != null && homeButtonItemData.errcode == 0
					&& (homeButtonItemData).result != null
					&& (homeButtonItemData).result.getList() != null
					&& !(homeButtonItemData).result.getList().isEmpty()) {
				List<HomeButtonItem> homeButtonItems = (homeButtonItemData).result.getList();
				if (homeButtonItems != null && homebutonIVArray!= null){
					//  当数据不全时   根据数据中给的数量显示
					for (int i= 0; i < homeButtonItems.size() && i< homebutonIVArray.size() ;  i ++) {
						HomeButtonItem homeButtonItem = homeButtonItems.get(i);
						homebutonIVArray.get(i).setImageURI(homeButtonItem.iconurl);
						homebutonTVArray.get(i).setText(homeButtonItem.title);
						homebutonGroupArray.get(i).setTag(homeButtonItem);
					}
				}
			}
		}
	}

	/**
	 * Copied from result.result by each layout task. lastlayoutid is sent with every next-page
	 * request.
	 */
	private int lastlayoutid = -1 ;
	private int lastlayout = -1;

	/**
	 * An empty cache starts no task, so the list keeps whatever it already shows.
	 */
	private void restoreLayoutFromeCache(){

		String layoutListCache = NetCacheUtils.mmwkLayoutCache(null);
		if (TextUtils.isEmpty(layoutListCache)){
			return;
		}
		myAsyncTask = new MyAsyncTask(new WeakReference<HomeWeikeFragment>(this), layoutListCache);
		myAsyncTask.execute();
	}


	/**
	 * Parses the cached layout JSON on a background thread and replaces the list with it. The weak
	 * reference lets the fragment be collected while the task runs.
	 */
	static class MyAsyncTask extends AsyncTask<Void, Void, List<QinziCustomShowItem>>{

		WeakReference<HomeWeikeFragment> weakReference = null;
		String layoutListCache = null;
		MmkwLayoutListData mmkwLayoutListData = null;

		MyAsyncTask(WeakReference<HomeWeikeFragment> weakReference, String layoutListCache) {
			this.weakReference = weakReference;
			this.layoutListCache = layoutListCache;
		}

		@Override
		protected List<QinziCustomShowItem> doInBackground(Void... params) {
			List<QinziCustomShowItem> customShowItems = null;
			HomeWeikeFragment homeWeikeFragment = null;
			// If the fragment is already gone, parsing is skipped and null is returned, so
			// onPostExecute makes no change.
			if (weakReference != null && weakReference.get() != null) {
				homeWeikeFragment = weakReference.get();
			}
			if (homeWeikeFragment != null) {
				mmkwLayoutListData = MmkwLayoutListData.parse(layoutListCache);
				if (mmkwLayoutListData != null) {
					customShowItems = getCustomItemList(mmkwLayoutListData);
				}
			}
			return customShowItems;
		}

		@Override
		protected void onPostExecute(List<QinziCustomShowItem> customShowItems) {
			super.onPostExecute(customShowItems);
			HomeWeikeFragment homeWeikeFragment = null;
			if (weakReference != null && weakReference.get() != null) {
				homeWeikeFragment = weakReference.get();
			}
			if (homeWeikeFragment != null) {
				if (customShowItems != null ){
					// A non-null item list implies mmkwLayoutListData was parsed in
					// doInBackground, so it can be read here without a null check.
					if (mmkwLayoutListData.result != null) {
						homeWeikeFragment.lastlayoutid = mmkwLayoutListData.result.layoutid;
						homeWeikeFragment.lastlayout = mmkwLayoutListData.result.layout;
					}
					homeWeikeFragment.adapterFresh(customShowItems);
				}
			}

		}

		/**
		 * Flattens sections into one list, giving each section a header entry followed by one
		 * entry per item. Two sections holding 3 and 0 items give 5 entries: header, three items,
		 * header. Missing data yields an empty list rather than null, so the tasks still post it.
		 */
		static List<QinziCustomShowItem> getCustomItemList(MmkwLayoutListData result) {

			if (result == null || result.result == null || result.result.list == null ||result.result.list.isEmpty() ) {
				return new ArrayList<>();
			}
			QinziCustomShowItem firstItem = null;
			List<QinziCustomShowItem> customShowItems = new ArrayList<>();
			for (MmkwLayoutItemListData.MmkwLayoutItemResultData.MmkwLayoutItemList qinziItemResultList : result.result.list){

				//准备数据，顶部的Item
				firstItem = new QinziCustomShowItem();
				firstItem.isHeader = true;
				firstItem.layoutItemList = qinziItemResultList;
				customShowItems.add(firstItem);
				//全部的系列item
				if (qinziItemResultList.list!=null){
					for (CusQinziRowLayoutItem item: qinziItemResultList.list){
						// This writes to the parsed source item itself; the copy made below does
						// not take the field.
						item.isfrompage = KaishuConstants.RECOMMEND_CONFIG_MMKW;
						QinziCustomShowItem customShowItem = new QinziCustomShowItem();
						customShowItem.tagType =  2;
						customShowItem.year = item.year;
						customShowItem.HomeTagJumpUtil_tagid = item.tagid;
						customShowItem.layout = item.layout;
						customShowItem.showIndex = item.showIndex;
						customShowItem.title = item.title;

						customShowItem.sections = item.sections;
						customShowItem.bookItems = item.bookItems;
						customShowItem.periodizedbooks = item.periodizedbooks;
						customShowItem.playvoice = item.playvoice;
						customShowItem.playvoicebook = item.playvoicebook;
						customShowItem.playvoicebookthumbnailurl = item.playvoicebookthumbnailurl;
						customShowItem.playvoicethumbnailurl = item.playvoicethumbnailurl;
						customShowItem.HomeTagJumpUtil_intro = item.intro;
						customShowItems.add(customShowItem);
					}
				}
			}
			return customShowItems;
		}
	}

	/**
	 * Flattens a next-page response off the main thread and appends it to the list.
	 */
	static class NextPageTask extends AsyncTask<Void, Void, List<QinziCustomShowItem>>{

		WeakReference<HomeWeikeFragment> weakReference = null;
		MmkwLayoutListData result = null;

		NextPageTask(WeakReference<HomeWeikeFragment> weakReference, MmkwLayoutListData result) {
			this.weakReference = weakReference;
			this.result = result;
		}

		@Override
		protected List<QinziCustomShowItem> doInBackground(Void... params) {
			return MyAsyncTask.getCustomItemList(result);
		}

		@Override
		protected void onPostExecute(List<QinziCustomShowItem> customShowItems) {
			super.onPostExecute(customShowItems);
			HomeWeikeFragment homeWeikeFragment = weakReference != null ? weakReference.get() : null;
			if (homeWeikeFragment == null || customShowItems == null) {
				return;
			}
			if (result.result != null) {
				homeWeikeFragment.lastlayoutid = result.result.layoutid;
				homeWeikeFragment.lastlayout = result.result.layout;
			}
			//下一页没有数据时不再加载更多
			homeWeikeFragment.bCanloadMore = !customShowItems.isEmpty();
			// Counts only pages that reached the list. After the first page sets page to 1, one
			// append makes it 2, so the next request asks for page 3.
			homeWeikeFragment.page = homeWeikeFragment.page + 1;
			homeWeikeFragment.adapterLoadMore(customShowItems);
		}
	}

	/**
	 * Flattens the page-1 response off the main thread and replaces the list, overwriting any
	 * cached content shown earlier.
	 */
	static class FirstPageTask extends AsyncTask<Void, Void, List<QinziCustomShowItem>>{

		WeakReference<HomeWeikeFragment> weakReference = null;
		MmkwLayoutListData result = null;

		FirstPageTask(WeakReference<HomeWeikeFragment> weakReference, MmkwLayoutListData result) {
			this.weakReference = weakReference;
			this.result = result;
		}

		@Override
		protected List<QinziCustomShowItem> doInBackground(Void... params) {
			return MyAsyncTask.getCustomItemList(result);
		}

		@Override
		protected void onPostExecute(List<QinziCustomShowItem> customShowItems) {
			super.onPostExecute(customShowItems);
			HomeWeikeFragment homeWeikeFragment = weakReference != null ? weakReference.get() : null;
			if (homeWeikeFragment == null || customShowItems == null) {
				return;
			}
			if (result.result != null) {
				homeWeikeFragment.lastlayoutid = result.result.layoutid;
				homeWeikeFragment.lastlayout = result.result.layout;
			}
			// A fresh first page restarts paging: more pages may be loaded, and the next request
			// asks for page 2.
			homeWeikeFragment.bCanloadMore = true;
			homeWeikeFragment.page = 1;
			homeWeikeFragment.adapterFresh(customShowItems);
		}
	}


	@Subscribe
	public void onEventPlayState(EXOPlayStateEvent event) {

		// States 1, 2 and 3 all refresh the rows for that voice id in the same way; any other
		// state is ignored.
		if (adapter != null) {
			if (event.state == 3) {
				adapter.notifyItemChangeListned(event.voiceId);

			} else if (event.state == 1) {
				adapter.notifyItemChangeListned(event.voiceId);

			} else if (event.state == 2) {
				adapter.notifyItemChangeListned(event.voiceId);

			}
		}
	}

	@Subscribe
	public void onEventAccountBindSuc(AccountBindSuccessEvent event) {
		//主动刷新
		onRefresh();
	}



	@Override
	public void onItemClick(int position) {
		// position indexes the current banners list, and an index past its end is ignored.
		if (banners == null || banners.size() <= position) {
			return;
		}

		AdBanner adBanner = banners.get(position);
		if (adBanner == null || adBanner.contenttype == null) {
			return;
		}
		// The analytics record and the jump both need a non-null contenttype; without one, the
		// click does nothing.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("title", adBanner.title);
		jsonObject.put("adid", adBanner.adid);
		jsonObject.put("contenttype", adBanner.contenttype);
		jsonObject.put("subscript", position);
		AnalysisBehaviorPointRecoder.mama_list_banner(jsonObject.toString());

		KaishuJumpUtils.homeQinziTopJumpLoopAdBanner(getContext(), adBanner);
	}

	/**
	 * Returns true when no video has been prepared, when mContext is null, or on any exception. It
	 * returns false only when backFromWindowFull reports that it left full screen.
	 */
	public boolean onBackPressed() {
		try {
			if (TextUtils.isEmpty(mVideoKey)) {
				return true;
			}
			if (mContext == null) {
				return true;
			}
			CustomManager.getCustomManager(mVideoKey);
			//从全屏退回时返回 false
			return !CustomManager.backFromWindowFull(mContext, mVideoKey);

		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Updated on orientation change and read by the scroll listener, so a drag in landscape does
	 * not pause the video.
	 */
	boolean mFull = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mFull = true;
			// 横屏
		} else {
			mFull = false;
			// 竖屏
		}

	}

	/**
	 * Set by the adapter through onVideoPrepared; while it is empty, the scroll pause and the back
	 * handling skip the video logic.
	 */
	private String mVideoKey;

	@Override
	public void onVideoPrepared(String videoKey) {
		this.mVideoKey = videoKey;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Inline video stops whenever the fragment leaves the foreground.
		CustomManager.onPauseAll();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written before super so the marker is in the saved bundle that onCreateView checks.
		outState.putString("weikehistory", "weikehistory");
		LogUtil.e("onSaveInstanceState homeweike");
		super.onSaveInstanceState(outState);
	}

	@Override
	public LoadMoreView getLoadMoreView() {
		return new KSLoadMoreViewqidaigengduo();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The tasks are cancelled after the unregister; under AsyncTask rules a cancelled task
		// skips onPostExecute, so none of them writes to the list after teardown.
		CustomManager.clearAllVideo();
		BusProvider.getInstance().unregister(this);

		if (myAsyncTask != null) {
			myAsyncTask.cancel(true);
		}

		if (nextPageTask != null) {
			nextPageTask.cancel(true);
		}
		if (firstPageTask != null) {
			firstPageTask.cancel(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// isCreated keeps the refresh and the carousel calls out of the way until the view exists.
		if (isVisibleToUser && isCreated()) {
			//显示在眼前了
			LogUtil.e("kaishu","home weike 展示在眼前了");
			// The first time the page becomes visible without a refresh, it loads here, which lets
			// a page that is never shown skip its requests.
			if (!bfresh){
				//没初始化  就重新请求数据就可以了。
				onRefresh();
			}
			// Auto-turning starts on each show and stops on each hide, so the carousel does not
			// cycle while off screen.
			if (convenientBanner != null && ! convenientBanner.isTurning()){
				//开始轮播
				convenientBanner.startTurning(4000);
			}

		} else {
			LogUtil.e("kaishu","home weike 看不见了");
			//已经看不见了
			if (convenientBanner != null && convenientBanner.isTurning()){
				//停止轮播
				convenientBanner.stopTurning();
			}

		}
	}

}
