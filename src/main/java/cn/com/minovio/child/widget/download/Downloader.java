/*
 * Downloads one URL into saveFile, fetching byte ranges in parallel with DownloadThread workers
 * when the server answers a Range probe with 206, and otherwise streaming the whole body on the
 * calling thread. download probes the size, splits it into nearly equal blocks, optionally
 * restores per-worker progress from a .cfg properties file beside the target, preallocates the
 * file, starts the workers and then polls them every 500 ms, saving progress and reporting it to
 * the listener. Workers write at their own offsets through separate RandomAccessFile handles and
 * count bytes through the synchronized append, which the polling loop sums. stopped is volatile
 * because stop is called from another thread while the copy loops read it.
 */
package cn.com.minovio.child.widget.download;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * 多线程文件下载：每个线程用HTTP Range请求下载文件的一段，写入同一文件的对应位置。
 * 断点续传时各线程已下载的字节数记在保存文件旁的 ".cfg" 文件里，下载完成后删除。
 * 服务器不支持Range时退回单线程整体下载。
 */
public class Downloader {
	/**
	 * Used for both the connect and the read timeout of every connection.
	 */
	private static final int TIMEOUT = 15 * 1000;

	private Context context;
	private String downloadUrl;
	private File saveFile;
	private int threadNum;
	/** 是否断点续传（接着上次停下的地方下载） */
	private boolean resume;

	private volatile boolean stopped = false;
	/**
	 * Stays -1 until the probe learns the size; in whole-file mode it can stay unknown when no
	 * length is sent.
	 */
	private int fileSize = -1;
	/**
	 * Bytes written per worker; read and changed only under the instance lock, through append,
	 * getDownloadedSize and writeProgress.
	 */
	private int[] threadDone;
	/**
	 * Inclusive first and last byte of each worker's block.
	 */
	private long[] threadStart;
	private long[] threadEnd;
	private DownloadThread[] threads;

	public Downloader(Context context, String downloadUrl, File saveFile, int threadNum, boolean resume) {
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.saveFile = saveFile;
		// A thread count below one is raised to one.
		this.threadNum = threadNum < 1 ? 1 : threadNum;
		this.resume = resume;
	}

	/**
	 * 停止下载，已下载部分保留（可续传）
	 */
	public void stop() {
		stopped = true;
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 开始下载，阻塞到下载完成、停止或出错
	 * 
	 * @param listener 下载进度，可为null
	 * @return 已下载的字节数
	 */
	public int download(DownloadListener listener) throws Exception {
		File dir = saveFile.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}

		// 探测文件大小以及是否支持Range
		boolean rangeSupported;
		HttpURLConnection probe = open(downloadUrl);
		// Asking for only the first byte reveals both Range support (206) and the full size, taken
		// from the part after the slash in Content-Range, e.g. bytes 0-0/52341 gives 52341.
		probe.setRequestProperty("Range", "bytes=0-0");
		int code = probe.getResponseCode();
		if (code == HttpURLConnection.HTTP_PARTIAL) {
			rangeSupported = true;
			String contentRange = probe.getHeaderField("Content-Range");
			fileSize = contentRange == null ? -1
					: Integer.parseInt(contentRange.substring(contentRange.lastIndexOf('/') + 1).trim());
		} else if (code == HttpURLConnection.HTTP_OK) {
			rangeSupported = false;
			fileSize = probe.getContentLength();
		} else {
			probe.disconnect();
			throw new IOException("server response code " + code);
		}
		probe.disconnect();

		// Without Range support or a known size the file cannot be split.
		if (!rangeSupported || fileSize <= 0) {
			return downloadWhole(listener);
		}

		// Never more workers than bytes, so no block is empty.
		int count = Math.min(threadNum, fileSize);
		threadStart = new long[count];
		threadEnd = new long[count];
		threadDone = new int[count];
		// Ceiling division: 10 bytes over 3 workers gives block 4 and ranges 0-3, 4-7 and 8-9, the
		// last cut short by the min below.
		long block = (fileSize + count - 1) / count;
		for (int i = 0; i < count; i++) {
			threadStart[i] = i * block;
			threadEnd[i] = Math.min(fileSize, (i + 1) * block) - 1;
		}
		File cfgFile = new File(saveFile.getPath() + ".cfg");
		// Saved progress is read only if the target already exists; otherwise a stale .cfg is
		// removed so every worker starts at zero.
		if (resume && saveFile.exists()) {
			readProgress(cfgFile, count);
		} else {
			cfgFile.delete();
		}

		// Sets the full length up front so workers can seek to any offset; on resume the bytes
		// already there are kept.
		RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
		raf.setLength(fileSize);
		raf.close();

		threads = new DownloadThread[count];
		for (int i = 0; i < count; i++) {
			threads[i] = new DownloadThread(i);
			threads[i].start();
		}

		boolean finished = false;
		while (!finished) {
			// The loop body always finishes before the check, so progress is saved and reported
			// once more after the last worker ends.
			Thread.sleep(500);
			finished = true;
			for (DownloadThread t : threads) {
				if (t.isAlive()) {
					finished = false;
				}
			}
			writeProgress(cfgFile);
			if (listener != null) {
				listener.onDownloadSize(fileSize, getDownloadedSize());
			}
		}
		// The first error found is rethrown, only after all workers have stopped.
		for (DownloadThread t : threads) {
			if (t.error != null) {
				throw t.error;
			}
		}
		// The .cfg survives a stop or an incomplete run, so a later call with resume can continue
		// from it.
		if (getDownloadedSize() >= fileSize) {
			cfgFile.delete();
		}
		return getDownloadedSize();
	}

	/**
	 * 不支持Range或大小未知时：单线程从头下载整个文件
	 */
	private int downloadWhole(DownloadListener listener) throws Exception {
		HttpURLConnection conn = open(downloadUrl);
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(saveFile);
		int downloaded = 0;
		long lastReport = 0;
		try {
			byte[] buffer = new byte[8192];
			int len;
			// Stop is checked before each read; a stopped download returns the bytes received so
			// far.
			while (!stopped && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloaded += len;
				long now = System.currentTimeMillis();
				if (listener != null && now - lastReport > 500) {
					lastReport = now;
					// With an unknown length the bytes received so far are reported as the total.
					listener.onDownloadSize(fileSize > 0 ? fileSize : downloaded, downloaded);
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		// After a complete stream the received byte count becomes fileSize.
		if (!stopped) {
			fileSize = downloaded;
		}
		if (listener != null) {
			listener.onDownloadSize(fileSize > 0 ? fileSize : downloaded, downloaded);
		}
		return downloaded;
	}

	private synchronized int getDownloadedSize() {
		int size = 0;
		for (int done : threadDone) {
			size += done;
		}
		return size;
	}

	private synchronized void append(int index, int len) {
		threadDone[index] += len;
	}

	private synchronized void writeProgress(File cfgFile) throws IOException {
		Properties p = new Properties();
		p.setProperty("url", downloadUrl);
		p.setProperty("size", String.valueOf(fileSize));
		p.setProperty("threads", String.valueOf(threadDone.length));
		for (int i = 0; i < threadDone.length; i++) {
			p.setProperty("thread" + i, String.valueOf(threadDone[i]));
		}
		FileOutputStream out = new FileOutputStream(cfgFile);
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
	}

	private void readProgress(File cfgFile, int count) throws IOException {
		if (!cfgFile.exists()) {
			return;
		}
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(cfgFile);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		// Saved progress is ignored unless URL, size and worker count all match the current split.
		if (!downloadUrl.equals(p.getProperty("url")) || !String.valueOf(fileSize).equals(p.getProperty("size"))
				|| !String.valueOf(count).equals(p.getProperty("threads"))) {
			return;
		}
		for (int i = 0; i < count; i++) {
			threadDone[i] = Integer.parseInt(p.getProperty("thread" + i, "0"));
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// Asks for an uncompressed body so lengths and byte ranges refer to the file's own bytes.
		conn.setRequestProperty("Accept-Encoding", "identity");
		return conn;
	}

	/**
	 * 下载 [threadStart[index] + 已下载, threadEnd[index]] 这一段
	 */
	private class DownloadThread extends Thread {
		private final int index;
		private Exception error;

		DownloadThread(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			// Continues after the bytes already counted for this block; a block already complete
			// makes start exceed end and the worker ends at once.
			long start = threadStart[index] + threadDone[index];
			long end = threadEnd[index];
			if (start > end) {
				return;
			}
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			InputStream in = null;
			try {
				conn = open(downloadUrl);
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				// Any answer other than 206 means the body is not this range, so it is treated as
				// an error.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("server response code " + conn.getResponseCode());
				}
				in = conn.getInputStream();
				raf = new RandomAccessFile(saveFile, "rw");
				raf.seek(start);
				byte[] buffer = new byte[8192];
				long remain = end - start + 1;
				int len;
				while (!stopped && remain > 0
						&& (len = in.read(buffer, 0, (int) Math.min(buffer.length, remain))) != -1) {
					raf.write(buffer, 0, len);
					remain -= len;
					append(index, len);
				}
			} catch (Exception e) {
				// Kept for download to rethrow after all workers have ended.
				error = e;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (raf != null) {
						raf.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
