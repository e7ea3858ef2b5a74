/*
 * Fetches IR code metadata through BLLet.IRCode, caches code files under
 * BLFileStorageUtils.irCodeDir, and turns them into a "products" JSON reply built by
 * ResponseCodec. getIrCodeList and getBrandProducts follow the same two passes: first start a
 * download for each listed file that is not on disk, then read each file that is present and wrap
 * every functionList entry with its code bytes. getIrCodeList also appends TV channel entries to
 * each product, while getCodeUrls builds a download URL per entry instead of reading files. Every
 * file path goes through storagePath, which rejects names that resolve outside the cache
 * directory.
 */
package cn.com.broadlink.blletasync;

import android.text.TextUtils;

import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.base.BLFileStorageUtils;
import cn.com.broadlink.base.BLFileUtils;
import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.result.controller.BLBaseBodyResult;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IrCodeManager {
	
	private static IrCodeManager instance = null;
	private IrCodeManager() {
	}
	
	/**
	 * Returns -3002 when the derived file name escapes the cache directory and 200 when the file
	 * is already cached, so an existing file is never fetched again. Otherwise it returns whatever
	 * BLLet.IRCode.b(...).b() yields.
	 */
	public static int download(String url){
		String key = BLFileUtils.a(url);
		String fileName = BLFileUtils.b(url);
		String fullPath = storagePath(fileName);
		if (fullPath == null) {
			return -3002;
		}
		if (new File(fullPath).exists()) {
			return 200;
		}
		return BLLet.IRCode.b(url, fullPath, key).b();
	}
	
	public static IrCodeManager getInstance() {
		// Locks on BrandApi.class, the same lock BrandApi.getInstance uses, so the two lazy
		// initialisations run one at a time.
		synchronized(BrandApi.class){
			if(instance == null){
				instance = new IrCodeManager();
			}
			return instance;
		}
	}
	
	/**
	 * Returns the uncanonicalised fullPath only when its canonical form lies under the canonical
	 * cache directory. For example "a.txt" passes, while "../a.txt" resolves above the directory
	 * and gives null. An IOException also gives null.
	 */
	private static String storagePath(String fileName){
		String fullPath = BLFileStorageUtils.irCodeDir + File.separator + fileName;
		try {
			String basePath = new File(BLFileStorageUtils.irCodeDir + File.separator).getCanonicalPath();
			// Adding the trailing separator stops a sibling such as "/ir2/x" from matching the
			// base "/ir".
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			String targetPath = new File(fullPath).getCanonicalPath();
			return targetPath.startsWith(basePath) ? fullPath : null;
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Each number is cast to a byte, keeping its low 8 bits, so 200 becomes -56 and 256 becomes 0.
	 * The byte array is then passed to BLCommonTools.a. A non-numeric element throws
	 * JSONException.
	 */
	private static String jsonArrayToByteString(JSONArray decArray) throws JSONException {
		
		byte[] byteArray = new byte[decArray.length()];
		for (int i = 0; i < decArray.length(); i++) {
			byteArray[i] = (byte) decArray.getInt(i);
		}
		return BLCommonTools.a(byteArray);
	}
	
	static String getIrCodeList(JSONObject param) throws JSONException {
		
		// locationId and operatorId are required; brandId defaults to -1 and is passed on
		// unchanged.
		int countryCode = param.optInt("locationId", -1);
		int operatorId = param.optInt("operatorId", -1);
		int brandId = param.optInt("brandId", -1);
		
		if ((-1 == countryCode) || (-1 == operatorId)) {
			return ResponseCodec.buildStatus(-3002);
		}	
		
		JSONArray channelArray = new JSONArray();
		// A failed or null channel lookup is not an error: channelArray just stays empty and the
		// code list is still fetched.
		BLBaseBodyResult channelResult =  BLLet.IRCode.getIRCodeByRange(countryCode, operatorId);
		if (channelResult != null && channelResult.d()){

			JSONObject json = new JSONObject(channelResult.a());
			JSONArray tvChannelArray = json.optJSONArray("tvchannel");
			if((null != tvChannelArray) && (tvChannelArray.length() > 0)){
				for (int i = 0; i < tvChannelArray.length(); i++) {
					
					JSONObject tvChannelObj =  tvChannelArray.optJSONObject(i);
					JSONObject channelObj = new JSONObject();
					channelObj.put("backgroud", tvChannelObj.optString("icon"));
					channelObj.put("name", tvChannelObj.optString("name"));
					// serialnum is stored as text, so 12 becomes "12"; a missing value becomes
					// "0".
					channelObj.put("extend", String.valueOf(tvChannelObj.optInt("serialnum")));
					channelObj.put("type", 3);
					
					channelArray.put(channelObj);
				}
			}
		}
		
		// A null result gives null. When d() is false, the reply is only the status from b(), with
		// no products.
		BLBaseBodyResult listResult = BLLet.IRCode.getIRCodeListByType(countryCode, operatorId, brandId);
		if(null != listResult){
			Map<String, Object> json = new HashMap<String, Object>();
			
			if(listResult.d()){
				
				JSONObject jsonObj = new JSONObject(listResult.a());
				JSONArray list = jsonObj.optJSONArray("downloadinfo");
				if(null != list){
					JSONArray products = new JSONArray();		
					for(int i = 0; i < list.length(); i++){
						JSONObject obj = list.getJSONObject(i);
						String fileName = obj.optString("name");
						String fileKey = obj.optString("randkey");
						String downLoadUrl = obj.optString("downloadurl");
						
						// The download pass runs first so the read pass below can find the files.
						// The download result is not checked, so a failed download just leaves the
						// file absent and the read pass skips it.
						String fullPath = storagePath(fileName);
						if(fullPath != null && !new File(fullPath).exists()){
							BLLet.IRCode.b(downLoadUrl, fullPath, fileKey);
						}
					}
					
					for(int i = 0; i < list.length(); i++){
						JSONObject obj = list.getJSONObject(i);
						String fileName = obj.optString("name");
						
						String fullPath = storagePath(fileName);
						if(fullPath != null && new File(fullPath).exists()){
						
							String content = BLFileUtils.e(fullPath);
							// Empty files and files whose text contains "error" anywhere are
							// skipped, so they add no product.
							if(!TextUtils.isEmpty(content) && !content.contains("error")){
								JSONObject conObj = new JSONObject(content);	
								JSONArray context = new JSONArray();
								JSONArray funcArray = conObj.optJSONArray("functionList");
								for(int k = 0; k < funcArray.length(); k++){
									JSONObject f = funcArray.optJSONObject(k);
									JSONArray codeArray = f.optJSONArray("code");
									String funcName = f.optString("function");
									String name = f.optString("name");
									int index = f.optInt("index");	
									JSONArray codeList = new JSONArray();									
									JSONObject data = new JSONObject();
									data.put("code", jsonArrayToByteString(codeArray));
									codeList.put(data);
									
									JSONObject func = new JSONObject();							
									func.put("index", index);
									func.put("name", name);
									func.put("function", funcName);
									func.put("codeList", codeList);
									context.put(func);
								}
								// The same channel objects are appended after the functions of
								// every product, so each product's context ends with all channels.
								for (int j = 0; j < channelArray.length(); j++) {
									context.put(channelArray.optJSONObject(j));
								}			
	
								JSONObject product = new JSONObject();
								product.put("name", obj.optString("name"));
								// context is stored as a JSON string, not as a nested array.
								product.put("context", context.toString());
								products.put(product);
							}
						}
					}
					// products is only set when downloadinfo is present. Without it, the reply
					// carries just the status from b().
					json.put("products", products);
				}
				return ResponseCodec.buildResponse(listResult.b(), json);
			}else{
				return ResponseCodec.buildStatus(listResult.b());
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Same two passes as getIrCodeList, with class id fixed at 1, getIRCodeCount as the source and
	 * no channel entries. Only brandId is required.
	 */
	static String getBrandProducts(JSONObject param) throws JSONException {
		
		int classId = 1;
		int brandId = param.optInt("brandId", -1);	
		
		if (-1 == brandId) {
			return ResponseCodec.buildStatus(-3002);
		}	
		
		BLBaseBodyResult listResult = BLLet.IRCode.getIRCodeCount(classId, brandId);
		if(null != listResult){
			Map<String, Object> json = new HashMap<String, Object>();
			
			if(listResult.d()){
				
				JSONObject jsonObj = new JSONObject(listResult.a());
				JSONArray list = jsonObj.optJSONArray("downloadinfo");
				if(null != list){
					JSONArray products = new JSONArray();		
					for(int i = 0; i < list.length(); i++){
						JSONObject obj = list.getJSONObject(i);
						String fileName = obj.optString("name");
						String fileKey = obj.optString("randkey");
						String downLoadUrl = obj.optString("downloadurl");
						
						String fullPath = storagePath(fileName);
						if(fullPath != null && !new File(fullPath).exists()){
							BLLet.IRCode.b(downLoadUrl, fullPath, fileKey);
						}
					}
					
					for(int i = 0; i < list.length(); i++){
						JSONObject obj = list.getJSONObject(i);
						String fileName = obj.optString("name");
						
						String fullPath = storagePath(fileName);
						if(fullPath != null && new File(fullPath).exists()){
						
							String content = BLFileUtils.e(fullPath);
							
							if(!TextUtils.isEmpty(content) && !content.contains("error")){
								JSONObject conObj = new JSONObject(content);	
								JSONArray context = new JSONArray();
								JSONArray funcArray = conObj.optJSONArray("functionList");
								for(int k = 0; k < funcArray.length(); k++){
									JSONObject f = funcArray.optJSONObject(k);
									JSONArray codeArray = f.optJSONArray("code");
									String funcName = f.optString("function");
									String name = f.optString("name");
									int index = f.optInt("index");	
									JSONArray codeList = new JSONArray();									
									JSONObject data = new JSONObject();
									data.put("code", jsonArrayToByteString(codeArray));
									codeList.put(data);
									
									JSONObject func = new JSONObject();							
									func.put("index", index);
									func.put("name", name);
									func.put("function", funcName);
									func.put("codeList", codeList);
									context.put(func);
								}
	
								JSONObject product = new JSONObject();
								product.put("name", obj.optString("name"));
								product.put("context", context.toString());
								products.put(product);
							}
						}
					}
					json.put("products", products);
				}
				return ResponseCodec.buildResponse(listResult.b(), json);
			}else{
				return ResponseCodec.buildStatus(listResult.b());
			}
		}else{
			return null;
		}
	}
	
	static String getCodeUrls(JSONObject param) throws JSONException {
		
		// Class id 3 selects getIRCodeList. Each entry yields a URL rather than a read of file
		// contents.
		int classId = 3;
		int brandId = param.optInt("brandId", -1);	
		
		if (-1 == brandId) {
			return ResponseCodec.buildStatus(-3002);
		}	
		
		BLBaseBodyResult listResult = BLLet.IRCode.getIRCodeList(classId, brandId);
		if(null != listResult){
			Map<String, Object> json = new HashMap<String, Object>();
			
			if(listResult.d()){
				
				JSONObject jsonObj = new JSONObject(listResult.a());
				JSONArray list = jsonObj.optJSONArray("downloadinfo");
				if(null != list){		
					JSONArray products = new JSONArray();	
					for(int i = 0; i < list.length(); i++){
						JSONObject obj = list.getJSONObject(i);
						String fileName = obj.optString("fixkey");
						String fullPath = obj.optString("downloadurl");
						String url = BLApiUrls.IRCode.a();
						
						// Example: base B with downloadurl "x/y" gives "B/x/y&mtag=gz"; a leading
						// "/" avoids doubling the slash.
						if(fullPath.startsWith("/")){
							url += fullPath + "&mtag=gz";
						}else{
							url += "/" + fullPath + "&mtag=gz";
						}
						// The "?" check scans the whole URL, base included. With fixkey "k", a URL
						// without "?" gets "?mkey=k" and one with "?" gets "&mkey=k".
						if(url.contains("?")){
							url = url + "&mkey=" + fileName;
						}else{
							url = url + "?mkey=" + fileName;
						}
						
						// The download status is ignored, so the URL is returned whether or not
						// the file was cached.
						download(url);
						
						JSONObject data = new JSONObject();
						data.put("codeUrl", url);
						
						JSONObject product = new JSONObject();
						product.put("name", obj.optString("name"));
						product.put("context", data.toString());
						products.put(product);						
					}
					
					json.put("products", products);										
				}
				return ResponseCodec.buildResponse(listResult.b(), json);
			}else{
				return ResponseCodec.buildStatus(listResult.b());
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Same checks and header copying as BrandApi.request, but the call goes through
	 * BLLet.IRCode.httpRequest instead of UserHttpClient.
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
		
		return BLLet.IRCode.httpRequest(urlPath, head, jsonBody.toString());
	}
}
