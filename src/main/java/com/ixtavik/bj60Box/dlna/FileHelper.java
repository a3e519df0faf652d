/*
 * Static helpers around java.io.File for checking, opening, creating, deleting and writing files,
 * and for reading their size and modification time. Most failures come back as false, null or 0
 * rather than as exceptions, so callers must check return values. The stream version of writeFile
 * uses deleteDirectory to clear whatever sits at the target path and createDirectory to make the
 * parent directory before copying. The only shared state is the constant TAG used for error
 * logging.
 */
package com.ixtavik.bj60Box.dlna;

import com.ixtavik.cbox.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件访问辅助类, Android端使用。
 *
 */
public class FileHelper {
	private static final String TAG = FileHelper.class.getSimpleName();

    /** 写入文件缓存大小 */
    private static final int FILE_BUFFER_SIZE = 50 * 1024;

    /**
     * 判断文件是否存在.
     *
     * @param filePath
     *            文件的绝对路径。
     */
    public static boolean fileIsExist(String filePath) {
        boolean isExist = false;
        // A null or empty path counts as not existing.
        if ((filePath != null) && (filePath.length() >= 1)) {
            File file = new File(filePath);
            if (file.exists()) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * 打开指定文件的输入流, 文件不存在或打开失败时返回null
     *
     * @param filePath
     *            文件的绝对路径。
     */
    public static InputStream readFile(String filePath) {
        InputStream inputStream = null;
        // The caller owns any returned stream and must close it; null means a null path, a missing
        // file or an open failure, which cannot be told apart because the exception is swallowed.
        if (filePath == null) {
            return inputStream;
        }

        try {
            // 文件存在时才打开
            if (fileIsExist(filePath)) {
                File file = new File(filePath);

               inputStream = new FileInputStream(file);
            }

        } catch (Exception ex) {
        }

        return inputStream;
    }

    /**
     * 创建目录.
     */
    public static boolean createDirectory(String fullPathName) {
        boolean bRet = false;

        if (fullPathName == null) {
            return false;
        }

        File file = new File(fullPathName);
        // An existing path counts as success even when it is a regular file rather than a
        // directory.
        if (file.exists()) {
            bRet = true;
        } else {
            bRet = file.mkdirs();
        }

        return bRet;
    }

	/**
	 * Deletes depth-first: children, including subdirectories through recursion, go first so the
	 * final delete meets an empty directory; a plain file is deleted directly. Only that final
	 * delete decides the result, so a child that could not be removed shows up as false here.
	 */
	public static boolean deleteDirectory(String filePath) {
		boolean flag = false;		
		
		if(filePath != null) {
			File file = new File(filePath);
			if(file != null && file.exists()) {
				if(file.isDirectory()) {
					File[] files = file.listFiles();					
					// listFiles can return null on an I/O error, so the null check keeps the loop
					// from throwing.
					for(int i = 0; files != null && i < files.length; i++) {
						if(files[i].isDirectory()) {
							deleteDirectory(files[i].getAbsolutePath());
						} else {
							files[i].delete();
						}
					}					
				}
				flag = file.delete();
			}
		}
		
		return flag;
	}
    
    /**
     * Copies inputStream into filePath, replacing whatever is there, and leaves the stream open.
     * Copying stops at end of stream or once length bytes are written; no read asks for more than
     * is left. A length of zero or less never matches, so the whole stream is copied.
     */
    public static boolean writeFile(String filePath, InputStream inputStream, int length) {
        boolean result = false;
        FileOutputStream fileOutputStream = null;
        File tempFile = null;
        
        do {
            if ((filePath == null) || (filePath.length() < 1)) {
                Log.e(TAG, "Invalid param." + " filePath: " + filePath);
                break;
            }
            try {
                tempFile = new File(filePath);
                // 判断文件是否存在，若存在则删除
                if (tempFile.exists()) {
                    // Clears an old file or whole directory tree so that createNewFile below can
                    // succeed.
                    deleteDirectory(filePath);
                }
                
	            // Takes the parent from the last "/": "/sdcard/a/b.txt" gives "/sdcard/a". A path
	            // without "/" makes substring throw, and the catch below turns that into false.
	            String filePathTmp = filePath.substring(0, filePath.lastIndexOf("/"));
	            boolean flagDirPath = createDirectory(filePathTmp);
	            if (!flagDirPath) {
	                Log.e(TAG, "createDirectory fail path = " + filePathTmp);
	                break;
	            }
	            
	            boolean flag = tempFile.createNewFile();
	            if (flag == false) {
	                Log.e(TAG, "createNewFile fail filePath = " + filePath);
	                break;
	            }
                fileOutputStream = new FileOutputStream(tempFile);
                byte[] buf = new byte[1024];
                int len = 0;
                int tmpLen = 0;
                // Each read is capped at what is left: with length 2500 the reads ask for 1024,
                // 1024, then 452, and the loop stops once tmpLen reaches 2500.
                len = inputStream.read(buf, 0, length > 0 ? Math.min(buf.length, length - tmpLen) : buf.length);
                while (-1 != len) {
                    fileOutputStream.write(buf, 0, len);
                    tmpLen += len;
                    // If the stream ends before length bytes, the loop exits on -1 and the result
                    // is still true.
                    if (tmpLen == length) {
                        break;
                    }
                    len = inputStream.read(buf, 0, length > 0 ? Math.min(buf.length, length - tmpLen) : buf.length);
                }
                fileOutputStream.flush();
                result = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                result = false;
                if (null != tempFile) {
                    tempFile.delete();
                    tempFile = null;
                }
            } finally {
        		// Only the output stream is closed here; the input stream stays open for the
        		// caller.
        		if (null != fileOutputStream) {
        			try {
                        fileOutputStream.close();
                        fileOutputStream = null;
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		}
            }
        } while (false);
		return result;
    }

    /**
     * 写入文件 内容fileContent覆盖.
     */
    public static boolean writeFile(String filePath, String fileContent) {
        // False selects overwrite, not append.
        return FileHelper.writeFile(filePath, fileContent, false);
    }

    /**
     * 写入文件.
     */
    public static boolean writeFile(String filePath, String fileContent, boolean bContinue) {
        boolean result = false;

        do {
            // Empty content is rejected with false, so this cannot be used to truncate a file to
            // zero length.
            if ((filePath == null) || (fileContent == null) || (filePath.length() < 1)
                    || (fileContent.length() < 1)) {
                break;
            }

            try {
                File tempFile = new File(filePath);
                // 判断文件是否不存在，则需要先创建文件
                if ((tempFile.exists()) || (true == tempFile.createNewFile())) {
                    // bContinue true appends to the existing content; try-with-resources closes
                    // the writer even when write throws.
                    try (BufferedWriter output = new BufferedWriter(new FileWriter(tempFile, bContinue))) {
                        output.write(fileContent);
                        output.flush();
                    }
                    
                    result = true;
                }
            } catch (IOException ex) {
            }

        } while (false);

        return result;
    }

    /**
     * 获取文件大小.
     */
    public static long getFileSize(String filePath) {
        // A null or missing path gives 0, the same as an empty file.
        long fileSize = 0;
        if (filePath != null) {
            File file = new File(filePath);
            if (file != null) {
                if (file.exists()) {
                    fileSize = file.length();
                }
            }
        }
        return fileSize;
    }

    /**
     * 获取文件修改时间.
     */
    public static long getFileModifyTime(String filePath) {
        long modifyTime = 0;
        if (filePath != null) {
            File file = new File(filePath);
            if (file != null) {
                if (file.exists()) {
                	// lastModified is in milliseconds since the epoch; a missing file gives 0.
                	modifyTime = file.lastModified();
                }
            }
        }
        return modifyTime;
    }
}
