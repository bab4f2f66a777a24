/*
 * Keeps the ordered list of factory tests and the shared cursor that moves from one test screen to
 * the next. init fills the static TestItem list. Each test activity calls run_next_step or
 * run_auto_next_step to start the next item's activity, and calls setPassFail to record its own
 * result. getResult sums up the list at the end. All state is static, so every activity in the
 * process sees the same list, cursor and pickTest flag, and init has to run before the other
 * methods.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;

import com.welroria.factorymode.ygps.YgpsActivity;

import java.util.ArrayList;

public class testFactory {
    /**
     * The order of this list is the order of the test run; each entry's index equals its position
     * when init adds it.
     */
    public static ArrayList<testItem> TestItem = new ArrayList<testItem>();
   
    /**
     * When true, the next step call still moves the cursor but starts nothing, then clears the
     * flag.
     */
    public static boolean pickTest=false;
    /**
     * Starts at -1 so the first advance lands on item 0; once the list is used up it can sit at or
     * past size().
     */
    public static int currentStep = -1;

    /**
     * Appends every item whose passed is not 1 (untested -1 or failed 0) to str_out, separated by
     * two tabs, with a line break after every second one. For failures A, B and C the output is A,
     * tabs, B, newline, C, tabs. Returns true when all but one item passed, for example 23 passes
     * out of 24 items.
     */
    public static boolean getResult(StringBuilder str_out){
      boolean result=false;
      int successCount=0;
      int failCount=0;      
              
      for(testItem tmpItem:TestItem)
      {
         if(tmpItem.passed!=1)
         {
           str_out.append(tmpItem.itemName);
           failCount++;
           // two failed items per line
           if(failCount%2==0)
           {
		     Log.v("TAG",tmpItem.itemName+"   pass fail err");
             str_out.append("\n");
           }
           else
           {
             str_out.append("\t\t");
           }
         }
         else
         {
           successCount++;
         } 
      }
      
      // the last item is the result page itself
      if (successCount==testFactory.TestItem.size()-1)
      {
        result=true;
      }
      
      return result;
      
    }
    
    public static class testItem
    {
        public int index;
        public String itemName;
        /**
         * 1 means passed, 0 means failed and -1 means not yet run, as set by init and setPassFail.
         */
        public int passed;
        /**
         * The constructor sets this to true; the step methods skip any item where it is false.
         */
        public boolean needTest;
        public Class<?> cls;
        
        public testItem (String itemname, int pass,int i,Class<?> cls)
        {
            this.index = i;
            this.itemName = itemname;
            this.passed = pass;            
            this.needTest = true;
            this.cls = cls;    //cls is Activity class
        }
    }
    
 
    /**
     * Clears and rebuilds the list, so every result goes back to -1. The fingerprint and otg items
     * are added only when their properties are set, which shifts the indices after them. The
     * result screen is always added last, and getResult relies on that.
     */
    public static void  init()
    {
      TestItem.clear();
      TestItem.add(new testItem("Version test",-1,TestItem.size(),Version.class));
      TestItem.add(new testItem("Touch test",-1,TestItem.size(),touch2.class));
      TestItem.add(new testItem("Keypad test",-1,TestItem.size(),keypad3.class));
      TestItem.add(new testItem("Lcd test",-1,TestItem.size(),lcd4.class));
      TestItem.add(new testItem("Vibrator test",-1,TestItem.size(),vibrator.class));
      TestItem.add(new testItem("Ringtones test",-1,TestItem.size(),ringtones.class));
      TestItem.add(new testItem("Receiver test",-1,TestItem.size(),receiver.class));//main speaker
      TestItem.add(new testItem("Lookback test",-1,TestItem.size(),lookback.class));//main microphone  
      TestItem.add(new testItem("SD card test",-1,TestItem.size(),sdcard.class));
      TestItem.add(new testItem("UIM card test",-1,TestItem.size(),uimcard.class));
      TestItem.add(new testItem("Camera test",-1,TestItem.size(),camera2.class));
      TestItem.add(new testItem("Wifi test",-1,TestItem.size(),wifi.class));
      TestItem.add(new testItem("BT test",-1,TestItem.size(),bt.class));
      TestItem.add(new testItem("Headset test",-1,TestItem.size(),headset.class));
      TestItem.add(new testItem("FM test",-1,TestItem.size(),fm.class));
      TestItem.add(new testItem("Backlight test",-1,TestItem.size(),backlight.class));
      TestItem.add(new testItem("Battery test",-1,TestItem.size(),battery.class));
      TestItem.add(new testItem("Sensor test",-1,TestItem.size(),sensor.class));
      TestItem.add(new testItem("Barcode test",-1,TestItem.size(),barcode.class));
	  TestItem.add(new testItem("Barometer test",-1,TestItem.size(),barometer.class));
      if (SystemProperties.get("ro.vendor.kcm_factory_tee").equals("1"))
      TestItem.add(new testItem("FingerprintTee test",-1,TestItem.size(),FingerprintTee.class));
      TestItem.add(new testItem("Gps test",-1,TestItem.size(),YgpsActivity.class));
	  TestItem.add(new testItem("Flash light test",-1,TestItem.size(),FlashLight.class));
      SystemProperties.getInt("ro.vendor.kcm_factorymode_compass_item",0);
      SystemProperties.getInt("ro.vendor.kcm_factorymode_gyroscope_item",0);
      if ((SystemProperties.getInt("ro.vendor.kcm_factorymode_otg_item",0))==1) {
      TestItem.add(new testItem("otg test",-1,TestItem.size(),OtgActivity.class));}
	  SystemProperties.getInt("ro.vendor.kcm_fingerprint_cdfinger_support",0);
      TestItem.add(new testItem("Call test",-1,TestItem.size(),Call.class));
      TestItem.add(new testItem("The result",-1,TestItem.size(),result.class));
      
      
      Log.d("TestItem", "init [OK]-testItems num= "+ TestItem.size());
    }     
    
     /**
      * Does nothing when the auto-test property is 1. Otherwise it moves currentStep past items
      * whose needTest is false and returns without starting anything once it runs past the end.
      * For example, from step 7 with item 8 not needed, it starts item 9.
      */
     public static void run_next_step(Activity activity){ 
     
         if (SystemProperties.getInt("ro.open_factorymode_auto_test",0) == 1)
        {
          return;
        }
        
        do 
        {     
             if(++testFactory.currentStep >= testFactory.TestItem.size())
            return;
        }while (testFactory.TestItem.get(testFactory.currentStep).needTest==false);
        
        if(pickTest)
        {    
          pickTest = false;
          return;
        }
        Intent intent = new Intent(activity,TestItem.get(currentStep).cls);
             activity.startActivity(intent);//start the activity of the next test item
      }
      
      /********* local auto implement ***********/
public static void run_auto_next_step(Activity activity)
     {
         // Same stepping as run_next_step but without the property check, so it also runs in auto
         // mode.
         do 
         {     
             if(++testFactory.currentStep >= testFactory.TestItem.size())
            return;
         }while (testFactory.TestItem.get(testFactory.currentStep).needTest==false);
        
         if(pickTest)
         {    
          pickTest = false;
          return;
         }
        
        Intent intent = new Intent(activity,TestItem.get(currentStep).cls);
        activity.startActivity(intent);
      }
     
     	/**
     	 * Matches items by class, so every item with cls gets the result, and each match is also
     	 * saved as a string preference keyed by the item name; an unknown class changes nothing.
     	 */
     	public static void setPassFail(Class<?> cls,int result) {
			int i;
			for (i = 0; i < testFactory.TestItem.size(); i++) {
				if (testFactory.TestItem.get(i).cls.equals(cls)) {
					testFactory.TestItem.get(i).passed = result;
					SharedPreferencesUtils.putStringPrefValues(testFactory.TestItem.get(i).itemName,
							String.valueOf(result));
				}
			}
		}
     	
     	/**
     	 * Stops further taps on the pressed view before the next screen starts.
     	 */
     	public static void setClickable(View v)
     	{
     	    v.setClickable(false);
     	}

}
