/*
 * Stores a Java object in a file by standard object serialization and reads it back. Writing skips
 * an existing file unless overwrite is asked for. Both directions print failures rather than
 * throwing, so callers only see an unchanged file or a null result.
 */
package com.ixreria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java对象序列化工具类
 * 
 *  
 * 
 */
public class SerializeManager {

    // 将对象序列化到本地文件
    public static void writeObject(Object object, String filePath) {
        // Uses DEFAULT_COVER, so an existing file is left untouched and the call returns silently.
        writeObject(object, filePath, DEFAULT_COVER);
    }

    // 是否覆盖已存在的文件
    private static final boolean DEFAULT_COVER = false;

    public static void writeObject(Object object, String filePath, boolean isCover) {
        ObjectOutputStream out = null;
        File file = new File(filePath);
        if (file.exists() && !isCover) {
            return;
        }
        try {
            // The object and everything it references must be Serializable; otherwise writeObject
            // throws an IOException, which is printed here.
            out = new ObjectOutputStream(new FileOutputStream(filePath));
            out.writeObject(object);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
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

    // 从本地文件获取对象序列化后结果
    public static Object readObject(String filePath) {
        // Returns null when the file is missing, cannot be read or holds a class not on the
        // classpath; callers cast the result themselves.
        Object object = null;
        File file = new File(filePath);
        if (!file.exists()) {
            return object;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(filePath));
            object = in.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }

}
