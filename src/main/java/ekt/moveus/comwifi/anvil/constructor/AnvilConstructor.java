/*
 * Reads a JSON bootstrap document as text and parses it into a JSONObject. construct chooses the
 * source: when AnvilApplication reports a zip load it reads dist/menu.json under external storage,
 * otherwise the bundled raw bootstrap resource, and either value of the source string leads to
 * that same resource. Read failures are printed and turn into a null result rather than an
 * exception, while malformed JSON still throws JSONException.
 */
package ekt.moveus.comwifi.anvil.constructor;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import ekt.moveus.comwifi.AnvilApplication;
import ekt.moveus.comwifi.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AnvilConstructor {
	private static final String TAG = "AnvilConstructor";
	private Activity mActivity = null;
	private String mSource = "local";
	
	public AnvilConstructor(Activity act, String source) {
		mActivity = act;
		mSource = source;
	}
	
	public JSONObject construct() throws IOException, JSONException {

		String settings = null;
		try {
		  if(AnvilApplication.isLoadedFromZip())
		  {
			  settings = getBoostrapFromDist(mActivity.getBaseContext());
		  }else{
				if("dev".equalsIgnoreCase(mSource)) {
					settings = getBootstrap(mActivity.getBaseContext(),R.raw.bootstrap );
				} else {
					settings = getBootstrap(mActivity.getBaseContext(), R.raw.bootstrap);
				}
		  }
		  
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Null arises when the dist file is absent or its read failed, so callers must handle a
		// null object.
		if(settings == null) return null;
		
		return new JSONObject(settings);
	}

	/**
	 * Joins lines with no separator, so line breaks are dropped; JSON tolerates this because
	 * whitespace between tokens is optional.
	 */
	public String getBootstrap(Context context,int resourceId) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(context
				.getResources().openRawResource(resourceId)));
		String line;
		StringBuilder buffer = new StringBuilder();
		try {
			while ((line = in.readLine()) != null)
				buffer.append(line);
		} finally {
			in.close();
		}
		return buffer.toString();
	}
	
	public String getBoostrapFromDist(Context c) throws IOException {
		File bootstrap = new File(Environment.getExternalStorageDirectory() + "/dist/menu.json");
		if(bootstrap.exists()){
			FileInputStream strm = new FileInputStream(bootstrap);
			try {
				return convertStreamToString(strm);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{strm.close();  }
		} 
		
		return null;
	}
	
	/**
	 * Appends a newline after every line, so the result ends with one; closing the reader also
	 * closes the passed stream.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) {
	      sb.append(line).append("\n");
	    }
	    reader.close();
	    return sb.toString();
	}
}
