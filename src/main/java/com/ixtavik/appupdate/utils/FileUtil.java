package com.ixtavik.appupdate.utils;

import com.ixtavik.appupdate.io.BufferedRandomAccessFile;

import java.io.File;
import java.io.IOException;

 /**
 * file related
 */
public final class FileUtil {


    /**
     * create dir
     *
     * @param downloadPath downlaoddir
     */
    public static void createDirDirectory(String downloadPath) {
        // mkdirs also creates any missing parent directories; its result is ignored, so a failed
        // creation is not reported here.
        File file = new File(downloadPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    /**
     * create RandomAccessFile
     *
     * @param downloadPath downlaoddir
     * @param fileName     filename
     */
    public static BufferedRandomAccessFile createRAFile(String downloadPath, String fileName) {
        // Stays null when opening throws IOException, so callers must check for null before use.
        BufferedRandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new BufferedRandomAccessFile(createFile(downloadPath, fileName), "rwd");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return randomAccessFile;
    }
    
  
   /**
     * create File
     *
     * @param downloadPath downloaddir
     * @param fileName     filenam
     */
    public static File createFile(String downloadPath, String fileName) {
        // Only builds the path; nothing is created on disk.
        return new File(downloadPath, fileName);
    }

    /**
     * Determine whether the file exists
     *
     * @param downloadPath downloaddir
     * @param fileName     filename
     */
    public static boolean fileExists(String downloadPath, String fileName) {
        File file = new File(downloadPath, fileName);
        return file.exists();
    }
    

    /**
     * delete file
     *
     * @param downloadPath downloaddir
     * @param fileName     filename
     */
    public static boolean delete(String downloadPath, String fileName) {
        File file = new File(downloadPath, fileName);
        // False when the file is absent or cannot be removed.
        return file.delete();
    }

}
