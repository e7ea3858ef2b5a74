/*
 * Posts requests for BrandApi and keeps the value from login callbacks in userId, which each
 * request sends as the userid header. userId is null until the first callback. appKey is set by
 * BrandApi.init, and the timeout is 30000 ms.
 */
package cn.com.broadlink.blletasync;

import cn.com.broadlink.base.BLAccountLoginListener;
import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLBaseHttpAccessor;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.base.BLTrustManager;

import java.util.HashMap;
import java.util.Map;

public final class UserHttpClient implements BLAccountLoginListener {
  private String userId = null;
  String appKey = null;
  private int timeoutMs = 30000;
  
  public UserHttpClient(){
	  
  }
  
  public final String request(String urlPath, Map<String, String> head,
      String rqt) {
	  
	if (!urlPath.startsWith("http://")) {
		if (urlPath.startsWith("https://")) {
			urlPath = urlPath;
		} else {
			urlPath = BLApiUrls.APPManager.a(urlPath);
		}
	}
	
	Map<String, String> requestHead = new HashMap<String, String>();
	requestHead.put("userid", this.userId);
	if (head != null){
		// Caller headers are added after userid, so a caller's own userid value replaces it.
		requestHead.putAll(head);
	}
	
    return BLBaseHttpAccessor.post(
				urlPath, requestHead, rqt.getBytes(),
				this.timeoutMs, new BLTrustManager());
  }
  
  @Override
  public final void a(BLLoginResult loginResult) {
    this.userId = loginResult.e();
  }
}
