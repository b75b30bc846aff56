/*
 * Shows a list of songs, each row with the song's name, and opens one of two dialogs from it: a
 * menu from the dots area and a player from the row itself. The menu's edit, delete and share
 * items pass the row's position to the hosting context, which must implement StartRingdroidEditor;
 * delete asks for confirmation first. The player dialog works through one MediaPlayer field shared
 * by every row, replacing it when another song is tapped, and keeps its play or pause state in the
 * playSong flag. A background thread moves the seek bar with playback, and releasing the seek bar
 * seeks the player.
 */
package com.ixralio.ringtone.maker.ixralio.ringtonemaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Default row layout; the only constructor always overwrites it with the layout it is given,
     * so this value holds only until then.
     */
    private int layout = R.layout.mp3cutterringtonemakerlite_dodleapps_custom_music_item;
    private ArrayList<IxraLioRingtoneMakerLite_Dodleapps_Music> mp3cutterringtonemakerlite_dodleapps_arrayList;
    /**
     * Shared by all rows and by every listener built in getView. Nothing here sets it back to null
     * after a release, so it can hold a stopped and released player, which is why the player
     * dialog creates a new one when a call on the old one throws.
     */
    MediaPlayer mp3cutterringtonemakerlite_dodleapps_mediaPlayer;
    StartRingdroidEditor mp3cutterringtonemakerlite_dodleapps_startRingdroidEditor;
    /**
     * True while the player dialog's button is in its playing state. The play button flips it
     * before it pauses or starts, and completion sets it back to false.
     */
    boolean mp3cutterringtonemakerlite_dodleapps_playSong = false;

    /**
     * Callbacks that receive row positions. The constructor casts the context to this type, so the
     * host must implement it.
     */
    public interface StartRingdroidEditor {
        void onDelete(int position);

        void onShare(int position);

        void startRingdroidEditorMethod(int position);
    }

    public IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter(Context context, int layout, ArrayList<IxraLioRingtoneMakerLite_Dodleapps_Music> ixraLioRingtoneMaker_dodleapps_arrayList, MediaPlayer mediaPlayer) {
        this.context = context;
        this.layout = layout;
        this.mp3cutterringtonemakerlite_dodleapps_arrayList = ixraLioRingtoneMaker_dodleapps_arrayList;
        this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer = mediaPlayer;
        // Throws ClassCastException at construction if the context does not implement
        // StartRingdroidEditor, so the host's type is checked before any row is built.
        this.mp3cutterringtonemakerlite_dodleapps_startRingdroidEditor = (StartRingdroidEditor) context;
    }

    public Context getContext() {
        return this.context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getLayout() {
        return this.layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public int getCount() {
        // The count is read live from the list passed to the constructor, so items the caller adds
        // or removes change it.
        return this.mp3cutterringtonemakerlite_dodleapps_arrayList.size();
    }

    /**
     * No row is handed back for reuse, so getView inflates every row for its own position.
     */
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    /**
     * Builds a row only when no view is passed; a view that is passed in is returned as it came,
     * without its text or listeners being set again for this position.
     */
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A null parent inflates the row without attaching it.
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layout, (ViewGroup) null);
            TextView textView = (TextView) view.findViewById(R.id.mp3cutterringtonemakerlite_dodleapps_songName);
            LinearLayout menuDots = (LinearLayout) view.findViewById(R.id.mp3cutterringtonemakerlite_dodleapps_menudots);
            final LinearLayout songRow = (LinearLayout) view.findViewById(R.id.mp3cutterringtonemakerlite_dodleapps_Song);
            // The final position is captured by every listener below, so each dialog acts on the
            // song at the index this row was built for.
            textView.setText(this.mp3cutterringtonemakerlite_dodleapps_arrayList.get(position).getSongName());
            // The dots area opens a small menu dialog. Edit and delete close it after acting,
            // while share leaves it open.
            menuDots.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.context);
                    dialog.setContentView(R.layout.mp3cutterringtonemakerlite_dodleapps_custom_menu);
                    TextView editView = (TextView) dialog.findViewById(R.id.mp3cutterringtonemakerlite_dodleapps_edit);
                    TextView deleteView = (TextView) dialog.findViewById(R.id.mp3cutterringtonemakerlite_dodleapps_delete);
                    TextView shareView = (TextView) dialog.findViewById(R.id.mp3cutterringtonemakerlite_dodleapps_share);
                    editView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Edit only hands the position to startRingdroidEditorMethod; opening
                            // the editor is left to the host, and the menu closes afterwards.
                            IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_startRingdroidEditor.startRingdroidEditorMethod(position);
                            dialog.dismiss();
                        }
                    });
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Nothing is deleted here. confirmDelete shows an alert, and only its
                            // positive button calls onDelete.
                            IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.confirmDelete(position);
                            dialog.dismiss();
                        }
                    });
                    shareView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.confirmShare(position);
                        }
                    });
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            // Only the release of Back closes the menu. Returning false lets default key
                            // handling run as well.
                            if (i != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP) {
                                return false;
                            }
                            dialogInterface.dismiss();
                            return false;
                        }
                    });
                    dialog.show();
                }
            });
            // Building a row stops and releases any current player. The field keeps the released
            // object, and an IllegalStateException from a player in a state that cannot stop is
            // swallowed so that the row is still returned.
            if (this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer != null) {
                try {
                    this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.stop();
                    this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.release();
                } catch (IllegalStateException unused) {
                }
            }
            // Tapping the row opens the player dialog for this song, and playback starts before
            // the dialog is shown.
            songRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.context);
                    dialog.setContentView(R.layout.mp3cutterringtonemakerlite_dodleapps_custom_item_menu);
                    // The title and the name label below both read the same list element at the
                    // captured position.
                    dialog.setTitle(IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_arrayList.get(position).getSongName());
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            if (i != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP) {
                                return false;
                            }
                            // Releasing Back stops and releases the current player; because false
                            // is returned, the dialog's default Back handling runs after it.
                            IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.stop();
                            IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.release();
                            return false;
                        }
                    });
                    final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBarTime);
                    final ImageView imageView = (ImageView) dialog.findViewById(R.id.ic_music_play);
                    ImageView removeButton = (ImageView) dialog.findViewById(R.id.remove);
                    // The remove button closes the dialog as Back does.
                    removeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.stop();
                            IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.release();
                            dialog.dismiss();
                        }
                    });
                    ((TextView) dialog.findViewById(R.id.media_song_name)).setText(IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_arrayList.get(position).getSongName());
                    // The song file's string form is parsed into the Uri handed to
                    // MediaPlayer.create, so every replacement player is built from this song.
                    final Uri uri = Uri.parse(IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_arrayList.get(position).getSongFile().toString());
                    // Three cases follow. With no player, one is created and started. With a
                    // playing player, that player is stopped, released and replaced by one for
                    // this song. With a player that exists but is not playing, nothing is changed
                    // and that player is kept. The catch handles a player whose isPlaying throws,
                    // such as one released by getView, by creating a new one.
                    if (IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer == null) {
                        IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer = MediaPlayer.create(IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.context, uri);
                        // create returns null for a file it cannot play; then no dialog opens.
                        if (IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer == null) {
                            IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_playSong = false;
                            return;
                        }
                        IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.start();
                    } else {
                        try {
                            if (IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.isPlaying()) {
                                IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.stop();
                                IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.release();
                                // The old player is released before the field takes the new one,
                                // so only one player holds media resources at a time.
                                IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer = MediaPlayer.create(IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.context, uri);
                                if (IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer == null) {
                                    IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_playSong = false;
                                    return;
                                }
                                IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.start();
                                // playSong is forced to false here so that the toggle after the
                                // branches leaves it true, matching the player that was just
                                // started.
                                IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_playSong = false;
                            }
                        } catch (Exception unused) {
                            // The player was already released; create a fresh one
                            IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer = MediaPlayer.create(IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.context, uri);
                            if (IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer == null) {
                                IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_playSong = false;
                                return;
                            }
                            IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.start();
                            IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_playSong = false;
                        }
                    }
                    // Worked trace: after the null branch with playSong false, or after either
                    // replacement that sets it to false, this toggle leaves it true, so the first
                    // tap on the play button pauses. In the branch that keeps a player that is not
                    // playing, the flag is simply inverted from its earlier value.
                    IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_playSong = !IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_playSong;
                    // The maximum is the chosen player's duration in milliseconds, so seek bar
                    // progress and seekTo use the same unit.
                    seekBar.setMax(IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.getDuration());
                    // Updates the seek bar with the playback position every half second
                    // from the player this dialog opened with
                    final MediaPlayer mediaPlayer = IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer;
                    final Thread thread = new Thread() {
                        public void run() {
                            // The duration is read once. The loop ends when the reported position
                            // reaches that duration, or when the player has been released. For
                            // example, for a 30000 ms clip it polls about 60 times at 500 ms.
                            int duration = mediaPlayer.getDuration();
                            int i = 0;
                            while (i < duration) {
                                try {
                                    try {
                                        sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // The loop variable becomes the latest position, so the loop
                                    // ends once playback reaches the duration; while the player is
                                    // paused the position stays below it and polling continues
                                    // every 500 ms.
                                    i = mediaPlayer.getCurrentPosition();
                                    seekBar.setProgress(i);
                                    // The maximum is set again on each pass with the duration read
                                    // at the start of the run.
                                    seekBar.setMax(duration);
                                } catch (IllegalStateException e2) {
                                    e2.printStackTrace();
                                    return;
                                }
                            }
                        }
                    };
                    // Acts on the field's current player, not the one captured for the thread.
                    // When playSong is true it pauses and shows the play icon; otherwise it starts
                    // and shows the pause icon, flipping the flag either way.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer != null) {
                                if (IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_playSong) {
                                    IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_playSong = !IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_playSong;
                                    IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.pause();
                                    imageView.setImageResource(R.drawable.mp3cutterringtonemakerlite_dodleapps_ic_playbutton);
                                    return;
                                }
                                IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_playSong = !IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_playSong;
                                IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.start();
                                imageView.setImageResource(R.drawable.mp3cutterringtonemakerlite_dodleapps_ic_pausebutton);
                            }
                        }
                    });
                    // The thread starts before the dialog is shown and is not joined anywhere; it
                    // ends only in the ways its run method allows.
                    thread.start();
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Seeks only when the finger lifts, using the bar's progress in
                            // milliseconds. Progress set by the polling thread does not seek,
                            // since onProgressChanged does nothing.
                            IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.seekTo(seekBar.getProgress());
                        }
                    });
                    // Outside taps cannot close the dialog, so the Back key handler and the remove
                    // button above, which stop and release the player, are the only ways to close it.
                    dialog.setCanceledOnTouchOutside(false);
                    // The dialog is shown only after playback, the thread and all listeners are in
                    // place. The early returns above leave it unshown when create fails.
                    dialog.show();
                    // This listener is attached only to the player current when the dialog opened.
                    // On completion it resets the bar, the icon and playSong, so one tap plays again.
                    IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            seekBar.setProgress(0);
                            imageView.setImageResource(R.drawable.mp3cutterringtonemakerlite_dodleapps_ic_playbutton);
                            IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_playSong = false;
                        }
                    });
                }
            });
        }
        return view;
    }

    private void confirmDelete(final int position) {
        // Built on the adapter's context, so the alert appears over the host. It can be cancelled,
        // so Back or an outside tap closes it without deleting, as the negative button does.
        new AlertDialog.Builder(this.context).setTitle("Alert").setMessage("Are you sure, you want to delete ?").setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // onDelete receives the position captured when the row was built; the host deletes
                // the entry at that index.
                IxraLioRingtoneMakerLite_Dodleapps_CustomListAdapter.this.mp3cutterringtonemakerlite_dodleapps_startRingdroidEditor.onDelete(position);
                dialogInterface.dismiss();
            }
        }).setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).setCancelable(true).show();
    }

    private void confirmShare(int i) {
        // Sharing needs no confirmation: the position goes straight to the host's onShare.
        this.mp3cutterringtonemakerlite_dodleapps_startRingdroidEditor.onShare(i);
    }
}
