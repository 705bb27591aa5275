package com.prilerex.advertisement.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	public static void deleteFile(String path)
	{
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Creates the file and any missing parent folders.
	 */
	public static File createFile(String path) throws IOException
	{
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		file.createNewFile();
		return file;
	}

	/**
	 * Copies every byte of in to out; neither stream is closed.
	 */
	public static void writeFile(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		out.flush();
	}
}
