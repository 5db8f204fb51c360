/*
 * Provides static helpers for file sizes, copying, deleting, reading and writing text, listing by
 * suffix, and splitting or joining files in chunks. splitFile cuts a file into numbered pieces
 * under AppStorage.backupPath on a thread pool. concatFilesParallel writes name-sorted pieces back
 * at fixed offsets of one target. Both return before their worker threads finish.
 * removeOldLogFiles keeps the leading files of its array that fit in 5 MiB, so the input order
 * decides what survives, such as the newest-first order from listFilesBySuffixes. Most I/O
 * failures are logged or printed and not rethrown, so callers learn of them only through return
 * values.
 */
package app.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.callhistory.db.CallHistoryDb;
import lib.util.ExceptionUtil;
import me.syvovik.app.im.log.TZLog;

public class FileUtil{
	private static final String TAG = "FileUtil";

	/**
	 * Picks the largest power-of-1024 unit the size reaches and prints two decimals: 1536 takes
	 * the K branch as 1536/1024 = 1.5, giving "1.50K". The "#" pattern drops a leading zero, so 0
	 * gives ".00B", and the decimal mark follows the default locale.
	 */
	public static String formatSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/** Same as formatSize: the size in B, K, M or G with two decimals. */
	public static String formatFileSize(long size) {
		return formatSize(size);
	}

	/**
	 * The folder that holds one conversation's media files, AppStorage.messagePath followed by the
	 * conversation user id and a slash. The folder is created when missing.
	 */
	public static String getConversationDir(String conversationUserId) {
		String dir = AppStorage.messagePath + conversationUserId + "/";
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return dir;
	}

	/**
	 * Streams src into dst in 1 KiB blocks, creating or truncating dst. Any failure is only
	 * logged, so a partial dst can remain and the caller gets no signal.
	 */
	public static void copyFile(File src, File dst) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} catch (Exception ex) {
			TZLog.e(TAG, "copy exception = " + ExceptionUtil.getStackTrace(ex));
		} finally {
			// Each stream is closed in its own try, so a failed close of the input still lets the
			// output close.
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	public static void copyFileByPath(String srcPath, String dstPath) {
		File src = new File(srcPath);
		File dst = new File(dstPath);

		copyFile(src, dst);
	}

	/**
	 * Sends regular files to deleteFile and anything else that exists to deleteDirectory. Null,
	 * empty or missing paths, and any exception, give false.
	 */
	public static boolean deletePath(String path) {
		boolean flag = false;
		try{
			if (path == null || path.isEmpty())
				return false;
	        File file = new File(path);
	        // 判断目录或文件是否存在
	        if (!file.exists()) {
	        	TZLog.d("DTClearCacheTask", "delete, but file not exist");
	            return false;
	        } else {
	            if (file.isFile()) {
	                return deleteFile(path);
	            } else {
	                return deleteDirectory(path);
	            }
	        }
		}catch(Exception e){
			TZLog.d("DTClearCacheTask", "delete, e:" + e.toString());
		}
		return flag;

	}

	/**
	 * 删除目录及目录下的文件
	 * @param dirPath 要删除的目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public static boolean deleteDirectory(String dirPath) {
	    //如果dir不以文件分隔符结尾，自动添加文件分隔符
	    if (!dirPath.endsWith(File.separator)) {
	        dirPath = dirPath + File.separator;
	    }
	    File dirFile = new File(dirPath);
	    //如果dir对应的文件不存在，或者不是一个目录，则退出
	    if (!dirFile.exists() || !dirFile.isDirectory()) {
	        return false;
	    }
	    boolean flag = true;
	    //删除文件夹下的所有文件(包括子目录)
	    File[] files = dirFile.listFiles();
	    // listFiles gives null when the directory cannot be read; that counts as failure and
	    // nothing is deleted.
	    if (files == null) return false;
	    // Deletion stops at the first child that fails, so a false result can leave the tree
	    // partly removed, with the children before the failing one already gone.
	    for (int i = 0; i < files.length; i++) {
	        //删除子文件
	        if (files[i].isFile()) {
	            flag = deleteFile(files[i].getAbsolutePath());
	            if (!flag) break;
	        } //删除子目录
	        else {
	            flag = deleteDirectory(files[i].getAbsolutePath());
	            if (!flag) break;
	        }
	    }
	    if (!flag) return false;
	    //删除当前目录
	    if (dirFile.delete()) {
	        return true;
	    } else {
	        return false;
	    }
	}

	/**
	 * 删除单个文件
	 * @param   filePath    被删除文件的文件名
	 * @return 文件删除成功返回true，否则返回false
	 */
	public static boolean deleteFile(String filePath) {
	    // Returns false for directories and missing paths, so it never removes a folder.
	    File file = new File(filePath);
	    if (file.isFile() && file.exists()) {
	        return file.delete();
	    }
	    return false;
	}

	public static boolean fileExists(String path) {
		if (path == null || path.isEmpty())
			return false;
		File f = new File(path);
		return f.exists();
	}

	/**
	 * Appends "\n" after every line, so any text ends with a newline and "\r\n" endings become
	 * "\n". An empty file gives "" and read errors give null. FileReader decodes with the platform
	 * default charset.
	 */
	public static String readFileToString(File readFile) {
		String content = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(readFile));
			StringBuffer sbf = new StringBuffer();
			String tempStr = null;
			while ((tempStr = reader.readLine()) != null) {
				tempStr += "\n";
				sbf.append(tempStr);

			}
			content = sbf.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	/**
	 * 按照文件后缀进行过滤
	 */
	public static File[] listFilesBySuffixes(String folderPath,
			final ArrayList<String> suffixes) {
		// Returns null when folderPath is not a directory or cannot be listed. Otherwise it
		// returns entries, directories included, whose name ends with one of the suffixes
		// (compared case-sensitively), sorted newest first.
		File fileDir = new File(folderPath);
		File fileNames[] = null;
		if (fileDir.isDirectory()) {
			fileNames = fileDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File file, String name) {
					// An empty suffix list accepts no entry.
					boolean res = false;
					for (int i = 0; i < suffixes.size(); i++) {
						res = name.endsWith(suffixes.get(i));
						if (res) {
							return res;
						}
					}
					return res;
				}
			});

			if (fileNames == null)
				return null;

			/* 按照日期排序 */
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			// The property set above is process-wide, not limited to this sort. If the sort
			// throws, the error is logged and the array is returned in whatever order the sort
			// left it.
			try {
				java.util.Arrays.sort(fileNames, new Comparator<File>() {
					public int compare(File f1, File f2) {
						// The long difference is reduced to -1, 0 or 1, so large gaps cannot
						// overflow an int result. A later date sorts first: times 200 and 100 give
						// diff 100 and return -1.
						long diff = f1.lastModified() - f2.lastModified();
						if (diff > 0)
							return -1;
						else if (diff < 0)
							return 1;
						return 0;
					}

				});
			} catch (Exception e) {
				TZLog.e(TAG, " sort file list  exception " + e.toString());
			}

		}
		return fileNames;
	}

	/**
	 * Unlike listFilesBySuffixes, matching ignores case and directories are dropped. A missing or
	 * unreadable folder gives an empty list, never null, and the order is whatever listFiles
	 * returns.
	 */
	public static ArrayList<File> listFilesWithSuffix(String folderPath, final String suffix) {
		File fileDir = new File(folderPath);
		File fileNames[] = fileDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				if (filename.toLowerCase().endsWith(suffix.toLowerCase())) {
					return true;
				}
				return false;
			}
		});

		ArrayList<File> filterFileList = new ArrayList<File>();
		if (fileNames == null)
			return filterFileList;
		for (File filterFile : fileNames) {
			if (filterFile.isFile()) {
				filterFileList.add(filterFile);
			}
		}

		return filterFileList;
	}

	/**
	 * Get the directory size
	 */
	public static long getDirectorySize(File dir) {
		// Adds file lengths recursively through subfolders. A folder that cannot be listed, or a
		// plain file passed as dir, adds 0.
		File[] files = dir.listFiles();
		if (files == null)
			return 0;
		long dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			long size = 0;
			if (files[i].isDirectory()) {
				size = getDirectorySize(files[i]);
			} else {
				size = files[i].length();
			}
			dirSize += size;
		}
		return dirSize;
	}

	/** 
	 * 取得文件大小 
	 */
	public static long getFileSize(File file) {
		long size = 0;
		if (file.exists())
			size = file.length();
		else
			size = 0;
		return size;
	}

	/**
	 * 按照文件大小进行文件过滤
	 */
	public static File[] limitFilesBySize(File[] fileList, long size) {
		// Keeps the leading files whose running total stays within size and stops at the first
		// that would exceed it, so array order decides what is kept. With sizes 3M, 1.5M, 1M and a
		// 5M limit, totals 3M and 4.5M pass, 5.5M stops, and two files come back. A first file
		// larger than the limit is still returned alone, so only an empty input gives an empty
		// result.
		if (null == fileList) {
			return null;
		}
		ArrayList<File> resList = new ArrayList<File>();
		long sizeTotal = 0;
		for (int i = 0; i < fileList.length; ++i) {
			TZLog.d(TAG, "name = " + fileList[i].getName() + "; size = " + formatSize(fileList[i].length()));
			sizeTotal += fileList[i].length();
			if (sizeTotal <= size) {
				TZLog.d(TAG, "add file name = " + fileList[i].getName());
				resList.add(fileList[i]);
			} else {
				TZLog.d(TAG, "size exceed files = " + resList.size());
				if (resList.size() == 0)
					resList.add(fileList[i]);
				break;
			}
		}

		return resList.toArray(new File[resList.size()]);
	}

	/**
	 * 从文件列表中尽可能多的选出跨度大的文件
	 */
	public static File[] pickSpreadFiles(File[] fileList) {
		if (fileList == null)
			return null;

		int len = fileList.length;
		// Arrays of seven or fewer come back as the same array object.
		if (len <= 7)
			return fileList;

		// 判断文件个数，如果文件个数小于一个阈值不要进行过滤操作，因为基本已经是最小的文件集合了

		ArrayList<File> resList = new ArrayList<File>();

		// Walks the list in its given order and keeps every file until seven distinct days have
		// been seen. A day change is measured against the date of the last file that opened a new
		// day, so only adjacent runs are grouped. Ten files dated A, A, B, C, D, E, F, G, G, H
		// reach count 7 at the first G and return eight files.
		long preDate = fileList[0].lastModified();

		int minDays = 7;

		resList.add(fileList[0]);
		int count = 1;
		for (int i = 1; i < len; i++) {
			long curLastDate = fileList[i].lastModified();
			long startTime = CallHistoryDb.getStartOfDayMillis(preDate);
			long endTime = CallHistoryDb.getEndOfDayMillis(preDate);
			// 判断当前文件日期和preDate是否相同天
			boolean inPreDate = (curLastDate >= startTime && curLastDate <= endTime);
			if (!inPreDate) {
				// 当前文件日期和preDate不同天
				count++;
				resList.add(fileList[i]);
				preDate = curLastDate;

			} else {
				// Same-day files are kept as well; both branches add, and only the day counter
				// differs.
				resList.add(fileList[i]);
			}

			if (count >= minDays)
				break;
		}

		return resList.toArray(new File[resList.size()]);
	}

	/**
	 * Adds a separator only when path1 lacks a trailing one. path2 is appended as given, so a
	 * leading separator in it doubles up: "a/" and "/b" give "a//b".
	 */
	public static String joinPath(String path1, String path2) {
		String resPath = null;
		if (!path1.endsWith(File.separator)) {
			resPath = path1 + File.separator + path2;
		} else {
			resPath = path1 + path2;
		}
		return resPath;
	}

	public static void concatFilesParallel(String fileDir, String suffix,
			int chunksize, String newPath) throws IOException {
		// Pieces are matched by suffix ignoring case and ordered by name, so piece i lands at
		// offset chunksize * i. Names must therefore sort in chunk order, as splitFile's
		// zero-padded "-001" numbering does.
		ArrayList<File> fileList = listFilesWithSuffix(fileDir, suffix);
		if (fileList.size() == 0)
			return;
		Collections.sort(fileList, new FileNameComparator());
		RandomAccessFile fis = new RandomAccessFile(newPath, "rw");
		// Pre-sizing assumes every piece but the last is exactly chunksize bytes. Three pieces
		// with chunksize 1000 and a 400-byte last piece give 2400 bytes and offsets 0, 1000 and
		// 2000.
		fis.setLength((fileList.size() - 1) * chunksize
				+ fileList.get(fileList.size() - 1).length());
		fis.close();

		int threadNum1 = fileList.size();
		int threadNum2 = threadNum1 * 3;

		// The core size equals the piece count, so each copier starts on its own new thread
		// instead of waiting in the queue.
		ThreadPoolExecutor threadPool = new ThreadPoolExecutor(threadNum1,
				threadNum2, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
						threadNum1 * 2));
		for (int i = 0; i < fileList.size(); i++) {
			long offset = chunksize * i;
			threadPool.execute(new FileChunkCopier(offset, newPath, fileList
					.get(i)));
		}
		// shutdown does not wait, so this returns while pieces may still be copying; the target is
		// complete only after every copier finishes.
		threadPool.shutdown();
	}

	public static void removeOldLogFiles(File[] listFiles) {
		TZLog.d(TAG, "removeOldLogFiles, all log size = " + (null == listFiles ? 0 : listFiles.length));
		if(null == listFiles || 0 == listFiles.length) {
			return;
		}
		ArrayList<File> fileList = new ArrayList<File>();

		// Names that split into exactly seven dash-separated parts, names holding the fixed
		// marker, voe.zip and log.zip are left alone. Names containing "_0.zip" are deleted at
		// once and kept out of the size budget.
		for (int i = 0; i < listFiles.length; ++i) {
			String filename = listFiles[i].getName();
			String[] splits = filename.split("-");
			if (splits.length == 7) {
				TZLog.d(TAG, "removeOldLogFiles, exclude log:" + filename);
				continue;
			}
			if (filename.contains("Elrania")) {
				TZLog.i(TAG, "removeOldLogFiles, exclude log: " + filename);
				continue;
			}
			if("voe.zip".equalsIgnoreCase(filename)) {
				TZLog.d(TAG, "removeOldLogFiles, exclude log:" + filename);
				continue;
			}
			if("log.zip".equalsIgnoreCase(filename)) {
				TZLog.d(TAG, "removeOldLogFiles, exclude log:" + filename);
				continue;
			}
			if(filename.contains("_0.zip")) {
				TZLog.d(TAG, "removeOldLogFiles delete the obselete file " + filename);
				if(listFiles[i].isFile()) {
					listFiles[i].delete();
				}
				continue;
			}
			fileList.add(listFiles[i]);
		}

		File[] legalFiles = fileList.toArray(new File[fileList.size()]);

		for(int i = 0; i < legalFiles.length; ++i) {
			File f = legalFiles[i];
			TZLog.d(TAG, "removeOldLogFiles, legal file:" + f.getName());
		}

		// 5 * 1024 * 1024 = 5,242,880 bytes.
		final long maxUploadDirSize = 5l * 1024l * 1024l; // 5M
		File[] resFiles = limitFilesBySize(legalFiles, maxUploadDirSize);
		if(null == resFiles) return;
		// Files after the prefix that limitFilesBySize keeps are deleted, so array order decides
		// the survivors. With legal sizes 2M, 2M, 2M in that order, the first two (4M) stay and
		// the third is deleted.
		if(legalFiles.length == resFiles.length) {
			return;
		}else{
			int len = resFiles.length;
			TZLog.d(TAG, "start to remove " + len);
			for (int i = len; i < legalFiles.length; ++i) {
				if(legalFiles[i].isFile()) {
					TZLog.i(TAG, "removeOldLogFiles, will delete old file:" + legalFiles[i].getName());
					legalFiles[i].delete();
				}
			}
		}
	}

	/**
	 * Orders files by name ignoring case, the order concatFilesParallel relies on to place pieces.
	 */
	public static class FileNameComparator implements Comparator<File> {

		@Override
		public int compare(File object1, File object2) {
			return object1.getName().compareToIgnoreCase(object2.getName());
		}

	}

	/**
	 * Writes one whole source file into the target starting at offset. Each task opens its own
	 * RandomAccessFile, so parallel tasks keep separate seek positions, and "rw" creates the
	 * target if it is missing.
	 */
	public static class FileChunkCopier implements Runnable {
		public String targetPath;
		public long offset;
		public File sourceFile;

		public FileChunkCopier(long offset, String targetPath, File sourceFile) {
			this.offset = offset;
			this.targetPath = targetPath;
			this.sourceFile = sourceFile;
		}

		@Override
		public void run() {
			try {
				RandomAccessFile writer = new RandomAccessFile(targetPath, "rw");
				try {
					writer.seek(offset);
					FileInputStream fis = new FileInputStream(sourceFile);
					byte[] fileBytes;
					try {
						// The buffer is sized from available() and filled by a single read call.
						fileBytes = new byte[fis.available()];
						fis.read(fileBytes);
					} finally {
						fis.close();
					}
					writer.write(fileBytes);
				} finally {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the content's bytes in the platform default charset, replacing any existing file. A
	 * null or empty path does nothing, and every other failure, a null content included, is
	 * dropped silently.
	 */
	public static void writeStringToFile(String content, String destFilePath) {
		if (destFilePath == null || destFilePath.isEmpty())
			return;
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(destFilePath));
			out.write(content.getBytes());
			out.flush();
		} catch (Throwable e) {
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static List<String> splitFile(String originalPath,
			final int chunkSize) throws IOException  {
		List<String> fileList = new ArrayList<String>();
		File file = new File(originalPath);
		// 2500 bytes with chunkSize 1000 give ceil(2.5) = 3 pieces at offsets 0, 1000 and 2000,
		// the last 500 bytes long. The pool is sized from this count, so the source must be
		// non-empty: zero pieces make the pool construction throw IllegalArgumentException.
		int chunksNum = (int) Math.ceil((file.length() / (double) chunkSize));
		int threadNum1 = chunksNum;
		int threadNum2 = threadNum1 * 3;
		ThreadPoolExecutor threadPool = new ThreadPoolExecutor(threadNum1,
				threadNum2, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
						threadNum1 * 2));
		for (int i = 0; i < chunksNum; i++) {
			// Every ".dat" in the name is removed and a three-digit piece number added, so "x.dat"
			// becomes "x-001.dat", "x-002.dat" and so on. The padding keeps name order equal to
			// piece order up to 999 pieces.
			String filename = file.getName().replace(".dat", "");
			filename = filename + "-" + String.format("%03d", i + 1) + ".dat";
			File fileR_dir = null;
			fileR_dir = new File(AppStorage.backupPath);
			if (!fileR_dir.exists()) {
				fileR_dir.mkdirs();
			}

			String pathTarget = AppStorage.backupPath + File.separator
					+ filename;
			File splitFile = new File(pathTarget);

			// An existing piece of the same name is reused; FileChunkReader truncates and rewrites
			// it.
			if (!splitFile.exists()) {
				splitFile.createNewFile();
			}

			threadPool.execute(new FileChunkReader(chunkSize, i * chunkSize,
					splitFile.getAbsolutePath(), file));

			fileList.add(splitFile.getAbsolutePath());
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Returns right after shutdown, so the listed pieces may still be empty or partly written.
		threadPool.shutdown();
		return fileList;
	}

	/**
	 * Copies up to chunkSize bytes from sourceFile at offset into outputPath with one read call.
	 * The last piece is shorter, and an offset at or past the end reads -1 and leaves the output
	 * file empty.
	 */
	public static class FileChunkReader implements Runnable {
		public int chunkSize;
		public int offset;
		public String outputPath;
		public File sourceFile;

		public FileChunkReader(int chunkSize, int offset, String outputPath,
				File sourceFile) {
			this.offset = offset;
			this.chunkSize = chunkSize;
			this.outputPath = outputPath;
			this.sourceFile = sourceFile;
		}

		@Override
		public void run() {
			try {
				RandomAccessFile reader = new RandomAccessFile(sourceFile, "r");
				try {
					byte[] buffer = new byte[chunkSize];
					reader.seek(offset);
					int readLen = reader.read(buffer);
					OutputStream out = new FileOutputStream(outputPath);
					try {
						if (readLen > 0)
							out.write(buffer, 0, readLen);
						out.flush();
					} finally {
						out.close();
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
