package cn.com.minovio.child.widget.download;

/**
 * Progress callback; MuilDownloadFileMain forwards each call to publishProgress so the values
 * reach the UI thread.
 */
public abstract interface  DownloadListener {
	/**
	 * 下载数据
	 * @param totalSize 文件大小
	 * @param downloadedSize 已经下载了的数据大小
	 */
	public abstract void onDownloadSize(int totalSize,int downloadedSize);
}
