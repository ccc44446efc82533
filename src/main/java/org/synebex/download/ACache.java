/*
 * Keeps a per-process, file-backed key/value cache. open returns one shared instance per directory
 * and process id. Every put writes the value to a file obtained from FileStore, then calls track
 * so the store can count it against its size and count limits. Strings and raw bytes are written
 * as they are, while putBytes and timed putObject first wrap the data with ByteCodec.encode.
 * getBytes passes what it reads through ByteCodec and removes the entry once isExpired reports
 * true, and getObject reverses putObject by Java-deserializing the bytes getBytes returns.
 */
package org.synebex.download;

import android.content.Context;


import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ACache {
	/**
	 * Keyed by absolute directory path plus "_" and the process id, so separate processes that
	 * share a directory get separate instances.
	 */
	private static Map<String, ACache> instances = new HashMap<String, ACache>();
	/**
	 * 定义一个文件存储对象
	 */
	private FileStore fileStore;

	public static ACache get(Context context) {
		return open(context, "zenlavia_analytics_ACache");
	}

	public static ACache open(Context ctx, String cacheName) {
		File file = new File(ctx.getCacheDir(), cacheName);
		// Limits passed to FileStore: 50,000,000 bytes and Integer.MAX_VALUE files.
		return open(file, 50 * 1000 * 1000, Integer.MAX_VALUE);
	}

	public static ACache open(File dir, long size, int count) {
		ACache cache = instances.get(dir.getAbsoluteFile() + pidSuffix());
		if (cache == null) {
			cache = new ACache(dir, size, count);
			instances.put(dir.getAbsolutePath() + pidSuffix(), cache);
		}
		return cache;
	}

	private static String pidSuffix() {
		return "_" + android.os.Process.myPid();
	}

	private ACache(File cacheDir, long maxSize, int maxCount) {
		// mkdirs runs only when the directory is missing, and a failure there aborts construction
		// with a RuntimeException.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			throw new RuntimeException("can't make dirs in "
					+ cacheDir.getAbsolutePath());
		}
		fileStore = new FileStore(this, cacheDir, maxSize, maxCount);
	}

	public void put(String key, String value) {
		File file = fileStore.newFile(key);
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(file), 1024);
			out.write(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			// track runs in finally, so the file is registered even when the write threw.
			fileStore.track(file);
		}
	}

	public void put(String key, byte[] value) {
		File file = fileStore.newFile(key);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			fileStore.track(file);
		}
	}

	public void putBytes(String key, byte[] data, int saveTime) {
		put(key, ByteCodec.encode(saveTime, data));
	}

	public byte[] getBytes(String key) {
		RandomAccessFile RAFile = null;
		byte[] retBytes = null;
		try {
			File file = fileStore.getFile(key);
			if (!file.exists())
				return null;
			RAFile = new RandomAccessFile(file, "r");
			// The whole file is read into one array whose size is the file length cast to int.
			byte[] byteArray = new byte[(int) RAFile.length()];
			RAFile.read(byteArray);
			// An expired entry is deleted and reads as null, the same result as a missing key.
			if (ByteCodec.isExpired(byteArray)) {
				if (RAFile != null) {
					try {
						RAFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				remove(key);
				return null;
			} else {
				retBytes = ByteCodec.decode(byteArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (RAFile != null) {
				try {
					RAFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retBytes;
	}

	public void putObject(String key, Serializable value) {
		putObject(key, value, -1);
	}

	public void putObject(String key, Serializable value, int saveTime) {
		ObjectOutputStream oos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			byte[] data = baos.toByteArray();
			// -1 selects the untimed path, which stores the serialized bytes through put without
			// ByteCodec wrapping.
			if (saveTime != -1) {
				putBytes(key, data, saveTime);
			} else {
				put(key, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				oos.close();
			} catch (IOException e) {
			}
		}
	}

	public Object getObject(String key) {
		byte[] data = getBytes(key);
		Object retObject = null;
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		if (data != null) {
			try {
				bais = new ByteArrayInputStream(data);
				ois = new ObjectInputStream(bais);
				// Any read or deserialization failure is swallowed, so a bad entry reads as null.
				retObject = ois.readObject();
			} catch (Exception e) {
			} finally {
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
					}
				}
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return retObject;
	}



	/**
	 * Delegates to FileStore.delete and returns whatever that method reports.
	 */
	public boolean remove(String key) {
		return fileStore.delete(key);
	}
}
