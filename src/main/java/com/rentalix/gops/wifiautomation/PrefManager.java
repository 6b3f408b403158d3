package com.rentalix.gops.wifiautomation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Everything the app keeps, in the default SharedPreferences, which setting_prefs writes too.
 * Every getter of a stored text answers null when nothing is stored.
 */
public class PrefManager {

    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getPreferenceBoolean(String key, boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    public void savePreferencesBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    /** The board's address, "host:port". */
    public String get_Wifi_IP_Address() {
        return pref.getString("key_Wifi_IP_Address", null);
    }

    public void set_Wifi_IP_Address(String address) {
        pref.edit().putString("key_Wifi_IP_Address", address).apply();
    }

    public String get_Switch_name(int n) {
        return pref.getString("key_Switch_name" + n, null);
    }

    public void switch_name(int n, String name) {
        pref.edit().putString("key_Switch_name" + n, name).apply();
    }

    /** i counts as MainActivity's buttons table: 1..8 on, 9..16 off, 17 all on, 18 all off. */
    public String get_Switch_Send_Command(int i) {
        return pref.getString("key_Send_Command" + i, null);
    }

    public void setSwitch_Send_Command(int i, String command) {
        pref.edit().putString("key_Send_Command" + i, command).apply();
    }

    public String get_Switch_Receive_Command(int i) {
        return pref.getString("key_Receive_Command" + i, null);
    }

    public void setSwitch_Receive_Command(int i, String command) {
        pref.edit().putString("key_Receive_Command" + i, command).apply();
    }

    /* The keys and defaults of res/xml/setting_prefs.xml. */
    public boolean getKeepscreen() {
        return pref.getBoolean("key_keep_screen", false);
    }

    public boolean getSwtich_Sound() {
        return pref.getBoolean("key_switch_sound", false);
    }

    /** 0 CR+LF, 1 CR, 2 LF, 3 none. */
    public int getButton_CR_LF() {
        return Integer.parseInt(pref.getString("key_line_ending", "0"));
    }

    /** null until a purchase result is stored. */
    public Boolean getIsRemove_ads() {
        return pref.contains("key_Remove_ads") ? pref.getBoolean("key_Remove_ads", false) : null;
    }

    public void setIsRemove_ads(boolean removed) {
        pref.edit().putBoolean("key_Remove_ads", removed).apply();
    }

    public int getButtonClickAds_Counter() {
        return pref.getInt("key_Ads_Counter", 0);
    }

    /** Stores count + 1: passing the current count counts one press, passing -1 restarts at 0. */
    public void setButtonClickAds_Counter(int count) {
        pref.edit().putInt("key_Ads_Counter", count + 1).apply();
    }
}
