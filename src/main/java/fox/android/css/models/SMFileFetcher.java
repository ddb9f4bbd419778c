/*
 * SMFileFetcher is a Runnable that downloads the content of one Store into a file under storedir,
 * unless that file already exists. The URL is fetched without its query. When a query is present,
 * the response is read as a zip archive and only the entry whose name equals the query is written.
 * On success it sets the store's file and notifies the StorageManager, then the listener. On error
 * it deletes the file and reports failed to the listener. cancel trips a Latch that run checks
 * between entries and chunks; once it is tripped, the file is deleted and no callback is made.
 */
package fox.android.css.models;

import jargon.android.x.DBG;
import jargon.android.x.Latch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class SMFileFetcher implements Runnable {

	private final StorageManager.Listener listener;
	private final Latch cancel = new Latch();
	/**
	 * Always false, and passed to StorageManager.createfile.
	 */
	private final boolean unique;
	private final File storedir;
	private final Store store;
	private final StorageManager storagemanager;

	SMFileFetcher(final StorageManager.Listener listener, final File storedir, final Store store, final StorageManager storagemanager) {
		this.listener = listener;
		this.storedir = storedir;
		this.store = store;
		this.storagemanager = storagemanager;
		unique = false;
	}

	@Override
	public void run() {
		DBG.msg("StorageManager task running...");
		URLConnection urlconnection = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		ZipInputStream zis = null;
		File file = null;
		String path;
		// An existing file at this path counts as already fetched and is reported as stored
		// without any network access.
		file = StorageManager.createfile(storedir, store.pathname, unique);
		try {
			if (!file.exists()) {
				DBG.msg("StorageManager: NEW FILE FOR " + store);
				file.getParentFile().mkdirs();
				final URL u = new URL(store.contentreference.url);
				// REBUILD THE URL WITHOUT ITS QUERY; THE QUERY NAMES THE ZIP ENTRY TO EXTRACT
				final String protocol = u.getProtocol();
				final String host = u.getHost();
				final String upath = u.getPath();
				path = u.getQuery();
				// Keeps the original port; getPort() is -1 when none was given, which URL treats
				// as the protocol default. A URL with path /a.zip and query d/f.mp4 is fetched
				// without its query, and entry d/f.mp4 is extracted.
				final URL queryless = new URL(protocol, host, u.getPort(), upath);
				urlconnection = queryless.openConnection();
				urlconnection.setConnectTimeout(25000); // MILLS
				urlconnection.setUseCaches(false);
				urlconnection.setDoInput(true);
				urlconnection.connect();
				is = urlconnection.getInputStream();
				bis = new BufferedInputStream(is, 65536);
				if (null != path) { // UNZIP
					zis = new ZipInputStream(is);
					while (true) {
						final ZipEntry zipentry = zis.getNextEntry();
						if (zipentry != null) {
							// Cancel is checked once per entry; breaking here writes nothing for
							// this entry, and the deletion below finds no file.
							if (cancel.tripped()) {
								break;
							}
							final String name = zipentry.getName();
							if (path.equals(name)) { // EXTRACT ONLY THE ASKED FOR PATH
								write(file, zis);
								break;
							}
						} else {
							throw new IOException("NO ENTRY " + path); // THE ARCHIVE ENDED WITHOUT IT
						}
					}
				} else {
					write(file, bis);
				}
			} else {
				DBG.msg("StorageManager: FILE EXISTS FOR " + store);
			}
			// Also reached after a normal return from write, since write stops quietly on cancel
			// and leaves a partial file.
			if (cancel.tripped()) {
				file.delete(); // LEAVES EMPTY DIRECTORIES
			} else {
				store.setFile(file);
				if (null != storagemanager) {
					// StorageManager's stored runs before the listener's.
					storagemanager.stored(store);
				}
				if (null != listener) {
					listener.stored(store);
				}
			}
		} catch (Exception e) {
			// An exception thrown by a stored callback also lands here, so the file is deleted and
			// failed is reported after stored has already been called.
			if (null != file) {
				try {
					file.delete();
				} catch (SecurityException e1) {
				}
			}
			if (null != listener) {
				listener.failed(store);
			}
			DBG.msg(e);
		}
		// Each stream is closed whether or not the fetch succeeded, and close errors are ignored.
		if (null != zis) {
			try {
				zis.close();
			} catch (IOException e) {
			}
		}
		if (null != bis) {
			try {
				bis.close();
			} catch (IOException e) {
			}
		}
		if (null != is) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		// Only HTTP connections are disconnected; other connection types are released only through
		// their closed streams.
		if (urlconnection instanceof HttpURLConnection) {
			((HttpURLConnection) urlconnection).disconnect();
		}
		DBG.msg("StorageManager task done.");
	}

	void cancel() {
		this.cancel.trip();
	}

	/**
	 * Copies is to file in reads of up to 64 KiB, reporting each chunk's byte count to the
	 * listener's progress. A tripped cancel stops after the current read without writing that
	 * chunk and returns normally. Read and write exceptions pass up to run.
	 */
	private void write(final File file, final InputStream is) throws Exception {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos, 65536);
			final byte[] buffer = new byte[65536];
			int n;
			while (true) {
				n = is.read(buffer);
				if (n != -1) {
					if (this.cancel.tripped()) {
						break;
					} else {
						fos.write(buffer, 0, n);
						if (null != this.listener) {
							this.listener.progress(this.store, n);
						}
					}
				} else {
					break;
				}
			}
			fos.flush();
		} catch (Exception e) {
			throw e;
		} finally {
			if (null != bos) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
			if (null != fos){
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
