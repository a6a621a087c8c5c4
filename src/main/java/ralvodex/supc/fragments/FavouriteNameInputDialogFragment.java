/*
 * Builds the dialog that asks for a favourite's name. The caller's identifier is kept in the
 * arguments bundle rather than in a field, so it is still there when the fragment is re-created.
 * onCreateView inflates the layout and routes both buttons to onClick, which tells them apart by
 * view id. The dialog never checks the name itself: the raw text goes to the host as typed, and
 * the host decides whether to accept it.
 */
package ralvodex.supc.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.postalcode.R;

import ralvodex.supc.interfaces.FavouriteNameInputDialogFragmentEventsListener;

/**
 * Asks for a favourite name. OK hands the name to the host activity, which dismisses the dialog
 * only when the name is accepted; Cancel dismisses it.
 */
public class FavouriteNameInputDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Key that newInstance writes the identifier under and onClick reads it back from; both places
     * must use the same key.
     */
    private static final String ARG_IDENTIFIER = "identifier";
    private EditText etFavouriteName;

    /**
     * Use this factory rather than the constructor, because only the factory sets the arguments,
     * and onClick reads them.
     */
    public static FavouriteNameInputDialogFragment newInstance(String identifier) {
        FavouriteNameInputDialogFragment fragment = new FavouriteNameInputDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IDENTIFIER, identifier);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_favourite_name, container, false);
        etFavouriteName = (EditText) view.findViewById(R.id.etFavouriteName);
        // Both buttons share this fragment as their listener, so onClick tells them apart by view
        // id.
        view.findViewById(R.id.btnOk).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                // When the host activity does not implement the listener, OK does nothing and the
                // dialog stays open. The text is passed untrimmed, so a name of two spaces reaches
                // the host as two spaces.
                if (getActivity() instanceof FavouriteNameInputDialogFragmentEventsListener) {
                    ((FavouriteNameInputDialogFragmentEventsListener) getActivity()).onFavouriteNameEntered(
                            etFavouriteName.getText().toString(), this, getArguments().getString(ARG_IDENTIFIER));
                }
                break;
            case R.id.btnCancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
