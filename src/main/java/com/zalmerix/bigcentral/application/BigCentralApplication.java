/*
 * Sets up app-wide services when the process starts. It creates the external cache folders for
 * images and videos, configures the shared image loader to cache in memory and under the images
 * folder, starts the TestFlight library, and initialises the JSON disk cache. The folder paths are
 * kept and exposed through getters for other code.
 */
package com.zalmerix.bigcentral.application;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.services.JSONDiskCache;
import com.testflightapp.lib.TestFlight;

import java.io.File;

public class BigCentralApplication extends Application {
	
	/**
	 * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000, which still fits in int
	 * arithmetic before widening to long.
	 */
	public static final long REGISTRATION_EXPIRY_TIME_MS 			= 7 * 24 * 60 * 60 * 1000;
	public static final String PREF_JOB_FILTER_LIST					= "PrefList";
	public static final String PREF_JOB_FILTER_TYPES				= "PrefType";
	public static final String PREF_JOB_FILTER_SALARY				= "PrefSalary";
	public static final String PREF_NEWS_READ_IDS					= "PrefReadNewsIds";
	public static final String PREF_VIDEO_HOWTO_REMIND				= "PrefVideoHowtoRemind";


	private String mPathImages;
	private String mPathVideos;

	@Override
	public void onCreate() {
		super.onCreate();

		// Both folders are created up front so that the loader's disc cache below can write into
		// the images one.
		mPathImages = getApplicationContext().getExternalCacheDir() + "/images";
		mPathVideos = getApplicationContext().getExternalCacheDir() + "/videos";

		(new File(mPathVideos)).mkdirs();
		(new File(mPathImages)).mkdirs();
		
		// init universal image loader
		DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
		displayOptionsBuilder.cacheInMemory(true);
		displayOptionsBuilder.cacheOnDisc(true);
		displayOptionsBuilder.resetViewBeforeLoading(true);
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory
		// but dropping alpha.
		displayOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		displayOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		DisplayImageOptions displayOptions = displayOptionsBuilder.build();
		
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
		config.memoryCache(new WeakMemoryCache());
		// The disc cache is capped at 1024 × 1024 × 50 = 52,428,800 bytes (50 MB).
		config.discCache(new TotalSizeLimitedDiscCache(new File(mPathImages), 1024 * 1024 * 50));
		config.discCacheFileNameGenerator(new Md5FileNameGenerator());
		config.defaultDisplayImageOptions(displayOptions);
		config.threadPoolSize(3);
		ImageLoaderConfiguration configuration = config.build();
		ImageLoader.getInstance().init(configuration);
		
		TestFlight.takeOff(this, getString(R.string.config_testflight));
		
		JSONDiskCache.getInstance().initializeStore(getApplicationContext());
	}

	public String getPathImages() {
		return mPathImages;
	}

	public String getPathVideos() {
		return mPathVideos;
	}

}
