/*
 * Shows one user's position on a MapView, taking the User from the "user" intent extra. It centres
 * and zooms on the user's coordinates and places a single pin there through SiteOverlay. At the
 * same point it anchors a BalloonOverlayView that shows the photo, nickname, sex, age and
 * location. The balloon inflates the info layout into a LimitLinearLayout, which caps its width at
 * 280dp. If the user is missing, an error toast is shown and the screen finishes.
 */
package com.brisania.g.act;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.brisania.g.R;
import com.brisania.g.bean.User;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DataManager;
import com.brisania.g.util.ImageDownloader;
import com.brisania.g.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserMapActivity extends MapActivity {
	private MapView mapView;

	/**
	 * Only the back button is handled.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_prev:
				finish();
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);

		Bundle extras = getIntent().getExtras();
		
		User user = (User)extras.getParcelable("user");
		// finish does not end onCreate, so the else branch is what keeps the map setup from
		// running when there is no user.
		if(user == null) {
			Utils.showToast(this, getString(R.string.msg_error));
			finish();
		} else {
			Button btn_prev = (Button) findViewById(R.id.btn_prev);
			btn_prev.setOnClickListener(mClickListener);
			
			mapView = (MapView) findViewById(R.id.mapview);

			// GeoPoint takes integer microdegrees. Example: a latitude of 37.5 becomes 37500000.
			GeoPoint p = new GeoPoint((int) (user.get_latitude() * 1E6f), (int) (user.get_longitude() * 1E6f));

			MapController mc = mapView.getController();
			// setCenter moves the map at once, animateTo then targets the same point, and the zoom
			// level is set to 14.
			mc.setCenter(p);
			mc.animateTo(p);
			mc.setZoom(14);

			Drawable marker = getResources().getDrawable(R.drawable.icon_mappin);
			SiteOverlay so = new SiteOverlay(marker);

			so.addOverlayItem(new OverlayItem(p, user.get_nickname(), user.get_sexName()));
			mapView.getOverlays().add(so);

			// The second argument becomes the balloon's bottom padding in pixels. Because the
			// balloon is anchored BOTTOM_CENTER at the pin's point, this padding lifts its content
			// above the marker.
			BalloonOverlayView bo = new BalloonOverlayView(UserMapActivity.this, 74);
			// 말풍선에 유저 정보를 표시한다.
			bo.setData(user);

			MapView.LayoutParams param = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, p, MapView.LayoutParams.BOTTOM_CENTER);
			// MODE_MAP ties the view to the geo point, so it moves with the map as it pans and
			// zooms.
			param.mode = MapView.LayoutParams.MODE_MAP;
			bo.setLayoutParams(param);
			bo.setVisibility(View.VISIBLE);

			mapView.addView(bo);
		}
	}

	/**
	 * Inflates a separate info view and fills it the same way as setBalloonData. The view is
	 * anchored at the device position from DataManager, moved slightly north.
	 */
	private void drawUserInfo(User user) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.map_user_info, null);

		ImageView imgv_photo = (ImageView) layout.findViewById(R.id.imgv_photo);
		ImageDownloader imageDownloader = new ImageDownloader();
		if (!Utils.checkNull(user.get_photo()).equals("")) {
			imageDownloader.download(user.get_photo(), imgv_photo);
		} else {
			if (user.get_sex().equals("1")) {
				imgv_photo.setImageResource(R.drawable.img_big_he);
			} else {
				imgv_photo.setImageResource(R.drawable.img_big_her);
			}
		}

		TextView tv_nickname = (TextView) layout.findViewById(R.id.tv_nickname);
		tv_nickname.setText(user.get_nickname());

		TextView tv_sex = (TextView) layout.findViewById(R.id.tv_sex);
		tv_sex.setText(User.get_sexName(user.get_sex()));

		TextView tv_age = (TextView) layout.findViewById(R.id.tv_age);
		tv_age.setText(user.get_age());

		TextView tv_location = (TextView) layout.findViewById(R.id.tv_location);
		tv_location.setText(user.get_location());

		// Adds 0.01 degrees to the latitude. Example: 37.5 becomes 37.51, which is 37510000
		// microdegrees.
		GeoPoint p = new GeoPoint((int) ((DataManager.getLatitude() + 0.01) * 1E6),
				(int) (DataManager.getLongitude() * 1E6));

		MapView.LayoutParams param = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, p, MapView.LayoutParams.BOTTOM_CENTER);
		param.mode = MapView.LayoutParams.MODE_MAP;

		mapView.addView(layout, param);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; no route is shown.
		return false;
	}

	/**
	 * populate must run after each add so that ItemizedOverlay rereads size and createItem.
	 * boundCenterBottom puts the marker's bottom centre on the point.
	 */
	private class SiteOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> items = new ArrayList<OverlayItem>();

		public SiteOverlay(Drawable _marker) {
			super(ItemizedOverlay.boundCenterBottom(_marker));
		}

		public void addOverlayItem(OverlayItem overlayItem) {
			items.add(overlayItem);
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return items.get(i);
		}

		@Override
		public int size() {
			return items.size();
		}
	}

	private class BalloonOverlayView extends FrameLayout {
		private LinearLayout layout;
		private ImageView imgv_photo;

		TextView tv_nickname, tv_sex, tv_age, tv_location;

		public BalloonOverlayView(Context context, int balloonBottomOffset) {
			super(context);
			setPadding(0, 0, 0, balloonBottomOffset);

			layout = new LimitLinearLayout(context);
			layout.setVisibility(View.VISIBLE);

			setupView(context, layout);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// No gravity, so the layout sits at the frame's top-left inside the padding.
			params.gravity = Gravity.NO_GRAVITY;
			addView(layout, params);
		}

		public void setData(User user) {
			layout.setVisibility(View.VISIBLE);
			setBalloonData(layout, user);
		}

		/**
		 * The photo is downloaded when its URL is non-empty. Otherwise sex "1" gets img_big_he and
		 * any other value gets img_big_her.
		 */
		protected void setBalloonData(ViewGroup parent, User user) {
			ImageDownloader imageDownloader = new ImageDownloader();
			if (!Utils.checkNull(user.get_photo()).equals("")) {
				imageDownloader.download(user.get_photo(), imgv_photo);
			} else {
				if (user.get_sex().equals("1")) {
					imgv_photo.setImageResource(R.drawable.img_big_he);
				} else {
					imgv_photo.setImageResource(R.drawable.img_big_her);
				}
			}

			tv_nickname.setText(user.get_nickname());
			tv_sex.setText(User.get_sexName(user.get_sex()));
			tv_age.setText(user.get_age());
			tv_location.setText(user.get_location());
		}

		/**
		 * Passing parent as the root attaches the inflated layout to it and returns parent, so
		 * findViewById searches the attached views.
		 */
		protected void setupView(Context context, final ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.map_user_info, parent);

			imgv_photo = (ImageView) v.findViewById(R.id.imgv_photo);
			tv_nickname = (TextView) v.findViewById(R.id.tv_nickname);
			tv_sex = (TextView) v.findViewById(R.id.tv_sex);
			tv_age = (TextView) v.findViewById(R.id.tv_age);
			tv_location = (TextView) v.findViewById(R.id.tv_location);
		}
	}

	private class LimitLinearLayout extends LinearLayout {
		/**
		 * Screen density, read once when the view is built, converts the dp limit to pixels.
		 */
		final float SCALE = getContext().getResources().getDisplayMetrics().density;
		private static final int MAX_WIDTH_DP = 280;

		public LimitLinearLayout(Context context) {
			super(context);
		}

		public LimitLinearLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Caps the offered width and keeps the measure mode. Example: at density 2.0 the cap is
		 * 280 * 2 + 0.5 = 560 px. If the parent offers 720 px, 560 is passed on; if it offers 400
		 * px, 400 is kept.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int mode = MeasureSpec.getMode(widthMeasureSpec);
			int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
			int adjustedMaxWidth = (int) (MAX_WIDTH_DP * SCALE + 0.5f);
			int adjustedWidth = Math.min(measuredWidth, adjustedMaxWidth);
			int adjustedWidthMeasureSpec = MeasureSpec.makeMeasureSpec(adjustedWidth, mode);

			super.onMeasure(adjustedWidthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the drawables under the map root before asking the VM to collect garbage.
		Utils.unbindDrawables(findViewById(R.id._ly_mapview));
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isOn is true only while this screen is resumed.
		NotifyManager.isOn = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		NotifyManager.isOn = false;
	}

	@Override
	protected void onStart() {
		// Analytics tracking starts before super.onStart and stops before super.onStop.
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
