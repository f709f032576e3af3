package com.bradario.ifm;

import android.app.Application;

import com.bradario.ifm.model.Video;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    private static Config config;

    public static Config getConfig() {
        return config;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Config saved = new JsonReader(this).open(Config.FILE, Config.class);
        config = saved != null ? saved : new Config();
    }

    /**
     * The app's general videos from videos.json; a new list each call, empty when the file is
     * missing.
     */
    public List<Video> getVideos() {
        List<Video> videos = new JsonReader(this).open("videos.json", new TypeToken<List<Video>>() {}.getType());
        return videos != null ? videos : new ArrayList<>();
    }
}
