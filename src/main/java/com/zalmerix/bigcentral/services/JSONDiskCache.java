package com.zalmerix.bigcentral.services;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide cache of JSON responses, one file per URL, named by the MD5 of the full URL;
 * differing query strings get separate entries. initializeStore must run before any other call.
 * Logs name an entry by its hash, because the URL may carry the session token.
 */
public class JSONDiskCache {

    public static final long CACHE_EXPIRY_SHORT = 1800000L; // 30 minutes
    public static final long CACHE_EXPIRY_LONG = 86400000L; // 1 day
    private static final String TAG = JSONDiskCache.class.getSimpleName(); // $NON-NLS$
    private static final String CACHE_DIRECTORY_JSON = "json"; // $NON-NLS$
    private static JSONDiskCache sInstance;
    private File mCacheDirectory;
    private Md5FileNameGenerator mGenerator;

    public static JSONDiskCache getInstance() {
        if (sInstance == null) {
            sInstance = new JSONDiskCache();
        }

        return sInstance;
    }

    public void initializeStore(Context context) {
        // Support both internal and external storage
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mCacheDirectory = new File(context.getExternalCacheDir().getAbsolutePath() + "/" + CACHE_DIRECTORY_JSON); // $NON-NLS-N$
        } else {
            mCacheDirectory = new File(context.getCacheDir().getAbsolutePath() + "/" + CACHE_DIRECTORY_JSON); // $NON-NLS-N$
        }

        Log.v(TAG, "initializeStore mCacheDirectory = " + mCacheDirectory);

        // Attempt to create directory on device
        if (mCacheDirectory != null && !mCacheDirectory.exists()) {
            // A failed mkdirs is only logged; later reads miss and writes fail with a logged
            // IOException.
            if (!mCacheDirectory.mkdirs()) {
                Log.d("DiskCache", "Error creating cache directory"); // $NON-NLS-N$
            }
        }

        mGenerator = new Md5FileNameGenerator();
    }

    public JSONResponse getCachedResponse(String url, long expiry) {
        if (url == null) {
            return null;
        }

        String hash = mGenerator.generate(url);
        File file = new File(mCacheDirectory.getAbsoluteFile() + "/" + hash); // $NON-NLS-N$

        // Check that cached response hasn't expired
        if (System.currentTimeMillis() > file.lastModified() + expiry) {
            return null;
        }

        if (file.exists()) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                BufferedReader in = new BufferedReader(new FileReader(file));
                String line;
                while ((line = in.readLine()) != null) {
                    // Files come from JSONObject.toString, which emits no raw line breaks, so
                    // joining lines without separators loses nothing.
                    stringBuilder.append(line);
                }
                in.close();

                Log.d(TAG, "Cached response retrieved = " + hash); // $NON-NLS-N$
                // Cache hits are reported as status 200, so callers treat them like a fresh
                // successful response.
                return new JSONResponse(HttpStatus.SC_OK, new JSONObject(stringBuilder.toString()));
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Error reading cache = " + hash); // $NON-NLS-N$
            } catch (IOException e) {
                Log.e(TAG, "Error reading cache = " + hash); // $NON-NLS-N$
            } catch (JSONException e) {
                Log.e(TAG, "Error reading cache = " + hash);
            }
        }

        return null;
    }

    public void saveResponse(String url, JSONResponse response) {
        String hash = mGenerator.generate(url);
        File file = new File(mCacheDirectory.getAbsoluteFile() + "/" + hash); // $NON-NLS-N$

        try {
            // Overwrites any earlier entry, which also resets its age for the expiry check.
            // response.json must be non-null.
            FileWriter out = new FileWriter(file);
            out.write(response.json.toString());
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "Error writing cache = " + hash); // $NON-NLS-N$
        }
    }

    public void clearCache() {
        File[] children = mCacheDirectory.listFiles();
        // The directory may be missing, e.g. after the system cleared the cache
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Only direct children are removed, and delete() results are ignored.
            child.delete();
        }
    }
}
