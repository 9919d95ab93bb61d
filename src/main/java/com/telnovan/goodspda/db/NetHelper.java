/*
 * Static helpers that make HTTP calls and check connectivity, returning each response body as a
 * string. GETs, form POSTs and multipart uploads go through the Apache HttpClient, while
 * httpDoPost uses HttpURLConnection; the short wrappers fix the charset to UTF-8 or GBK. The
 * multipart uploads scale each given bitmap, encode it as JPEG and send it alongside string fields
 * under fixed part names, naming files from one timestamp per call. httpStringGet, httpDoPost,
 * httpObjectDoPost and postByBitmap log or swallow the failures they catch and return an empty
 * string, whereas both postByBitMap overloads let IOExceptions reach the caller. No state is
 * shared between calls.
 */
package com.telnovan.goodspda.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.telnovan.goodspda.common.Tools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class NetHelper {
	public static String DEBUG_TAG = "Hankook";

	public static String httpStringGet(String url) throws Exception {
		return httpStringGet(url, "UTF-8");
	}

	public static String httpStringPost(String url, String param) throws Exception {
		return httpDoPost(url, param, "UTF-8");
	}

	/**
	 * Same GET as httpStringGet, but the response body is decoded as GBK instead of UTF-8.
	 */
	public static String httpStringGetGBK(String url) throws Exception {
		return httpStringGet(url, "GBK");
	}

	public static Drawable loadImage(String url) {
		try {
			URL aURL = new URL(url);
			// Reads the URL's content and decodes it into a Drawable; a malformed URL or an IO
			// error is logged and yields null.
			return Drawable.createFromStream((InputStream) aURL.getContent(), "test");
		} catch (MalformedURLException e) {
			Log.e("exception", e.getMessage());
		} catch (IOException e) {
			Log.e("exception", e.getMessage());
		}
		return null;
	}


	public static String httpStringGet(String url, String enc) throws Exception {
		String result = "";
		try {
			// Connect and socket timeouts are both 5000 ms. enc only decodes the response body,
			// while the request header always declares UTF-8 text. Every failure, a timeout
			// included, is caught by the outer Throwable handler, so the caller gets an empty
			// string rather than an exception.
			try {
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.useragent", "android");
				HttpParams con = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(con, 5000);

				HttpConnectionParams.setSoTimeout(con, 5000);
				HttpGet httpget = new HttpGet();
				httpget.setHeader("Content-Type", "text/plain; charset=utf-8");
				httpget.setURI(new URI(url));
				HttpResponse response = httpClient.execute(httpget);
				// The body is read whatever the status code, so an error page comes back just like
				// a success.
				result = EntityUtils.toString(response.getEntity(),enc);
			} catch (ConnectTimeoutException e) {
				Log.i("test", "访问超时！！！！");
			}
		} catch (final Throwable t) {
		}
		return result;
	}

	/**
	 * param is sent as it stands, as bytes in the platform default charset, so it must already be
	 * URL-encoded key=value pairs joined by ampersands. The reply is always decoded as UTF-8.
	 */
	public static String httpDoPost(String httpPostUrl, String param, String enc) throws Exception {
		String resultData = "";
		URL url = null;

		try {
			url = new URL(httpPostUrl);
		} catch (MalformedURLException e) {
			Log.e(DEBUG_TAG, "MalformedURLException");
		}

		// A malformed URL leaves url null and falls through to return the empty string.
		if (url != null) {
			try {
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				
				// Output must be enabled before connect() for getOutputStream to accept the
				// request body.
				urlConn.setDoOutput(true);


				// 设置输入和输出流
				urlConn.setDoInput(true);
				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(true);
				// 设置连接超时时间
				urlConn.setConnectTimeout(5000);
				urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				// 开启连接
				urlConn.connect();

				DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
				out.write(param.getBytes());

				// 传送数据
				out.flush();
				out.close();
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "utf-8"));
				String inputLine = null;
				// readLine drops line terminators and each line gets a newline back, so a reply of
				// a CRLF b becomes "a\nb\n", always with a trailing newline when it is non-empty.
				while ((inputLine = reader.readLine()) != null) {
					resultData += inputLine + "\n";
				}
				reader.close();
				urlConn.disconnect();

				
			} catch(ConnectTimeoutException e){
				Log.i("test", "connecTimeoutExcption");
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(DEBUG_TAG, e.getMessage());
			} 
		} else {
			Log.e(DEBUG_TAG, "Url NULL");
		}
		// If an IOException hits partway through reading, the lines gathered so far are returned.
		return resultData;

	}

	// POST 请求
	public static String httpObjectDoPost(String httpPostUrl, List<NameValuePair> param) throws Exception {
		String resultData = "";
		try {
			HttpPost request = new HttpPost(httpPostUrl);
			// Each name-value pair is URL-encoded as UTF-8 into the request body.
			HttpEntity entity = new UrlEncodedFormEntity(param, "UTF-8"); // 设置将要处理的页面对应的表单实体内容
			request.setEntity(entity);
			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
 			// Only a 200 reply yields its body; any other status returns the empty string. The
 			// body is decoded with the charset the response declares, or the library default when
 			// it declares none.
 			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				resultData = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(DEBUG_TAG, e.getMessage());
		}
		return resultData;
	}

	public static boolean checkNetWorkStatus(Context context) {
		boolean netstatus = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected; no active network
		// gives false.
		if (netinfo != null && netinfo.isConnected()) {
			netstatus = true;
			Log.i("NetStatus", "The net was connected");
		} else {
			Log.i("NetStatus", "The net was bad!");
			netstatus = false;
		}
		return netstatus;
	}

	/**
	 * Up to four bitmaps, each skipped when null, go into the parts myImage, myImage1, myImage2
	 * and myImage3. Their filenames run from the timestamp plus _0.jpg to _3.jpg, all sharing the
	 * one timestamp taken below.
	 */
	public static String postByBitmap(String postUrl, Map<String, String> params, Bitmap bitmap1, Bitmap bitmap2,Bitmap bitmap3,Bitmap bitmap4)
			throws Exception {
		String resultString = "";
		try{
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(postUrl);
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		String currentTime=Tools.getCurrentTime();

		if (bitmap1 != null) {
			// Scaling to exactly 800x600 ignores the source aspect ratio, so a 1200x1600 portrait
			// comes out as an 800x600 landscape frame.
			Bitmap bmpCompressed = Bitmap.createScaledBitmap(bitmap1, 800,
					600, true);
			ByteArrayOutputStream bOutputStream1 = new ByteArrayOutputStream();
			if (bmpCompressed != null) {
				// If scaling gave null, data below is an empty array, but the part is still added.
				bmpCompressed.compress(Bitmap.CompressFormat.JPEG, 100,
						bOutputStream1);
			}

			byte[] data = bOutputStream1.toByteArray();
			entity.addPart("myImage", new ByteArrayBody(data, currentTime+"_0.jpg"));
		}
		
		if (bitmap2 != null) {
			Bitmap bmpCompressedbitmap1 = Bitmap.createScaledBitmap(bitmap2,
					800, 600, true);
			ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
			if (bmpCompressedbitmap1 != null) {
				bmpCompressedbitmap1.compress(Bitmap.CompressFormat.JPEG, 100,
						bOutputStream);
			}

			byte[] data = bOutputStream.toByteArray();
            entity.addPart("myImage1", new ByteArrayBody(data, currentTime+"_1.jpg"));

		}


		if (bitmap3 != null) {
			Bitmap bmpCompressedbitmap1 = Bitmap.createScaledBitmap(bitmap3,
					800, 600, true);
			ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
			if (bmpCompressedbitmap1 != null) {
				bmpCompressedbitmap1.compress(Bitmap.CompressFormat.JPEG, 100,
						bOutputStream);
			}

			byte[] data = bOutputStream.toByteArray();
            entity.addPart("myImage2", new ByteArrayBody(data, currentTime+"_2.jpg"));

		}


		if (bitmap4 != null) {
			Bitmap bmpCompressedbitmap1 = Bitmap.createScaledBitmap(bitmap4,
					800, 600, true);
			ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
			if (bmpCompressedbitmap1 != null) {
				bmpCompressedbitmap1.compress(Bitmap.CompressFormat.JPEG, 100,
						bOutputStream);
			}

			byte[] data = bOutputStream.toByteArray();
            entity.addPart("myImage3", new ByteArrayBody(data, currentTime+"_3.jpg"));

		}
		
		// Entries with a null key are skipped, and a field whose body cannot be built is dropped
		// silently. A null params map throws here and ends in the outer catch, returning the empty
		// string.
		for (Map.Entry<String, String> entry1 : params.entrySet()) {
			if (entry1.getKey() != null) {
				try {
					entity.addPart(entry1.getKey(), new StringBody(entry1.getValue(), Charset.forName("UTF-8")));
				} catch (Exception e) {

				}
			}
		}

		httpPost.setEntity(entity);
		HttpResponse response = httpClient.execute(httpPost, localContext);
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getEntity().getContent(), "UTF-8"));
		int ch;
		StringBuilder s = new StringBuilder();

		// Reads the reply one character at a time as UTF-8 until end of stream, whatever the
		// status code.
		while ((ch = reader.read()) != -1) {
			s = s.append((char) ch);
		}
		resultString = s.toString();
		
		}catch(Exception e){
			// resultString is set only after the full read, so any exception leaves it empty and
			// the empty string is logged and returned.
			Log.v("uploadByBitmap", e.getMessage());
			e.printStackTrace();
		}
		Log.i("post_back", resultString);
		return resultString;
	}


	/**
	 * Works like postByBitmap but with two images scaled to 800x640 and no catch at all, so IO
	 * failures and field-building errors reach the caller.
	 */
	public  static String postByBitMap(String url, Map<String, String> params,Bitmap bitmap1,Bitmap bitmap2) throws IOException {
		String resultData = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext context = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity multiEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		String currentTime=Tools.getCurrentTime();
		if (bitmap1 != null) {
			Bitmap bmpCompressed = Bitmap.createScaledBitmap(bitmap1, 800,
					640, true);
			ByteArrayOutputStream bOutputStream1 = new ByteArrayOutputStream();
			if (bmpCompressed != null) {
				bmpCompressed.compress(Bitmap.CompressFormat.JPEG, 100,
						bOutputStream1);
			}

			byte[] data = bOutputStream1.toByteArray();
			multiEntity.addPart("myImage", new ByteArrayBody(data, currentTime+"_0.jpg"));
		}
		
		if (bitmap2 != null) {
			Bitmap bmpCompressedbitmap1 = Bitmap.createScaledBitmap(bitmap2,
					800, 640, true);
			ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
			if (bmpCompressedbitmap1 != null) {
				bmpCompressedbitmap1.compress(Bitmap.CompressFormat.JPEG, 100,
						bOutputStream);
			}

			byte[] data = bOutputStream.toByteArray();
			multiEntity.addPart("myImage1", new ByteArrayBody(data, currentTime+"_1.jpg"));

		}



		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey() != null) {
				multiEntity.addPart(entry.getKey(), new StringBody(
						entry.getValue(), Charset.forName("UTF-8")));
			}
		}
		httpPost.setEntity(multiEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost,
				context);
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(httpResponse.getEntity()
						.getContent(), "UTF-8"));
		int ch;
		StringBuilder s = new StringBuilder();

		while ((ch = reader.read()) != -1) {
			s = s.append((char) ch);
		}
		resultData = s.toString();

		return resultData;
	}


    /**
     * Single-image variant that loads the picture from a file path. Default decode options mean
     * the full-size image is decoded before it is scaled to 800x640.
     */
    public static String postByBitMap(String url, Map<String, String> params,String imagePath) throws IOException {
        String resultData = "";
        HttpClient httpClient = new DefaultHttpClient();
        HttpContext context = new BasicHttpContext();
        HttpPost httpPost = new HttpPost(url);
        MultipartEntity multiEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);

        String currentTime=Tools.getCurrentTime();
        if (imagePath != null) {
        	BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath,options);
			
            // A path that cannot be decoded gives a null bitmap, and the myImage part is then sent
            // with zero bytes rather than left out.
            Bitmap bmpCompressed = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, 800,
                    640, true);
            ByteArrayOutputStream bOutputStream1 = new ByteArrayOutputStream();
            if (bmpCompressed != null) {
                bmpCompressed.compress(Bitmap.CompressFormat.JPEG, 100,
                        bOutputStream1);
            }

            byte[] data = bOutputStream1.toByteArray();
            multiEntity.addPart("myImage", new ByteArrayBody(data, currentTime+"_0.jpg"));
        }


        // Fields are added after the image part in map iteration order, and entries with a null
        // key are skipped.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null) {
                multiEntity.addPart(entry.getKey(), new StringBody(
                        entry.getValue(), Charset.forName("UTF-8")));
            }
        }
        httpPost.setEntity(multiEntity);
        HttpResponse httpResponse = httpClient.execute(httpPost,
                context);
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(httpResponse.getEntity()
                        .getContent(), "UTF-8"));
        int ch;
        StringBuilder s = new StringBuilder();

        while ((ch = reader.read()) != -1) {
            s = s.append((char) ch);
        }
        resultData = s.toString();

        return resultData;
    }
}
