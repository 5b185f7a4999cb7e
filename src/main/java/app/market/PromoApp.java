/*
 * Holds a fixed catalogue of promoted apps as static PromoApp instances. Each instance carries an
 * index, two package names, a product code, a title, a description and a two-float position. The
 * static fields and blocks run in textual order when the class is first loaded, so every instance
 * is built then, and the ones held by fields are shared by every list and caller that uses them.
 * The index links an instance to drawable resources through a lookup by name. The mutable
 * installed flag is filled in by PromoRotator, so it reflects the last install check rather than
 * anything set at construction.
 */
package app.market;

import android.content.Context;

public class PromoApp {
  /**
   * Suffix for drawable lookups: getIconId and getFullscreenImageId append it to fixed prefixes,
   * so index 5 resolves to ha_icon_5 and ha_fullscreen_5. The catalogue assigns 0 to 35 in
   * declaration order with no repeats.
   */
  int index;
  String packageName;
  String alternatePackage;
  String productCode;
  public String title;
  public String description;
  /**
   * Always two floats in this catalogue. Instances made with the six-argument constructor get a
   * fresh {0, 0}, while a few entries pass explicit values. The array is stored as given, so a
   * caller that mutates it changes the shared instance.
   */
  public float[] position;
  /**
   * Neither constructor sets it, so it starts false. PromoRotator.countUninstalled overwrites it,
   * and selectApps and displayApps read it afterwards, so it can be out of date between checks.
   */
  boolean installed;

  /**
   * This class never assigns it, so it holds whatever a caller sets before selectApps runs;
   * selectApps places it in the last slot of its result.
   */
  public static PromoApp defaultApp;
  /**
   * The same object is placed in both DEFAULT_AD_APPS and ALL_APPS, so a value written through one
   * list, such as installed, is seen through the other.
   */
  public static PromoApp snakeOnScreen = new PromoApp(0,
    "com.torneto.snakeonscreen", "com.torneto.snakeonscreen", "C100382403",
    "Snake On Screen Hissing Joke",
    "A snake is crawling on the screen of your phone.", new float[] { 0.87291664f, 0.052754983f });
  public static PromoApp virtualLighter = new PromoApp(1,
    "com.apps4you.lighter", "com.sam.lighter", "C100382427",
    "Virtual Lighter",
    "Add a new function to your phone - a virtual lighter.");

  static {
    // Built but not stored.
    new PromoApp(2,
      "com.torneto.xrayscanner", "com.sam.xrayscanner", "C100383677",
      "XRay Body Scanner Simulator",
      "Turn your phone into X-ray machine simulator.");
  }

  public static PromoApp easyVoiceChanger = new PromoApp(3,
      "com.torneto.simplevoicechanger", "com.sam.easyvoicechanger", "C100388797",
      "Easy Voice Changer",
      "Change your voice into voice of child, alien, robot or cyborg.");
  /**
   * Passes null as the product code, so any code reading productCode must allow for a missing
   * value.
   */
  public static PromoApp dontHugMe = new PromoApp(4,
      "com.just4funmobile.donthugme", "com.just4funmobile.donthugme", null,
      "Don't Hug Me",
      "Help the group of six animals get away from the hug of the girl!", new float[] { 0.9201389f, 0.044921875f });
  public static PromoApp crocodileInPhone = new PromoApp(5,
    "com.just4funmobile.crocodileinphone", "com.just4funmobile.crocodileinphone", "C100388855",
    "Crocodile in Phone Big Joke",
    "A giant crocodile walking on the screen of your phone. Realistic animation.");
  public static PromoApp fishInPhone = new PromoApp(6,
    "com.torneto.fishinphone", "com.torneto.fishinphone", "C100396867",
    "Fish In Phone Aquarium Joke",
    "A golden fish swimming in your phone. Realistic simulation.");
  public static PromoApp firePhoneScreen = new PromoApp(7,
    "com.torneto.firephonescreen", "com.sam.firephonescreen", "C100383495",
    "Fire Phone Screen Effect",
    "Fire simulator on the screen of your phone.");
  public static PromoApp mouseOnScreen = new PromoApp(8,
    "com.torneto.mouseonscreen", "com.sam.mouseonscreen", "C100060241",
    "Mouse On Screen Scary Joke",
    "Realistic effect of mouse on the screen. Scare all of your friends!", new float[] { 0.925f, 0.069167644f });
  public static PromoApp transparentPhone = new PromoApp(9,
      "com.usefullapps.transparentphone", "com.sam.transparentphone", "C100395461",
      "Transparent Phone Screen HD",
      "Watch transparent view from your camera on your phone screen", new float[] { 0.9270833f, 0.94841737f });
  public static PromoApp virtualCola = new PromoApp(10,
      "com.torneto.virtualcola", "com.sam.virtualcola", "C100383421",
      "Virtual Cola drinking",
      "Drink a virtual Cola using your mobile phone or a tablet.", new float[] { 0.9166667f, 0.046893317f });
  public static PromoApp dogOnScreen = new PromoApp(11,
      "com.just4funmobile.dogonscreen", "com.just4funmobile.dogonscreen", "C100388861",
      "Dog on screen: Woof woof joke",
      "Add a virtual doggie to your phone.", new float[] { 0.93541664f, 0.05978898f });
  public static PromoApp whistlePhoneFinder = new PromoApp(12,
      "com.usefullapps.whistlephonefinder", "com.sam.whistlephonefinder", "C100387927",
      "Whistle Phone Finder PRO",
      "Whistle to locate your lost phone.", new float[] { 0.93541664f, 0.046893317f });
  public static PromoApp addGhost = new PromoApp(13,
      "com.torneto.addghost", "com.sam.addghost", "C100392707",
      "Add Ghost to Photo",
      "Make your friends believe you have a real ghost in your picture!");
  public static PromoApp wifiHacker = new PromoApp(14,
      "com.kondi.wifihackerp", "pl.klsam.networkwifi", "C100395451",
      "WIFI Hacker Proffesional",
      "The best PRANK app! Fool your friends that you are a real hacker!");
  public static PromoApp crackScreen = new PromoApp(15,
      "com.torneto.crackscreen", "com.sam.crackscreen", "C100392717",
      "Crack your Mobile Screen",
      "Make your friends believe they have destroyed your phone screen!");
  public static PromoApp thermalCamera = new PromoApp(16,
      "com.usefullapps.thermalcamera", "com.sam.thermalcamera", "C100387913",
      "Thermal Camera HD Effect",
      "Add thermal effect filter to your camera.");
  public static PromoApp spiderInPhone = new PromoApp(17,
      "com.torneto.spiderinphone", "com.sam.spiderinphone", "C100640957",
      "Spider in phone funny joke",
      "Frightful spider walking on the screen of your phone!");
  public static PromoApp nightVisionCamera = new PromoApp(18,
      "com.usefullapps.nightvisioncamera", "com.sam.nightvisioncamera", "C100395441",
      "Night Vision Camera HD",
      "Turn your phone into a night vision device simulator.");
  public static PromoApp megaZoomCamera = new PromoApp(19,
      "com.usefullapps.megazoomcamera", "com.sam.megazoomcamera", "C100383691",
      "Mega Zoom Camera",
      "Take a photo even with x50 zoom!");
  public static PromoApp unicornOnScreen = new PromoApp(20,
      "com.just4funmobile.unicornonscreen", "com.just4funmobile.unicornonscreen", "C100406925",
      "Unicorn on screen Neighing joke",
      "A magical unicorn walking on your phone. Realistic animation.");
  public static PromoApp lizardInPhone = new PromoApp(21,
      "com.torneto.lizardinphone", "com.sam.lizardinphone", "C100405705",
      "Lizard in phone funny joke",
      "Crawling lizard on the screen of your phone.");
  public static PromoApp catWalksInPhone = new PromoApp(22,
      "com.just4funmobile.catwalksinphone", "com.just4funmobile.catwalksinphone", "C100388021",
      "Cat Walks in Phone Cute Joke",
      "Cute cat walking and meowing on the screen of your phone. Realistic animation.");
  public static PromoApp antsOnScreen = new PromoApp(23,
      "com.torneto.antsonscreen", "com.torneto.antsonscreen", "C100385493",
      "Ants On Screen Funny Joke",
      "Display a realistic animation of walking ants on the screen of your phone.");
  public static PromoApp bugInPhone = new PromoApp(24,
      "com.torneto.buginphone", "com.sam.buginphone", "C100387897",
      "Bug in Phone Funny Joke",
      "Throw animated bugs on the screen of your mate's phone.");
  public static PromoApp laserSword = new PromoApp(25,
      "com.apps4you.lasersword", "com.sam.lasersword", "C100406929",
      "Laser Sword",
      "Change your phone into laser sword...");
  public static PromoApp electricShaver = new PromoApp(26,
      "com.apps4you.electricshaver", "com.sam.electricshaver", "C100392725",
      "Electric Shaver",
      "Change your phone into electric shaver simulator!");
  public static PromoApp ufoInPhoto = new PromoApp(27,
      "com.torneto.ufoinphoto", "com.sam.ufoinphoto", "C100418505",
      "UFO in Photo",
      "Add ufo to photo and fool all of your friends!");

  static {
    // Built but not stored.
    new PromoApp(28,
        "com.just4funmobile.mydeathdatecalculatorandgraveeditor", "com.just4funmobile.mydeathdatecalculatorandgraveeditor", "C100508229",
        "Death Date Calculator & Grave Editor",
        "Find out when you may die. Create your own grave.");
    new PromoApp(29,
        "com.apps4you.virtualmilk", "com.sam.virtualmilk", "C100406923",
        "Virtual Milk drinking",
        "Drink virtual milk with the use of your phone.");
    new PromoApp(30,
        "com.apps4you.virtualbeer", "com.sam.virtuallemonade", "C100387923",
        "Virtual Beer",
        "Change your phone into glass with beer!");
    new PromoApp(31,
        "com.apps4you.spraycan", "com.sam.spraycan", "C100396921",
        "Spray Can",
        "Change your phone into spray simulator.");
    new PromoApp(32,
        "com.usefullapps.soundmeterhd", "com.sam.soundmeterhd", "C100396929",
        "Sound Meter HQ",
        "Change your phone into sound level meter.");
  }

  public static PromoApp frogWalkingOnScreen = new PromoApp(33,
      "com.torneto.frogwalkingonscreen", "com.torneto.frogwalkingonscreen", "C100396897",
      "Frog Walking on Screen joke",
      "A green frog walks on the screen of your phone.");
  public static PromoApp turtleWalksInPhone = new PromoApp(34,
      "com.just4funmobile.turtlewalksinphone", "com.just4funmobile.turtlewalksinphone", "C100392697",
      "Turtle Walks in Phone Joke",
      "Add a turtle to your phone. It looks like a living one. Realistic animation.");

  static {
    // Built but not stored.
    new PromoApp(35,
        "com.usefullapps.antimosquitoprank", "com.sam.antimosquito", "C100386359",
        "Anti Mosquito Sound",
        "Repel mosquitoes using our experimental prank tool!");
  }

  /**
   * Delegates to the seven-argument constructor with a new zero position array, so no instance
   * built this way ends up with a null or shared position.
   */
  public PromoApp(int index, String packageName, String alternatePackage, String productCode, String title, String description) {
    this(index, packageName, alternatePackage, productCode, title, description, new float[] { 0, 0 });
  }

  public PromoApp(int index, String packageName, String alternatePackage, String productCode, String title, String description,
                  float[] position) {
    // Every argument is stored as given with no checks, so null names or titles are accepted.
    this.index = index;
    this.packageName = packageName;
    this.alternatePackage = alternatePackage;
    this.productCode = productCode;
    this.title = title;
    this.description = description;
    this.position = position;
  }

  public int getFullscreenImageId(Context context) {
    // Looks up the drawable in the calling app's own package, not the promoted app's.
    // Resources.getIdentifier returns 0 when no such drawable exists, so callers must treat 0 as
    // missing.
    return context.getResources().getIdentifier("ha_fullscreen_" + index, "drawable", context.getPackageName());
  }

  public int getIconId(Context context) {
    // Same lookup as getFullscreenImageId but with the ha_icon_ prefix; PromoRotator uses this id
    // both for the placeholder image and for each icon it shows.
    return context.getResources().getIdentifier("ha_icon_" + index, "drawable", context.getPackageName());
  }

}
