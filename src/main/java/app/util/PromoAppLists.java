/*
 * Groups the shared PromoApp instances into fixed static lists and defines two small int arrays.
 */
package app.util;

import app.market.PromoApp;

import java.util.ArrayList;

public class PromoAppLists {

  public static final String NONE = null;
  
  /**
   * Each array holds 1, 2 and 3 exactly once, in a different order.
   */
  public static final int[] ORDER_A = new int[] { 3, 1, 2 };
  public static final int[] ORDER_B = new int[] { 1, 3, 2 };

  static {
    // Built but not stored.
    new ArrayList<PromoApp>() {
      {
        add(PromoApp.virtualLighter);
        add(PromoApp.easyVoiceChanger);
        add(PromoApp.dontHugMe);
        add(PromoApp.crocodileInPhone);
        add(PromoApp.fishInPhone);
        add(PromoApp.firePhoneScreen);
      }
    };
  }

  /**
   * Double-brace initialization makes each list an anonymous ArrayList subclass. The reference is
   * final, but any caller can still change the contents.
   */
  public static final ArrayList<PromoApp> DEFAULT_AD_APPS = new ArrayList<PromoApp>() {
    {
      add(PromoApp.snakeOnScreen);
      add(PromoApp.mouseOnScreen);
      add(PromoApp.transparentPhone);
      add(PromoApp.virtualCola);
      add(PromoApp.dogOnScreen);
      add(PromoApp.whistlePhoneFinder);
    }
  };

  /**
   * Twenty entries. snakeOnScreen and virtualCola are the same objects as in DEFAULT_AD_APPS, so
   * installed flags set through one list appear in the other.
   */
  public static final ArrayList<PromoApp> ALL_APPS = new ArrayList<PromoApp>() {
    {
      add(PromoApp.snakeOnScreen);
      add(PromoApp.virtualLighter);
      add(PromoApp.addGhost);
      add(PromoApp.virtualCola);
      add(PromoApp.wifiHacker);
      add(PromoApp.crackScreen);
      add(PromoApp.catWalksInPhone);
      add(PromoApp.thermalCamera);
      add(PromoApp.spiderInPhone);
      add(PromoApp.nightVisionCamera);
      add(PromoApp.easyVoiceChanger);
      add(PromoApp.firePhoneScreen);
      add(PromoApp.megaZoomCamera);
      add(PromoApp.unicornOnScreen);
      add(PromoApp.lizardInPhone);
      add(PromoApp.antsOnScreen);
      add(PromoApp.bugInPhone);
      add(PromoApp.laserSword);
      add(PromoApp.electricShaver);
      add(PromoApp.ufoInPhoto);
    }
  };

  static {
    // Built but not stored.
    new ArrayList<PromoApp>() {
      {
        add(PromoApp.frogWalkingOnScreen);
        add(PromoApp.addGhost);
        add(PromoApp.crocodileInPhone);
        add(PromoApp.turtleWalksInPhone);
        add(PromoApp.dogOnScreen);
        add(PromoApp.unicornOnScreen);
        add(PromoApp.virtualCola);
      }
    };
  }

}
