// Stands in for the Kuaipan SDK's ProgressListener (com.kuaipan.client), members the project calls only.
package com.kuaipan.client;

/**
 * 传输进度：开始时 started()，传输中每 getUpdateInterval() 毫秒及结束前 processing(已传字节, 总字节)，完成时 completed()。
 */
public interface ProgressListener {

	public void started();

	public int getUpdateInterval();

	public void processing(long bytes, long total);

	public void completed();
}
