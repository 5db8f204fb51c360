/*
 * Writes a zip archive to the target file from the given paths, recursing into directories. Entry
 * names are built from the parent directory names joined with "/". compress opens the stream,
 * passes an empty prefix for each top-level path, and closes the stream in finally. Any exception
 * is wrapped in a RuntimeException. Paths that don't exist are skipped silently.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor {

    // 压缩的目标文件
    public File target;

    /**
     * 创建目标文件对象
     * @param fileName 指定要压缩的目标
     */
    public ZipCompressor(String fileName) {
        // Only a File object is made here. The file is opened in compress, which overwrites any
        // existing content.
        target = new File(fileName);
    }

    /**
     * 添加要压缩的目录或文件
     * @param zos ZipOutputStream对象，压缩文件的输出流对象
     * @param pathName String 表示要压缩的目录或文件
     */
    public final void addEntry(File file, ZipOutputStream zos, String pathName) {
        // Both branches log the entry path to standard output before dispatching.
        if (file.isDirectory()) {
            System.out.println("压缩："+pathName+file.getName());
            addDirectory(file, zos, pathName); //要压缩的是目录，则处理目录
        } else {
            System.out.println("压缩："+pathName+file.getName());
            addFile(file, zos, pathName); //要压缩的是文件，则处理文件
        }
    }

    /**
     * 把参数指定的文件压缩
     * @param pathName String 表示要压缩的目录或文件
     */
    public void compress(String... pathName) {
        try {
            //创建Zip输出流，并把目标设定成刚才指定的目标文件
            FileOutputStream fos = new FileOutputStream(target);
            CheckedOutputStream cos = new CheckedOutputStream(fos, new CRC32());
            ZipOutputStream zos = new ZipOutputStream(cos);
            try {
                //对指定的每一项进行处理
                for(int i = 0; i < pathName.length; i++) {
                    // The empty prefix makes each path's own name the first segment. For example,
                    // compress("/x/logs") gives entries such as "logs/a.txt" and "logs/sub/b.txt".
                    addEntry(new File(pathName[i]), zos, "");
                }
            } finally {
                // Closing the ZipOutputStream finishes the archive and closes the wrapped streams
                // beneath it.
                zos.close();//处理完所有的文件后，关闭流
            }
        } catch(Exception e) {
             throw new RuntimeException(e);
        }
    }

    /**
     * 把目录压缩
     * @param dir File 要压缩的目录
     * @param zos ZipOutputStream对象，压缩文件的输出流对象
     * @param pathName String 要压缩的目录名称
     */
    public final void addDirectory(File dir, ZipOutputStream zos, String pathName) {
        if (!dir.exists()) {
            return;
        }
        //获得压缩目录中的文件和子目录列表
        File[] files = dir.listFiles();
        // Each child gets a prefix extended by this directory's name and "/". Directories add no
        // entry of their own, so empty ones don't appear in the archive.
        for (int i = 0; i < files.length; i++) {
            //递归处理每个子目录或文件
            addEntry(files[i], zos, pathName + dir.getName() + "/");
        }
    }

    /**
     * 把文件压缩
     * @param file File 要压缩的文件
     * @param zos ZipOutputStream对象，压缩文件的输出流对象
     * @param parentPath String 条目的父路径
     */
    public final void addFile(File file, ZipOutputStream zos, String parentPath) {
        if (!file.exists())
            return;
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            try {
                //打开要压缩的文件，并建立压缩文件条目，加到压缩输出流中
                zos.putNextEntry(new ZipEntry(parentPath + file.getName()));
                byte data[] = new byte[8192];
                int count;
                // Copies the file in 8192-byte chunks until read returns -1.
                while ((count = bis.read(data, 0, 8192)) != -1) {
                    zos.write(data, 0, count); //压缩输出
                }
            } finally {
                bis.close(); //关闭
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
