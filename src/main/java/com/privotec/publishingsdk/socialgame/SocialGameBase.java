/*
 * Defines the social game operations with no-op defaults: void methods do nothing, boolean methods
 * return false and getUserName returns an empty string. SocialGameServiceImpl holds an instance of
 * it until configuration swaps in GoogleServiceBridge, which overrides these methods. Calls made
 * before that swap report failure without touching any service.
 */
package com.privotec.publishingsdk.socialgame;

import android.app.Activity;
import android.content.Intent;

import com.privotec.publishingsdk.services.SocialGameDelegate;

import java.util.Map;

public class SocialGameBase {
    public void init(SocialGameDelegate anSDelegate, Map<String, Object> leaderboard, Map<String, Object> achivements, Activity context) {
        return;
    }

    public void connect() {
        return;
    }    
    
    public void fullConnect() {
        return;
    }    
    
    public void disConnect() {
        return;
    }

    public boolean showLeaderboards(String name){
        return false;
    }

    public boolean submitScore(String leaderboard_name, int score) {
        return false;
    }

    public String getUserName() {
        return "";
    }

    public boolean showAchievements(){
        return false;
    }

    public boolean unlockAchievement(String achievement_name){
        return false;
    }

    public boolean revealAchievement(String achievement_name){
        return false;
    }

    public boolean submitAchievements(String achievement_name, int score){
        return false;
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        return;
    }

    public boolean isConnected() {
        return false;
    }

}
