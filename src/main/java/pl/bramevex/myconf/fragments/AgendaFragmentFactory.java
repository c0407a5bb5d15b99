/*
 * Builds the chat screen for one session or presentation. newInstance packs the nickname,
 * congress, item type and item id into the fragment's arguments. ChatFragment reads them back when
 * its view is created and loads the room address from the first configured master server. The chat
 * key is read from the account preferences at that moment, not from the arguments, and a missing
 * key is sent as an empty value.
 */
package pl.bramevex.myconf.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.pncwa2021.R;

/** Makes the chat of a session or presentation: the chat server's room page, shown in the detail pane. */
public class AgendaFragmentFactory {

    public static Fragment newInstance(String nickname, int account, int congressId, String type, int itemId) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("nickname", nickname);
        args.putInt("congressId", congressId);
        args.putString("type", type);
        args.putInt("itemId", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    public static class ChatFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A plain WebView is the whole view. Setting the default WebViewClient makes links
            // load inside this WebView instead of being handed to another app.
            WebView web = new WebView(inflater.getContext());
            web.setWebViewClient(new WebViewClient());
            Bundle args = requireArguments();
            String key = AccountUtils.getChatKey(AccountUtils.getPreferences(requireContext()));
            // Example: congress 7, type "session", item 42 and nickname "Ann B" give <first
            // server>/chat/resources/room/7/session/42?nick=Ann%20B&key=…. Uri.encode escapes the
            // nick and the key, so spaces or & in them cannot break the query.
            web.loadUrl(getResources().getStringArray(R.array.master_servers)[0] + "/chat/resources/room/" + args.getInt("congressId")
                    + "/" + args.getString("type") + "/" + args.getInt("itemId") + "?nick=" + android.net.Uri.encode(args.getString("nickname"))
                    + "&key=" + android.net.Uri.encode(key == null ? "" : key));
            return web;
        }
    }
}
