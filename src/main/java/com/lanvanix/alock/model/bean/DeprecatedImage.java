/*
 * Reads and writes a legacy single-file image container. Its layout is a big-endian 4-byte info
 * length and that many info bytes, then a 4-byte thumbnail length and the PNG thumbnail bytes,
 * then the raw resource up to end of file. Paths for which ImageHandleCompat.isNewHandle is true
 * are looked up through MediaDataProvider instead. encode and updateEncodeBitmap write to
 * encodePath + ".tmp" and rename it into place. decode, decodeImage and decodeResource skip the
 * length-prefixed sections they do not need. Most failures are caught, printed and returned as
 * null or false.
 */
package com.lanvanix.alock.model.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.CrashReportConfig;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.database.MediaDataProvider;
import com.lanvanix.alock.model.handle.ImageHandleCompat;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类的作用为兼容旧版
 */
public class DeprecatedImage {

	/**
	 * These pick the section decode returns: the info block, the thumbnail block, or everything
	 * after both.
	 */
	public static final int DECODE_TYPE_INFO = 1;
	public static final int DECODE_TYPE_THUMBNAIL = 2;
	public static final int DECODE_TYPE_RESOURCE = 3;

	/**
	 * For a legacy folder, the file to decode is the first ".alocker" entry that listFiles
	 * returns. The title comes from the folder name. Returns null when listFiles gives null or no
	 * match, or when decoding fails; a null from decodeImage throws on the next line and is caught
	 * below.
	 */
	public static Image decodeFolderImage(String filePath) {
		Image image = null;
		if(ImageHandleCompat.isNewHandle(filePath)) {
			image = MediaDataProvider.getInstance().queryImageByPath(filePath);
		} else {
			File f = new File(filePath);
			File[] imageSrc = f.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String s) {
					if(s.endsWith(".alocker")) {
						return true;
					}
					return false;
				}
			});
			if(imageSrc != null && imageSrc.length > 0) {
				try {
					String decodePath = imageSrc[0].getPath();
					image = decodeImage(decodePath);
					image.title = f.getName();
					image.path = decodePath;
					image.decodePath = decodePath;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return image;
	}

	public static Image decodeImage(String filePath) {
		Image image = null;
		// For a legacy file, only the info section is read and parsed as JSON. An empty section or
		// a JSONException yields null.
		if(ImageHandleCompat.isNewHandle(filePath)) {
			image = MediaDataProvider.getInstance().queryImageByPath(filePath);
		} else {
			byte[] infoContent = decode(filePath, DECODE_TYPE_INFO);
			if (infoContent != null && infoContent.length > 0) {
				try {
					JSONObject info = new JSONObject(new String(infoContent));
					if (info != null) {
						image = new Image();
						image.decodePath = filePath;
						image.parse(info);
					}
				} catch (JSONException e) {
					image = null;
					e.printStackTrace();
				}
			}
		}
		return image;
	}

	@Deprecated
	public static boolean encode(Image image, String encodePath) {
		if (TextUtils.isEmpty(encodePath)) {
			return false;
		}
		DataOutputStream dos = null;
		DataInputStream dis = null;
		ByteArrayOutputStream baos = null;
		boolean result = false;
		FileUtil.createDir(encodePath);
		String tempPath = encodePath + ".tmp";
		try {
			// 文件格式：信息长度 + 信息，缩略图长度 + 缩略图，原始资源
			dos = new DataOutputStream(new FileOutputStream(tempPath));
			byte[] infoBytes = image.getEncode();
			// For example, a 120-byte info block is written as the int 120 and then those 120
			// bytes, so the thumbnail length starts at offset 124.
			dos.writeInt(infoBytes.length);
			dos.write(infoBytes, 0, infoBytes.length);

			Bitmap bitmap = image.getThumbnail();
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			baos.flush();
			byte[] bitBytes = baos.toByteArray();
			if (bitBytes != null && bitBytes.length > 0) {
				dos.writeInt(bitBytes.length);
				dos.write(bitBytes);

				int indexSize = 0;
				byte[] buffer = new byte[2048 - 2];
				// The resource at image.path is copied unchanged and has no length prefix, so
				// readers take everything after the thumbnail.
				dis = new DataInputStream(new FileInputStream(image.path));
				int count = 0;
				while ((count = dis.read(buffer, 0, buffer.length)) > 0) {
					dos.write(buffer, 0, count);
					indexSize++;
					// indexSize resets only after it passes 10, so the stream is flushed after
					// every 11th chunk.
					if(indexSize > 10) {
						indexSize = 0;
						dos.flush();
					}
				}
				dos.flush();

				File tempFile = new File(tempPath);
				File encodeFile = new File(encodePath);
				// The result of the rename becomes the return value, so encodePath only takes the
				// name once the whole file is written.
				result = tempFile.renameTo(encodeFile);
			}
		} catch (Throwable e) {
			FileUtil.deleteFile(tempPath);
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Deprecated
	public static byte[] decode(String filePath, int decodeType) {
		byte[] result = null;
		DataInputStream dis = null;
		ByteArrayOutputStream baos = null;
		try {
			dis = new DataInputStream(new FileInputStream(filePath));
			baos = new ByteArrayOutputStream();
			byte[] temp;
			int indexSize = 0;
			switch (decodeType) {
				case DECODE_TYPE_INFO:
					temp = new byte[dis.readInt()];
					dis.read(temp, 0, temp.length);
					result = temp;
					break;
				case DECODE_TYPE_THUMBNAIL:
					// The info length is read first so the info block can be skipped to reach the
					// thumbnail length.
					int infoLen = dis.readInt();
					dis.skipBytes(infoLen);
					temp = new byte[dis.readInt()];
					dis.read(temp, 0, temp.length);
					result = temp;
					break;
				// Both length-prefixed sections are skipped, then the rest of the file is gathered
				// in baos.
				case DECODE_TYPE_RESOURCE:
					int infoLen1 = dis.readInt();
					dis.skipBytes(infoLen1);
					int bitLen = dis.readInt();
					dis.skipBytes(bitLen);

					int count = 0;
					byte[] buffer = new byte[2048];
					while ((count = dis.read(buffer, 0, buffer.length)) > 0) {
						baos.write(buffer, 0, count);
						indexSize++;
						if (indexSize > 10) {
							indexSize = 0;
							baos.flush();
						}
					}
				// The resource case has no break and continues here, where result takes the
				// gathered bytes. An unknown decodeType also lands here and returns an empty
				// array.
				default:
					baos.flush();
					result = baos.toByteArray();
					break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Deprecated
	public static boolean updateEncodeBitmap(String encodePath, Bitmap thumbnail, Bitmap bitmap) {
		DataOutputStream dos = null;
		ByteArrayOutputStream baos1 = null;
		ByteArrayOutputStream baos2 ;

		boolean result = false;
		String tempPath = encodePath + ".tmp";
		try {
			byte[] bitBytes = null;

			dos = new DataOutputStream(new FileOutputStream(tempPath));
			byte[] infoBytes = decodeImage(encodePath).getEncode();
			dos.writeInt(infoBytes.length);
			dos.write(infoBytes, 0 , infoBytes.length);

			baos1 = new ByteArrayOutputStream();
			thumbnail.compress(Bitmap.CompressFormat.PNG, 100, baos1);
			baos1.flush();
			bitBytes = baos1.toByteArray();
			if (bitBytes != null && bitBytes.length > 0) {
				dos.writeInt(bitBytes.length);
				dos.write(bitBytes);
			} else {
				// An empty thumbnail PNG returns at once. The finally block still closes baos1 and
				// dos.
				return false;
			}

			baos2 = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos2);
			baos2.flush();
			bitBytes = baos2.toByteArray();
			if(bitBytes != null && bitBytes.length > 0) {
				// The resource section now holds the PNG of bitmap, whatever format it had before.
				dos.write(bitBytes);
				File srcFile = new File(encodePath);
				String bckFilePath = encodePath + ".bck";
				String tmpFilePath = encodePath + ".tmp";
				File bckFile = new File(bckFilePath);
				File tmpFile = new File(tmpFilePath);
				// The original is moved to ".bck" and the temp file is moved into its place, then
				// the backup is deleted. If the second rename fails, the backup is renamed back
				// and the temp file deleted. If the first rename fails, result stays false.
				if(srcFile.renameTo(bckFile)) {
					if(tmpFile.renameTo(srcFile)) {
						FileUtil.deleteFile(encodePath + ".bck");
						result = true;
					} else {
						new File(encodePath + ".bck").renameTo(new File(encodePath));
						FileUtil.deleteFile(tmpFilePath);
					}
				}
			}
		} catch (Exception e) {
			FileUtil.deleteFile(tempPath);
			e.printStackTrace();
		} finally {
			if (baos1 != null) {
				try {
					baos1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Deprecated
	public static boolean decodeResource(String defaultFilePath, String decodePath) {
		boolean result = false;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			FileUtil.createDir(decodePath);
			dis = new DataInputStream(new FileInputStream(defaultFilePath));
			dos = new DataOutputStream(new FileOutputStream(decodePath));
			// Skips the info section and then the thumbnail section, the same way the resource
			// case of decode does.
			int infoLen = dis.readInt();
			dis.skipBytes(infoLen);
			int bitmapLen = dis.readInt();
			dis.skipBytes(bitmapLen);
			int indexSize = 0, count = 0;
			byte[] buffer = new byte[2048];
			while ((count = dis.read(buffer, 0, buffer.length)) > 0) {
				dos.write(buffer, 0, count);
				indexSize++;
				if(indexSize > 10) {
					indexSize = 0;
					dos.flush();
				}
			}
			dos.flush();
			result = true;
		} catch (Throwable e) {
			e.printStackTrace();
			CrashReportConfig.uploadException(LockerApp.getInstance(), "decode_error_old", e);
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
