/*
 * Shows a MotionView over a caller-supplied bitmap and reports the outcome through Callback. The
 * caller sets the bitmap and callback before the view is built. onCreateView scales the bitmap to
 * the screen area between header bars, centres the view and hides the footer until MotionView
 * reports it is ready. The seek bar passes an image count to the view. The eraser button writes
 * the cropped bitmap to a private file and opens CutActivity, and its result reloads that file
 * into the view. Apply hands over a result bitmap when the view has one and otherwise closes with
 * false.
 */
package app.blur.effect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import app.blur.effect.util.BitmapUtils;
import app.blur.effect.util.MotionView;
import beautyroom.easy.blur.photo.auto.background.R;

import com.garreza.photo.activity.CutActivity;

import androidx.fragment.app.FragmentActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MotionFragment extends Fragment implements View.OnClickListener, MotionView.ReadyListener {

	/**
	 * onApply receives the bitmap built by MotionView. onClose gets true from applyEdit, and false
	 * on cancel or when apply finds no result.
	 */
	public interface Callback {
		void onApply(Bitmap bitmap);

		void onClose(boolean result);
	}

	public ImageButton applyButton;
	public LinearLayout.LayoutParams layoutParams;
	public LinearLayout container;

	public Bitmap sourceBitmap;
	public Callback callback;

	public FragmentActivity activity;

	public View rootView;
	public MotionView motionView;
	public LinearLayout footer;
	public AppCompatSeekBar seekBar;
	public TextView countText;

	public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress 0 and 1 both give a count of 1, so the view never receives a count below 1.
			// For example, progress 0 shows "1".
			if (progress <= 1) {
				countText.setText(String.valueOf(1));
				motionView.setImageCount(1);
			} else {
				countText.setText(String.valueOf(progress));
				motionView.setImageCount(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	public static MotionFragment newInstance() {
		MotionFragment motionFragment = new MotionFragment();
		motionFragment.setArguments(new Bundle());
		return motionFragment;
	}

	/**
	 * Closes with true without building a bitmap. Only the apply button path calls onApply.
	 */
	public void applyEdit() {
		if (callback != null) {
			callback.onClose(true);
		}
	}

	public void setSourceBitmap(Bitmap bitmap) {
		this.sourceBitmap = bitmap;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Called through the ReadyListener passed to the MotionView constructor. It reveals the eraser
	 * button and the footer that onCreateView leaves hidden.
	 */
	@Override
	public void onMotionReady() {
		rootView.findViewById(R.id.btnEraser).setVisibility(View.VISIBLE);
		footer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code matches the one passed to startActivityForResult in the eraser branch.
		// The motionView check covers a result arriving after onDetach has cleared the view.
		if (requestCode == 2312 && resultCode == Activity.RESULT_OK && data != null && motionView != null) {
			// CutActivity writes the edited bitmap back to the same temp file
			try (InputStream stream = activity.openFileInput("tmp191119")) {
				Bitmap updatedBitMap = BitmapFactory.decodeStream(stream);
				motionView.setCroppedBitmap(updatedBitMap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_cancel_action:
				if (callback != null) {
					callback.onClose(false);
				}
				return;
			case R.id.button_apply_action:
				if (motionView == null) {
					return;
				}

				// Apply with no result behaves like cancel and closes with false.
				if (motionView.hasResult()) {
					Bitmap bitmap = motionView.createResultBitmap();
					if (callback != null) {
						callback.onApply(bitmap);
					}
				} else if (callback != null) {
					callback.onClose(false);
				}
				break;
			case R.id.btnReset:
				if (motionView != null) {
					motionView.reset();
					// Puts the footer back in its initial hidden state after the reset.
					rootView.findViewById(R.id.footer).setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.btnEraser:
				if (motionView != null) {
					Bitmap bmp = motionView.getCroppedBitmap();
					// putParcelableArrayListExtra needs an ArrayList, hence the cast.
					ArrayList<Point> croppedPath = (ArrayList<Point>) motionView.getPointsList();
					// Hand the cropped bitmap to CutActivity through a private temp file
					try {
						// The file is written before CutActivity starts so it can read the bitmap.
						// The same name is read back in onActivityResult.
						FileOutputStream fos = activity.openFileOutput("tmp191119",
								Activity.MODE_PRIVATE);
						bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						fos.close();
					} catch (Exception ignored) {
					}

					Intent intent = new Intent(activity, CutActivity.class);
					intent.putParcelableArrayListExtra("crop_path", croppedPath);
					intent.putExtra("from", 999);
					intent.putParcelableArrayListExtra("points", motionView.getListPoint());
					intent.putExtra("boundLeft", motionView.getBoundLeft());
					intent.putExtra("boundTop", motionView.getBoundTop());
					// The result comes back to this fragment's onActivityResult under request code
					// 2312.
					startActivityForResult(intent, 2312);
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is captured once here and later used for file access, display size and the
		// toast.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setRetainInstance(true);

		rootView = inflater.inflate(R.layout.fragment_motion, container, false);
		applyButton = rootView.findViewById(R.id.button_apply_action);
		rootView.findViewById(R.id.button_cancel_action).setOnClickListener(this);
		rootView.findViewById(R.id.btnReset).setOnClickListener(this);
		rootView.findViewById(R.id.btnEraser).setOnClickListener(this);
		this.container = rootView.findViewById(R.id.linear);
		FrameLayout header = rootView.findViewById(R.id.apply_header);
		footer = rootView.findViewById(R.id.footer);
		LinearLayout llBrush = rootView.findViewById(R.id.supportFooter);
		seekBar = rootView.findViewById(R.id.seekBar);
		countText = rootView.findViewById(R.id.tvCount);

		seekBar.setOnSeekBarChangeListener(seekListener);
		applyButton.setOnClickListener(this);

		Toast.makeText(activity, getResources().getString(R.string.toast_draw), Toast.LENGTH_LONG).show();

		// The usable height leaves room for two header heights. For example, on a 1080x1920
		// display with a 150 px header, maxHeight is 1920 - 300 = 1620.
		int widthMax = activity.getWindowManager().getDefaultDisplay().getWidth();
		int maxHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		int headerHeight = (int) getResources().getDimension(R.dimen.header_height);
		maxHeight = maxHeight - headerHeight * 2;

		// sourceBitmap must already be set through setSourceBitmap, because it is scaled and
		// measured here.
		sourceBitmap = BitmapUtils.scaleToFit(sourceBitmap, widthMax, maxHeight);
		// Centres the bitmap in the usable area. If it is scaled to 1080x810 in a 1080x1620 area,
		// marginTop is (1620 - 810) / 2 = 405 and marginLeft is 0.
		int marginTop = (maxHeight - sourceBitmap.getHeight()) / 2;
		int marginLeft = (widthMax - sourceBitmap.getWidth()) / 2;
		motionView = new MotionView(getContext(), sourceBitmap, this);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The header height is added back to both the top and bottom margins. In the example
		// above, each becomes 405 + 150 = 555.
		layoutParams.setMargins(marginLeft, marginTop + headerHeight, marginLeft, marginTop + headerHeight);
		this.container.addView(motionView, layoutParams);

		header.bringToFront();
		footer.setVisibility(View.INVISIBLE);
		// The count starts at 5, and the label is set directly to match.
		seekBar.setProgress(5);
		countText.setText(String.valueOf(5));

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears these references so later clicks and results reach the null checks instead of
		// using detached views.
		this.callback = null;
		this.motionView = null;
		this.rootView = null;
	}
}
