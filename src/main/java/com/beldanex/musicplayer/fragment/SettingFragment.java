/*
 * Settings screen backed by the preferences that PlayerUtils provides. It shows the current
 * language and the song-history count, and changes them through single-choice dialogs that write
 * "pref_language" and "pref_num_of_song_history". onCreate loads the preferences and the history
 * option strings before onViewCreated binds the views and fills both summaries, which relies on
 * that order. All five rows send clicks to onClick, which opens the two dialogs, shows the app
 * version, or hands feedback off to PlayerUtils.
 */
package com.beldanex.musicplayer.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.prio.music.player.zm.R;
import com.beldanex.musicplayer.media.DialogUtils;
import com.beldanex.musicplayer.media.PlayerUtils;
import com.beldanex.musicplayer.media.ToastUtils;

import java.util.Locale;

public class SettingFragment extends Fragment implements View.OnClickListener{

    /**
     * Summary views for the two settings, bound in bindViews and updated after each choice.
     */
    private TextView languageText;
    private TextView numOfSongText;

    /**
     * Option labels from a resource array; each must parse as an integer when saved.
     */
    private String[] songHistoryOptions;
    private SharedPreferences prefs;

    /**
     * Without a stored code, the device language is used; the display name comes from Locale in
     * the current default locale.
     */
    private void loadLanguage() {
        try {
            // Language currently being used
            String lang = prefs.getString("pref_language", null);
            if(lang == null) {
                lang = Locale.getDefault().getLanguage();
            }

            Locale locale = new Locale(lang);
            languageText.setText(locale.getDisplayLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSongHistory() {
        // 50 is the value shown when nothing has been stored yet.
        int num = prefs.getInt("pref_num_of_song_history", 50);
        numOfSongText.setText(String.valueOf(num));
    }

    private void setupToolbar(View view) {
        Toolbar toolbar=view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_setting);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_main);
        toolbar.setNavigationOnClickListener(v -> navigateBack(v));
    }

    private void bindViews(View view) {
        languageText = view.findViewById(R.id.language_summary);
        numOfSongText = view.findViewById(R.id.num_of_song);
        view.findViewById(R.id.language).setOnClickListener(this);
        view.findViewById(R.id.change_background).setOnClickListener(this);
        view.findViewById(R.id.num_of_song_history).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.about).setOnClickListener(this);
    }

    private void navigateBack(View view) {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * which indexes both arrays in parallel: languages holds the codes that are stored, and
     * entries holds the names that are shown.
     */
    private void saveLanguage(String[] languages, String[] entries, DialogInterface dialog, int which) {
        prefs.edit().putString("pref_language", languages[which]).apply();

        languageText.setText(entries[which]);
        // Tell the user a restart is needed to apply the language
        ToastUtils.showToast(getActivity(), R.string.restart_to_apply_change, Toast.LENGTH_SHORT);
        dialog.dismiss();
    }

    /**
     * The label is shown as text but stored as an int, so an option such as "100" is saved as 100.
     */
    private void saveSongHistory(DialogInterface dialog, int which) {
        numOfSongText.setText(songHistoryOptions[which]);
        prefs.edit().putInt("pref_num_of_song_history", Integer.parseInt(songHistoryOptions[which])).apply();
        dialog.dismiss();
    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    /**
     * Rebuilds the stored or default code the same way loadLanguage does, to preselect the
     * matching entry.
     */
    private void showLanguageDialog() {
        try {
            String lang = prefs.getString("pref_language", null);
            if(lang == null) {
                lang = Locale.getDefault().getLanguage();
            }

            String[] languages = getResources().getStringArray(R.array.entries_list_language);
            String[] languageNames = new String[languages.length];
            // Stays 0 when no code matches; the loop does not break, so the last case-insensitive
            // match wins.
            int checked = 0;

            // Setup language names and find checked item
            for(int i=0; i<languages.length; i++) {
                languageNames[i] = new Locale(languages[i]).getDisplayLanguage();
                if (lang.equalsIgnoreCase(languages[i])) {
                    checked = i;
                }
            }

            // Choosing an item saves it and closes the dialog at once; cancel just closes it.
            Dialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                    .setSingleChoiceItems(languageNames, checked, (dialog1, which) -> saveLanguage(languages, languageNames, dialog1, which))
                    .setNegativeButton(R.string.dialog_btn_cancel, null)
                    .create();
            // The window can be null, so the animation is set only when one exists.
            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSongHistoryDialog() {
        // Preselects the option that matches the currently shown text; with no match the first
        // option is checked.
        int command = 0;
        String num = numOfSongText.getText().toString();

        for(int i=0; i<songHistoryOptions.length; i++) {
            if(songHistoryOptions[i].equalsIgnoreCase(num)) {
                command = i;
                break;
            }
        }
        // The items come from the same array resource as songHistoryOptions, so which indexes that
        // array directly.
        Dialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setSingleChoiceItems(R.array.entries_num_of_songs, command, (dialog1, which) -> saveSongHistory(dialog1, which))
                .setNegativeButton(R.string.dialog_btn_cancel, null)
                .create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are read later by the view setup and the dialogs, so they are filled here
        // first.
        prefs = PlayerUtils.getPreferences(getActivity());
        songHistoryOptions = getResources().getStringArray(R.array.entries_num_of_songs);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        bindViews(view);
        loadLanguage();
        loadSongHistory();
    }

    /**
     * One listener serves the five rows bound in bindViews; unknown ids are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about:
                try {
                    // versionName is read from the package manager; a NameNotFoundException is
                    // only printed and no dialog is shown.
                    String version = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0).versionName;
                    String hint = getString(R.string.msg_about) + ": " + version;
                    DialogUtils.showInfoDialog(getActivity(), getString(R.string.menu_about), hint, null);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.feedback:
                PlayerUtils.sendFeedback(requireActivity(), getString(R.string.app_name), "feedback@app.example");
                break;
            case R.id.language:
                showLanguageDialog();
                break;
            case R.id.num_of_song_history:
                showSongHistoryDialog();
                break;
            default:
                break;
        }
    }
}
