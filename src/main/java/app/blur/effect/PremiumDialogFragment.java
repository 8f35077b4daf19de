/*
 * Shows the premium offer layout over the screen and closes in two ways: directly through the
 * close button, or through the buy button once PremiumManager.purchase calls back. Either way
 * close removes the fragment first and then notifies the listener.
 */
package app.blur.effect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.common.core.kit.service.PremiumManager;

import beautyroom.easy.blur.photo.auto.background.R;

/**
 * The premium offer shown over the preview screen when a premium material is tapped. Its buy
 * button asks the billing (PremiumManager) and closes once it answered; it also closes with its
 * close button (or close()). Closing tells its OnDialogClosedListener, which checks whether the
 * user is premium now.
 */
public class PremiumDialogFragment extends Fragment {

    public interface OnDialogClosedListener {
        void onDialogClosed();
    }

    private OnDialogClosedListener listener;

    public void setOnDialogClosedListener(OnDialogClosedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium_dialog, container, false);
        // Taps on the dimmed background must not reach the screen underneath.
        view.setOnClickListener(v -> {
        });
        view.findViewById(R.id.btn_premium_close).setOnClickListener(v -> close());
        // close runs whatever the paid flag says, so the listener has to check the premium state
        // itself and cannot assume a purchase.
        view.findViewById(R.id.btn_premium_buy).setOnClickListener(v -> PremiumManager.getInstance().purchase(paid -> close()));
        return view;
    }

    /** Removes the dialog and tells the listener. */
    public void close() {
        // The isAdded guard lets close run twice or after removal without touching the fragment
        // manager; the listener is still notified every time.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (listener != null) {
            listener.onDialogClosed();
        }
    }
}
