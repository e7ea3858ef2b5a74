/*
 * Sends app-manager queries for category brands, category products and arbitrary paths through one
 * shared UserHttpClient, and reshapes the replies with ResponseCodec. init must run before any
 * query: it creates that client once, stores the app key and passes the client to BLAccount.a.
 * Each query checks its input, posts a JSON body, then copies status, msg and the result array
 * into a new response string. getInstance lazily builds a singleton under a class lock.
 */
package cn.com.broadlink.blletasync;

import android.text.TextUtils;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.base.BLApiUrls;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BrandApi {
	
	private static BrandApi instance = null;
	private BrandApi() {
	}
	
	private static UserHttpClient loginListener;
	public static void init(String appKey) {
		// Only the first call takes effect, so later calls keep the first app key.
		if (loginListener == null) {
			loginListener = new UserHttpClient();
			loginListener.appKey = appKey;
			BLAccount.a(loginListener);
		}
	}
	
	public static BrandApi getInstance() {
		synchronized(BrandApi.class){
			if(instance == null){
				instance = new BrandApi();
			}
			return instance;
		}
	}

	/**
	 * Returns a -3002 status for a missing category, null when the client returns null, and
	 * otherwise the brandnamelist array as brands with status and msg.
	 */
	static String getCategoryBrands(JSONObject param) throws JSONException {
		
		String category = param.optString("category");
		String brandList = null;
		String r = null;
		
		if (TextUtils.isEmpty(category)) {
			return ResponseCodec.buildStatus(-3002);
		}	
		
		JSONObject rqt = new JSONObject();	
		rqt.put("categoryid", category);
		
		String url = BLApiUrls.APPManager.a();
		// A null head leaves userid as the only header the client sends.
		r = loginListener.request(url, null, rqt.toString());
		if(r != null){
			JSONObject rst = new JSONObject(r);
			JSONArray namesArray = rst.optJSONArray("brandnamelist"); 
			int status = rst.optInt("status");
			String msg = rst.optString("msg");
			Map<String, Object> json = new HashMap<String, Object>();
			json.put("msg", msg);
			json.put("brands", namesArray);
		
			brandList = ResponseCodec.buildResponse(status, json);	
		}
									
		return  brandList;
	}
	
	static String getProductList(JSONObject param) throws JSONException {
				
		String category = param.optString("category");
		// Brand is optional: a missing brand is sent as an empty brandname.
		String brand = param.optString("brand");	
		String productList = null;
		String r = null;
		
		if (TextUtils.isEmpty(category)) {
			return ResponseCodec.buildStatus(-3002);
		}
		
		JSONObject rqt = new JSONObject();	
		rqt.put("categoryid", category);
		rqt.put("brandname", brand);
		
		String url = BLApiUrls.APPManager.b();
		r = loginListener.request(url, null, rqt.toString());
		if(r != null){
			JSONObject rst = new JSONObject(r);
			JSONArray lists = rst.optJSONArray("productlist");
			int status = rst.optInt("status");
			String msg = rst.optString("msg");
			Map<String, Object> json = new HashMap<String, Object>();
			json.put("msg", msg);
			json.put("products", lists);
			
			productList = ResponseCodec.buildResponse(status, json);	
		}
		
		return  productList;
	}
	
	/**
	 * Requires head, body and urlPath; each head value is turned into a string, so a number 5 is
	 * sent as "5".
	 */
	static String request(JSONObject jsonObj) throws JSONException {
		
		JSONObject jsonHead = jsonObj.optJSONObject("head");
		JSONObject jsonBody = jsonObj.optJSONObject("body");
		String urlPath = jsonObj.optString("urlPath", null);
		if((null == jsonHead) || (null == jsonBody)||TextUtils.isEmpty(urlPath)){
			return ResponseCodec.buildStatus(-3002);
		}
		
		Map<String, String> head = new HashMap<String, String>();
		Iterator iterator = jsonHead.keys(); 
		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			String value = jsonHead.get(key).toString();
			head.put(key, value);
		}
		
		return  loginListener.request(urlPath, head, jsonBody.toString());
	} 
}
