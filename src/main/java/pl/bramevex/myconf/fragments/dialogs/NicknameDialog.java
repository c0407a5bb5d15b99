/*
 * Collects a chat nickname and asks the master servers to register it. On success it stores both
 * the nickname and the returned chat key, then asks the hosting activity to open the chat. The OK
 * button stays disabled until NicknameTextWatcher accepts the text against NicknameStore's
 * pattern. The saved key is the one ChatFragment reads from AccountUtils when it builds the room
 * address.
 */
package pl.bramevex.myconf.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.login.NicknameStore;
import pl.bramevex.myconf.login.NicknameTextWatcher;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.pncwa2021.R;

/** Asks for a chat nickname, registers it with the chat server, then opens the chat of the session or presentation. */
public class NicknameDialog extends DialogFragment {

    /** The screen that opens a chat: nickname, congress, item type ("session" or "presentation") and item id. */
    public interface ChatCallback {
        void openChat(String nickname, int congressId, String type, int itemId);
    }

    public static NicknameDialog newInstance(int congressId, String type, int itemId) {
        NicknameDialog dialog = new NicknameDialog();
        Bundle args = new Bundle();
        args.putInt("congressId", congressId);
        args.putString("type", type);
        args.putInt("itemId", itemId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.nickname_dialog, null);
        EditText input = view.findViewById(R.id.nickname_edit);
        Button ok = view.findViewById(R.id.nickname_ok_button);
        // Starts disabled so an empty name cannot be sent before the watcher has seen any text.
        ok.setEnabled(false);
        input.addTextChangedListener(new NicknameTextWatcher(input, ok, NicknameStore.nicknamePattern()));
        // The nickname is trimmed, so leading or trailing spaces never reach the server.
        ok.setOnClickListener(v -> register(input.getText().toString().trim()));
        // The layout's own button is used instead of a dialog button, which would close the dialog
        // before registration finishes.
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.nickname_title).setView(view).create();
    }

    private void register(String nickname) {
        // The application context outlives the dialog, so the background task and the toast can
        // still use it after the dialog is gone.
        Context context = requireContext().getApplicationContext();
        Bundle args = requireArguments();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Example: nickname "Ann B" requests /chat/resources/register/Ann%20B.
                // getStringFromHosts gets the whole master_servers list, while the chat room
                // itself uses only the first entry.
                String key = HttpConnector.getStringFromHosts("/chat/resources/register/" + android.net.Uri.encode(nickname),
                        context.getResources().getStringArray(R.array.master_servers), null);
                // Trimming drops surrounding whitespace, such as a trailing newline, from the
                // response.
                return key == null ? null : key.trim();
            }

            @Override
            protected void onPostExecute(String key) {
                // A null or empty answer is reported as missing connectivity, and the dialog stays
                // open for another try.
                if (key == null || key.isEmpty()) {
                    Toast.makeText(context, R.string.chat_requires_internet_connection, Toast.LENGTH_LONG).show();
                    return;
                }
                NicknameStore.setNickname(context, nickname);
                AccountUtils.saveChatKey(context, key);
                // If the activity does not implement ChatCallback, the nickname and key are still
                // saved, but no chat is opened.
                if (getActivity() instanceof ChatCallback) {
                    ((ChatCallback) getActivity()).openChat(nickname, args.getInt("congressId"), args.getString("type"), args.getInt("itemId"));
                }
                // Uses the state-loss variant because the answer can arrive after the activity has
                // saved its state.
                dismissAllowingStateLoss();
            }
        }.execute();
    }
}
