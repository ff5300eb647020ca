package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Alert dialog kept by the fragment manager, so it survives a rotation. Its buttons report back
 * to the host activity, which must implement Listener.
 */
public class PromptDialogFragment extends DialogFragment {

    /** Tags are TAG_PREFIX plus a number of the caller's choosing. */
    public static final String TAG_PREFIX = "prompt_dialog_";

    public interface Listener {
        void onDialogPositiveClick(int which);

        void onDialogNegativeClick(int which);
    }

    /**
     * @param themeResId    style of the dialog
     * @param messageResId  string shown as the message
     * @param title         title text, or null for none
     * @param positiveResId label of the positive button
     * @param negativeResId label of the negative button
     * @param neutralResId  label of the neutral button, or -1 for none
     * @param cancelable    whether back or a tap outside closes it
     */
    public static PromptDialogFragment newInstance(int themeResId, int messageResId, String title,
            int positiveResId, int negativeResId, int neutralResId, boolean cancelable) {
        Bundle args = new Bundle();
        args.putInt("theme", themeResId);
        args.putInt("message", messageResId);
        args.putString("title", title);
        args.putInt("positive", positiveResId);
        args.putInt("negative", negativeResId);
        args.putInt("neutral", neutralResId);
        PromptDialogFragment fragment = new PromptDialogFragment();
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final Listener listener = (Listener) requireActivity();
        Context context = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, args.getInt("theme"))
                .setTitle(args.getString("title"))
                .setMessage(args.getInt("message"))
                .setPositiveButton(args.getInt("positive"), (dialog, which) -> listener.onDialogPositiveClick(which))
                .setNegativeButton(args.getInt("negative"), (dialog, which) -> listener.onDialogNegativeClick(which));
        if (args.getInt("neutral") != -1) {
            builder.setNeutralButton(args.getInt("neutral"), null);
        }
        return builder.create();
    }
}
