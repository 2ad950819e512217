/*
 * Static file helpers: an existence check, reading a stream into bytes, writing bytes to a path,
 * making a folder under the path LocalPathStr.getSDPath builds, and recursive delete. IOExceptions
 * are printed and not rethrown, so a failed read or write reaches callers as a normal return.
 */
package cn.pelrezo.zomcomreport.model.common_class;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地文件处理
 */
public class MyFile {

    public static boolean fileIsExists(String path) {
        // exists() is true for folders as well as files.
        return path != null && new File(path).exists();
    }

    /**
     * 读完输入流,不关闭流
     */
    public static byte[] getBytesFromInput(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        try {
            // On a read error the bytes gathered so far are still returned, so the result may be
            // partial.
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * 写入文件,目录不存在时创建
     */
    public static void fileWriteToLocal(String path, byte[] data) {
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // FileOutputStream truncates an existing file first, then the whole array is written
            // in one call.
            out.write(data);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 在应用存储目录下创建文件夹,如"/report"
     */
    public static void creatFileDir(Context context, String dirName) {
        File dir = new File(LocalPathStr.getSDPath(context, dirName));
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 删除文件,或连同内容删除文件夹;不存在时什么也不做
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles gives null on an IO error, and that case is skipped.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete cannot remove a folder that still has
                    // content.
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}
