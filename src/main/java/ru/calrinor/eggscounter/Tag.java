/*
 * Shared constants for the app: preference file and key names, purchase product ids, default
 * feeding time lists, period and incubation-state codes, parameter enums and the colour palette.
 * Family implements this interface so it can use these names unqualified.
 */
package ru.calrinor.eggscounter;

import com.badlogic.gdx.graphics.Color;

public interface Tag {
    String PREFERENCES = "EggsCounter_v2";
    /**
     * Same value as PurchasesManager's private key, so both name the same preference entry.
     */
    String PURCHASES_PREF_KEY = "Pur";
    String PURCHASE_FULL_VERSION = "ru.calrinor.eggscounter.full";
    String PURCHASE_SUBSCRIPTION_1_MONTH = "ru.calrinor.eggscounter.sub.1month";
    /**
     * Each TIME_n string is a JSON array of n times in milliseconds since midnight, e.g. 46800000
     * = 13 × 3 600 000 for 13:00; TIME_0 is the empty list.
     */
    String TIME_0 = "[]";
    String TIME_1 = "[46800000]";  //13:00
    String TIME_2 = "[28800000,72000000]";  // 08:00, 20:00
    String TIME_4 = "[28800000,43200000,57600000,72000000]";  // 08:00, 12:00, 16:00, 20:00
    String TIME_6 = "[28800000,37800000,46800000,55800000,64800000,73800000]";  // 08:00, 10:30, 13:00, 15:30, 18:00, 20:30

    int PERIOD_DAY = 1;
    int PERIOD_MONTH = 2;
    int PERIOD_YEAR = 3;

    int INCUBATION_STATE_START = 0;
    int INCUBATION_STATE_STOP = 1;
    int INCUBATION_STATE_FINISHED = 2;

    /**
     * Milliseconds since midnight: 28800000 is 08:00, 46800000 is 13:00 and 64800000 is 18:00
     * (hours × 3 600 000).
     */
    long DEFAULT_MORNING_TIME   = 28800000;
    long DEFAULT_AFTERNOON_TIME = 46800000;
    long DEFAULT_EVENING_TIME   = 64800000;

    /**
     * Starting and reset value of the rate countdown in PreferencesManager.showRate, which returns
     * true once the countdown reaches 0.
     */
    int RATE_COUNTER_MAX = 300;

    enum TimeListType {SINGLE_LINE, MULTI_LINE, SHORT_LINE};
    //Family.Parameters
    enum FamilyParameter {EGGS,
        BOYS,
        GIRLS,
        BABY,
        TEMPERATURE,
        CLEANING,
        FEED_TITLE,
        FEED_AMOUNT,
        FEED_MORNING,
        FEED_AFTERNOON,
        FEED_EVENING,
        WATER_AMOUNT,
        PILLS_TITLE,
        DAY_COMMENTS,
    };

    //Bruder.BruderParameters
    enum BRUDER_PARAMETER {
        TEMPERATURE,
        LIGHTHOUR,
        COMMENT
    }

    //Incubator.IncubationParameters
    enum INCUBATION_PARAMETER {
        TEMPERATURE,
        HUMIDITY,
        ROTATION,
        AERATION
    }

    enum FamilyType {CHICKEN, QUAIL, DUCK, GOOSE, GUINEA_FAWL, MUSK_DUCK, TURKEY, PIGEON, OSTRICH, OTHER};

    /**
     * cpy() gives a separate instance, so changing COLOR_WHITE does not alter libGDX's shared
     * Color.WHITE.
     */
    Color COLOR_WHITE = com.badlogic.gdx.graphics.Color.WHITE.cpy();
    Color COLOR_BLACK = com.badlogic.gdx.graphics.Color.valueOf("#5b5f5b");

    Color COLOR_DARK = com.badlogic.gdx.graphics.Color.valueOf("#85be9a");
    Color COLOR_MEDIUM = com.badlogic.gdx.graphics.Color.valueOf("#d7e4d7");
    Color COLOR_LIGHT = com.badlogic.gdx.graphics.Color.valueOf("#f4f9f4");
    Color COLOR_ACTION = com.badlogic.gdx.graphics.Color.valueOf("#f26c4f");
    Color COLOR_GREY  = com.badlogic.gdx.graphics.Color.valueOf("#959595");
}
