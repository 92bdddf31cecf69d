/*
 * Runs a home-screen widget that shows up to six entity thumbnails in a row and the details of one
 * selected entity. A system update or a refresh tap starts a fetch through a WidgetController
 * built with this provider, and the results come back to onEntitiesSuccess or onEntitiesError, the
 * WidgetControllerView callbacks. On success the raw JSON and the anchor entity id are saved in a
 * per-widget SharedPreferences file, which a later thumbnail tap (an ACTION_IMAGE broadcast) reads
 * back to rebuild the list and select the tapped column. Every change is written into a fresh
 * RemoteViews and pushed with updateAppWidget, so each push must carry its visibility, images and
 * click handlers again. Thumbnails arrive through image loads whose listeners push the same
 * RemoteViews once more.
 */
package com.zalmerix.bigcentral.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageNonViewAware;
import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.activity.SplashActivity;
import com.zalmerix.bigcentral.controllers.WidgetController;
import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.models.Status;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.util.CommunicationUtility;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class BigCentralAppWidget extends AppWidgetProvider implements
		WidgetController.WidgetControllerView {
	/**
	 * Number of thumbnail columns in the layout; forwards fills at most this many, counting from
	 * the position after the anchor.
	 */
	private static final int NUM_IMAGE_COLS = 6;
	/**
	 * Broadcast action sent to this provider by a thumbnail tap; its extras carry the widget id
	 * and, under IMAGE_ID, the view id of the tapped column.
	 */
	private static final String ACTION_IMAGE = "com.zalmerix.bigcentral.widget.ACTION_IMAGE";
	/**
	 * Broadcast action sent by the refresh button; onReceive shows the progress view and starts a
	 * new fetch for the widget named in its extras.
	 */
	private static final String ACTION_UPDATE = "com.zalmerix.bigcentral.widget.ACTION_UPDATE";
	/**
	 * Extra key whose int value is a layout view id such as R.id.widget_image_3, not an entity id;
	 * switchActive maps it to a column.
	 */
	private static final String IMAGE_ID = "com.zalmerix.bigcentral.widget.image.id";

	/**
	 * Name pattern for one SharedPreferences file per widget, so widget id 12 gives
	 * BIGCENTRAL_WIDGET_12. Locale.US keeps the digits ASCII whatever the device locale, so every
	 * method here opens the same file for a given id.
	 */
	private static final String PREFERENCES = "BIGCENTRAL_WIDGET_%d";

	/**
	 * Linear search for the first entity whose id equals id. Returns its index, or -1 when the
	 * list is empty or holds no such id; with duplicate ids the earliest wins.
	 */
	private int findEntityPosition(ArrayList<Entity> entities, long id) {
		int position = -1;

		for (int i = 0; i < entities.size(); i++) {
			if (entities.get(i).getId() == id) {
				position = i;
				break;
			}
		}

		return position;
	}

	/**
	 * Loads thumbnails into columns 1 to 6 for the entities after the anchor id, and makes the
	 * entity in column 1 the new stored anchor. Column i gets the entity at anchor position + i,
	 * so an unknown anchor such as -1 gives position -1 and starts at the first entity. Columns
	 * with no entity left are not written in these views. Example: four entities and id -1 fill
	 * columns 1 to 4 with entities 0 to 3, then stop.
	 */
	private void forwards(RemoteViews views, Context context, int widgetId,
			ArrayList<Entity> entities, long id) {
		Entity next;
		int pos;
		int position = findEntityPosition(entities, id);

		for (int i = 1; i <= NUM_IMAGE_COLS; i++) {
			pos = position + i;
			if (pos < entities.size()) {
				next = entities.get(pos);
				setCol(views, context, widgetId, i, next, (i == 1));

				// Storing column 1's id keeps the saved anchor equal to what this update shows;
				// ACTION_IMAGE reads it back to map a tapped column to an entity.
				if (i == 1) {
					putId(next.getId(), context, widgetId);
				} else if (pos == entities.size() - 1) {
					break;
				}
			}
		}
	}

	/**
	 * Clears the border on all six columns, then borders the tapped column and shows its details.
	 * Column n shows the entity at anchor position + n - 1. If the anchor id is not in the list,
	 * nothing changes.
	 */
	private void switchActive(RemoteViews views, Context context, int widgetId,
			ArrayList<Entity> entities, long id, int resId) {
		Entity entity;
		int position;
		position = findEntityPosition(entities, id);
		if (position != -1) {
			entity = entities.get(position);
			// All six borders are cleared first so that only the tapped column keeps one. Each
			// call adds a RemoteViews action that is applied in order, so the selected border set
			// below overrides this clear.
			setColBackground(views, context, 1, null, false,
					R.id.widget_image_1);
			setColBackground(views, context, 2, null, false,
					R.id.widget_image_2);
			setColBackground(views, context, 3, null, false,
					R.id.widget_image_3);
			setColBackground(views, context, 4, null, false,
					R.id.widget_image_4);
			setColBackground(views, context, 5, null, false,
					R.id.widget_image_5);
			setColBackground(views, context, 6, null, false,
					R.id.widget_image_6);

			// If resId matches no column, or a column past the last entity, entity stays at the
			// anchor, so column 1's details are shown.
			switch (resId) {
			// Column 1 reads the anchor itself, which the position check above proved exists, so
			// it needs no bound check.
			case R.id.widget_image_1:
				entity = entities.get(position);
				setColBackground(views, context, 1, entity, true,
						R.id.widget_image_1);
				break;
			case R.id.widget_image_2:
				// This bound check keeps a tap on an empty column from reading past the list. With
				// the anchor at 0 and three entities, columns 4 to 6 leave entity at the anchor
				// and add no border.
				if (position + 1 >= entities.size()) break;
				entity = entities.get(position + 1);
				setColBackground(views, context, 2, entity, true,
						R.id.widget_image_2);
				break;
			case R.id.widget_image_3:
				if (position + 2 >= entities.size()) break;
				entity = entities.get(position + 2);
				setColBackground(views, context, 3, entity, true,
						R.id.widget_image_3);
				break;
			case R.id.widget_image_4:
				if (position + 3 >= entities.size()) break;
				entity = entities.get(position + 3);
				setColBackground(views, context, 4, entity, true,
						R.id.widget_image_4);
				break;
			case R.id.widget_image_5:
				if (position + 4 >= entities.size()) break;
				entity = entities.get(position + 4);
				setColBackground(views, context, 5, entity, true,
						R.id.widget_image_5);
				break;
			case R.id.widget_image_6:
				if (position + 5 >= entities.size()) break;
				entity = entities.get(position + 5);
				setColBackground(views, context, 6, entity, true,
						R.id.widget_image_6);
				break;
			}

			// In both callers forwards has already set details for column 1 in these same views;
			// these later actions are applied after and replace them.
			setEntityDetails(views, context, entity);
		}
	}

	/**
	 * Fills the details area from one entity: status text and icon, title, and the salary,
	 * contract type and city rows. The open button gets a PendingIntent that starts
	 * ContentActivity with the entity id in the ExtraWidgetEntityId extra.
	 */
	private void setEntityDetails(RemoteViews views, Context context,
			Entity entity) {
		if (entity.getStatus() != null) {
			String statusText = "";
			int statusIcon = 0;
			Status status = entity.getStatus();

			if (status != null) {
				// Only these four status values pick a text and an icon. Any other value leaves
				// the text empty and the icon resource 0, yet both views are still made visible
				// below.
				switch (status.getStatus()) {
				case APPLIED:
					statusText = context.getResources().getString(
							R.string.application_submitted);
					statusIcon = R.drawable.application_submitted;
					break;
				case REVIEWED:
					statusText = context.getResources().getString(
							R.string.application_feedback);
					statusIcon = R.drawable.application_feedback;
					break;
				case SUCCESSFUL:
					statusText = context.getResources().getString(
							R.string.application_succesful);
					statusIcon = R.drawable.application_succesful;
					break;
				case UNSUCCESSFUL:
					statusText = context.getResources().getString(
							R.string.application_unsuccessful);
					statusIcon = R.drawable.application_unsuccessful;
					break;
				default:
					break;
				}
			}

			// toUpperCase() without an argument follows the device's default locale.
			views.setTextViewText(R.id.widget_status, statusText.toUpperCase());
			views.setImageViewResource(R.id.widget_icon, statusIcon);
			views.setViewVisibility(R.id.widget_status, View.VISIBLE);
			views.setViewVisibility(R.id.widget_icon, View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.widget_status, View.GONE);
			views.setViewVisibility(R.id.widget_icon, View.GONE);
			// Resource 0 names no drawable, so the icon is cleared as well as hidden.
			views.setImageViewResource(R.id.widget_icon, 0);
		}

		views.setTextViewText(R.id.widget_title, entity.getTitle());

		// Each optional row is shown only when its value is non-null and non-empty; otherwise it
		// is GONE, so it takes no space in the layout.
		if ((entity.getSalary() != null) && (!entity.getSalary().isEmpty())) {
			views.setViewVisibility(R.id.widget_salary, View.VISIBLE);
			views.setTextViewText(R.id.widget_salary, entity.getSalary());
		} else {
			views.setViewVisibility(R.id.widget_salary, View.GONE);
		}

		if ((entity.getContractType() != null)
				&& (!entity.getContractType().isEmpty())) {
			views.setViewVisibility(R.id.widget_type, View.VISIBLE);
			views.setTextViewText(R.id.widget_type, entity.getContractType());
		} else {
			views.setViewVisibility(R.id.widget_type, View.GONE);
		}

		if ((entity.getCity() != null) && (!entity.getCity().isEmpty())) {
			views.setViewVisibility(R.id.widget_location, View.VISIBLE);
			views.setTextViewText(R.id.widget_location, entity.getCity());
		} else {
			views.setViewVisibility(R.id.widget_location, View.GONE);
		}

		Intent enityIntent = new Intent(context, ContentActivity.class);
		enityIntent.putExtra("ExtraWidgetEntityId",
				entity.getId());
		// The data URI holds the entity id, so each entity gets its own PendingIntent, apart from
		// other widgets' and the notifications' ones, which use request code 0 too.
		enityIntent.setData(Uri.parse(enityIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, so the id
		// extra is written again on every call.
		PendingIntent openPendingIntent = PendingIntent.getActivity(context, 0,
				enityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_button_open_entity,
				openPendingIntent);
	}

	/**
	 * Handles the two actions this provider sends itself, then hands every intent to
	 * super.onReceive. That dispatches the standard widget broadcasts to onUpdate, onDeleted and
	 * the other callbacks, and ignores these custom actions.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras;
		ArrayList<Entity> entities;
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		int resId;
		int widgetId = 0;
		long id;

		// Without extras, widgetId stays 0. With extras but no widget id, it becomes
		// INVALID_APPWIDGET_ID (also 0); such broadcasts (enabled, update, deleted) push no views.
		extras = intent.getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// ACTION_IMAGE intents are built in setWidgetClicks with both the widget id and IMAGE_ID,
		// so this path reads the extras without a fetch.
		if (intent.getAction().equals(ACTION_IMAGE)) {
			resId = extras.getInt(IMAGE_ID);
			// The list is rebuilt from the JSON that onEntitiesSuccess saved, and no network fetch
			// is made here. If nothing was saved, get supplies an empty JSONObject.
			entities = Entity.constructFromDocument(get(context, widgetId));
			// Read before forwards, which overwrites the stored id with the first entity's. It is
			// -1 when nothing was stored, and then switchActive changes nothing unless an entity
			// has id -1.
			id = getId(context, widgetId);

			// The update below replaces the whole widget, so the thumbnails, the rows shown and the
			// click handlers are set again as well. The anchor is always the first entity, and -1
			// puts it in column 1.
			forwards(views, context, widgetId, entities, -1);
			switchActive(views, context, widgetId, entities, id, resId);
			views.setViewVisibility(R.id.widget_progress, View.GONE);
			views.setViewVisibility(R.id.widget_thumbs1, View.VISIBLE);
			views.setViewVisibility(R.id.widget_thumbs2, View.VISIBLE);
			views.setViewVisibility(R.id.widget_details, View.VISIBLE);
			setWidgetClicks(context, views, widgetId);
		}

		if (intent.getAction().equals(ACTION_UPDATE)) {
			// Only the progress view stays visible while the fetch runs. getWidgetData swaps it
			// for the error text when offline, and a later success builds complete views of its
			// own.
			views.setViewVisibility(R.id.widget_details, View.GONE);
			views.setViewVisibility(R.id.widget_thumbs1, View.GONE);
			views.setViewVisibility(R.id.widget_thumbs2, View.GONE);
			views.setViewVisibility(R.id.widget_error, View.GONE);
			views.setViewVisibility(R.id.widget_progress, View.VISIBLE);
			getWidgetData(context, views, widgetId);
		}

		if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) appWidgetManager.updateAppWidget(widgetId, views);
		super.onReceive(context, intent);
	}

	/**
	 * Runs for each widget id the system asks to refresh. The first push replaces whatever the
	 * widget showed with the bare layout before the fetch starts.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			int widgetId = appWidgetIds[i];
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget);

			appWidgetManager.updateAppWidget(widgetId, views);
			// When offline this writes the error text into views, which the second push shows.
			// When online, the outcome arrives through onEntitiesSuccess or onEntitiesError, which
			// build their own RemoteViews.
			getWidgetData(context, views, widgetId);
			// Click handlers are attached here, then the second update sends them. Every later
			// update replaces the whole widget, so each one attaches them again.
			setWidgetClicks(context, views, widgetId);
			appWidgetManager.updateAppWidget(widgetId, views);
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * With a connection this starts a fetch through a new WidgetController bound to this provider.
	 * Without one it only writes the no-connection error into views and leaves the push to the
	 * caller.
	 */
	private void getWidgetData(Context context, RemoteViews views, int widgetId) {
		if (CommunicationUtility.isConnected(context)) {
			WidgetController controller = new WidgetController(this);
			controller.beginGetEntities(context, widgetId);
		} else {
			views.setTextViewText(R.id.widget_error,
					context.getString(R.string.error_noconnection_page));
			views.setViewVisibility(R.id.widget_error, View.VISIBLE);
			views.setViewVisibility(R.id.widget_progress, View.GONE);
		}
	}

	/**
	 * Attaches the tap handlers to views. The logo opens SplashActivity with the widget id, the
	 * refresh button broadcasts ACTION_UPDATE, and each thumbnail broadcasts ACTION_IMAGE with its
	 * own view id under IMAGE_ID. Nothing is pushed here; the caller's updateAppWidget carries
	 * them.
	 */
	private void setWidgetClicks(Context context, RemoteViews views,
			int widgetId) {
		Intent openIntent = new Intent(context, SplashActivity.class);
		PendingIntent openPendingIntent;
		PendingIntent updatePendingIntent;
		PendingIntent imagePendingIntent;

		openIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		openPendingIntent = PendingIntent.getActivity(context, 0, openIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_logo, openPendingIntent);

		Intent updateIntent = new Intent(context, BigCentralAppWidget.class);
		updateIntent.setAction(ACTION_UPDATE);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Request code 3 keeps the refresh PendingIntent apart from the image ones, and the data
		// URI, which holds the widget id, keeps each widget's refresh apart.
		updateIntent.setData(Uri.parse(updateIntent.toUri(Intent.URI_INTENT_SCHEME)));
		updatePendingIntent = PendingIntent.getBroadcast(context, 3,
				updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_button_refresh,
				updatePendingIntent);

		Intent imageIntent = new Intent(context, BigCentralAppWidget.class);
		imageIntent.setAction(BigCentralAppWidget.ACTION_IMAGE);
		imageIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		imageIntent.putExtra(IMAGE_ID, R.id.widget_image_1);
		// Intent equality ignores extras, so without a distinct data URI all six image intents
		// would collapse into one PendingIntent and every thumbnail would report the last IMAGE_ID
		// written. The distinct request codes 4 to 9 keep them apart as well. Each gets its own copy,
		// since imageIntent is changed again for the next column.
		imageIntent.setData(Uri.parse(imageIntent.toUri(Intent.URI_INTENT_SCHEME)));
		imagePendingIntent = PendingIntent.getBroadcast(context, 4,
				new Intent(imageIntent), PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_image_1, imagePendingIntent);

		// putExtra must come before toUri: the URI is built from the intent, extras included, so
		// this column's IMAGE_ID ends up in its data URI.
		imageIntent.putExtra(IMAGE_ID, R.id.widget_image_2);
		imageIntent.setData(Uri.parse(imageIntent.toUri(Intent.URI_INTENT_SCHEME)));
		imagePendingIntent = PendingIntent.getBroadcast(context, 5,
				new Intent(imageIntent), PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_image_2, imagePendingIntent);

		imageIntent.putExtra(IMAGE_ID, R.id.widget_image_3);
		imageIntent.setData(Uri.parse(imageIntent.toUri(Intent.URI_INTENT_SCHEME)));
		imagePendingIntent = PendingIntent.getBroadcast(context, 6,
				new Intent(imageIntent), PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_image_3, imagePendingIntent);

		imageIntent.putExtra(IMAGE_ID, R.id.widget_image_4);
		imageIntent.setData(Uri.parse(imageIntent.toUri(Intent.URI_INTENT_SCHEME)));
		imagePendingIntent = PendingIntent.getBroadcast(context, 7,
				new Intent(imageIntent), PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_image_4, imagePendingIntent);

		imageIntent.putExtra(IMAGE_ID, R.id.widget_image_5);
		imageIntent.setData(Uri.parse(imageIntent.toUri(Intent.URI_INTENT_SCHEME)));
		imagePendingIntent = PendingIntent.getBroadcast(context, 8,
				new Intent(imageIntent), PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_image_5, imagePendingIntent);

		imageIntent.putExtra(IMAGE_ID, R.id.widget_image_6);
		imageIntent.setData(Uri.parse(imageIntent.toUri(Intent.URI_INTENT_SCHEME)));
		imagePendingIntent = PendingIntent.getBroadcast(context, 9,
				new Intent(imageIntent), PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_image_6, imagePendingIntent);
	}

	/**
	 * Sets or clears a column border by calling setBackgroundResource on the view resId. A
	 * selected column gets purple when its entity's type is anything but "job", and pink for type
	 * "job" or no entity. An unselected column gets resource 0, which removes the background.
	 */
	public void setColBackground(RemoteViews views, Context context, int col,
			Entity entity, boolean isSelected, int resId) {
		if (isSelected) {
			if ((entity != null) && (entity.getType().compareTo("job") != 0)) {
				views.setInt(resId, "setBackgroundResource",
						R.drawable.widget_border_purple);
			} else {
				views.setInt(resId, "setBackgroundResource",
						R.drawable.widget_border_pink);
			}
		} else {
			views.setInt(resId, "setBackgroundResource", 0);
		}
	}

	/**
	 * Loads the entity's thumbnail into column col (1 to 6) and, when selected, also fills the
	 * details area from it. A null entity clears that column's bitmap and hides the status text. A
	 * col outside 1 to 6 reaches only the details or status step.
	 */
	public void setCol(RemoteViews views, Context context, int widgetId, int col,
			Entity entity, boolean isSelected) {
		if (entity != null) {
			switch (col) {
			case 1:
				loadImage(views, R.id.widget_image_1, context, widgetId, entity);
				break;
			case 2:
				loadImage(views, R.id.widget_image_2, context, widgetId, entity);
				break;
			case 3:
				loadImage(views, R.id.widget_image_3, context, widgetId, entity);
				break;
			case 4:
				loadImage(views, R.id.widget_image_4, context, widgetId, entity);
				break;
			case 5:
				loadImage(views, R.id.widget_image_5, context, widgetId, entity);
				break;
			case 6:
				loadImage(views, R.id.widget_image_6, context, widgetId, entity);
				break;
			}

			if (isSelected) {
				setEntityDetails(views, context, entity);
			}
		} else {
			switch (col) {
			case 1:
				views.setImageViewBitmap(R.id.widget_image_1, null);
				break;
			case 2:
				views.setImageViewBitmap(R.id.widget_image_2, null);
				break;
			case 3:
				views.setImageViewBitmap(R.id.widget_image_3, null);
				break;
			case 4:
				views.setImageViewBitmap(R.id.widget_image_4, null);
				break;
			case 5:
				views.setImageViewBitmap(R.id.widget_image_5, null);
				break;
			case 6:
				views.setImageViewBitmap(R.id.widget_image_6, null);
				break;
			}

			views.setViewVisibility(R.id.widget_status, View.GONE);
		}
	}

	/**
	 * Hides the view when entity is null. Otherwise it starts a load of the entity's thumbnail
	 * URL, and only the listener sets the bitmap.
	 */
	public void loadImage(final RemoteViews views, final int resId,
			final Context context, final int widgetId, Entity entity) {
		final AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);

		if (entity == null) {
			views.setViewVisibility(resId, View.INVISIBLE);
		} else {
			// No real view exists to measure, so this 200 by 200 size with crop scaling tells the
			// loader how large a bitmap to decode.
			ImageSize minImageSize = new ImageSize(200, 200);
			// Loading is asynchronous. The callback writes into the same RemoteViews and pushes it
			// to the widget it belongs to. If loading fails, no callback changes the view, so the
			// previous image stays. Each load has its own id: by the URL alone, the loader would
			// drop a load of a picture that another widget or column is loading at the same time.
			ImageLoader.getInstance().displayImage(entity.getThumbnailUrl(),
					new ImageNonViewAware(entity.getThumbnailUrl(), minImageSize, ViewScaleType.CROP) {
						@Override
						public int getId() {
							return hashCode();
						}
					}, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							views.setViewVisibility(resId, View.VISIBLE);
							views.setImageViewBitmap(resId, loadedImage);
							// The whole views object is pushed, so it carries every action added
							// to it by the time the load finishes. That includes the visibility
							// and click settings that onEntitiesSuccess adds after calling
							// forwards.
							appWidgetManager.updateAppWidget(widgetId, views);
						}
					});
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// When the user deletes the widget, delete the preference associated
		// with it.
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			// Each widget has its own file, so this clears one widget's JSON and anchor id without
			// touching the others.
			delete(context, appWidgetIds[i]);
		}
	}

	/**
	 * Saves the whole response as a string under "data", replacing the previous one. commit writes
	 * it to storage before returning.
	 */
	public void put(JSONObject data, Context context, int widgetId) {
		String store = String.format(Locale.US, PREFERENCES, widgetId);
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(store, Context.MODE_PRIVATE);
		if (preferences != null) {
			preferences.edit().putString("data", data.toString()).commit();
		}
	}

	/**
	 * Stores under "id" the anchor entity id, the one shown in column 1; forwards calls this
	 * whenever it fills column 1.
	 */
	public void putId(long id, Context context, int widgetId) {
		String store = String.format(Locale.US, PREFERENCES, widgetId);
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(store, Context.MODE_PRIVATE);
		if (preferences != null) {
			preferences.edit().putLong("id", id).commit();
		}
	}

	/**
	 * Returns the stored anchor id, or -1 when none has been stored for this widget.
	 */
	public long getId(Context context, int widgetId) {
		long id = -1;
		String store = String.format(Locale.US, PREFERENCES, widgetId);
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(store, Context.MODE_PRIVATE);
		if (preferences != null) {
			id = preferences.getLong("id", -1);
		}

		return id;
	}

	/**
	 * Parses the stored JSON. A widget with nothing saved gets an empty JSONObject parsed from
	 * "{}", while unparsable text is logged and gives null.
	 */
	public JSONObject get(Context context, int widgetId) {
		JSONObject result = null;
		String store = String.format(Locale.US, PREFERENCES, widgetId);
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(store, Context.MODE_PRIVATE);

		if (preferences != null) {
			String data = preferences.getString("data", "{}");
			try {
				result = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Removes every key in this widget's file, both "data" and "id", so later reads fall back to
	 * "{}" and -1.
	 */
	public void delete(Context context, int widgetId) {
		String store = String.format(Locale.US, PREFERENCES, widgetId);
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences(store, Context.MODE_PRIVATE);
		if (preferences != null) {
			preferences.edit().clear().commit();
		}
	}

	/**
	 * Receives the fetched list for one widget. It saves the raw JSON, fills the columns from the
	 * first entity, selects column 1 and pushes twice: once with the thumbnail and detail actions,
	 * then again with progress hidden and borders, visibility and clicks added. With an empty list
	 * no column or details are written, yet the rows and details area are still made visible.
	 */
	@Override
	public void onEntitiesSuccess(Context context, int widgetId,
			ArrayList<Entity> entities, JSONResponse response) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget);

		put(response.json, context, widgetId);
		forwards(views, context, widgetId, entities, -1);
		if (!entities.isEmpty()) {
			switchActive(views, context, widgetId, entities, entities.get(0)
					.getId(), R.id.widget_image_1);
		}

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);

		// This first push, like the final one at the end of this method, targets only widgetId,
		// whose progress view is still visible here.
		appWidgetManager.updateAppWidget(widgetId, views);

		views.setViewVisibility(R.id.widget_progress, View.GONE);
		views.setViewVisibility(R.id.widget_thumbs1, View.VISIBLE);
		views.setViewVisibility(R.id.widget_thumbs2, View.VISIBLE);

		// Columns 2 to 6 first get a selected border with no entity, which is pink, and then lose
		// it again. RemoteViews applies actions in the order they were added, so these columns end
		// with no background.
		setColBackground(views, context, 2, null, true, R.id.widget_image_2);
		setColBackground(views, context, 3, null, true, R.id.widget_image_3);
		setColBackground(views, context, 4, null, true, R.id.widget_image_4);
		setColBackground(views, context, 5, null, true, R.id.widget_image_5);
		setColBackground(views, context, 6, null, true, R.id.widget_image_6);

		setColBackground(views, context, 2, null, false, R.id.widget_image_2);
		setColBackground(views, context, 3, null, false, R.id.widget_image_3);
		setColBackground(views, context, 4, null, false, R.id.widget_image_4);
		setColBackground(views, context, 5, null, false, R.id.widget_image_5);
		setColBackground(views, context, 6, null, false, R.id.widget_image_6);

		views.setViewVisibility(R.id.widget_details, View.VISIBLE);
		setWidgetClicks(context, views, widgetId);

		appWidgetManager.updateAppWidget(widgetId, views);
	}

	/**
	 * No widget id reaches this callback, so the error layout goes to every widget of this
	 * provider, each showing the error text with the progress view hidden.
	 */
	@Override
	public void onEntitiesError(Context context, String error) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		views.setViewVisibility(R.id.widget_progress, View.GONE);
		views.setTextViewText(R.id.widget_error, error);
		views.setViewVisibility(R.id.widget_error, View.VISIBLE);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(
				new ComponentName(context, BigCentralAppWidget.class)), views);
	}
}
