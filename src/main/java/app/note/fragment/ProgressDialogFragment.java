/*
 * Shows an indeterminate spinner whose message is read from the arguments each time the dialog is
 * built. setMessage updates both the arguments and, when one exists, the live ProgressDialog.
 */
package app.note.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A spinning progress indicator with a message that can change while it is shown.
 */
public class ProgressDialogFragment extends DialogFragment {

	public static ProgressDialogFragment newInstance(String message, boolean cancelable) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		fragment.setArguments(args);
		fragment.setCancelable(cancelable);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setMessage(getArguments().getString("message"));
		return dialog;
	}

	/**
	 * Kept in the arguments too, so a dialog created later shows it.
	 */
	public void setMessage(String message) {
		getArguments().putString("message", message);
		// getDialog is null before onCreateDialog has run and after the dialog is gone, and in
		// those cases only the arguments change.
		if (getDialog() != null) {
			((ProgressDialog) getDialog()).setMessage(message);
		}
	}

}
