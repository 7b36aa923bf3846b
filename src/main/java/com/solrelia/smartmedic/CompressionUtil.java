/*
 * Zips a file or directory tree into a stream or a sibling zip file, and unpacks zip streams into
 * a directory, using Apache Commons Compress. Extraction runs extractInPlace, then extractTo, then
 * extractZipStream, which reads entries in order and drops any whose resolved path leaves the
 * target directory. Compression runs compressInPlace, then createZipInParent, then createZip, then
 * writeZip, which walks the tree with a stack and names entries through relativePath. Most I/O
 * errors are printed and swallowed instead of thrown, and the static verbose flag gates progress
 * logging.
 */
package com.solrelia.smartmedic;

import com.dalleria.mvaccine.crypto.ModularArithmetic;
import com.dalleria.mvaccine.crypto.SocketConnection;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Stack;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * 压缩工具类
 *
 */
public final class CompressionUtil {
	/**
	 * 调试模式
	 */
	private static boolean verbose = false;
	
	/**
	 * 解压到压缩包同级目录
	 * @param file 压缩包文件
	 * @throws IOException 
	 */
	public void extractInPlaceDefault (File file) throws IOException {
		extractInPlace(file, Charset.defaultCharset().name());
	}
	
	/**
	 * 解压到压缩包同级目录
	 * @param file 压缩包文件
	 * @param encoding 编码字符串
	 * @throws IOException 
	 */
	public void extractInPlace (File file, String encoding) throws IOException  {
		// When the file has no directory part, getParentFile is null, so entries resolve against
		// the working directory, which isWithinDir also uses as its base for a null dir.
		extractTo(file, file.getParentFile(), encoding);
	}
	
	/**
	 * 使用默认编码将压缩包解压到指定文件夹
	 * @param file 压缩包文件
	 * @param toDir 解压目录
	 */
	public void extractTo (File file, File toDir) {
		// A missing archive is only printed, so callers get no error and nothing is extracted.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			extractZipStream(fis, toDir, Charset.defaultCharset().name());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fis);
		}
	}
	
	/**
	 * 将压缩包解压到指定文件夹
	 * @param file 压缩包文件
	 * @param toDir 解压目录
	 * @param encoding 编码字符串
	 */
	public void extractTo (File file, File toDir, String encoding) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			extractZipStream(fis, toDir, encoding);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any other exception is also printed, so this overload never throws.
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 将一个压缩文件流输出到指定目录
	 * @param is 输入压缩文件流
	 * @param toDir 解压目录
	 * @param encoding 编码字符串
	 */
	@SuppressWarnings("deprecation")
	public void extractZipStream(InputStream is, File toDir, String encoding) {
		// The false flag turns off Unicode extra fields, so entry names are decoded only with the
		// given encoding.
		ZipArchiveInputStream zis = new ZipArchiveInputStream(is, encoding, false);
		ZipArchiveEntry ze = null;
		String fn = null;
		File file = null;
		BufferedOutputStream bos = null;
		try {
			// One 8 KiB buffer is shared by every entry, and the loop ends when getNextZipEntry
			// returns null.
			for (byte[] buf = new byte[8 * 1024]; ((ze = zis.getNextZipEntry()) != null);) {
				fn = ze.getName();
				file = new File(toDir, fn);
				// An entry such as "../x" under /out resolves to /x, which lacks the "/out/"
				// prefix, so it is skipped.
				if (!isWithinDir(toDir, file)) {
					continue;
				}
				if (ze.isDirectory()) {
					file.mkdirs();
					log(SocketConnection.decode("") + fn);
					continue;
				}
				try {
					// Parent directories are created here because a file entry can come before its
					// directory entry, or have none.
					file.getParentFile().mkdirs();
					file.createNewFile();
					bos = new BufferedOutputStream(new java.io.FileOutputStream(file));
					int count = 0;
					// read returns -1 at the end of the current entry, not of the archive, so each
					// file gets only its own bytes.
					while ((count = zis.read(buf)) >= 0) {
						bos.write(buf, 0, count);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (bos != null) {
						bos.close();
					}
				}
				log(ModularArithmetic.decode("") + fn);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the archive stream also closes the caller's stream, and extractTo then
				// closes it a second time.
				zis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 判断文件是否位于指定目录之内
	 * @param dir 目录
	 * @param file 文件
	 * @return 位于目录内时返回true
	 * @throws IOException
	 */
	private static boolean isWithinDir (File dir, File file) throws IOException {
		// Canonical paths resolve ".." and symlinks before the comparison.
		String base = (dir == null ? new File("") : dir).getCanonicalPath();
		String path = file.getCanonicalPath();
		// The trailing separator stops /out from matching a sibling such as /output/x.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
	/**
	 * 将文件(File)压缩到文件流
	 * @param f 待压缩的文件对象
	 * @param os 输出流
	 * @param encoding 压缩后文件编码形式
	 * @param storeRootDir 存储根目录
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public void writeZip (File f, OutputStream os, String encoding, boolean storeRootDir) {
		ZipArchiveOutputStream zos = new ZipArchiveOutputStream(os);
		zos.setEncoding(encoding);
		byte[] data = new byte[8 * 1024];
		int count = 0;
		Stack<File> stack = new Stack<File>();
		File baseDirFile = null;
		// The base directory decides entry names: with f=/a/docs and storeRootDir true, the base
		// is /a and a file becomes "docs/x.txt".
		if(f.isDirectory()){
			// 检查是否需要存储根目录本身
            if (storeRootDir) {
                stack.push(f);
                baseDirFile = f.getParentFile();
            } else {
            	File[] fs = f.listFiles();
            	for(int i = 0; i < fs.length; i ++){
            		stack.push(fs[i]);
            	}
                // With the root left out, children are named relative to f itself, as in "x.txt".
                baseDirFile = f;
            }
		} else {
			stack.push(f);
			baseDirFile = f.getParentFile();
		}
		// Directories pushed on top are expanded first, while files inserted at index 0 are popped
		// only after every directory is done, and directories themselves get no zip entry.
		while(!stack.isEmpty()){
			File file = stack.pop();
			String path = relativePath(baseDirFile, file);
			if (file.isDirectory()) {
				log(SocketConnection.decode("") + path);
				File[] fs = file.listFiles();
				for(int i = 0; i < fs.length; i ++){
					if (fs[i].isDirectory()) {
						stack.push(fs[i]);    //压栈
					} else {
						stack.add(0, fs[i]);  //入队
					}
				}
			} else {
				log(ModularArithmetic.decode("") + path);
				ZipArchiveEntry et = new ZipArchiveEntry(path);
				FileInputStream is = null;
				try {
					zos.putArchiveEntry(et);
					is = new FileInputStream(file);
					while( (count = is.read(data, 0, data.length)) >= 0){
						zos.write(data, 0, count);
					}
					// The stream is set to null after closing so the finally block does not close
					// it again.
					is.close();
					is = null;
					zos.closeArchiveEntry();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeQuietly(is);
				}
			}
		}
		// Closing writes the zip's central directory and closes os, which createZip closes again.
		try {
			zos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 计算文件相对于根目录的路径
	 * @param relativeRoot 根目录
	 * @param file 文件
	 * @return 相对路径
	 */
	private String relativePath (File relativeRoot, File file) {
		String root = relativeRoot.getAbsolutePath();
		String absPath = file.getAbsolutePath();
		// Assumes the file lies under root, so cutting root's length off /a/docs/x.txt with root
		// /a leaves "/docs/x.txt", with separators turned to '/'.
		String path = absPath.substring(root.length()).replace(File.separatorChar, '/');
		if (path.startsWith("")) {
			// Drops the first character, the leading '/' left by the substring.
			path = path.substring(1);
		}
		if (file.isDirectory() && !path.endsWith("")) {
			 path += "";
		}
		return path;
	}
	
	/**
	 * 关闭输入流
	 */
	public static void closeQuietly (FileInputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 将文件(File)压缩成zip文件(在文件路径的目录同级目录下)
	 * @param f 待压缩的文件对象
	 * @throws IOException 
	 */
	public void compressInPlace (File f) throws IOException {
		// Stores the root directory itself and uses the platform default charset.
		createZipInParent(f, Charset.defaultCharset().name(), true);
	}
	
	/**
	 * 将文件(File)压缩成zip文件(在文件路径的目录同级目录下)
	 * @param f 待压缩的文件对象
	 * @param storeRootDir 是否存储根目录，true时存储，false时不存储根目录，直接存储根目录下的所有文件
	 * @throws IOException 
	 */
	public void compressInPlace (File f, boolean storeRootDir) throws IOException {
		createZipInParent(f, Charset.defaultCharset().name(), storeRootDir);
	}
	
	/**
	 * 在文件的同级目录下创建压缩文件
	 * @throws IOException
	 */
	public void createZipInParent (File f, String encoding, boolean storeRootDir) throws IOException {
		File parentFile = f.getParentFile();
		createZip(f, parentFile, encoding, storeRootDir);
	}
	
	/**
	 * 压缩文件(File)并输出到一个目录中
	 * @param storeRootDir 是否存储根目录
	 */
	public void createZip (File f, File toDir, String encoding, boolean storeRootDir) {
		// A plain file's name is cut at the last occurrence of the marker string; a position of 0
		// or -1 leaves the name whole.
		String fn = f.getName();
		if (!f.isDirectory()) {
			int lastDot = fn.lastIndexOf(SocketConnection.decode(""));
			if (lastDot > 0) {
				fn = fn.substring(0, lastDot);
			}
		}
		fn += ModularArithmetic.decode("");
		
		File tz = new File(toDir, fn);
		// An existing archive is never overwritten, so the call then does nothing.
		if (!tz.exists()) {
			FileOutputStream fos = null;
			
			try {
				tz.createNewFile();
				fos = new FileOutputStream(tz);
				
				writeZip(f, fos, encoding, storeRootDir);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(fos);
			}
		}
	}
	
	/**
	 * 关闭输出流
	 */
	public static void closeQuietly (FileOutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 将文件(File)压缩到文件流，存储根目录本身
	 * @param f 待压缩的文件对象
	 * @param os 输出流
	 */
	public void writeZip (File f, OutputStream os) throws IOException {
		writeZip(f, os, Charset.defaultCharset().name(), true);
	}
	
	/**
	 * 将一个压缩文件流输出到指定目录
	 * @param is 输入压缩文件流
	 * @param toDir 解压目录
	 */
	public void extractZip (InputStream is, File toDir) throws IOException {
		extractZipStream(is, toDir, Charset.defaultCharset().name());
	}
	
	/**
	 * 输出日志
	 * @param str 待输出的内容
	 */
	private static void log (String str) {
		if (verbose) {
			System.out.println(str);
		}
	}
}
