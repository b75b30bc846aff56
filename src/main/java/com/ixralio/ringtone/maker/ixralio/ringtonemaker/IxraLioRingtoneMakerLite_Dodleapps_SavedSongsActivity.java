/*
 * Lists the regular files in the app's ringtone folder as songs, sorted by path, and hands that
 * list to the custom adapter that draws the rows. The row menu then calls back into this screen by
 * position to edit, delete or share a song. Positions index the same songs list that onDelete
 * shrinks.
 */
package com.ixralio.ringtone.maker.ixralio.ringtonemaker;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The saved-songs screen: lists the files in the app's ringtone folder and carries out the
 * edit, delete and share entries of each row's menu.
 */
public class IxraLioRingtoneMakerLite_Dodleapps_SavedSongsActivity extends ListActivity implements IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.StartRingdroidEditor {
    /**
     * Rows are built from this list in the order onCreate fills it, so a row's position is its
     * index here.
     */
    private final ArrayList<IxraLioRingtoneMakerLite_Dodleapps_Music> songs = new ArrayList<>();
    private IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File folder = getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        // getExternalFilesDir may give null when shared storage is unavailable, and listFiles
        // gives null if the folder can't be read; either way the list stays empty. The filter
        // skips subfolders.
        File[] files = folder == null ? null : folder.listFiles(File::isFile);
        if (files != null) {
            // File compares whole paths, and all share one folder, so this orders by name:
            // Beta.mp3 and Alpha.mp3 become Alpha.mp3, Beta.mp3.
            Arrays.sort(files);
            for (File file : files) {
                songs.add(new IxraLioRingtoneMakerLite_Dodleapps_Music(file.getName(), file));
            }
        }
        adapter = new IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter(this, R.layout.mp3cutterringtonemakerlite_dodleapps_custom_music_item, songs, null);
        setListAdapter(adapter);
    }

    private Uri songUri(int position) {
        return Uri.fromFile(songs.get(position).getSongFile());
    }

    /** Hands the song to the ringtone editor, another program. */
    public void startRingdroidEditorMethod(int position) {
        startActivity(new Intent(Intent.ACTION_EDIT, songUri(position)));
    }

    public void onDelete(int position) {
        // Removing by index shifts every later song down one, so the adapter must be told to
        // rebind its rows to the new positions.
        songs.remove(position).getSongFile().delete();
        adapter.notifyDataSetChanged();
    }

    public void onShare(int position) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/*").putExtra(Intent.EXTRA_STREAM, songUri(position));
        // The chooser wraps the send intent, so the user picks the receiving app each time, under
        // the share string as title.
        startActivity(Intent.createChooser(send, getText(R.string.share)));
    }
}
