// Stands in for the Kuaipan SDK's AuthorizedAPIFactory (com.kuaipan.test), members the project calls only.
package com.kuaipan.test;

import com.kuaipan.client.KuaipanAPI;
import com.kuaipan.client.model.AccessToken;
import com.kuaipan.client.session.OauthSession;
import com.kuaipan.client.session.Session;

/**
 * 保存程序设置的访问令牌 token 和当前的 KuaipanAPI api。
 */
public class AuthorizedAPIFactory {

	public static AccessToken token;
	public static KuaipanAPI api;

	/** 用 token 建一个已授权的 api；当前 api 已换得访问令牌（登录成功）时用它的令牌。 */
	public static KuaipanAPI getInstanceByToken() {
		if (api != null && api.getSession().token != null) {
			token = api.getSession().token;
		}
		OauthSession session = new OauthSession("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET",
				Session.Root.APP_FOLDER);
		session.token = token;
		api = new KuaipanAPI(session);
		return api;
	}

	/** 当前的 api，还没有时用 token 建一个。 */
	public static KuaipanAPI getInstance() {
		if (api == null) {
			return getInstanceByToken();
		}
		return api;
	}
}
