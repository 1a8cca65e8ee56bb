/*
 * Wraps an AlertDialog whose texts live in the arguments, so a recreated dialog is rebuilt with
 * the same texts. newInstance fills the arguments and stores the tag as the target request code.
 * Every button click and every cancel go through report, which makes one listener call.
 */
package app.note.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A question with up to three buttons. The answer goes to the target fragment when one is given,
 * else to the activity, as onDialogResult(tag, which): which is 1 for the positive button, 2 for
 * the negative, 3 for the neutral and 0 when the dialog is canceled.
 */
public class ConfirmDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	public interface OnDialogResultListener {
		void onDialogResult(int tag, int which);
	}

	public static ConfirmDialogFragment newInstance(Fragment target, int tag, String title, String message,
			String positive, String negative, String neutral, boolean cancelable) {
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		args.putString("neutral", neutral);
		fragment.setArguments(args);
		// The tag rides on the target request code even when target is null, and that is how an
		// activity caller gets the tag back.
		fragment.setTargetFragment(target, tag);
		fragment.setCancelable(cancelable);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// A null button text leaves that button out.
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString("title"))
				.setMessage(args.getString("message"))
				.setPositiveButton(args.getString("positive"), this)
				.setNegativeButton(args.getString("negative"), this)
				.setNeutralButton(args.getString("neutral"), this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL are -1, -2 and -3.
		report(-which);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancel is only possible when the fragment was made cancelable; it reports 0, which no
		// button can produce.
		report(0);
	}

	private void report(int which) {
		// The listener is looked up on each report rather than held, so after recreation it is the
		// current activity or target. Whichever it is must implement OnDialogResultListener, or
		// the cast throws.
		Object listener = getTargetFragment() != null ? getTargetFragment() : getActivity();
		((OnDialogResultListener) listener).onDialogResult(getTargetRequestCode(), which);
	}

}
