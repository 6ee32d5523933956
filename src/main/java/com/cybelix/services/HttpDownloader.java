/*
 * Fetches resources over HTTP with HttpURLConnection and either returns them as text, saves them
 * to a local path, or saves and decodes them as a Bitmap. downLoadFile and downImage both open the
 * URL's input stream and hand it to writeFile, which copies it to disk; they close that input
 * stream themselves in finally, while writeFile closes only its output stream. Failures are logged
 * rather than thrown, and surface as a partial string, a negative status code or a null result
 * depending on the method.
 */
package com.cybelix.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixreria.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

    private static final String TAG = "=====HttpDownloader=====";

	/**
	 * Reads the response line by line and joins the lines with no separator, so line breaks are
	 * dropped; on any exception the lines already read are returned, or an empty string when
	 * nothing was read.
	 */
	public static String downLoadText(String url_) { 
		StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null; 

        try {               
            URL url = new URL(url_); 
            HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
            
            bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream())) ;  
            
            String line = "";  
            
            while ((line = bufferedReader.readLine()) != null) { 

                stringBuffer.append(line); 
                
            } 
            return stringBuffer.toString(); 
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
        	try {
        		if (bufferedReader != null) {        			
        			bufferedReader.close();
        		}
			} catch (IOException e) {
                Log.e(TAG, e.toString());
			}
        }       
        
        return stringBuffer.toString(); 
	} 
	
	/**
	 * Takes a local file path despite the parameter name; File.delete reports failure by returning
	 * false, which is ignored, so a missing file is skipped without notice.
	 */
	public static void deleteFile(String url_) {
		
		try {
			File file = new File(url_);
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns 0 on success, -3 for a null or empty argument, -1 when writeFile fails and -2 when
	 * opening the URL or stream throws IOException, which includes a malformed URL; for -1 and -2
	 * the local file is deleted so no partial copy remains.
	 */
	public static int downLoadFile(String netUrl, String localUrl) {
        if (null == netUrl || null == localUrl || netUrl.equals("") || localUrl.equals("")) {
            return -3;
        }

        Log.d(TAG, "netUrl=[%s] localUrl=[%s]", netUrl, localUrl);

		InputStream inputStream = null; 
		
		// Never changed below, so reaching the final return means success.
		int returnValue = 0;

        try {
			URL url = new URL(netUrl);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            inputStream = urlConn.getInputStream();
            
            File resultFile = writeFile(localUrl, inputStream, netUrl);
            
            if (resultFile == null) {            	
            	deleteFile(localUrl);
            	return -1;
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            deleteFile(localUrl);
            return -2;            
		} finally {
        	try {
        		if (inputStream != null) {
        			inputStream.close();
        		}
			} catch (IOException e) {
                Log.e(TAG, e.toString());
			}
		}
        return returnValue; 
	}
	
	/**
	 * Returns null for null or empty arguments, when writeFile fails or on IOException; otherwise
	 * the result of decoding the saved file, which BitmapFactory also gives as null when the bytes
	 * are not a decodable image.
	 */
	public static Bitmap downImage(String netUrl, String localUrl) { 
        if (null == netUrl || null == localUrl || netUrl.equals("") || localUrl.equals("")) {
            return null;
        }

        Log.d(TAG, "netUrl=[%s] localUrl=[%s]", netUrl, localUrl);
		Bitmap bitmap = null; 
		InputStream inputStream = null; 

        try {
			URL url = new URL(netUrl);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            inputStream = urlConn.getInputStream(); 
            
            File resultFile = writeFile(localUrl, inputStream, netUrl);

            if (resultFile == null) {            	
            	return null;
            } 

            // The stream has been consumed by writeFile, so decode from the saved file
            bitmap = BitmapFactory.decodeFile(resultFile.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
		} finally {
        	try {
        		if (inputStream != null) {
        			inputStream.close();
        		}
			} catch (IOException e) {
                Log.e(TAG, e.toString());
			}
		}

        return bitmap;
	}
	
	/**
	 * Copies inStream into fileAddress in 1024-byte chunks, creating or truncating the file, and
	 * returns the File, or null on any open or write error; the caller keeps ownership of inStream
	 * and must close it.
	 */
	public static File writeFile(String fileAddress, InputStream inStream, String srcFileName) {
		OutputStream outputStream = null; 
        File file = new File(fileAddress);

        try {
        	outputStream = new FileOutputStream(file);
        	byte buffer[] = new byte[1024];
            long fileLength = 0;  
            
            while (true) {
            	int n = inStream.read(buffer);
                // read returns -1 only at end of stream; any other count, including a short read,
                // is written as exactly n bytes.
                if (n == -1) {
                	break;
                }                              
                outputStream.write(buffer, 0, n);
                fileLength += n;  
            }
            
            outputStream.flush();  	
		
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
            return null; 
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return null; 
        } finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
		}

		return file;
	}
}
