package com.ixralio.ringtone.maker.ixralio.ringtonemaker;

import java.io.File;

/**
 * One saved song: the name shown in the list and the file it plays from.
 */
public class IxraLioRingtoneMakerLite_Dodleapps_Music {
    private final String songName;
    private final File songFile;

    public IxraLioRingtoneMakerLite_Dodleapps_Music(String songName, File songFile) {
        this.songName = songName;
        this.songFile = songFile;
    }

    public String getSongName() {
        return this.songName;
    }

    public File getSongFile() {
        return this.songFile;
    }
}
