/*
 * Shows a crop editor for a supplied bitmap and reports the chosen crop rectangle, or a
 * cancellation, to a CropCallback. The host calls setBitmap and setListener first; onStart then
 * builds a CropView sized to the screen, adds it to the layout and wires eleven mode buttons plus
 * ok, apply and cancel to one shared click listener. Clicks reach myClickHandler, which either
 * switches the crop mode and its highlighted button, or calls applyCrop or cancelCrop.
 * onCreateView also runs a short delayed scroll of the footer bar.
 */
package app.blur.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import app.editor.lib.image.ui.crop.CropView;
import beautyroom.easy.blur.photo.auto.background.R;

public class CropFragment extends Fragment {

	/**
	 * Mode buttons button1 to button11 in order: index i here is CropView mode i and the argument
	 * to highlightButton(i). The array is empty until onStart fills it.
	 */
	public Button buttons[];

	public CropView cropView;
	/**
	 * Taken from the hosting activity in onAttach and handed to CropView in onStart.
	 */
	public Context context;
	/**
	 * Set through setListener. applyCrop, cancelCrop and forceCancel call it directly, so it must
	 * be set before any of them runs.
	 */
	public CropCallback listener;
	/**
	 * Guards applyCrop and cancelCrop, so the listener hears nothing before onStart has built the crop
	 * view.
	 */
	public boolean ready = false;
	public View.OnClickListener clickListener = new CropClickListener();
	/**
	 * Set through setBitmap before onStart, which passes it to the new CropView.
	 */
	public Bitmap bitmap;
	public String imagePath;

	@Override
	public void onStart() {
		super.onStart();
		// Cleared on every start, so CropView always receives a null path next to the bitmap.
		this.imagePath=null;
		ready = true;

		int cropHeight=getResources().getDisplayMetrics().heightPixels;
		// The crop area is the full screen width and the screen height less a fixed 156 px. For a
		// 1920 px tall screen that gives 1764.
		cropHeight=cropHeight-156;
		cropView=new CropView(this.context,this.imagePath, getResources().getDisplayMetrics().widthPixels, cropHeight,this.bitmap, 1);

		RelativeLayout layout_container = getView().findViewById(R.id.crop_view_container);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// With both centre rules set, a CropView smaller than the container is centred on both
		// axes.
		layout_container.addView(cropView, params);

		buttons = new Button[11];
		buttons[0] = getView().findViewById(R.id.button1);
		buttons[1] = getView().findViewById(R.id.button2);
		buttons[2] = getView().findViewById(R.id.button3);
		buttons[3] = getView().findViewById(R.id.button4);
		buttons[4] = getView().findViewById(R.id.button5);
		buttons[5] = getView().findViewById(R.id.button6);
		buttons[6] = getView().findViewById(R.id.button7);
		buttons[7] = getView().findViewById(R.id.button8);
		buttons[8] = getView().findViewById(R.id.button9);
		buttons[9] = getView().findViewById(R.id.button10);
		buttons[10] = getView().findViewById(R.id.button11);

		// All eleven buttons share clickListener, so myClickHandler tells them apart by view id.
		for (Button b : buttons) {
			b.setOnClickListener(clickListener);
		}

		((Button) getView().findViewById(R.id.button_ok)).setOnClickListener(clickListener);

		getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
		getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

		// The starting state matches the first button: it is highlighted and the mode is 0.
		highlightButton(0);
		cropView.setMode(0);
	}

	public final void cancelCrop() {
		if (ready) {
			listener.onCropCancelled();
		}
	}

	public final void applyCrop() {
		if (ready) {
			// The four edges are read from CropView at the moment of the click and passed in left,
			// top, right, bottom order.
			listener.onCropApplied(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
		}
	}

	/**
	 * Unlike cancelCrop, this reports cancellation even before onStart has run. The listener must
	 * already be set.
	 */
	public void forceCancel() {
		listener.onCropCancelled();
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setListener(CropCallback listener) {
		this.listener = listener;
	}

	/**
	 * Every button is first reset to black_50, and then only the chosen one gets bg_main2. id must
	 * be 0 to 10, and this only works after onStart has filled buttons.
	 */
	public void highlightButton(int id) {
		for (int i = 0; i <buttons.length; i++) {
			buttons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
		}

		buttons[id].setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_main2));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public static interface CropCallback {

		public void onCropApplied(int left, int top, int right, int bottom);

		public void onCropCancelled();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
	}

	public class CropClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Forwards every click to the fragment's single handler.
			myClickHandler(view);

		}
	}

	public void myClickHandler(View v) {

		// buttonN selects mode N-1. button_ok and button_apply_action both apply the crop. Ids
		// that are not listed are ignored.
		switch (v.getId()) {

			case R.id.button1:
				cropView.setMode(0);
				highlightButton(0);
				break;
			case R.id.button2:
				cropView.setMode(1);
				highlightButton(1);
				break;
			case R.id.button3:
				cropView.setMode(2);
				highlightButton(2);
				break;
			case R.id.button4:
				cropView.setMode(3);
				highlightButton(3);
				break;
			case R.id.button5:
				cropView.setMode(4);
				highlightButton(4);
				break;
			case R.id.button6:
				cropView.setMode(5);
				highlightButton(5);
				break;
			case R.id.button7:
				cropView.setMode(6);
				highlightButton(6);
				break;
			case R.id.button8:
				cropView.setMode(7);
				highlightButton(7);
				break;
			case R.id.button9:
				cropView.setMode(8);
				highlightButton(8);
				break;
			case R.id.button10:
				cropView.setMode(9);
				highlightButton(9);
				break;
			case R.id.button11:
				cropView.setMode(10);
				highlightButton(10);
				break;
			case R.id.button_ok:
				applyCrop();
				break;
			case R.id.button_apply_action:
				applyCrop();
				break;
			case R.id.button_cancel_action:
				cancelCrop();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment instance is kept across configuration changes, so bitmap, listener and
		// context survive a rotation.
		setRetainInstance(true);
		View v= inflater.inflate(R.layout.fragment_crop, container, false);
		HorizontalScrollView scrollView = (HorizontalScrollView)v.findViewById(R.id.horizontalScrollView);
		LinearLayout linearLayout = v.findViewById(R.id.ll_fragment_crop_footer);
		// scroll past the first footer item, then back to the start
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The bar scrolls right by the measured width of the first footer child, for
				// example 120 px if that child is 120 px wide.
				scrollView.scrollTo(linearLayout.getChildAt(0).getMeasuredWidth(), 0);
			}
		}, 500L);
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_LEFT);
			}
		}, 1500L);

		return v;
	}
}
