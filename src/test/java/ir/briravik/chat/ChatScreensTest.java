/*
 * Opens the chat screens the way the app does, from the conversation list, from a post's chat
 * button or from menus, and checks them against a second user driven as a Peer. Setup and view
 * lookups come from ChatTest through its static import. pick reaches a menu item by reopening the
 * screen's menu until that item is visible. refusal has the Peer send, so a test can see whether
 * delivery is refused. The tests cover the list and copying a message, blocking and unblocking,
 * typing, logout, asking for a missing chat name, and a new user reaching a seller.
 */
package ir.briravik.chat;

import static org.junit.Assert.assertEquals;
import static ir.briravik.chat.ChatTest.*;
import static org.robolectric.Shadows.shadowOf;

import af.briravik.R;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import org.robolectric.shadows.ShadowDialog;
import android.widget.EditText;
import android.widget.PopupMenu;
import ir.briravik.StandInTest;
import ir.briravik.app.LoginActivity;
import ir.briravik.app.PostDetailsActivity;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.auth.AuthManager;
import ir.briravik.chat.presentation.view.activity.ChatLoginActivity;
import ir.briravik.chat.presentation.view.activity.ConversationListActivity;
import ir.briravik.chat.presentation.view.activity.MessageActivity;
import ir.briravik.widget.toolbar.ActionItem;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import standin.Posts;

/** The chat's screens, reached the way the app reaches them, against the chat server stand-in and another user. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest extends StandInTest {

    @Test
    public void listShowsTheConversationWithItsLastMessageAndOpensItsHistoryToCopy() throws Exception {
        // The post's token is also the conversation id that the buyer opens and writes to.
        JSONObject post = Posts.add(new JSONObject().put("owner", "09120000011").put("title", "صندلی"));
        Peer buyer = new Peer("09120000012", "رضا");
        // The buyer initializes the conversation before sending. Each message uses its own text as
        // its reference.
        buyer.call("conversation:init.state", new JSONObject().put("conversation_id", post.getString("token")));
        for (String text : new String[]{"سلام", "قیمت؟"}) {
            buyer.call("conversation:send.text", new JSONObject().put("conversation_id", post.getString("token"))
                    .put("text", text).put("reference", text));
        }
        // The owner connects only after both messages were sent, so the list must show messages
        // that were already there.
        connected("09120000011", "علی");
        ConversationListActivity list = openList();
        View root = list.getWindow().getDecorView();
        waitFor(() -> find(root, "قیمت؟") != null && find(root, "رضا") != null);
        View row = find(root, "قیمت؟");
        // The text view has no click listener, so the loop climbs to the nearest parent that has
        // one, the row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> find(screen.getWindow().getDecorView(), "سلام") != null);
        View message = find(screen.getWindow().getDecorView(), "سلام");
        // The same climb finds the first long-clickable parent of the message text.
        while (!message.isLongClickable()) {
            message = (View) message.getParent();
        }
        message.performLongClick();
        // The long press opens a dialog with a list of choices, and the first choice copies the
        // message.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("سلام", clipboard.getText().toString());
    }

    /** Picks item in the conversation screen's menu, once the menu shows it. */
    static void pick(MessageActivity screen, int item) {
        // A one-element array lets the lambda pass back the menu it found, since a local variable
        // captured by a lambda must be effectively final.
        PopupMenu[] menu = new PopupMenu[1];
        waitFor(() -> {
            // Each try reopens the menu and idles the main looper, so an item hidden while the
            // screen was still loading is seen once it shows.
            screen.onActionClick(ActionItem.ACTION_MENU);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            menu[0] = ShadowPopupMenu.getLatestPopupMenu();
            return menu[0] != null && menu[0].getMenu().findItem(item).isVisible();
        });
        // The item is picked by calling the menu's click listener directly.
        shadowOf(menu[0]).getOnMenuItemClickListener().onMenuItemClick(menu[0].getMenu().findItem(item));
    }

    /** The reason the peer's send is refused, or "" when it is sent. */
    static String refusal(Peer peer, String conversationId) {
        try {
            // Checked exceptions are wrapped in AssertionError, so the method can be called inside
            // waitFor lambdas.
            return peer.call("conversation:send.text", new JSONObject().put("conversation_id", conversationId).put("text", "؟")
                    .put("reference", "r")).path("response").path("reason").asText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void blockingStopsDeliveryAndUnblockingResumesIt() throws Exception {
        Peer seller = new Peer("09120000014", "رضا");
        JSONObject post = Posts.add(new JSONObject().put("owner", "09120000014").put("title", "کتاب"));
        connected("09120000013", "علی");
        MessageActivity screen = openChat(post);
        waitFor(() -> screen.toolbar.titleView.getText().toString().equals("رضا"));
        send(screen, "سلام");
        waitFor(() -> received(seller, "سلام") != null);
        // The conversation id is read from what the seller received, because the buyer's screen
        // opened the conversation from the post.
        String id = received(seller, "سلام").path("conversation_id").asText();
        pick(screen, R.id.block_user);
        // Blocking takes effect for the seller: the seller's next send is refused with reason
        // blocked.
        waitFor(() -> refusal(seller, id).equals("blocked"));
        ConversationListActivity list = openList();
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(3);
        waitFor(() -> {
            Fragment blocked = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3");
            return blocked != null && blocked.getView() != null && find(blocked.getView(), "رضا") != null;
        });
        pick(screen, R.id.unblock_user);
        // After unblocking, a send is no longer refused, so refusal returns an empty reason.
        waitFor(() -> refusal(seller, id).isEmpty());
    }

    @Test
    public void typingIsSentAndShown() throws Exception {
        Peer seller = new Peer("09120000017", "رضا");
        JSONObject post = Posts.add(new JSONObject().put("owner", "09120000017").put("title", "کتاب"));
        connected("09120000016", "علی");
        MessageActivity screen = openChat(post);
        waitFor(() -> screen.toolbar.titleView.getText().toString().equals("رضا"));
        ((EditText) screen.findViewById(R.id.text_editor)).setText("سل");
        // Typing part of a text sends the seller an event of type 11, from which the conversation
        // id is taken.
        waitFor(() -> seller.events.stream().anyMatch(event -> event.path("event_type").asInt() == 11));
        String id = seller.events.stream().filter(event -> event.path("event_type").asInt() == 11).findFirst().get()
                .path("conversation_id").asText();
        seller.call("conversation:send.typing", new JSONObject().put("conversation_id", id).put("typing", true));
        // The seller's typing flag makes the buyer's toolbar title show is_typing in place of the
        // seller's name.
        waitFor(() -> screen.toolbar.titleView.getText().toString().equals(screen.getString(R.string.is_typing)));
    }

    @Test
    public void logoutFromTheListSignsOut() throws Exception {
        connected("09120000018", "علی");
        ConversationListActivity list = openList();
        list.onActionClick(ActionItem.ACTION_MENU);
        waitFor(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.logout));
        // Logout must both clear the session and finish the list.
        waitFor(() -> !AuthManager.isAuthenticated() && list.isFinishing());
    }

    @Test
    public void userWithNoNameIsAskedForOne() throws Exception {
        // Signed in with no chat name, the user is asked for one when the list opens.
        signInApp("09120000015", null);
        ConversationListActivity list = openList();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
            // Started requests are taken one by one until one has code 625, and the one found is
            // kept across polls.
            asked[0] = started != null && started.requestCode == 625 ? started : asked[0];
            return asked[0] != null;
        });
        ChatLoginActivity login = Robolectric.buildActivity(ChatLoginActivity.class, asked[0].intent).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_profile_name)).setText("مریم");
        login.findViewById(R.id.save_profile_button).performClick();
        waitFor(login::isFinishing);
        // The name saved on the naming screen is stored in AuthManager's preferences under pucnn.
        assertEquals("مریم", AuthManager.getPrefs().getString("pucnn", null));
    }

    /** A new user signs in from a post's chat button, gives a chat name, and writes to the seller. */
    @Test
    public void newUserSignsInFromThePostsChatButtonAndReachesTheSeller() throws Exception {
        Peer seller = new Peer("09120000003", "رضا");
        JSONObject post = Posts.add(new JSONObject().put("owner", "09120000003").put("title", "دوچرخه").put("ce", true));
        startService();
        PlaceDataSource.getInstance().storeCity(1);
        PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class,
                DeepLinkIntents.postIntent(post.getString("token"), null, null, "list")).setup().get();
        // The contact button gets its listener once the post has loaded, so the test waits for it.
        waitFor(details.findViewById(R.id.fab_contact)::hasOnClickListeners);
        details.findViewById(R.id.fab_contact).performClick();
        View chat = ShadowDialog.getLatestDialog().findViewById(R.id.chatContainer);
        waitFor(chat::isShown);
        chat.performClick();
        // While not signed in, the chat entry leads to the login screen. After signInOn, that
        // screen starts MessageActivity.
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        signInOn(login, "09120000002");
        ActivityController<MessageActivity> opened = Robolectric.buildActivity(MessageActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        MessageActivity screen = opened.get();
        // The chat screen asks for a name by starting ChatLoginActivity for a result.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // The chat screen is paused and stopped while the naming screen runs, then restarted once
        // the result is handed back, as when one activity covers another.
        opened.pause().stop();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        ChatLoginActivity naming = Robolectric.buildActivity(ChatLoginActivity.class, asked.intent).setup().get();
        ((EditText) naming.findViewById(R.id.edit_text_profile_name)).setText("علی");
        naming.findViewById(R.id.save_profile_button).performClick();
        waitFor(naming::isFinishing);
        // The naming screen's own result code is passed back with the original request intent.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(naming).getResultCode(), null);
        opened.restart().resume();
        // Once the title shows the seller's name, the conversation is open and the message can be
        // sent.
        waitFor(() -> screen.toolbar.titleView.getText().toString().equals("رضا"));
        ((EditText) screen.findViewById(R.id.text_editor)).setText("سلام");
        screen.findViewById(R.id.send_button).performClick();
        waitFor(() -> received(seller, "سلام") != null);
    }
}
