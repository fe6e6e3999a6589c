/*
 * Shows the chat profile screen with a name field, a save button and a logout button, backed by a
 * ProfilePresenter created in onCreate. onViewCreated wires the save button to
 * ProfileSaveClickListener with the name field, and the logout button to LogoutClickListener. Both
 * listeners reach the presenter through this fragment, and finishWithResult ends the host activity
 * with a result code.
 */
package ir.briravik.chat.presentation.view.fragment;

import af.briravik.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ir.briravik.chat.ChatFactory;
import ir.briravik.chat.presentation.activity.PresenterFragment;
import ir.briravik.chat.presentation.conversation.ProfilePresenter;

public final class UserProfileFragment extends PresenterFragment<ProfilePresenter> {
    public static UserProfileFragment newInstance() {
        UserProfileFragment userProfileFragment = new UserProfileFragment();
        userProfileFragment.setArguments(new Bundle());
        return userProfileFragment;
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setPresenter(new ProfilePresenter(ChatFactory.createChatRepository(getContext())));
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_chat_profile_user, viewGroup, false);
    }

    public final void onViewCreated(View view, Bundle bundle) {
        EditText editText = (EditText) view.findViewById(R.id.edit_text_profile_name);
        view.findViewById(R.id.save_profile_button).setOnClickListener(new ProfileSaveClickListener(this, editText));
        view.findViewById(R.id.logout).setOnClickListener(new LogoutClickListener(this));
    }

    /**
     * The result code is set before finishing so the caller of the host activity receives it.
     * getActivity() is used unguarded, so the fragment must be attached when this is called.
     */
    public final void finishWithResult(int i) {
        getActivity().setResult(i);
        getActivity().finish();
    }
}
