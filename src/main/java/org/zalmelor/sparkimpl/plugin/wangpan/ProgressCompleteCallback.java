package org.zalmelor.sparkimpl.plugin.wangpan;

import com.kuaipan.client.model.KuaipanFile;

/**
 * 传输结束（完成或取消）时通知。
 */
public interface ProgressCompleteCallback {
	/**
	 * Called when a transfer ends, whether it finished or was cancelled.
	 */
	public void complete(KuaipanFile file);
}
