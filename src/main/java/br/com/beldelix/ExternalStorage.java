package br.com.beldelix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Static helpers that write downloaded, asset or raw-resource bytes to files on the device.
 */
public class ExternalStorage {
	
	/**
	 * Downloads the content of the URL and saves it to a file on the device.
	 * 
	 * @param fileurl (URL of the file to be downloaded)
	 * @param append true to append to an existing file, false to write only if a new file could be created
	 * @param path (directory of the file)
	 * @param filename (file name. Example: myfile.xml)
	 * @param context
	*/
	public static void writeDataFromUrl(String fileurl, boolean append,String path,String filename,Activity context) throws Exception {
		URL myfileurl =null;
		ByteArrayBuffer baf = null;
		HttpURLConnection conn = null;
		try{
			myfileurl= new URL(fileurl);
		}
		catch(MalformedURLException e){
		      e.printStackTrace();
		      throw e;
	   }
		try{
		conn = (HttpURLConnection)myfileurl.openConnection();
		conn.setDoInput(true);
		conn.setConnectTimeout(100000);
		conn.connect(); 
		int length = conn.getContentLength();
		System.out.println("total length.."+length);
			
				// The body of an HTTP 200 answer is read whatever its Content-Length, which is -1
				// when unknown, as in a chunked answer.
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					// 1000 is only the starting capacity, and the buffer grows as bytes are
					// appended.
					baf = new ByteArrayBuffer(1000);
					int current = 0;
				   	// Reads one byte per call. The BufferedInputStream keeps this from reaching
				   	// the socket for every byte.
				   	while((current = bis.read()) != -1){
				   		try{
				   			baf.append((byte) current);
				   		}
				   		catch(Exception ex){
				   			System.out.println("buffer Problem");
					   		ex.printStackTrace();
					   		throw new Exception("@@@ memory problem ");	
					   		}
					}
				   	bis.close();
				} 
			}
			catch (IOException e) {
				System.out.println("HttpURLConnection");
				e.printStackTrace();	
				throw e;
			 }
				 
			 // the downloaded content is in the buffer, now write it to the file
			 try{
				   // Only an HTTP 200 response is written to disk.
				   if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				   {
					   // append and save on the device file
					   String filePath=path+"/"+filename;
					   File file =new File(filePath);
					   //i am trying to see whether file existed
					   boolean existed=false;
					   try
					   {
						   if(append){
							   existed=file.exists();
						   }
						   else
						   {
							   // createNewFile returns false when the file already exists, so in
							   // overwrite mode an existing file is left untouched.
							   existed= file.createNewFile();
						   }
					   }
					   catch(IOException ex)
					   {
						   System.out.println("@@@ existed  file :" + filePath);
						   throw ex;
					   }
					   // Combined with the inner test this reduces to existed. Append mode writes
					   // only to a file that already exists, and overwrite mode writes only to a
					   // file it has just created.
					   if(append||existed)
					   {
						   if(!append||existed){
							   try
							   {
								   // The second argument picks appending (true) or truncating
								   // (false).
								   FileOutputStream foutstream = new FileOutputStream(file,append);
								   try {
									   foutstream.write(baf.toByteArray());
								   } finally {
									   foutstream.close();
								   }
							   }
							   catch(Exception ex)
							   {
								   System.out.println("error in closing! "+ex);
								   ex.printStackTrace();
								   throw ex;
							   }
						   }
						} 
				} //end if 
			}

			 catch (Exception ex) {
					// Any failure while writing reaches the caller only as this generic exception.
					throw new Exception("@@@ I/O problem ");	
			}
	}
	
	
	/**
	 * Copies a file from the assets to external storage unless the file already exists.
	 * 
	 * @param activity
	 * @param path (Path directory. Example: /resources/)
	 * @param name (File name description. Example: styles.css)
	 */
	public static void writeDataFromAssets(Activity activity, String path, String name) throws Exception, OutOfMemoryError {
		// path is appended directly to the storage root, so it must begin with "/", as in
		// /resources/.
		String DiretorioSD = Environment.getExternalStorageDirectory().getAbsolutePath() + path;
		String NomeDoArquivoSD = DiretorioSD + '/' + name;

		// An existing copy is never replaced, so a changed asset with the same name is not copied
		// again.
		if(!new File(NomeDoArquivoSD).exists()) {
			byte[] buffer = null;
			InputStream fIn = activity.getAssets().open(name);
			try {
				buffer = new byte[fIn.available()];
				new DataInputStream(fIn).readFully(buffer);
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
				throw error;
			} finally {
				fIn.close();
			}
			File myFile = new File(NomeDoArquivoSD);
			// Missing parent directories are created first, so createNewFile and the output stream
			// have somewhere to write.
			myFile.getParentFile().mkdirs();
			myFile.createNewFile();

			FileOutputStream save = new FileOutputStream(NomeDoArquivoSD);
			try {
				save.write(buffer);
				save.flush();
			} finally {
				save.close();
			}

			// Asks the media scanner to index the new file.
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + DiretorioSD + name)));
			Utils.garbageCollector();
		}
	}
	
	
	/**
	 * Copies a raw resource to external storage unless the file already exists.
	 * 
	 * @param activity
	 * @param resId (raw resource id)
	 * @param path (Path directory. Example: /resources/)
	 * @param name (File name description. Example: styles.css)
	 */
	public static void writeDataFromRaw(Activity activity, int resId, String path, String name) throws Exception, OutOfMemoryError {
		// Same flow as writeDataFromAssets, but the source is a raw resource.
		String DiretorioSD = Environment.getExternalStorageDirectory().getAbsolutePath() + path;
		String NomeDoArquivoSD = DiretorioSD + '/' + name;

		if(!new File(NomeDoArquivoSD).exists()) {
			byte[] buffer = null;
			InputStream fIn = activity.getResources().openRawResource(resId);
			try {
				buffer = new byte[fIn.available()];
				new DataInputStream(fIn).readFully(buffer);
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
				throw error;
			} finally {
				fIn.close();
			}
			File myFile = new File(NomeDoArquivoSD);
			myFile.getParentFile().mkdirs();
			myFile.createNewFile();

			FileOutputStream save = new FileOutputStream(NomeDoArquivoSD);
			try {
				save.write(buffer);
				save.flush();
			} finally {
				save.close();
			}

			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + DiretorioSD + name)));
			Utils.garbageCollector();
		}
	}
}
