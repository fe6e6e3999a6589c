package ir.briravik.chat.presentation.view.activity;

import af.briravik.R;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ir.briravik.chat.presentation.view.fragment.UserProfileFragment;

/**
 * Asks for the chat name (request code 625 from the chat screens) in a UserProfileFragment, which
 * finishes this activity with RESULT_OK once the name is saved.
 */
public class ChatLoginActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.chat_fragment_container, UserProfileFragment.newInstance())
                    .commit();
        }
    }
}
