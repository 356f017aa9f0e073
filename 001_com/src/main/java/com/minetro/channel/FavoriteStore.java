package com.minetro.channel;

import com.minetro.common.AssetUtils;
import com.minetro.startup.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class FavoriteStore {
    private static FavoriteStore instance = null;
    public static FavoriteStore getInstance() {
        if (instance == null) {
            instance = new FavoriteStore();
        }
        return instance;
    }
    public void loadFavorites(List<Channel> channelList) {
        InputStream stream = null;
        try {
            String configDir = AssetUtils.getConfigDir();
            File configFile = new File(configDir, "favlist.txt");
            if (configFile.exists()) {
                stream = new FileInputStream(configFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log( e.getMessage() );
        }
        try {
            if (stream != null && stream.available() > 0) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line;
                while ((line = reader.readLine())!= null) {
                    for (Channel channel: channelList) {
                        if (channel.getKey().equals(line)) {
                            channel.setFavorite(true);
                            break;
                        }
                    }
                }
                reader.close();
            }
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log( e.getMessage() );
        }
    }
    public void saveFavorites(List<Channel> channelList) {
        try {
            String configDir = AssetUtils.getConfigDir();
            File configFile = new File(configDir, "favlist.txt");
            if (configFile.exists()) {
                configFile.delete();
            }
            FileOutputStream stream = new FileOutputStream(configFile);
            if(stream!=null) {
                for (Channel channel : channelList) {
                    if (channel.isFavorite()) {
                        String text = String.format("%s\r\n", channel.getKey());
                        byte[] buffer = text.getBytes();
                        stream.write(buffer, 0, buffer.length);
                    }
                }
            }
            if(stream!=null) {
                stream.flush();
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log( e.getMessage() );
        }
    }
}
