/*
 * Maps a key to a new persona instance cached in a static field; unrecognised keys get
 * XiaobaoPersona.
 */
package com.cm.speech.persona;

import android.text.TextUtils;

/**
 * Holds the currently selected persona; falls back to "xiaobao" when none is given.
 */
public class PersonaFactory {
    private static Persona current;

    /**
     * Creates a new instance on every call, replacing the previous one; unlike getPersona, it is
     * not synchronized.
     */
    public static void selectPersona(String key) {
        if(TextUtils.isEmpty(key)){
            key = "xiaobao";
        }
        switch (key) {
        case "robot":
            current = new RobotPersona();
            break;
        case "xiaomei":
            current = new XiaomeiPersona();
            break;
        case "xiaoya":
            current = new XiaoyaPersona();
            break;
        case "yst":
            current = new YstPersona();
            break;
        case "baobaolong":
            current = new BaobaolongPersona();
            break;
        case "xiaobao":
        default:
            current = new XiaobaoPersona();
        }
    }

    /**
     * Selects the default persona lazily on first access.
     */
    public static synchronized Persona getPersona() {
        if (current == null) {
            selectPersona(null);
        }
        return current;
    }
}
