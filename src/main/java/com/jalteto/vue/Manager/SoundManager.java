/*
 * Plays one short MP3 from the app's assets, picked by a key, through a single MediaPlayer held in
 * static fields. Each call resets that shared player, so a new sound replaces any sound still
 * playing.
 */
package com.jalteto.vue.Manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

public class SoundManager {
    /**
     * Created on the first call and reused by every later call.
     */
    private static MediaPlayer player;
    private static AssetManager assetManager;

    public static void playMp3(Context mContext,String soundKey) {
        // Only the first call's Context is read; later calls ignore mContext.
        if(assetManager==null){
            assetManager = mContext.getAssets();
        }
        if(player==null){
            player = new MediaPlayer();
        }
        String fileName = "";
        // soundKey must be non-null, since equals is called on it before the try block.
        if (soundKey.equals("Home_Sound")) {
            fileName = "musichome.mp3";
        } else if (soundKey.equals("Activity_Sound")) {
            fileName = "musicacitivity.mp3";
        } else if (soundKey.equals("Service_Sound")) {
            fileName = "musiccustomerservice.mp3";
        } else if (soundKey.equals("Message_Sound")) {
            fileName = "musicmessage.mp3";
        } else if (soundKey.equals("PersonCenter_Sound")) {
            fileName = "musicpersoncenter.mp3";
        } else if (soundKey.equals("Recharge_Sound")) {
            fileName = "musicsafedepositbox.mp3";
        } else if (soundKey.equals("Rebate_Sound")) {
            fileName = "musicwashcode.mp3";
        } else if (soundKey.equals("GamePlay_Sound1")) {
            fileName = "musicwebview.mp3";
        }else if (soundKey.equals("GamePlay_Sound2")) {
            fileName = "musicrecharge.mp3";
        }else {
            // Unmapped keys become file names directly, e.g. "Click_Sound" gives
            // "click_sound.mp3".
            fileName = soundKey.toLowerCase()+".mp3";
        }
        try {
            // 获取一个资产文件(音乐文件位于Assets中)
            AssetFileDescriptor assetFileDescriptor = assetManager.openFd(fileName);
            // reset puts the reused player back in its idle state, which setDataSource requires
            // even while a sound is playing.
            player.reset();
            player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            // Closed right after setDataSource, once the player has taken the descriptor.
            assetFileDescriptor.close();
            player.prepare();
            //播放
            player.start();
        }
         catch (Exception ex) {
        }
    }

}
