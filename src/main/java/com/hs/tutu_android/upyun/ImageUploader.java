package com.hs.tutu_android.upyun;

import android.content.Context;
import android.os.Handler;

import com.hs.tutu_android.netconfig.NetworkConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 上传图片到图片服务器（RC_UPYUN_HTTP）。Each file is stored under a new unique name that keeps its
 * extension. When all are stored, the handler gets what -111 with the list of stored names; on any
 * failure it gets what -222.
 */
public class ImageUploader {

	private static final int UPLOAD_OK = -111;
	private static final int UPLOAD_FAIL = -222;

	private final Handler handler;

	public ImageUploader(Context context, Handler handler) {
		this.handler = handler;
	}

	/** Uploads on a background thread; the result comes to the handler. */
	public void upload(final List<String> filePaths) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> names = new ArrayList<String>();
				try {
					for (String path : filePaths) {
						names.add(send(new File(path)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(UPLOAD_FAIL).sendToTarget();
					return;
				}
				handler.obtainMessage(UPLOAD_OK, names).sendToTarget();
			}
		}).start();
	}

	/** POSTs the file's bytes to RC_UPYUN_HTTP + a new name and returns the name. */
	private String send(File file) throws Exception {
		String fileName = file.getName();
		int dot = fileName.lastIndexOf('.');
		String name = UUID.randomUUID().toString().replace("-", "")
				+ (dot >= 0 ? fileName.substring(dot) : "");
		HttpURLConnection conn = (HttpURLConnection) new URL(NetworkConstants.RC_UPYUN_HTTP + name).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(file.length());
			InputStream in = new FileInputStream(file);
			try {
				OutputStream out = conn.getOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.close();
			} finally {
				in.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new Exception("upload " + name + ": HTTP " + code);
			}
			return name;
		} finally {
			conn.disconnect();
		}
	}
}
